/*
 * Receives the outcome of an exit request, or noExitInterface when no exit step applies.
 */
package com.seldato.game.cn.offline.helper;

public interface FGOnlineExitListener {
	void onExit(boolean exit);

	void noExitInterface();
}
