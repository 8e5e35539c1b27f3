/*
 * Reports a payment's success message, or a failure code and message such as -31.
 */
package com.seldato.game.cn.offline.helper;

public interface FGOnlinePayResultListener {
	void onSuccess(String msg);

	void onFailed(int code, String msg);
}
