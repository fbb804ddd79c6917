/*
 * Builds server URLs from a base chosen by the SERVER field. getBaseUrl maps SERVER to a base,
 * getApiBaseUrl adds the versioned api segment, and each get...Url joins its matching get...Path
 * value onto one of these two. Because SERVER and API_VERSION are non-final statics, changing them
 * alters every URL built afterwards.
 */
package ch.pelrivo.app.network;

import android.net.Uri;

public class UrlGenerator {
    private static String TAG = UrlGenerator.class.getSimpleName();

    public static String TEST_SERVER = "TEST_SERVER";
    public static String PRODUCTION_SERVER = "PRODUCTION_SERVER";
    public static String DEV_BOX = "DEV_BOX";
    public static String EMULATOR = "EMULATOR";
    public static String LOCALHOST = "LOCALHOST";
    /**
     * Compared with equals in getBaseUrl, so any other string, EMULATOR included, gets the final
     * fallback base.
     */
    public static String SERVER = PRODUCTION_SERVER;

    public static String API_VERSION = "1.1";

    /* BASE URLS */
    public static String getBaseUrl() {
        // The production and test branches return identical strings, so switching between them
        // changes no URL.
        if (SERVER.equals(PRODUCTION_SERVER)) {
            return "https://www.app-host.example/";
        } else if (SERVER.equals(TEST_SERVER)) {
            return "https://www.app-host.example/";
        } else if (SERVER.equals(DEV_BOX)) {
            return "http://192.168.1.116:8000/";
        } else if (SERVER.equals(LOCALHOST)) {
            return "http://localhost:8000/";
        }

        // Reached by EMULATOR and by any unrecognised SERVER value.
        return "http://10.0.3.2:8000/";
    }

    public static String getApiBaseUrl() {
        Uri.Builder builder = Uri.parse(getBaseUrl()).buildUpon();

        String path = "api/{api_version}/";
        // Example: with API_VERSION "1.1" the path becomes "api/1.1/", and appended to a base
        // ending in "/" it gives the base followed by "api/1.1/".
        path = path.replace("{api_version}", API_VERSION);

        // appendEncodedPath adds the text without percent-encoding it, so the slashes stay segment
        // separators instead of becoming %2F.
        builder.appendEncodedPath(path);
        return builder.build().toString();
    }

    public static String getUserSyncUrl() {
        // Example: an API base ending in "api/1.1/" plus "users/sync" gives a URL ending in
        // "api/1.1/users/sync", with no doubled slash because the builder joins onto the trailing
        // one.
        Uri.Builder builder = Uri.parse(getApiBaseUrl()).buildUpon();
        builder.appendEncodedPath(getUserSyncPath());
        return builder.build().toString();
    }

    public static String getUserCreateUrl() {
        // Unlike the other URLs, signup is built on the plain base rather than the versioned api
        // path, giving the base followed by "accounts/signup".
        Uri.Builder builder = Uri.parse(getBaseUrl()).buildUpon();
        builder.appendEncodedPath(getUserCreatePath());
        return builder.build().toString();
    }

    public static String getUserCreatePath() {
        return "accounts/signup";
    }

    public static String getSearchUrl() {
        Uri.Builder builder = Uri.parse(getApiBaseUrl()).buildUpon();
        builder.appendEncodedPath(getSearchPath());
        return builder.build().toString();
    }

    public static String getLearnUrl() {
        Uri.Builder builder = Uri.parse(getApiBaseUrl()).buildUpon();
        builder.appendEncodedPath(getLearnPath());
        return builder.build().toString();
    }

    public static String getInfoUrl() {
        Uri.Builder builder = Uri.parse(getApiBaseUrl()).buildUpon();
        builder.appendEncodedPath(getInfoPath());
        return builder.build().toString();
    }

    public static String getFaqUrl() {
        Uri.Builder builder = Uri.parse(getApiBaseUrl()).buildUpon();
        builder.appendEncodedPath(getFaqPath());
        return builder.build().toString();
    }

    public static String getGcmRegisterUrl() {
        Uri.Builder builder = Uri.parse(getApiBaseUrl()).buildUpon();
        builder.appendEncodedPath(getGcmRegisterPath());
        return builder.build().toString();
    }

    public static String getVideoUrl() {
        Uri.Builder builder = Uri.parse(getApiBaseUrl()).buildUpon();
        builder.appendEncodedPath(getVideoPath());
        return builder.build().toString();
    }

    public static String getUserSyncPath() {
        return "users/sync";
    }

    public static String getSearchPath() {
        return "search";
    }

    public static String getLearnPath() {
        return "learn";
    }

    public static String getInfoPath() {
        return "info";
    }

    public static String getFaqPath() {
        return "faq";
    }

    public static String getGcmRegisterPath() {
        return "push/gcm/register";
    }

    public static String getVideoPath() { return "video"; }

    public static String getProductsPath() {
        return "products";
    }

    public static String getProductsUrl() {
        // Follows the same pattern as the other API URLs and, with the default version, ends in
        // "api/1.1/products".
        Uri.Builder builder = Uri.parse(getApiBaseUrl()).buildUpon();
        builder.appendEncodedPath(getProductsPath());
        return builder.build().toString();
    }
}
