/*
 * Reports whether logging out succeeded, or gives the failure code and message.
 */
package com.seldato.game.cn.offline.helper;

public interface FGOnlineLogoutListener {
	void onSuccess();

	void onFailed(int code, String msg);
}
