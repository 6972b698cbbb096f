/*
 * Stand-in for the billing service, which is not rebuilt here: no purchase is ever made, so
 * checkPurchase answers unpaid and startPurchase answers not purchased. Only a test's own call
 * to setPaidForTest changes the answer.
 */
package com.nordafen.miwidgets.clock;

import com.nordafen.miwidgets.BaseActivity;

public class PurchaseHelper {

    public interface Callback {
        void onComplete(PurchaseHelper helper, Boolean result);
    }

    private static boolean paid;

    public static void setPaidForTest(boolean paidForTest) {
        paid = paidForTest;
    }

    public PurchaseHelper(BaseActivity activity) {
    }

    public void checkPurchase(Callback callback) {
        callback.onComplete(this, paid);
    }

    public void startPurchase(Callback callback) {
        callback.onComplete(this, paid);
    }
}
