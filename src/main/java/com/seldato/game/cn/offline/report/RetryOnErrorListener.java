/*
 * On a request error, gives the action, URL and content captured at construction back to
 * StatisticsReporter2.saveRecord, so the report is stored for a later resend.
 */
package com.seldato.game.cn.offline.report;

import com.seldato.common.net.request.RequestErrorListener;
import com.seldato.net.request.RequestEvent;

class RetryOnErrorListener implements RequestErrorListener {
    final StatisticsReporter2 owner;
    private final String action;
    private final String url;
    private final String content;

    RetryOnErrorListener(StatisticsReporter2 reporter, String action, String url, String content) {
        this.owner = reporter;
        this.action = action;
        this.url = url;
        this.content = content;
    }

    @Override
    public void onErrorResponse(RequestEvent event) {
        // The error event itself is ignored; only the captured values are saved.
        this.owner.saveRecord(this.action, this.url, this.content);
    }
}
