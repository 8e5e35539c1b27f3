/*
 * Form request that posts one already-prepared string as the single form field "data". The url,
 * method and both listeners pass unchanged to FormRequest.
 */
package com.seldato.game.cn.offline.report;

import java.util.HashMap;
import java.util.Map;

import com.seldato.common.net.request.FormRequest;
import com.seldato.common.net.request.RequestErrorListener;
import com.seldato.common.net.request.ResponseListener;

class SdkActionRequest extends FormRequest {
    final StatisticsReporter2 owner;
    private final String data;

    SdkActionRequest(StatisticsReporter2 reporter, String url, int method, ResponseListener listener, RequestErrorListener errorListener, String data) {
        super(url, method, listener, errorListener);
        this.owner = reporter;
        this.data = data;
    }

    /**
     * A new map is built on each call, holding exactly one entry.
     */
    protected Map getParams() {
        Map map = new HashMap();
        map.put("data", this.data);
        return map;
    }
}
