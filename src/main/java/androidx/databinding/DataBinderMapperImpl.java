/*
 * Turns an inflated layout's root view into its binding object. getDataBinder checks the layout id
 * and the root's tag together and constructs the matching binding, which then finds its own child
 * views. The other lookups answer with nothing.
 */
package androidx.databinding;

import android.view.View;

import ch.pelrivo.app.R;
import ch.pelrivo.app.databinding.ActivityRootBindingImpl;
import ch.pelrivo.app.databinding.FragmentShopBindingImpl;
import ch.pelrivo.app.databinding.FragmentUserLoginDialogBindingImpl;
import ch.pelrivo.app.databinding.FragmentWebviewBindingImpl;

/**
 * Written by the data binding compiler in a normal build: maps each bound layout to its binding.
 * DataBindingUtil instantiates it by this name.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // The root must carry a tag such as "layout/activity_root_0". A root without one cannot be
        // matched, so the call throws a RuntimeException instead of returning null.
        Object tag = view.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        // Both the id and the tag must agree. A fragment_shop root passed with
        // R.layout.activity_root falls through every branch and gets null.
        if (layoutId == R.layout.activity_root && "layout/activity_root_0".equals(tag)) {
            return new ActivityRootBindingImpl(component, view);
        }
        if (layoutId == R.layout.fragment_shop && "layout/fragment_shop_0".equals(tag)) {
            return new FragmentShopBindingImpl(component, view);
        }
        if (layoutId == R.layout.fragment_user_login_dialog && "layout/fragment_user_login_dialog_0".equals(tag)) {
            return new FragmentUserLoginDialogBindingImpl(component, view);
        }
        if (layoutId == R.layout.fragment_webview && "layout/fragment_webview_0".equals(tag)) {
            return new FragmentWebviewBindingImpl(component, view);
        }
        return null;
    }

    /**
     * Bindings over several root views are never built: this overload returns null for every
     * layout.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }
}
