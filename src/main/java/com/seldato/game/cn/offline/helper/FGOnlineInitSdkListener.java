/*
 * Reports whether SDK initialisation succeeded, or gives the failure code and message.
 */
package com.seldato.game.cn.offline.helper;

public interface FGOnlineInitSdkListener {
	void onSuccess();

	void onFail(int code, String msg);
}
