/*
 * Logs a failed fetch of pending props and does nothing else: no retry, no stored content and no
 * result broadcast.
 */
package com.seldato.game.cn.offline.report;

import com.seldato.common.net.request.ErrorListener;
import com.seldato.net.request.RequestEvent;
import com.seldato.util.Logger;

class PropsErrorListener implements ErrorListener {

    final GetUnNotifyPropsService service;

    PropsErrorListener(GetUnNotifyPropsService service) {
        this.service = service;
    }

    @Override
    public void onError(RequestEvent error) {
        Logger.info("GetUnNotifyPropsService", "----getUnNotifyProps failed: HttpError");
    }

}
