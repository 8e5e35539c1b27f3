/*
 * Error listener for statistics requests that only logs "sdk action error" and stores nothing, so
 * nothing here retries the request.
 */
package com.seldato.game.cn.offline.report;

import com.seldato.common.net.request.RequestErrorListener;
import com.seldato.net.request.RequestEvent;
import com.seldato.util.Logger;

class StatisticsErrorListener implements RequestErrorListener {
    final StatisticsReporter2 owner;

    StatisticsErrorListener(StatisticsReporter2 reporter) {
        this.owner = reporter;
    }

    @Override
    public void onErrorResponse(RequestEvent event) {
        Logger.debug("SDKStatisticsAPI", "sdk action error");
    }
}
