/*
 * Thin subclass of OtherSdkBase whose only added behavior is in pay2, which installs a
 * RechargeStateAdapter as the charge callback before the base payment flow starts. Each other
 * override only calls the same method on the superclass, so lifecycle, logout, share, charge and
 * data calls behave exactly as in OtherSdkBase.
 */
package com.seldato.game.cn.offline.report;

import android.app.Activity;
import android.content.Intent;

import com.seldato.game.cn.offline.helper.FGOnlineExitListener;
import com.seldato.game.cn.offline.helper.FGOnlinePayResultListener;
import com.seldato.game.cn.offline.helper.FGOnlineShareListener;

public class OfflineSdkImpl extends OtherSdkBase {

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
    }

    @Override
    public void pay2(Activity activity, int price, int quantity, String goodsId, String goodsName,
            String payDesc, String cpOrderNo, String extData, FGOnlinePayResultListener listener) {
        // A new adapter is set on every pay2 call, before super.pay2 runs, so the callback is in
        // place for anything the base payment flow triggers; the adapter reads payResultListener
        // only when it is called, not now.
        setChargeCallback(new RechargeStateAdapter(this));

        // listener is passed through unchanged; this class does not store it itself.
        super.pay2(activity, price, quantity, goodsId, goodsName, payDesc, cpOrderNo, extData, listener);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        super.onNewIntent(activity, intent);
    }

    @Override
    public void setExitListener(Activity activity, FGOnlineExitListener listener) {
        super.setExitListener(activity, listener);
    }

    @Override
    public void submitExtraData(Activity activity, String key, Object value) {
        super.submitExtraData(activity, key, value);
    }

    @Override
    public void submitData(Activity activity, String key, String value) {
        super.submitData(activity, key, value);
    }

    @Override
    public void charge(Activity activity, String productId, String productName, String description,
            String userId, String extra) {
        super.charge(activity, productId, productName, description, userId, extra);
    }

    @Override
    public void share(Activity activity, String title, String text, String imageUrl, String url, String extra,
            FGOnlineShareListener listener) {
        super.share(activity, title, text, imageUrl, url, extra, listener);
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
    }

    @Override
    public void onStart(Activity activity) {
        super.onStart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        super.onRestart(activity);
    }

    @Override
    public void logout(Activity activity) {
        super.logout(activity);
    }

}
