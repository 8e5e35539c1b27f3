/*
 * Turns a recharge-state answer into a payment failure on the SDK's listener: a refusal and a
 * lookup error both report code -31, an allowed answer does nothing, and a null listener is
 * skipped.
 */
package com.seldato.game.cn.offline.report;

class RechargeStateAdapter implements OtherSdkBase.ChargeCallback {

    final OfflineSdkImpl owner;

    RechargeStateAdapter(OfflineSdkImpl sdk) {
        this.owner = sdk;
    }

    @Override
    public void onResult(boolean allowed) {
        if (!allowed && owner.payResultListener != null)
            owner.payResultListener.onFailed(-31, "Not allow recharge");

    }

    @Override
    public void onError() {

        if (owner.payResultListener != null) {
            owner.payResultListener.onFailed(-31, "Get recharge state failed");
        }
    }
}
