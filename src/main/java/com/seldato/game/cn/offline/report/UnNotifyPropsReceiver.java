/*
 * Handles the broadcast action getUnNotifyPropsResultAction, but only while the owner's
 * propGrantListener is set. It reads an encrypted payload saved in shared preferences, decrypts it
 * with the session key, and turns its "data" array into FGOrderInfo items for the listener. The
 * stored payload is removed only after a non-empty list has been delivered. An empty array or a
 * parse failure leaves it stored, so a later broadcast can try again.
 */
package com.seldato.game.cn.offline.report;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.seldato.game.cn.offline.helper.FGOrderInfo;
import com.seldato.util.Logger;
import com.seldato.common.crypto.CryptoUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UnNotifyPropsReceiver extends BroadcastReceiver {
	final OtherSdkBase owner;
	UnNotifyPropsReceiver(OtherSdkBase base) {owner=base;}
	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.seldato.game.getUnNotifyPropsResultAction".equals(intent.getAction())) {
			if (owner.propGrantListener != null) {
				String storedContent = OtherSdkBase.getPrefs(owner).getString(
						"unnotify_props_content",
						"");
				if (TextUtils.isEmpty(storedContent)) {
					Logger.info("BaseOtherSDK", "----getUnNotifyProps parser failed: response is empty");
				} else {
					try {
						// Decrypts with FGApplication.sessionKey; any failure here lands in the
						// generic Exception catch below.
						String decryptedString = CryptoUtil.decrypt(storedContent, FGApplication.sessionKey, false);
						JSONObject json = new JSONObject(decryptedString);
						// "data" is read as text and then parsed a second time as a JSON array.
						String dataString = json.getString("data");
							JSONArray array = new JSONArray(dataString);
							if (array.length() > 0) {
								List<FGOrderInfo> propslist = new ArrayList<FGOrderInfo>();
								if (array != null && array.length() > 0) {
									int length = array.length();
									// Each element needs all four keys, with cporderno mapped to
									// orderId and extinfo to extData; one missing key throws,
									// which drops the whole batch and keeps the stored payload.
									for (int i = 0; i < length; i++) {
										FGOrderInfo props = new FGOrderInfo();
										JSONObject jsonObject = array
												.getJSONObject(i);
										props.setAmount(jsonObject
												.getString("amount"));
										props.setForderno(jsonObject
												.getString("forderno"));
										props.setOrderId(jsonObject
												.getString("cporderno"));
										props.setExtData(jsonObject
												.getString("extinfo"));
										propslist.add(props);
									}
								}
								if (owner.propGrantListener != null) {
									owner.propGrantListener.onResult(propslist);
								}
								// commit writes synchronously, and it runs only after the listener
								// has received the list.
								OtherSdkBase.getPrefs(owner).edit().remove("unnotify_props_content")
										.commit();
							} else {
								Logger.info("BaseOtherSDK", "----getUnNotifyProps parser success : "
										+ " array is empty");
							}
					} catch (JSONException e) {
						e.printStackTrace();
						Logger.info("BaseOtherSDK", "----getUnNotifyProps parser failed: JSONException");
					} catch (Exception e) {
						e.printStackTrace();
						Logger.info("BaseOtherSDK", "----getUnNotifyProps parser failed: Exception");
					}
				}
			}
		}
	}
}
