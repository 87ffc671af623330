/*
 * Stand-in for the in-app billing helper that talks to the Play store, which can't be had here.
 * There is no store: setup and every purchase answer unpaid, a failure result through the
 * listener. Only a test's own call to setAnswerBoughtForTest makes a purchase answer bought.
 */
package ru.telnemex.followers.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static boolean answer_bought = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context context, String base64_public_key) {
    }

    public static void setAnswerBoughtForTest(boolean bought) {
        answer_bought = bought;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "no store here"));
    }

    /**
     * The listener is called within this call; the library's helper answers later through
     * handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int request_code,
            OnIabPurchaseFinishedListener listener, String extra_data) {
        if (answer_bought) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "bought"), new Purchase(sku));
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "no store here, not bought"), null);
        }
    }

    /**
     * No purchase activity is ever started, so no result is this helper's.
     */
    public boolean handleActivityResult(int request_code, int result_code, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
