/*
 * Stores a non-empty props response in the service's preferences and then announces it through the
 * service's broadcastManager.
 */
package com.seldato.game.cn.offline.report;

import android.text.TextUtils;

import com.seldato.common.net.request.ResponseListener;
import com.seldato.util.Logger;

class PropsResponseListener implements ResponseListener {

    final GetUnNotifyPropsService service;

    PropsResponseListener(GetUnNotifyPropsService service) {
        this.service = service;
    }

    public void onResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            Logger.info("GetUnNotifyPropsService", "----getUnNotifyProps failed: response is empty");
        } else {
            // The content is committed before the broadcast, so receivers that read
            // "unnotify_props_content" back find the new text; an empty or null body sends
            // nothing.
            service.prefsEditor.putString("unnotify_props_content", response);
            service.prefsEditor.commit();
            service.broadcastManager.sendBroadcast(service.resultIntent);
        }
    }

    @Override
    public void onResponse(Object response) {
        onResponse((String) response);
    }
}
