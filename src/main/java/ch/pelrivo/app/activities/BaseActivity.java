/*
 * Keeps one billing processor per activity, built in onCreate and released in onDestroy, and gives
 * subclasses and their fragments purchase, listing and ownership calls over it. Results return
 * through the billing callbacks and onActivityResult. A finished purchase is announced on the
 * default EventBus, so listeners can reread what is owned. getPurchasedProductsString joins store
 * purchases with the web purchases kept in settings.
 */
package ch.pelrivo.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import ch.pelrivo.app.R;
import ch.pelrivo.app.events.ProductsPurchasedEvent;
import ch.pelrivo.app.interfaces.Commons;
import ch.pelrivo.app.utilities.SettingsManager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Owns the Play billing processor and offers the store's products and purchases to the fragments.
 */
public abstract class BaseActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler, Commons {
    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Set in onCreate. Every other method here uses it, so none may run before super.onCreate has.
     */
    private BillingProcessor billingProcessor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        billingProcessor = new BillingProcessor(this, getString(R.string.google_play_license_key), this);
    }

    @Override
    protected void onDestroy() {
        // Paired with the construction in onCreate; the processor is not used after this call.
        billingProcessor.release();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The processor sees every result first; only results it does not claim reach the normal
        // handling.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void purchase(String productId) {
        billingProcessor.purchase(this, productId);
    }

    /**
     * The store's details of these products; null or empty when the store has none.
     */
    public List<SkuDetails> getSkuDetails(ArrayList<String> productIds) {
        return billingProcessor.getPurchaseListingDetails(productIds);
    }

    public List<String> getOwnedProducts() {
        return billingProcessor.listOwnedProducts();
    }

    /**
     * The owned products and the web purchases stored at login, joined by commas.
     */
    public String getPurchasedProductsString() {
        // A LinkedHashSet keeps the store's order and drops duplicates: owned [a, b] plus web [b,
        // c] give "a,b,c".
        LinkedHashSet<String> productIds = new LinkedHashSet<>(getOwnedProducts());
        productIds.addAll(SettingsManager.getWebPurchaseSetProductIds(this));
        return TextUtils.join(",", productIds);
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // The event carries no product id, so subscribers must query ownership again.
        EventBus.getDefault().post(new ProductsPurchasedEvent());
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Log.e(TAG, "billing error: " + errorCode, error);
    }

    @Override
    public void onBillingInitialized() {
    }
}
