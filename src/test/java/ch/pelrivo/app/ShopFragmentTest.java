/*
 * Drives the shop list in RootActivity against the test server inherited from AppTest. One test
 * stores a web purchase through SettingsManager before the activity starts and waits for six rows:
 * two headers and four sets. It checks names, price, the bought marker, that a buy click sends no
 * request and owns nothing, and that a reported purchase leads to a new request. The other tests
 * check the error toasts for a 500 answer and for a shut-down server, and that the list survives
 * recreation without the network.
 */
package ch.pelrivo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ch.pelrivo.app.activities.RootActivity;
import ch.pelrivo.app.utilities.SettingsManager;

import java.util.HashSet;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ShopFragmentTest extends AppTest {

    @Test
    public void listsBothKindsUnderTheirHeadersAndReloadsAfterAPurchase() {
        HashSet<String> webPurchases = new HashSet<>();
        webPurchases.add("set_familie");
        // The purchase is stored before the activity is built, so the first list already marks
        // set_familie as bought.
        SettingsManager.setWebPurchaseSetProductIds(RuntimeEnvironment.getApplication(), webPurchases);
        RootActivity activity = Robolectric.buildActivity(RootActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.fragment_shop_listview);
        // The six rows are the header at 0, Alltag, Familie, the header at 3, Geschichten and
        // Gratis.
        waitFor(() -> list.getAdapter().getCount() == 6);

        assertEquals("Gebärdensets", text(list, 0, R.id.shop_header_title_text_view));
        assertEquals("Alltag", text(list, 1, R.id.shop_list_item_name_text_view));
        assertEquals("CHF 5.00", text(list, 1, R.id.shop_list_item_price_text_view));
        assertEquals("Videosets", text(list, 3, R.id.shop_header_title_text_view));
        assertEquals("Geschichten", text(list, 4, R.id.shop_list_item_name_text_view));
        // a set with no store product id is listed too
        assertEquals("Gratis", text(list, 5, R.id.shop_list_item_name_text_view));
        // bought on the web: marked, no buy button
        View familie = list.getAdapter().getView(2, null, list);
        assertEquals(View.VISIBLE, familie.findViewById(R.id.shop_list_item_bought_text_view).getVisibility());
        assertEquals(View.GONE, familie.findViewById(R.id.shop_list_item_buy_button).getVisibility());

        // no store here: the buy button leaves the set unpaid and nothing is reloaded
        View alltag = list.getAdapter().getView(1, null, list);
        // This count is the baseline; it must be unchanged after the click, which shows the buy
        // button started no reload.
        int requests = server.getRequestCount();
        alltag.findViewById(R.id.shop_list_item_buy_button).performClick();
        waitFor(() -> true);
        assertEquals(requests, server.getRequestCount());
        assertTrue(activity.getOwnedProducts().isEmpty());

        // a purchase that the store reports reloads the shop
        activity.onProductPurchased("set_alltag", null);
        // Only a request beyond the baseline ends this wait.
        waitFor(() -> server.getRequestCount() > requests);
    }

    @Test
    public void showsTheServersErrorCodeOrTheMissingNetwork() throws Exception {
        // the answer arrives after the user has left the shop for the video page
        respond("/api/1.1/products", 500, "");
        // A fresh latch is counted down only after the drawer has switched to the video page, so
        // the 500 is handled while the shop is no longer shown, and the toast must still carry the
        // code.
        held = new CountDownLatch(1);
        RootActivity activity = Robolectric.buildActivity(RootActivity.class).setup().get();
        activity.mBinding.drawerList.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        held.countDown();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Die Produkte konnten nicht geladen werden. Fehler 500", ShadowToast.getTextOfLatestToast());

        // With the server shut down, the new activity's load gets no answer at all, which must
        // give the no-connection toast instead of a code.
        server.shutdown();
        Robolectric.buildActivity(RootActivity.class).setup();
        waitFor(() -> "Keine Verbindung zum Internet.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void keepsTheListWhenTheActivityIsRecreated() throws Exception {
        ActivityController<RootActivity> controller = Robolectric.buildActivity(RootActivity.class).setup();
        waitFor(() -> ((ListView) controller.get().findViewById(R.id.fragment_shop_listview)).getAdapter().getCount() == 6);

        // Shutting the server before recreate means the six rows afterwards cannot come from a new
        // load, only from state kept across the recreation.
        server.shutdown();
        controller.recreate();
        ListView list = controller.get().findViewById(R.id.fragment_shop_listview);
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("Familie", text(list, 2, R.id.shop_list_item_name_text_view));
    }

    /**
     * Builds a fresh row view through the adapter and reads the child with the given id; a row
     * without that id gives a NullPointerException.
     */
    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}
