/* Stand-in for the Downjoy billing SDK (outside service): the pay result listener. */
package com.downjoy;

import android.app.Activity;

import com.downjoy.data.to.PayTo;

public interface OnPayResultListener {
    void paySuccess(PayTo payTo);

    void payFailed(PayTo payTo, String msg);

    void onPaySms(Activity activity, PayTo payTo, String tips, int status);
}
