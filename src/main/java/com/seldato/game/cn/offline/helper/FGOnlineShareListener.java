/*
 * Reports the platform a share went to, or a failure code and message.
 */
package com.seldato.game.cn.offline.helper;

public interface FGOnlineShareListener {
	void onSuccess(String platform);

	void onFailed(int code, String msg);
}
