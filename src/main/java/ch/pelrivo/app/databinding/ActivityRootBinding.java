/*
 * Holds direct references to the root layout's drawer, its list and its two frames, set once at
 * construction and never reassigned.
 */
package ch.pelrivo.app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

public abstract class ActivityRootBinding extends ViewDataBinding {
    @NonNull
    public final FrameLayout contentFrame;
    @NonNull
    public final DrawerLayout drawerLayout;
    @NonNull
    public final ListView drawerList;
    @NonNull
    public final FrameLayout videoFrame;

    /**
     * The views are passed by position. contentFrame and videoFrame share a type, so swapping them
     * still compiles but binds the wrong frame.
     */
    protected ActivityRootBinding(Object _bindingComponent, View _root, int _localFieldCount
        , FrameLayout contentFrame
        , DrawerLayout drawerLayout
        , ListView drawerList
        , FrameLayout videoFrame) {
        super(_bindingComponent, _root, _localFieldCount);
        this.contentFrame = contentFrame;
        this.drawerLayout = drawerLayout;
        this.drawerList = drawerList;
        this.videoFrame = videoFrame;
    }
}
