/*
 * Runs the service's fetchUnNotifyProps off the calling thread once start is called.
 */
package com.seldato.game.cn.offline.report;

class PropsFetchThread extends Thread {

    final GetUnNotifyPropsService service;

    PropsFetchThread(GetUnNotifyPropsService service) {
        super();
        this.service = service;
    }

    @Override
    public void run() {
        service.fetchUnNotifyProps();
    }
}
