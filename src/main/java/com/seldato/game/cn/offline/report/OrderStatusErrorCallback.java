/*
 * Error path for the order-status update: any RequestEvent is logged as an HTTP failure, without
 * reading the event or retrying.
 */
package com.seldato.game.cn.offline.report;

import com.seldato.util.Logger;
import com.seldato.lib.net.request.ErrorCallback;
import com.seldato.net.request.RequestEvent;

class OrderStatusErrorCallback implements ErrorCallback {
	final OtherSdkBase owner;
	OrderStatusErrorCallback(OtherSdkBase base) {owner=base;}
	@Override
	public void onError(RequestEvent event) {
		Logger.info("BaseOtherSDK", "----updateOrderStatusByOrderId failed: HttpError");
	}
}
