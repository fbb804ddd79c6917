/*
 * Exposes the webview layout's one WebView, set once at construction; subclasses supply it as the
 * constructor's last argument.
 */
package ch.pelrivo.app.databinding;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class FragmentWebviewBinding extends ViewDataBinding {
    @NonNull
    public final WebView fragmentWebviewWebview;

    protected FragmentWebviewBinding(Object _bindingComponent, View _root, int _localFieldCount
        , WebView fragmentWebviewWebview) {
        super(_bindingComponent, _root, _localFieldCount);
        this.fragmentWebviewWebview = fragmentWebviewWebview;
    }
}
