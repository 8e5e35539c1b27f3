/*
 * Turns a JSON reply shaped like {"status":..., "data":{"access_token", "expires_in", "scope",
 * "refresh_token"}} into an AccessToken filled through its setters, or null. The null result
 * covers empty input, a status other than "ok", and any JSON parse failure.
 */
package com.seldato.game.cn.offline.report;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessToken {

    private String accessToken;
    private Long expiresIn;
    private String refreshToken;
    private String scope;

    /**
     * There are three null outcomes. Null or empty text skips parsing. A non-"ok" status returns
     * the still-null local. A JSONException also returns null, and getString and getLong throw it
     * for a missing key instead of returning null. Because "data" is read before the status check,
     * a reply without a data object lands in the catch even when its status is not "ok".
     */
    public static AccessToken parse(String token) {
        if (!TextUtils.isEmpty(token)) {
            AccessToken accessToken = null;
            try {
                JSONObject result = new JSONObject(token);
                String status = result.getString("status");
                JSONObject data = result.getJSONObject("data");
                if (status != null && status.equals("ok")) {
                    String accessTokenStr = data.getString("access_token");
                    // org.json's getLong also accepts a numeric string such as "7200", and the
                    // result is boxed into the Long field.
                    Long expiresIn = data.getLong("expires_in");
                    String scope = data.getString("scope");
                    String refreshToken = data.getString("refresh_token");
                    accessToken = new AccessToken();
                    accessToken.setAccessToken(accessTokenStr);
                    accessToken.setExpiresIn(expiresIn);
                    accessToken.setScope(scope);
                    accessToken.setRefreshToken(refreshToken);
                    return accessToken;
                } else {
                    return accessToken;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return accessToken;
            }
        }
        return null;
    }

    public void setExpiresIn(Long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setAccessToken(String accessToken) {

        this.accessToken = accessToken;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
