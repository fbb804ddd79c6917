/*
 * Exposes the shop layout's single ListView, set once at construction.
 */
package ch.pelrivo.app.databinding;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class FragmentShopBinding extends ViewDataBinding {
    @NonNull
    public final ListView fragmentShopListview;

    /**
     * The ListView is the layout's root, so it is the same view as getRoot().
     */
    protected FragmentShopBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ListView fragmentShopListview) {
        super(_bindingComponent, _root, _localFieldCount);
        this.fragmentShopListview = fragmentShopListview;
    }
}
