/*
 * Returns the channel number currently held in FGApplication.sdkNo.
 */
package com.seldato.game.cn.offline.helper;

import com.seldato.game.cn.offline.report.FGApplication;

public class FGGetSDKInfoUtils {
	/**
	 * 获取渠道号
	 */
	public static String getChannel(){
		return FGApplication.sdkNo;
	}
}
