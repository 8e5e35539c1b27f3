/*
 * Carries an encrypted crash report to the server as one form parameter named "data" through the
 * shared request queue.
 */
package com.seldato.game.cn.offline.report;

import java.util.HashMap;
import java.util.Map;

import com.seldato.common.net.request.BaseRequest;
import com.seldato.common.net.request.ErrorListener;
import com.seldato.common.net.request.ResponseListener;

class CrashLogRequest extends BaseRequest {

    private final String data;

    CrashLogRequest(CrashHandler2 handler, String url, int method, ResponseListener responseListener,
            ErrorListener errorListener, String data) {
        super(url, method, responseListener, errorListener);
        this.crashHandler = handler;
        this.data = data;
    }

    final CrashHandler2 crashHandler;

    /**
     * The payload given to the constructor is sent unchanged under the single key "data", in a new
     * map on each call.
     */
    @Override
    protected Map getParams() {
        Map requestParam = new HashMap();
        requestParam.put("data", data);
        return requestParam;
    }
}
