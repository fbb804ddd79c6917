/*
 * Exercises the login dialog opened from the drawer's third entry. It checks the sync request the
 * dialog sends, what it stores in SettingsManager, the toasts it shows and the events it posts.
 * The class registers itself on the default EventBus before each test and unregisters afterwards,
 * collecting login and logout events in arrival order. Helpers open the dialog, fill both fields
 * and press login. One variant cancels the dialog or recreates the activity between the click and
 * the server's answer, counting the inherited latch down only after that step.
 */
package ch.pelrivo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.EditText;

import ch.pelrivo.app.activities.RootActivity;
import ch.pelrivo.app.events.UserLoginSuccessEvent;
import ch.pelrivo.app.events.UserLogoutEvent;
import ch.pelrivo.app.fragments.UserLoginDialogFragment;
import ch.pelrivo.app.utilities.SettingsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import okhttp3.Credentials;
import okhttp3.mockwebserver.RecordedRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class UserLoginDialogFragmentTest extends AppTest {
    private static final String SYNC = "/api/1.1/users/sync";
    /**
     * Filled by the two subscriber methods in arrival order, so a login followed by a logout sits
     * at index 0 and index 1.
     */
    private final List<Object> events = new ArrayList<>();
    /**
     * Kept so tests can recreate the activity; the activity field still refers to the first
     * instance after a recreate.
     */
    private ActivityController<RootActivity> controller;
    private RootActivity activity;

    @Subscribe
    public void onLogin(UserLoginSuccessEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onLogout(UserLogoutEvent event) {
        events.add(event);
    }

    @Before
    public void startApp() {
        // EventBus requires at least one @Subscribe method to register, which onLogin and onLogout
        // provide; the matching unregister in stopListening stops later tests from adding to a
        // stale list.
        EventBus.getDefault().register(this);
        controller = Robolectric.buildActivity(RootActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void logsInWithBasicAuthStoresTheWebPurchasesAndLogsOut() throws Exception {
        // The reply lists set_familie under gebaerdensets, which must then show up among the
        // stored web purchases.
        respond(SYNC, 200, "{\"gebaerdensets\": [{\"google_kauf_id\": \"set_familie\"}], \"videosets\": []}");
        Dialog dialog = open();
        login(dialog, "anna", "geheim");
        waitFor(() -> "Angemeldet, die Käufe sind abgeglichen.".equals(ShadowToast.getTextOfLatestToast()));

        // Other requests may reach the server first, so syncRequest skips ahead to the sync call;
        // its body holds an empty kauf_ids list because nothing is owned in the app.
        RecordedRequest request = syncRequest();
        assertEquals("POST", request.getMethod());
        assertEquals(Credentials.basic("anna", "geheim"), request.getHeader("Authorization"));
        assertEquals("{\"kauf_ids\":[]}", request.getBody().readUtf8());
        assertEquals("anna", SettingsManager.getUserName(activity));
        assertEquals("geheim", SettingsManager.getPassword(activity));
        assertTrue(SettingsManager.getWebPurchaseSetProductIds(activity).contains("set_familie"));
        assertEquals("anna", ((UserLoginSuccessEvent) events.get(0)).userName);
        assertFalse(dialog.isShowing());

        // Reopening must show the stored credentials, and logout must clear both, empty the web
        // purchases and post a UserLogoutEvent as the second event.
        dialog = open();
        assertEquals("anna", field(dialog, R.id.fragment_user_login_username_edittext).getText().toString());
        assertEquals("geheim", field(dialog, R.id.fragment_user_login_password_edittext).getText().toString());
        dialog.findViewById(R.id.fragment_user_login_logout_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(SettingsManager.getUserName(activity));
        assertNull(SettingsManager.getPassword(activity));
        assertTrue(SettingsManager.getWebPurchaseSetProductIds(activity).isEmpty());
        assertTrue(events.get(1) instanceof UserLogoutEvent);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void asksForMissingCredentialsAndReportsEachFailure() throws Exception {
        Dialog dialog = open();
        // Empty fields are rejected with a toast at once, so these two checks need no wait.
        login(dialog, "", "geheim");
        assertEquals("Bitte den Benutzernamen eingeben.", ShadowToast.getTextOfLatestToast());
        login(dialog, "anna", "");
        assertEquals("Bitte das Passwort eingeben.", ShadowToast.getTextOfLatestToast());

        // A 401 gives the wrong-credentials message, 503 a message with the code, and a shut-down
        // server the no-connection message; none of them stores the user name or closes the
        // dialog.
        respond(SYNC, 401, "");
        login(dialog, "anna", "falsch");
        waitFor(() -> "Benutzername oder Passwort ist falsch.".equals(ShadowToast.getTextOfLatestToast()));
        respond(SYNC, 503, "");
        login(dialog, "anna", "geheim");
        waitFor(() -> "Die Anmeldung ist fehlgeschlagen. Fehler 503".equals(ShadowToast.getTextOfLatestToast()));
        server.shutdown();
        login(dialog, "anna", "geheim");
        waitFor(() -> "Keine Verbindung zum Internet.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(SettingsManager.getUserName(activity));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void anAnswerAfterTheDialogWasClosedOrRotatedIsStillReportedAndStored() {
        respond(SYNC, 401, "");
        // Each round cancels the dialog before the answer, and the toast, plus the stored user
        // name on success, must still appear.
        loginAndLeaveBeforeTheAnswer("falsch", Dialog::cancel);
        waitFor(() -> "Benutzername oder Passwort ist falsch.".equals(ShadowToast.getTextOfLatestToast()));

        respond(SYNC, 200, "{\"gebaerdensets\": [], \"videosets\": []}");
        loginAndLeaveBeforeTheAnswer("geheim", Dialog::cancel);
        waitFor(() -> "Angemeldet, die Käufe sind abgeglichen.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("anna", SettingsManager.getUserName(activity));

        // the screen is rotated before the answer
        ShadowToast.reset();
        loginAndLeaveBeforeTheAnswer("geheim", dialog -> controller.recreate());
        waitFor(() -> "Angemeldet, die Käufe sind abgeglichen.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void createAccountOpensTheSignupPageInTheBrowser() {
        // A browser activity with a VIEW filter for http is added so the intent resolves; the
        // create-account button must then start VIEW on the signup URL.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);

        open().findViewById(R.id.fragment_user_login_create_account_button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://localhost:8000/accounts/signup", intent.getDataString());
    }

    private Dialog open() {
        // Clicks position 2 and idles so the dialog fragment is added before it is searched for;
        // the AssertionError means no UserLoginDialogFragment was attached.
        activity.mBinding.drawerList.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        for (Object fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof UserLoginDialogFragment) {
                return ((UserLoginDialogFragment) fragment).getDialog();
            }
        }
        throw new AssertionError("no login dialog");
    }

    private void loginAndLeaveBeforeTheAnswer(String password, Consumer<Dialog> leave) {
        // A fresh latch for each call; it is counted down only after the leave step and an idle,
        // so the answer comes after the dialog is gone or the activity is recreated.
        held = new CountDownLatch(1);
        Dialog dialog = open();
        login(dialog, "anna", password);
        leave.accept(dialog);
        shadowOf(Looper.getMainLooper()).idle();
        held.countDown();
    }

    /**
     * Both fields are set, even to empty strings, before the click, so each call replaces whatever
     * an earlier call typed.
     */
    private static void login(Dialog dialog, String userName, String password) {
        field(dialog, R.id.fragment_user_login_username_edittext).setText(userName);
        field(dialog, R.id.fragment_user_login_password_edittext).setText(password);
        dialog.findViewById(R.id.fragment_user_login_login_button).performClick();
    }

    private static EditText field(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    private RecordedRequest syncRequest() throws InterruptedException {
        // takeRequest blocks until a request arrives, so this loop waits without a limit if no
        // sync request is ever made.
        RecordedRequest request = server.takeRequest();
        while (!SYNC.equals(request.getPath())) {
            request = server.takeRequest();
        }
        return request;
    }
}
