/*
 * A single WebView fills the screen and loads the starting intent's address once, in onCreate.
 */
package ch.pelrivo.app.activities;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import ch.pelrivo.app.interfaces.Commons;

/**
 * Shows the page given in URL_EXTRA; a push notification opens it.
 */
public class WebViewActivity extends AppCompatActivity implements Commons {
    /**
     * Extra key read in onCreate; a notification's tap intent puts the page address under it.
     */
    public static final String URL_EXTRA = "URL_EXTRA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(URL_EXTRA));
    }
}
