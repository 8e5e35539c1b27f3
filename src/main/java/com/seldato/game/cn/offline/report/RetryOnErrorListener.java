package com.seldato.game.cn.offline.report;

import com.seldato.common.net.request.RequestErrorListener;
import com.seldato.net.request.RequestEvent;

/**
 * A transport error stores the three values through saveRecord, just like a rejected response in
 * SdkActionResponseHandler.
 */
class RetryOnErrorListener implements RequestErrorListener {
    final StatisticsReporter2 owner;
    private final String firstArg;
    private final String secondArg;
    private final String thirdArg;

    RetryOnErrorListener(StatisticsReporter2 reporter, String first, String second, String third) {
        this.owner = reporter;
        this.firstArg = first;
        this.secondArg = second;
        this.thirdArg = third;
    }

    @Override
    public void onErrorResponse(RequestEvent event) {
        this.owner.saveRecord(this.firstArg, this.secondArg, this.thirdArg);
    }
}
