/*
 * Callback through which the sdk delivers a list of FGOrderInfo orders.
 */
package com.seldato.game.cn.offline.helper;

import java.util.List;

public interface FGPropGrantListener {
	void onResult(List<FGOrderInfo> orders);
}
