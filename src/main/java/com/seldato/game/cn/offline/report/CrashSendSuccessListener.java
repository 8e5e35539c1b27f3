/*
 * Handles the server's answer to a crash report: deletes the stored report on success, then ends
 * the process either way.
 */
package com.seldato.game.cn.offline.report;

import com.seldato.common.net.request.ResponseListener;
import com.seldato.util.Logger;

class CrashSendSuccessListener implements ResponseListener {

    final CrashHandler2 crashHandler;

    private final String content;

    CrashSendSuccessListener(CrashHandler2 handler, String content) {
        this.crashHandler = handler;
        this.content = content;
    }

    public void onResponse(String response) {
        // Only the exact body "1" counts as success; any other answer keeps the row so it can be
        // resent.
        if ("1".equals(response)) {
            Logger.debug("FGCrashHandler", "---send crash info success");
            crashHandler.deleteRecord(content);
        } else {
            Logger.debug("FGCrashHandler", "---send crash info fail");
        }
        crashHandler.exitProcess();
    }

    @Override
    public void onResponse(Object response) {
        // Assumes the queue passes a String body; another type would throw ClassCastException.
        onResponse((String) response);
    }

}
