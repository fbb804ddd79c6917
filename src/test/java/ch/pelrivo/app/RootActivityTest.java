/*
 * Launches RootActivity through the package's own launch intent and walks its navigation drawer.
 * The single test checks the start state and the drawer's three entries in order. It then clicks
 * positions 1, 2 and 0, which must swap the content fragment or show the login dialog. After each
 * click the main looper is idled so the queued fragment work runs before the assertions read the
 * fragment manager.
 */
package ch.pelrivo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import ch.pelrivo.app.activities.RootActivity;
import ch.pelrivo.app.fragments.ShopFragment;
import ch.pelrivo.app.fragments.UserLoginDialogFragment;
import ch.pelrivo.app.fragments.VideoFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its launcher does; `mvn test -Dtest=RootActivityTest` is its start command.
 */
public class RootActivityTest extends AppTest {

    @Test
    public void startsOnTheShopAndTheDrawerOpensEachScreen() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("ch.pelrivo.app");
        // Confirms the launch intent resolves to RootActivity, and the activity is then built from
        // that same intent rather than a hand-made one.
        assertEquals(RootActivity.class.getName(), launch.getComponent().getClassName());
        RootActivity activity = Robolectric.buildActivity(RootActivity.class, launch).setup().get();

        assertTrue(current(activity) instanceof ShopFragment);
        // At start the shop fills the content frame and the video frame stays hidden.
        assertEquals(View.VISIBLE, activity.mBinding.contentFrame.getVisibility());
        assertEquals(View.GONE, activity.mBinding.videoFrame.getVisibility());

        ListView drawer = activity.mBinding.drawerList;
        assertEquals(activity.getString(R.string.drawer_navigation_item_shop_title), drawer.getItemAtPosition(0));
        assertEquals(activity.getString(R.string.drawer_navigation_item_video_title), drawer.getItemAtPosition(1));
        assertEquals(activity.getString(R.string.drawer_navigation_item_login_title), drawer.getItemAtPosition(2));

        // Position and id are both 1 and no row view is passed; the click must still switch the
        // content frame to the video fragment.
        drawer.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(activity) instanceof VideoFragment);

        drawer.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // The login entry adds a dialog fragment instead of replacing the content, so it is
        // searched for among all fragments and not in content_frame.
        assertTrue(activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(fragment -> fragment instanceof UserLoginDialogFragment));

        drawer.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(activity) instanceof ShopFragment);
    }

    /**
     * Returns the fragment now attached to content_frame, or null when none is.
     */
    private static Fragment current(RootActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
