/*
 * Ends the process when the crash report fails to send, leaving any saved row in the record table
 * for a later resend.
 */
package com.seldato.game.cn.offline.report;

import com.seldato.common.net.request.ErrorListener;
import com.seldato.net.request.RequestEvent;
import com.seldato.util.Logger;

class CrashSendErrorListener implements ErrorListener {

    final CrashHandler2 crashHandler;

    CrashSendErrorListener(CrashHandler2 handler) {
        this.crashHandler = handler;
    }

    @Override
    public void onError(RequestEvent error) {
        Logger.debug("FGCrashHandler", "---send crash info fail");
        crashHandler.exitProcess();
    }

}
