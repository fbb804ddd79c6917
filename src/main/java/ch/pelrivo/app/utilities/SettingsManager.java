/*
 * Static helpers that keep a user name, a password and a set of product id strings in one private
 * SharedPreferences file, and build an HTTP Basic Authorization header from the stored
 * credentials. Every method opens the same file by name, and the setters and removers write with
 * apply(), so a new value can be read back at once while the disk write finishes later. A null
 * context, or a null value passed to a setter, throws IllegalArgumentException. Getters return
 * null for an unset name or password and an empty set for unset product ids.
 */
package ch.pelrivo.app.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ch.pelrivo.app.interfaces.Commons;

import com.google.common.base.Strings;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;

public class SettingsManager implements Commons {
    /**
     * These strings name the preferences file and its keys. Changing any of them leaves values
     * stored under the old name out of reach of these methods.
     */
    private static String SHARED_PREFERENCES_KEY = "SHARED_PREFERENCES_KEY";
    private static String USER_NAME_KEY = "USER_NAME_KEY";
    private static String PASSWORD_KEY = "PASSWORD_KEY";
    private static String WEBPURCHASE_GEBAERDENSET_PRODUCT_IDS_KEY = "WEBPURCHASE_GEBAERDENSET_PRODUCT_IDS_KEY";

    public static void setUserName(Context context, String userName) {
        if (context == null || userName == null) {
            throw new IllegalArgumentException();
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(USER_NAME_KEY, userName).apply();
    }

    @Nullable
    public static String getUserName(Context context) {
        if (context == null) {
            throw new IllegalArgumentException();
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        // Returns null both when no name was ever stored and after removeUserName.
        return sharedPreferences.getString(USER_NAME_KEY, null);
    }

    public static void removeUserName(Context context) {
        if (context == null) {
            throw new IllegalArgumentException();
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        sharedPreferences.edit().remove(USER_NAME_KEY).apply();
    }

    public static void setPassword(Context context, String password) {
        if (context == null || password == null) {
            throw new IllegalArgumentException();
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(PASSWORD_KEY, password).apply();
    }

    @Nullable
    public static String getPassword(Context context) {
        if (context == null) {
            throw new IllegalArgumentException();
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        return sharedPreferences.getString(PASSWORD_KEY, null);
    }

    public static void removePassword(Context context) {
        if (context == null) {
            throw new IllegalArgumentException();
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        sharedPreferences.edit().remove(PASSWORD_KEY).apply();
    }

    public static void setWebPurchaseSetProductIds(Context context, HashSet<String> productIds) {
        if (context == null || productIds == null) {
            throw new IllegalArgumentException();
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        // The caller's set is handed to SharedPreferences as it is, so the caller should not
        // change it after this call.
        sharedPreferences.edit().putStringSet(WEBPURCHASE_GEBAERDENSET_PRODUCT_IDS_KEY, productIds).apply();
    }

    @NonNull
    public static HashSet<String> getWebPurchaseSetProductIds(Context context) {
        if (context == null) {
            throw new IllegalArgumentException();
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        // SharedPreferences does not allow changes to the set returned by getStringSet, so it is
        // copied into a new HashSet that callers may modify. An unset key yields an empty copy,
        // never null.
        return new HashSet<>(sharedPreferences.getStringSet(WEBPURCHASE_GEBAERDENSET_PRODUCT_IDS_KEY, new HashSet<String>()));
    }

    public static void removeWebPurchaseSetProductIds(Context context) {
        if (context == null) {
            throw new IllegalArgumentException();
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        sharedPreferences.edit().remove(WEBPURCHASE_GEBAERDENSET_PRODUCT_IDS_KEY).apply();
    }


    public static HashMap<String, String> getBasicAuthHeaders(Context context) {
        HashMap<String, String> headers = new HashMap<>();
        // The header is added only when both stored values are non-null and non-empty; otherwise
        // the map stays empty. For example, a stored name with no password gives an empty map.
        // Each value is read from preferences twice, once for this check and once to build the
        // string.
        if (!Strings.isNullOrEmpty(getUserName(context)) && !Strings.isNullOrEmpty(getPassword(context))) {
            try {
                // Example: "user" and "pw" become "user:pw", which encodes to dXNlcjpwdw==.
                // NO_WRAP keeps the header value on one line, without a line break.
                String authString = getUserName(context) + ":" + getPassword(context);
                byte[] authEncBytes = Base64.encode(authString.getBytes("UTF-8"), Base64.NO_WRAP);
                String authStringEnc = new String(authEncBytes);
                headers.put("Authorization", "Basic " + authStringEnc);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // A new map is built on each call, so callers may add their own headers to it.
        return headers;
    }
}
