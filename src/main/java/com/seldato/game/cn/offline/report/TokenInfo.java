/*
 * Holds the four values of a token response in private fields, which are set through setters and
 * read by no code shown. parse turns response JSON with a status and a data object into an
 * instance.
 */
package com.seldato.game.cn.offline.report;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenInfo {
	private String accessToken;
	private Long expiresIn;
	private String scope;
	private String refreshToken;

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setExpiresIn(Long expiresIn) {
		this.expiresIn = expiresIn;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}
	
	/**
	 * Returns null for empty input, for a status other than "ok", or when a key is missing,
	 * because each get call throws JSONException, which is caught. Since data is read before
	 * status is checked, {"status":"fail"} without data also returns null through the catch.
	 */
	public static TokenInfo parse(String data) {
		if (TextUtils.isEmpty(data)) {
			return null;
		}
		TokenInfo result = null;
		try {
			JSONObject dataJson = new JSONObject(data);
			String status = dataJson.getString("status");
			JSONObject infoObject = dataJson.getJSONObject("data");
			if (status != null && status.equals("ok")) {
				String accessToken = infoObject.getString("access_token"); 
				Long expiresIn = infoObject.getLong("expires_in");
				String scope = infoObject.getString("scope");
				String refreshToken = infoObject.getString("refresh_token");
				result = new TokenInfo();
				result.setAccessToken(accessToken);
				result.setExpiresIn(expiresIn);
				result.setScope(scope);
				result.setRefreshToken(refreshToken);
				return result;
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
