package com.seldato.game.cn.offline.report;

import android.text.TextUtils;

import com.seldato.common.net.request.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the record unless the server confirms it. An empty body, a "success" other than 1, or
 * unparsable JSON all store the three values through saveRecord.
 */
class SdkActionResponseHandler implements ResponseListener {

    final StatisticsReporter2 owner;
    private final String firstArg;
    private final String secondArg;
    private final String thirdArg;
    private final String action;

    SdkActionResponseHandler(StatisticsReporter2 reporter, String first, String second, String third, String action) {
        this.owner = reporter;
        this.firstArg = first;
        this.secondArg = second;
        this.thirdArg = third;
        this.action = action;
    }

    @Override
    public void onResponse(Object response) {
        this.handleResponse((String) response);
    }

    public void handleResponse(String response) {
        JSONObject result;
        if (TextUtils.isEmpty(response)) {
            this.owner.saveRecord(this.firstArg, this.secondArg, this.thirdArg);
        } else {
            try {
                result = new JSONObject(response);
                if (result.optInt("success", 0) == 1) {
                    // Only a successful "resend" deletes a stored record, keyed by thirdArg. A
                    // successful first send stores nothing.
                    if ("resend".equalsIgnoreCase(this.action)) {
                        this.owner.deleteRecord(this.thirdArg);
                    }
                } else {
                    this.owner.saveRecord(this.firstArg, this.secondArg, this.thirdArg);
                    result.optString("info");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                this.owner.saveRecord(this.firstArg, this.secondArg, this.thirdArg);
            }
        }

    }
}
