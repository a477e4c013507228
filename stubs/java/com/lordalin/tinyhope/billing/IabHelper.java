// Stand-in for the in-app billing helper's IabHelper: a store that is set up but never paid.
package com.lordalin.tinyhope.billing;

import android.app.Activity;
import android.content.Intent;

/** Listeners are called at once, on the caller's thread. */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public IabHelper(Activity activity) { }

    public void enableDebugLogging(boolean enable) { }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful"));
    }

    /** Succeeds with an inventory that holds no purchase. */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed"), new Inventory());
    }

    /** No store screen opens: the flow ends at once, as if the player backed out of it. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String payload) {
        // There is no setup or busy check here; the sample IabHelper throws IllegalStateException
        // before setup or while another flow runs.
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        handleActivityResult(requestCode, Activity.RESULT_CANCELED, null);
    }

    /**
     * Owns only the request code of a purchase flow in progress: ends that flow unpaid (whatever
     * the result says) and returns true. Any other request code returns false.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        OnIabPurchaseFinishedListener listener = purchaseListener;
        if (listener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        purchaseListener = null;
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User cancelled"), null);
        return true;
    }

    public void dispose() {
        purchaseListener = null;
    }
}
