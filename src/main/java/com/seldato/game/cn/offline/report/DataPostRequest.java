/*
 * Posts one string as the single form parameter "data" through PostRequest, and keeps a reference
 * to an OtherSdkBase owner.
 */
package com.seldato.game.cn.offline.report;

import com.seldato.lib.net.request.ErrorCallback;
import com.seldato.lib.net.request.PostRequest;
import com.seldato.lib.net.request.ResultCallback;

import java.util.HashMap;
import java.util.Map;

class DataPostRequest extends PostRequest {
	final OtherSdkBase owner;
	private final String data;
	DataPostRequest(OtherSdkBase owner, String url, int method, ResultCallback callback, ErrorCallback errorCallback, String data) {
		super(url, method, callback, errorCallback);
		this.owner=owner;
		this.data = data;
	}
	@Override
	protected Map getParams() {
		Map params = new HashMap();
		params.put("data", data);
		return params;
	}
}
