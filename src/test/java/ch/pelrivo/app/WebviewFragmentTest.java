/*
 * Checks the web page shown for the drawer's video entry. It covers the URL and headers loaded,
 * the App JavaScript interface, how the WebViewClient routes links and errors, the options menu,
 * fullscreen video, back handling and restoring across recreation. Before each test the activity
 * is set up and set_familie is stored as a web purchase, which is why the expected URL carries
 * app_set_ids=set_familie. Robolectric's ShadowWebView records loads, headers, reloads and back
 * calls instead of rendering, and tests read those records after opening the page through
 * openVideoPage.
 */
package ch.pelrivo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ch.pelrivo.app.activities.RootActivity;
import ch.pelrivo.app.activities.VideoPlayerActivity;
import ch.pelrivo.app.fragments.WebviewFragment;
import ch.pelrivo.app.utilities.SettingsManager;

import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowWebView;

public class WebviewFragmentTest extends AppTest {
    /**
     * The expected first URL; its query comes from the purchase stored in startApp.
     */
    private static final String VIDEO_PAGE = "http://localhost:8000/api/1.1/video?app_set_ids=set_familie";
    private ActivityController<RootActivity> controller;
    private RootActivity activity;

    @Before
    public void startApp() {
        controller = Robolectric.buildActivity(RootActivity.class).setup();
        activity = controller.get();
        SettingsManager.setWebPurchaseSetProductIds(activity, new HashSet<>(Collections.singleton("set_familie")));
    }

    @Test
    public void videoPageSendsThePurchasesAndTheStoredCredentials() {
        // With both credentials stored, the load carries an Authorization header that is compared
        // verbatim; after only the user name is removed, a reopened page sends no extra headers at
        // all.
        SettingsManager.setUserName(activity, "anna");
        SettingsManager.setPassword(activity, "geheim");
        ShadowWebView page = openVideoPage();
        assertEquals(VIDEO_PAGE, page.getLastLoadedUrl());
        assertEquals("Basic YW5uYTpnZWhlaW0=", page.getLastAdditionalHttpHeaders().get("Authorization"));
        // The object registered under the name App must return set_familie for the one stored set.
        WebviewFragment.WebAppInterface app = (WebviewFragment.WebAppInterface) page.getJavascriptInterface("App");
        assertEquals("set_familie", app.getPurchases());

        SettingsManager.removeUserName(activity);
        assertTrue(openVideoPage().getLastAdditionalHttpHeaders().isEmpty());
    }

    @Test
    public void linksOpenThePlayerTheBrowserOrStayAndErrorsShowTheBundledPage() throws Exception {
        ShadowWebView page = openVideoPage();
        WebView webView = activity.findViewById(R.id.fragment_webview_webview);
        WebViewClient client = page.getWebViewClient();

        // A streamvideo link is handled by the app: the scheme becomes https and the URL goes to
        // VideoPlayerActivity under VIDEO_URL_EXTRA_KEY.
        assertTrue(client.shouldOverrideUrlLoading(webView, "streamvideo://media.example/film.mp4"));
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("https://media.example/film.mp4", player.getStringExtra(VideoPlayerActivity.VIDEO_URL_EXTRA_KEY));

        // A link to another host goes unchanged into an ACTION_VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://other.example/page"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://other.example/page", browser.getDataString());

        // an app page is loaded once, by the client itself, over https
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://localhost:8000/api/1.1/learn"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("https://localhost:8000/api/1.1/learn", page.getLastLoadedUrl());

        // A host lookup failure loads the bundled error page, and the asset must exist so that
        // load has content to show.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", VIDEO_PAGE);
        assertEquals("file:///android_asset/templates/error_page.html", page.getLastLoadedUrl());
        assertNotNull(activity.getAssets().open("templates/error_page.html"));
    }

    @Test
    public void menuAndBackKeyLeaveFullscreenThenGoBackInHistory() {
        ShadowWebView page = openVideoPage();
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_fragment_webview_reload));
        // The reload item is sent through the activity as the options panel would send it, and
        // must reach the WebView exactly once.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.menu_fragment_webview_reload));
        assertEquals(1, page.getReloadInvocations());

        View video = new View(activity);
        boolean[] hidden = {false};
        // Showing a custom view must hide the action bar and content frame and put the view first
        // in the video frame.
        page.getWebChromeClient().onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                hidden[0] = true;
            }
        });
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(View.GONE, activity.mBinding.contentFrame.getVisibility());
        assertEquals(View.VISIBLE, activity.mBinding.videoFrame.getVisibility());
        assertEquals(video, activity.mBinding.videoFrame.getChildAt(0));

        page.setCanGoBack(true);
        // With a custom view shown, back leaves fullscreen first: the callback fires and the
        // normal layout returns, but no history step is taken even though canGoBack is true.
        activity.onBackPressed();
        // Idling one second of looper time lets posts queued up to that delay run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(hidden[0]);
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, activity.mBinding.contentFrame.getVisibility());
        assertEquals(View.GONE, activity.mBinding.videoFrame.getVisibility());
        assertEquals(0, page.getGoBackInvocations());

        // Outside fullscreen, both back and the back menu item call goBack; once canGoBack is
        // false back does not call it, so the count stays at 2.
        activity.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.menu_fragment_webview_back));
        assertEquals(2, page.getGoBackInvocations());
        page.setCanGoBack(false);
        activity.onBackPressed();
        assertEquals(2, page.getGoBackInvocations());
    }

    @Test
    public void aRecreatedPageIsRestoredNotReloaded() {
        String learnPage = "http://localhost:8000/api/1.1/learn";
        // The pushed entry becomes the shadow's current URL, and the recreated WebView must show
        // it, so the state was restored and the video page not loaded again.
        openVideoPage().pushEntryToHistory(learnPage);
        controller.recreate();
        WebView webView = controller.get().findViewById(R.id.fragment_webview_webview);
        assertEquals(learnPage, webView.getUrl());

        // a page opened after the restore is the one kept at the next recreation
        String infoPage = "http://localhost:8000/api/1.1/info";
        // The second round checks that the saved state follows the latest page and not the first
        // restored one.
        shadowOf(webView).pushEntryToHistory(infoPage);
        controller.recreate();
        webView = controller.get().findViewById(R.id.fragment_webview_webview);
        assertEquals(infoPage, webView.getUrl());
    }

    private ShadowWebView openVideoPage() {
        // Drawer position 1 opens the web fragment; idling commits it before the WebView is looked
        // up.
        activity.mBinding.drawerList.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((WebView) activity.findViewById(R.id.fragment_webview_webview));
    }
}
