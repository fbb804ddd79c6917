/*
 * Hosts a JavaScript-enabled WebView that loads url with the headers from getHeaders, and routes
 * the links it follows. Streamvideo links open VideoPlayerActivity, absolute links to other hosts
 * open an outside viewer, and the rest stay in the WebView. MyWebChromeClient moves HTML5
 * fullscreen video into the root activity's video frame, sharing mCustomView and
 * customViewCallback with the back, stop and hide paths. WebView history is carried in
 * webviewBundle across view destruction and instance-state saves, so onCreate must read it before
 * onCreateView chooses between a restore and a fresh load.
 */
package ch.pelrivo.app.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.databinding.DataBindingUtil;

import ch.pelrivo.app.R;
import ch.pelrivo.app.activities.BaseActivity;
import ch.pelrivo.app.activities.VideoPlayerActivity;
import ch.pelrivo.app.databinding.FragmentWebviewBinding;
import ch.pelrivo.app.interfaces.Commons;
import ch.pelrivo.app.network.UrlGenerator;

import java.util.HashMap;
import java.util.Map;

public abstract class WebviewFragment extends BaseFragment implements Commons {
    /**
     * Must be set before onCreateView runs, since it is loaded only there and only when no saved
     * WebView state is pending.
     */
    protected String url;
    private FragmentWebviewBinding mBinding;
    /**
     * Holds WebView state only while no live WebView owns it: it is filled in onCreate from
     * savedInstanceState or by onDestroyView, and it is consumed and cleared in onCreateView.
     */
    private Bundle webviewBundle;
    private static final String WEBVIEW_BUNDLE_KEY = "WEBVIEW_BUNDLE_KEY";
    private MyWebViewClient mWebViewClient;
    private MyWebChromeClient mWebChromeClient;

    /**
     * Overrides only error handling and link routing; everything else keeps the default
     * WebViewClient behaviour.
     */
    class MyWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // The newer callback is folded into the legacy signature so both paths end at the same
            // error page.
            onReceivedError(view, error.getErrorCode(), error.getDescription().toString(),
                    request.getUrl().toString());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any reported error, including one for a subresource on the newer callback, replaces
            // the whole page with the bundled error template.
            view.loadUrl("file:///android_asset/templates/error_page.html");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            url = url.replaceAll("http://", "https://");
            // Routing needs a host activity; when mIsAttached is false the rewritten URL just
            // loads in place.
            if(mIsAttached) {
                Uri uri = Uri.parse(url);

					if ("streamvideo".equals(uri.getScheme())) {
						Uri.Builder builder = uri.buildUpon();
						builder.scheme("https");
						Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
						intent.putExtra(VideoPlayerActivity.VIDEO_URL_EXTRA_KEY, builder.build().toString());
						getActivity().startActivity(intent);
						return true;
					} else if (uri.isAbsolute() && !isAppPage(uri)) {
                        // else load it in the phone's web browser
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// Re-parses the rewritten string, so the outside viewer also gets the
						// https form.
						intent.setData(Uri.parse(url));
						WebviewFragment.this.startActivity(intent);
						return true;
					}

            }
            // the rewritten URL is loaded here, so the WebView is kept from loading the original too
            view.loadUrl(url);
            return true;
        }

        /**
         * True only for http or https URIs whose host matches the base URL's host, ignoring case;
         * ports and paths are not compared, and relative URIs never reach here because the caller
         * first requires isAbsolute.
         */
        private boolean isAppPage(Uri uri) {
            String scheme = uri.getScheme();
            boolean web = "https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme);
            return web && Uri.parse(UrlGenerator.getBaseUrl()).getHost().equalsIgnoreCase(uri.getHost());
        }
    }

    class MyWebChromeClient extends WebChromeClient {
        private View mVideoProgressView;

        @Override
        public Bitmap getDefaultVideoPoster() {
            // Falls back to a bundled greyscale placeholder when the platform supplies no poster.
            Bitmap posterBitmap = super.getDefaultVideoPoster();
            if (posterBitmap == null) {
                posterBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder_greyscale);
            }

            return posterBitmap;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // if a view already exists then immediately terminate the new one
            if (mCustomView != null) {
                // Dismissing the new view at once keeps a single fullscreen view attached to
                // videoFrame.
                callback.onCustomViewHidden();
                return;
            }

            // Remove the Actionbar and go fullscreen
            if (getBaseActivity().getSupportActionBar() != null)
            {
                // Window flags change only when the activity has a support action bar, so without
                // one the video fills videoFrame but the window is not put into fullscreen.
                getBaseActivity().getSupportActionBar().hide();
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            // save the view that contains the video currently
            mCustomView = view;

            // Hide the content frame
            getRootActivity().mBinding.contentFrame.setVisibility(View.GONE);

            // show the new view
            getRootActivity().mBinding.videoFrame.setVisibility(View.VISIBLE);
            getRootActivity().mBinding.videoFrame.addView(view);

            // Stored so onHideCustomView can tell WebView that the fullscreen view was dismissed.
            customViewCallback = callback;
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            // The requested orientation is ignored; this overload behaves like the two-argument
            // one.
            onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            // The null check below lets repeated calls from onStop, onBackPressed and
            // hideCustomView return early once the view is gone.
            super.onHideCustomView();

            if (mCustomView == null) {
                return;
            }

            if (getBaseActivity().getSupportActionBar() != null)
            {
                getBaseActivity().getSupportActionBar().show();
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            getRootActivity().mBinding.contentFrame.setVisibility(View.VISIBLE);
            getRootActivity().mBinding.videoFrame.setVisibility(View.GONE);

            mCustomView.setVisibility(View.GONE);

            // remove the fullscreen view
            getRootActivity().mBinding.videoFrame.removeView(mCustomView);
            // WebView is notified before mCustomView is cleared; clearing it lets onShowCustomView
            // accept a new view and lets onBackPressed fall through to history.
            customViewCallback.onCustomViewHidden();
            mCustomView = null;
        }

    }

    /**
     * Non-null exactly while a fullscreen video view sits in videoFrame; read by the chrome
     * client, onBackPressed, onStop and inCustomView.
     */
    private View mCustomView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Stays null if no WebView state was saved, and onCreateView then loads url fresh.
            webviewBundle = savedInstanceState.getBundle(WEBVIEW_BUNDLE_KEY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // With no pending bundle the live WebView is captured; a pending bundle means the view was
        // already destroyed, so its last captured state is passed on. If neither exists, nothing
        // is stored.
        if (webviewBundle == null) {
            if (mBinding != null && mBinding.fragmentWebviewWebview != null) {
                Bundle tempBundle = new Bundle();
                mBinding.fragmentWebviewWebview.saveState(tempBundle);
                outState.putBundle(WEBVIEW_BUNDLE_KEY, tempBundle);
            }
        } else {
            outState.putBundle(WEBVIEW_BUNDLE_KEY, webviewBundle);
        }
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_webview, container, false);

        setHasOptionsMenu(true);
        mBinding.fragmentWebviewWebview.getSettings().setJavaScriptEnabled(true);
        // Lets the page call App.getPurchases() from JavaScript; the SuppressLint above covers
        // this registration.
        mBinding.fragmentWebviewWebview.addJavascriptInterface(new WebAppInterface(getBaseActivity()), "App");

        mWebViewClient = new MyWebViewClient();
        mWebChromeClient = new MyWebChromeClient();
        mBinding.fragmentWebviewWebview.setWebViewClient(mWebViewClient);
        mBinding.fragmentWebviewWebview.setWebChromeClient(mWebChromeClient);

        // Restoring history replaces the initial load, so url and getHeaders are used only when no
        // state is pending.
        if (webviewBundle == null) {
            mBinding.fragmentWebviewWebview.loadUrl(url, getHeaders());
        } else {
            mBinding.fragmentWebviewWebview.restoreState(webviewBundle);
            // the live WebView holds the state from now on, until onDestroyView captures it again
            webviewBundle = null;
        }

        return mBinding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Capturing here keeps history when the fragment outlives its view; the next onCreateView
        // restores it.
        Bundle tempBundle = new Bundle();
        mBinding.fragmentWebviewWebview.saveState(tempBundle);
        webviewBundle = tempBundle;
    }

    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        super.onPause();

        // Forwarding the lifecycle makes the WebView pause its extra processing while the fragment
        // is not in the foreground.
        mBinding.fragmentWebviewWebview.onPause();
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        super.onResume();

        mBinding.fragmentWebviewWebview.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Leaving fullscreen on stop restores the action bar, window flags and content frame
        // before the user returns.
        if(inCustomView()) {
            hideCustomView();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back first exits fullscreen video, then steps back through WebView history, and only
        // then falls back to the base fragment's handling.
        if (mCustomView != null) {
            hideCustomView();
            return true;
        } else if (mBinding.fragmentWebviewWebview != null && mBinding.fragmentWebviewWebview.canGoBack()) {
            mBinding.fragmentWebviewWebview.goBack();
            return true;
        }

        return super.onBackPressed();
    }

    public boolean inCustomView() {
        return (mCustomView != null);
    }

    public void hideCustomView() {
        // Reuses the chrome client's teardown, so every exit from fullscreen restores the layout
        // the same way.
        mWebChromeClient.onHideCustomView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_webview, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_fragment_webview_reload:
                mBinding.fragmentWebviewWebview.reload();
                return true;
            case R.id.menu_fragment_webview_back:
                // Unlike onBackPressed, this item consumes the click even when there is no history
                // to go back to.
                if (mBinding.fragmentWebviewWebview.canGoBack()) {
                    mBinding.fragmentWebviewWebview.goBack();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sends no extra headers by default; subclasses can override it, and the result is used only
     * for the first load.
     */
    protected Map<String, String> getHeaders() {
        return new HashMap<>();
    }

    /**
     * Interface exposed to the page's JavaScript as "App"
     */
    public static class WebAppInterface {
        BaseActivity mBaseActivity;

        WebAppInterface(BaseActivity c) {
            mBaseActivity = c;
        }

        /**
         * Only methods annotated with JavascriptInterface are callable from the page; this returns
         * whatever string the activity builds for purchased products.
         */
        @JavascriptInterface
        public String getPurchases() {
            return mBaseActivity.getPurchasedProductsString();
        }
    }
}
