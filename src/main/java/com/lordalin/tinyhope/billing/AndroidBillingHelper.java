/*
 * Sells one ad-free item through an in-app billing helper. Construction starts setup
 * asynchronously. On success it queries the inventory, and if the ad-free purchase is present it
 * stores a preferences value built with Tools.MD5. doInApp launches the purchase flow, whose
 * listener reports ALREADY_PURCHASED, ERROR or PURCHASE through inAppCallback. stop disposes the
 * helper and sets it to null, so doInApp must not be called afterwards.
 */
package com.lordalin.tinyhope.billing;

import android.app.Activity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.lordalin.tinyhope.Callback;
import com.lordalin.tinyhope.enums.InApp;
import com.lordalin.tinyhope.util.Constants;
import com.lordalin.tinyhope.util.Tools;

public class AndroidBillingHelper {

    private Activity mActivity;

    public IabHelper helper;
    /**
     * Request code handed to launchPurchaseFlow to tag this purchase request.
     */
    static final int RC_REQUEST = 10001;

    private String SKU_PREMIUM = "tiny_hope_ad_free";
    private boolean mIsPremium;

    public Callback<Object> inAppCallback;

    public AndroidBillingHelper(Activity activity) {
        this.mActivity = activity;

        this.helper = new IabHelper(activity);
        this.helper.enableDebugLogging(true);
        // Inventory is queried only after setup reports success.
        this.helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // A setup failure reaches the caller only if a callback is already attached
                    // when setup finishes.
                    if (inAppCallback != null) {
                        inAppCallback.onCallback(InApp.ERROR);
                    }
                    return;
                }

                helper.queryInventoryAsync(mGotInventoryListener);
            }
        });
    }

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,Inventory inventory) {

            if (inventory != null && !inventory.hasPurchase("android.test.purchased")) {
                inventory.hasPurchase("tiny_hope_ad_free");
            }

            // On a failed query the inventory is not read, and neither mIsPremium nor the
            // preferences change.
            if (result.isFailure()) {
                return;
            }

            Purchase premiumPurchase = inventory.getPurchase(SKU_PREMIUM);
            // Premium needs both a purchase record for SKU_PREMIUM and a passing payload check.
            mIsPremium = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));

            if (mIsPremium) {
                Preferences prefs = Gdx.app.getPreferences(Constants.PREFS_NAME);
                // Written only when premium is found; a later query without the purchase never
                // removes it.
                prefs.putString("prefs_purchased", Tools.MD5("1912"));
                prefs.flush();
            }
        }
    };

    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // 7: item already owned
            if (result.getResponse() == 7) {
                // Unlike the setup path, there is no null check here, so inAppCallback must be set
                // before doInApp.
                inAppCallback.onCallback(InApp.ALREADY_PURCHASED);
                return;
            }

            if (result.isFailure() || !verifyDeveloperPayload(purchase)) {
                inAppCallback.onCallback(InApp.ERROR);
                return;
            }

            // A successful purchase of any other SKU produces no callback.
            if (purchase.getSku().equals(SKU_PREMIUM)) {
                mIsPremium = true;
                inAppCallback.onCallback(InApp.PURCHASE);
            }
        }
    };

    public void doInApp() {
        this.helper.launchPurchaseFlow(this.mActivity, SKU_PREMIUM, RC_REQUEST, mPurchaseFinishedListener, "");
    }

    public void stop() {
        // A second call finds helper null and only reassigns null.
        if (this.helper != null) this.helper.dispose();
        this.helper = null;
    }

    boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();
        return true;
    }

}
