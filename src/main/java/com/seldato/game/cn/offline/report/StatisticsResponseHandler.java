/*
 * Logs the outcome of a statistics request without saving or retrying anything. Success 1 logs
 * success, any other value logs the server's info text, and unparseable JSON logs a generic error.
 */
package com.seldato.game.cn.offline.report;

import android.text.TextUtils;

import com.seldato.common.net.request.ResponseListener;
import com.seldato.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class StatisticsResponseHandler implements ResponseListener {
    final StatisticsReporter2 owner;

    StatisticsResponseHandler(StatisticsReporter2 reporter) {
        this.owner = reporter;
    }

    @Override
    public void onResponse(Object response) {
        this.handleResponse((String) response);
    }

    /**
     * An empty or null response does nothing, not even a log line, whereas
     * SdkActionResponseHandler saves the record in that case.
     */
    public void handleResponse(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject result = new JSONObject(response);
                if (result.optInt("success", 0) == 1) {
                    Logger.debug("SDKStatisticsAPI", "sdk action success");
                } else {
                    // optString returns "" when "info" is absent, so the log line then ends with
                    // ": ".
                    Logger.debug("SDKStatisticsAPI", "sdk action error: " + result.optString("info"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.debug("SDKStatisticsAPI", "sdk action error");
            }
        }

    }
}
