/*
 * Dialog for signing in to the web account, logging out or opening the account creation page.
 * Login sends the typed name and password as a Basic Authorization header in a JSON POST listing
 * the kauf ids passed to newInstance; a successful answer with both set lists stores the name,
 * password and every store id from those sets, then on the UI thread shows a toast, posts
 * UserLoginSuccessEvent and closes the dialog. Logout clears the same stored values and posts
 * UserLogoutEvent. The stored name and password are put back into the fields every time the dialog
 * resumes.
 */
package ch.pelrivo.app.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import ch.pelrivo.app.R;
import ch.pelrivo.app.databinding.FragmentUserLoginDialogBinding;
import ch.pelrivo.app.events.UserLoginSuccessEvent;
import ch.pelrivo.app.events.UserLogoutEvent;
import ch.pelrivo.app.interfaces.Commons;
import ch.pelrivo.app.models.GebaerdenSet;
import ch.pelrivo.app.models.Set;
import ch.pelrivo.app.models.VideoSet;
import ch.pelrivo.app.network.UrlGenerator;
import ch.pelrivo.app.utilities.SettingsManager;

import com.google.common.base.Strings;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginDialogFragment extends DialogFragment implements Commons {

    private FragmentUserLoginDialogBinding mBinding;
    private static String KAUF_IDS_KEY = "KAUF_IDS_KEY";
    /**
     * Null unless newInstance got a non-empty list; in that case login sends an empty array.
     */
    private ArrayList<String> kaufIds;

    public static UserLoginDialogFragment newInstance(@Nullable List<String> kaufIds) {
        UserLoginDialogFragment fragment = new UserLoginDialogFragment();
        // Null or empty lists set no arguments at all, so getArguments is null in onCreate.
        if (kaufIds != null && !kaufIds.isEmpty()) {
            Bundle bundle = new Bundle();
            // Copied into an ArrayList because putStringArrayList takes only that type.
            bundle.putStringArrayList(KAUF_IDS_KEY, new ArrayList<String>(kaufIds));
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            kaufIds = getArguments().getStringArrayList(KAUF_IDS_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_user_login_dialog, container, false);

        mBinding.fragmentUserLoginLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginTapped();
            }
        });

        mBinding.fragmentUserLoginLogoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logoutTapped();
            }
        });

        mBinding.fragmentUserLoginCreateAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createAccountTapped();
            }
        });


        return mBinding.getRoot();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();

        Window dialogWindow = getDialog().getWindow();

        // force width and height in pixels
        Point size = new Point();
        dialogWindow.getWindowManager().getDefaultDisplay().getSize(size);
        // Three quarters of the display in each direction, in pixels; a 1080 by 1920 display gives
        // an 810 by 1440 dialog.
        dialogWindow.setLayout((int) (size.x * 0.75), (int) (size.y * 0.75));

        dialogWindow.setGravity(Gravity.CENTER);

        // fill the edit texts with previously stored content (if available)
        String userName = SettingsManager.getUserName(getActivity());
        // Runs on every resume, so text typed before the dialog was paused is replaced by the
        // stored values whenever any exist.
        if (!Strings.isNullOrEmpty(userName)) {
            mBinding.fragmentUserLoginUsernameEdittext.setText(userName);
        }
        String userPassword = SettingsManager.getPassword(getActivity());
        if (!Strings.isNullOrEmpty(userPassword)) {
            mBinding.fragmentUserLoginPasswordEdittext.setText(userPassword);
        }
    }

    private void loginTapped() {
        final String userName = mBinding.fragmentUserLoginUsernameEdittext.getText().toString();
        final String userPassword = mBinding.fragmentUserLoginPasswordEdittext.getText().toString();

        // Empty fields stop before any request, with one toast per call; the name is checked
        // before the password.
        if (Strings.isNullOrEmpty(userName)) {
            Toast.makeText(getActivity(),
                    R.string.fragment_user_login_no_username_message,
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (Strings.isNullOrEmpty(userPassword)) {
            Toast.makeText(getActivity(),
                    R.string.fragment_user_login_no_password_message,
                    Toast.LENGTH_LONG).show();
            return;
        }

        OkHttpClient client = new OkHttpClient.Builder()
                .build();

        // build the POST request
        String url = UrlGenerator.getUserSyncUrl();
        // header replaces any earlier Authorization value; Credentials.basic encodes name and
        // password for HTTP Basic.
        Request.Builder builder = new Request.Builder()
                .url(url)
                .header("Authorization", Credentials.basic(userName, userPassword))
                .addHeader("Accept", "application/json");

        // build the POST body
        Gson gson = new Gson();
        // The default is an empty JSON array, so the server always gets the parameter: {key: []}
        // with no kauf ids, or {key: [id1, id2]} with two.
        JsonElement jsonKaufIds = gson.toJsonTree(new ArrayList<String>());
        JsonObject parameters = new JsonObject();

        if (kaufIds != null && !kaufIds.isEmpty()) {
            jsonKaufIds = gson.toJsonTree(kaufIds);
        }

        // The parameter name comes from a string resource, read here while the fragment is
        // attached.
        parameters.add(getString(R.string.user_login_post_parameter_kauf_ids), jsonKaufIds);
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(mediaType, parameters.toString());

        // add the POST body and make it a POST request
        builder.post(body);

        // kept for the answer, which may come after the dialog was closed
        final Activity activity = getActivity();

        client.newCall(builder.build()).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(UserLoginDialogFragment.class.getSimpleName(), "request failed");
                e.printStackTrace();

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity,
                                R.string.fragment_user_login_no_network_error_message,
                                Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final Integer statusCode = response.code();
                if (response.isSuccessful()) {
                    Log.d(UserLoginDialogFragment.class.getSimpleName(),
                            "response successful: " + statusCode.toString());

                    try {
                        Gson gson = new GsonBuilder()
                                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                                .create();
                        // A missing gebaerdensets or videosets member throws JSONException, which
                        // is only printed, so neither credentials nor ids are saved and no message
                        // appears.
                        JSONObject parser = new JSONObject(response.body().string());

                        List<GebaerdenSet> gebaerdensets = gson.fromJson(
                                parser.getString("gebaerdensets"),
                                new TypeToken<List<GebaerdenSet>>(){}.getType());
                        List<VideoSet> videosets = gson.fromJson(
                                parser.getString("videosets"),
                                new TypeToken<List<VideoSet>>(){}.getType());

                        // If either list parses to null, nothing is stored, no toast is shown and
                        // the dialog stays open.
                        if (gebaerdensets != null && videosets != null) {
                            ArrayList<Set> sets = new ArrayList<>();
                            sets.addAll(gebaerdensets);
                            sets.addAll(videosets);
                            persistData(activity, userName, userPassword, sets);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d(UserLoginDialogFragment.class.getSimpleName(),
                            "response failed: " + statusCode.toString());
                    response.close();

                    StringBuilder stringBuilder = new StringBuilder();
                    // 401 means the credentials were rejected and gets its own message without a
                    // code; every other failure shows the standard text followed by the code, e.g.
                    // the text then " 500".
                    if (statusCode.intValue() == 401) {
                        stringBuilder.append(
                                activity.getString(R.string.fragment_user_login_auth_failed_error_message));
                    } else {
                        stringBuilder.append(
                                activity.getString(R.string.fragment_user_login_standard_error_message));
                        stringBuilder.append(" ").append(statusCode.toString());
                    }
                    // Built on the callback thread so the runnable only shows a finished string.
                    final String errorMessage = stringBuilder.toString();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }

    private void logoutTapped() {
        // Clears name, password and the web-purchase ids that ShopFragment treats as bought, so
        // after logout only store-owned sets count as bought.
        SettingsManager.removeUserName(getActivity());
        SettingsManager.removePassword(getActivity());
        SettingsManager.removeWebPurchaseSetProductIds(getActivity());
        // Subscribers registered at this moment receive the event; the dialog is dismissed only
        // after posting.
        EventBus.getDefault().post(new UserLogoutEvent());
        this.dismiss();
    }

    private void createAccountTapped() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(UrlGenerator.getUserCreateUrl()));
        // Without an app that can view the URL the tap does nothing, instead of throwing
        // ActivityNotFoundException.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    private void persistData(final Activity activity, final String userName, String password, List<Set> sets) {
        // Called on the OkHttp thread, so these settings writes happen off the UI thread and
        // before anything is shown.
        SettingsManager.setUserName(activity, userName);
        SettingsManager.setPassword(activity, password);
        if (sets != null) {
            // A HashSet drops repeated ids, so two sets sharing one store id store it once; sets
            // with empty ids are skipped.
            HashSet<String> productIds = new HashSet<>();
            for (Set set : sets) {
                if (!TextUtils.isEmpty(set.getGoogleKaufId())) {
                    productIds.add(set.getGoogleKaufId());
                }
            }
            SettingsManager.setWebPurchaseSetProductIds(activity, productIds);
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, R.string.fragment_user_login_success_message,
                        Toast.LENGTH_LONG).show();
                // Posted from the UI thread, so subscribers using the default delivery mode also
                // run there.
                EventBus.getDefault().post(new UserLoginSuccessEvent(userName));
                // after a rotation this instance has left its activity and can't be dismissed
                if (isAdded()) {
                    UserLoginDialogFragment.this.dismiss();
                }
            }
        });
    }
}
