/*
 * Receives the logged-in user with extra data, or a failure code and message such as -11.
 */
package com.seldato.game.cn.offline.helper;

public interface FGOnlineLoginListener {
	void onLoginSuccess(FGOnlineUser user, Object extra);

	void onLoginFailed(int code, String msg);
}
