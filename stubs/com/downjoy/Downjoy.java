/*
 * Stand-in for the Downjoy billing SDK (outside service, not rebuilt): it takes no payment and
 * answers every pay unpaid through payFailed. Only a test's own call to answerPaidForTest makes
 * it answer paid.
 */
package com.downjoy;

import android.app.Activity;

import com.downjoy.data.to.PayTo;

public class Downjoy {

    private static final Downjoy INSTANCE = new Downjoy();

    private boolean paid;

    public static Downjoy getInstance() {
        return INSTANCE;
    }

    public void answerPaidForTest(boolean paid) {
        this.paid = paid;
    }

    public void pay(Activity activity, PayTo payTo, OnPayResultListener listener) {
        if (paid) {
            listener.paySuccess(payTo);
        } else {
            listener.payFailed(payTo, "Not paid: billing stand-in, pay code " + payTo.getDcnPayCode());
        }
    }
}
