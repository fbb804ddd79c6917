/*
 * Drawer taps go through selectItem, which either swaps the fragment in content_frame or shows the
 * login dialog, then closes the drawer. The drawer toggle drives the action bar's home button. The
 * back key reaches the fragment in content_frame before the activity.
 */
package ch.pelrivo.app.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import ch.pelrivo.app.R;
import ch.pelrivo.app.databinding.ActivityRootBinding;
import ch.pelrivo.app.fragments.BaseFragment;
import ch.pelrivo.app.fragments.ShopFragment;
import ch.pelrivo.app.fragments.UserLoginDialogFragment;
import ch.pelrivo.app.fragments.VideoFragment;
import ch.pelrivo.app.interfaces.Commons;

/**
 * The launcher: shows the current fragment in content_frame, fullscreen video in video_frame and
 * a navigation drawer to the Shop, the Video page and the login dialog.
 */
public class RootActivity extends BaseActivity implements Commons {
    public ActivityRootBinding mBinding;
    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first: it creates the billing processor that the login entry reads owned
        // products from.
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_root);

        // A title's index is the position selectItem receives: 0 is the shop, 1 the video page,
        // and any other the login dialog.
        String[] titles = {
                getString(R.string.drawer_navigation_item_shop_title),
                getString(R.string.drawer_navigation_item_video_title),
                getString(R.string.drawer_navigation_item_login_title)};
        mBinding.drawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        mBinding.drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });

        mDrawerToggle = new ActionBarDrawerToggle(this, mBinding.drawerLayout,
                R.string.drawer_open, R.string.drawer_close);
        mBinding.drawerLayout.addDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only on a fresh start. After recreation the fragment manager restores content_frame's
        // fragment, and replacing it would discard that state.
        if (savedInstanceState == null) {
            selectItem(0);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the drawer's state is restored, so the home indicator matches an open or
        // closed drawer.
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button to open or close the drawer; other items go to the
        // normal handling.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    private void selectItem(int position) {
        if (position == 0) {
            showFragment(new ShopFragment());
        } else if (position == 1) {
            showFragment(new VideoFragment());
        } else {
            // The dialog opens over the current page and leaves content_frame unchanged. It
            // receives the owned products as they are at this tap.
            UserLoginDialogFragment.newInstance(getOwnedProducts()).show(getSupportFragmentManager(), null);
        }
        mBinding.drawerLayout.closeDrawer(mBinding.drawerList);
    }

    private void showFragment(Fragment fragment) {
        // Not added to the back stack, so back does not return to the previous page.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
