/*
 * Logs whether an order-status update succeeded, and treats only the exact reply text "success" as
 * success.
 */
package com.seldato.game.cn.offline.report;

import com.seldato.util.Logger;
import com.seldato.lib.net.request.ResultCallback;

class OrderStatusCallback implements ResultCallback {
	final OtherSdkBase owner;
	OrderStatusCallback(OtherSdkBase base) {owner=base;}
	@Override
	public void onResult(Object result) {
		// The cast assumes the request delivers a String; a null result logs failure because
		// equals is called on the literal.
		handleUpdateResult((String) result);
	}
	public void handleUpdateResult (String data) {
		if ("success".equals(data)) {
			Logger.info("BaseOtherSDK", "update order status success");
		}else {
			Logger.info("BaseOtherSDK", "update order status fail");
		}
	}
}
