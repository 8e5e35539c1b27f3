/*
 * Decides the fate of one StatisticsReporter2 upload from its response. An empty body, a body that
 * is not JSON, or a success value other than 1 saves the action, url and content for retry. A
 * success of 1 on a "resend" request deletes the stored record, and the caller's requestType is
 * what separates first sends from resends.
 */
package com.seldato.game.cn.offline.report;

import android.text.TextUtils;

import com.seldato.common.net.request.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

class SdkActionResponseHandler implements ResponseListener {

    final StatisticsReporter2 owner;
    private final String action;
    private final String url;
    private final String content;
    private final String requestType;

    SdkActionResponseHandler(StatisticsReporter2 reporter, String action, String url, String content, String requestType) {
        this.owner = reporter;
        this.action = action;
        this.url = url;
        this.content = content;
        this.requestType = requestType;
    }

    @Override
    public void onResponse(Object response) {
        // The cast assumes string responses; any other object throws ClassCastException.
        this.handleResponse((String) response);
    }

    public void handleResponse(String response) {
        JSONObject result;
        if (TextUtils.isEmpty(response)) {
            this.owner.saveRecord(this.action, this.url, this.content);
        } else {
            try {
                result = new JSONObject(response);
                // optInt defaults to 0, so a missing or non-numeric "success" counts as failure. A
                // numeric string is coerced, so {"success":"1"} counts as success.
                if (result.optInt("success", 0) == 1) {
                    // Only a successful "resend" deletes a stored record, keyed by content. A
                    // successful first send stores nothing.
                    if ("resend".equalsIgnoreCase(this.requestType)) {
                        this.owner.deleteRecord(this.content);
                    }
                } else {
                    this.owner.saveRecord(this.action, this.url, this.content);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                this.owner.saveRecord(this.action, this.url, this.content);
            }
        }

    }
}
