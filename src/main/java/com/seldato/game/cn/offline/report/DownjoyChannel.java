/*
 * Channel adapter built on OtherSdkBase. Most lifecycle and feature calls pass straight to the
 * base; init and setExitListener answer their listeners immediately. Login is a tourist login
 * posted to the game server. loginTourist sends an encrypted device identifier; on success it
 * fills user, notifies either loginListener or a ResultCallback, reports the login, and sets
 * FGApplication.openId. pay2 first checks the network and login, logging in and retrying when user
 * is null. It then installs a ChargeCallback and hands over to the base pay2. When that callback
 * reports paid for a goods id known in FGApplication.gameInfos, a Downjoy pay call runs on the UI
 * thread and its outcome goes to payResultListener.
 */
package com.seldato.game.cn.offline.report;

import android.app.Activity;
import android.content.Intent;

import com.downjoy.Downjoy;
import com.downjoy.OnPayResultListener;
import com.downjoy.data.to.PayTo;
import com.seldato.base.util.NetworkUtil;
import com.seldato.game.cn.offline.helper.FGOnlineExitListener;
import com.seldato.game.cn.offline.helper.FGOnlinePayResultListener;
import com.seldato.game.cn.offline.helper.FGOnlineShareListener;
import com.seldato.game.cn.offline.helper.FGOnlineUser;
import com.seldato.common.crypto.CryptoUtil;
import com.seldato.common.net.request.RequestCallbacks;
import com.seldato.common.net.request.RequestDispatcher;
import com.seldato.common.net.request.RequestError;
import com.seldato.net.request.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DownjoyChannel extends OtherSdkBase {

	@Override
	public void init(final Activity activity, final String sessionKey, final String apiKey) {
		super.init(activity, sessionKey, apiKey);
		// Success is reported right after the base init; no further setup happens here.
		if (initSdkListener != null) {
			initSdkListener.onSuccess();
		}
	}

	@Override
	public void onCreate(Activity activity) {
		super.onCreate(activity);
	}

	@Override
	public void onDestroy(Activity activity) {
		super.onDestroy(activity);
	}

	@Override
	public void onStart(Activity activity) {
		super.onStart(activity);
	}

	@Override
	public void onResume(Activity activity) {
		super.onResume(activity);
	}

	@Override
	public void onPause(Activity activity) {
		super.onPause(activity);
	}

	@Override
	public void onStop(Activity activity) {
		super.onStop(activity);
	}

	@Override
	public void onNewIntent(Activity activity, Intent data) {
		super.onNewIntent(activity, data);
	}

	@Override
	public void login(Activity activity) {
		super.login(activity);
		// Status 1 sends the outcome to loginListener rather than to a callback.
		loginTourist(activity, 1, null);
	}

	@Override
	public void onRestart(Activity activity) {
		super.onRestart(activity);
		// Each restart sends a new tourist login request through the same path as login.
		loginTourist(activity, 1, null);
	}

	@Override
	public void logout(Activity activity) {
		super.logout(activity);
		// Clearing user makes the next pay2 perform a tourist login before paying.
		user = null;
		if (null != logoutListener) {
			logoutListener.onSuccess();
		}
	}

	@Override
	public void charge(Activity activity, String price,
			String description, String params, String cpOrderId,
			String notifyUrl)
	{
		super.charge(activity, price, description, params, cpOrderId, notifyUrl);
	}

	@Override
	public void setExitListener(final Activity activity,
			FGOnlineExitListener listener) {
		super.setExitListener(activity, listener);
		if (exitListener != null) {
			// Acts on exitListener as left by the base call, reporting noExitInterface right away.
			exitListener.noExitInterface();
		}
	}

	@Override
	public void submitExtraData(Activity activity, String type, Object data) {
		super.submitExtraData(activity, type, data);

	}

	@Override
	public void pay2(final Activity activity, final int price, int quantity, final String goodsId, String goodsName, String payDesc,
	        String cpOrderNo, String extData, final FGOnlinePayResultListener listener) {
		// Without a network, the listener gets -31 and nothing is sent.
		if (!NetworkUtil.isNetworkAvailable(activity)) {
			if (listener != null) {
				listener.onFailed(-31, "Network Invalid");
			}
			return;
		}

		// 判断用户是否登录
		if (null == user) {
		    // Status 2 routes the outcome to this callback. user is set before onSuccess runs, so
		    // the retried pay2 passes this check and proceeds to payment.
		    loginTourist(activity, 2, new ResultCallback() {
                @Override
                public void onSuccess() {
                    pay2(activity, price, quantity, goodsId, goodsName, payDesc, cpOrderNo, extData, listener);
                }

                @Override
                public void onFailure() {
                    if (listener != null) {
                        listener.onFailed(-31, "Pay failed");
                    }
                }
            });
		    return;
		}

		// Installed before super.pay2 runs, so the callback is in place when the base reports the
		// charge state.
		setChargeCallback(new ChargeCallback() {

			@Override
			public void onResult(boolean paid) {
				// A false paid value reports nothing to any listener.
				if (paid) {
					// goodsId must be a key of gameInfos. Its GameInfo id becomes the Downjoy pay
					// code and cpOrderNo the transaction number.
					if(FGApplication.gameInfos.containsKey(goodsId)){
						
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								FGApplication.GameInfo gameInfo= FGApplication.gameInfos.get(goodsId);
								PayTo payOrder=new PayTo();

								payOrder.setTransNo(cpOrderNo);
								payOrder.setDcnPayCode(gameInfo.getId());
								Downjoy.getInstance().pay(activity, payOrder,  new OnPayResultListener() {
									@Override public void paySuccess(PayTo payTo) {
										// Outcomes go to the payResultListener field, not directly
										// to the listener argument of pay2.
										if (payResultListener != null) {
											payResultListener.onSuccess("Pay success");
										}
									}
									@Override public void payFailed(PayTo payTo, String msg) {
										if (payResultListener != null) {
											payResultListener.onFailed(-31, msg);
										}
									}
									// SMS payment notices are accepted and ignored.
									@Override
									public void onPaySms(Activity activity, PayTo payTo, String tips, int status) {
									}
								});
							}
						});
						
					}else{
						if (payResultListener != null) {
							payResultListener.onFailed(-31, "The goods do not exist");
						}
					}
				}
			}

			@Override
			public void onError() {
				if (payResultListener != null) {
					// A failure to obtain the charge state is reported as -31.
					payResultListener.onFailed(-31, "Get recharge state failed");
				}
			}
		});
		super.pay2(activity, price, quantity, goodsId, goodsName, payDesc, cpOrderNo, extData, listener);
	}

	@Override
	public void share(Activity activity, String shareMsg,
			String title, String url, String imagePath, String description, FGOnlineShareListener listener) {
		super.share(activity, shareMsg, title, url, imagePath, description, listener);

	}

	/**
	 * 游客登录并向服务器验证
	 */
    private void loginTourist(final Activity activity, final int loginStatus, final ResultCallback callback) {
		try {
			// send login verification
			JSONObject requestData = new JSONObject();
			requestData.put("sdk_no", FGApplication.sdkNo);
			// Uses the activity field kept by the base, not the activity parameter.
			requestData.put("device_identifier", StatisticsReporter.buildDeviceId(this.activity));
			// Expiry is ten minutes ahead in epoch seconds; for example, a clock of 1000 gives
			// 1600.
			requestData.put("expired_date", System.currentTimeMillis() / 1000 + 10 * 60);
	
			String data = CryptoUtil.encrypt(requestData.toString(), FGApplication.sessionKey, FGApplication.apiKey);
			final String url = "https://gameapi.example/index.php?r=apis/sdk/loginProcessTourist";
			// Expects a JSON body with integer "success" and string "info". info is itself JSON
			// holding open_id and user_name.
			RequestDispatcher.add(new StringRequest(url, 1, new RequestCallbacks.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
                    JSONObject jsonObject = new JSONObject(response);
						int result = jsonObject.getInt("success");
						String info = jsonObject.getString("info");
						if (result == 1) {
							user = new FGOnlineUser();
                            final JSONObject jsonInfo = new JSONObject(info);
                            user.userId = jsonInfo.getString("open_id");
                            user.userName = jsonInfo.getString("user_name");
                            if (callback == null) {
                                if (null != loginListener) {
                                    loginListener.onLoginSuccess(user, null);
                                }
                            } else {
                                callback.onSuccess();
                            }
							// Runs after the listener or callback has already been told of
							// success.
							sdkTracker.reportUserLogin("0", user.userId, user.userName);
							FGApplication.openId = user.userId;
							bindUnNotifyService(DownjoyChannel.this.activity);
							// Returning here skips the failure handling below, which is reached
							// only when success is not 1 or parsing throws.
							return;
						} else {
							user = null;
						}
					} catch (JSONException e) {
						user = null;
					}
                    if (loginStatus == 1) {
                        if (null != loginListener) {
                            loginListener.onLoginFailed(-11, "Login failed");
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }

				}
			}, new RequestCallbacks.ErrorListener() {
				@Override
				public void onErrorResponse(RequestError error) {
					// Transport errors clear user and report the same way as a rejected login.
					user = null;
					if (loginStatus == 1) {
						if (null != loginListener) {
							loginListener.onLoginFailed(-11, "Login failed");
						}
					} else {
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
				}
			}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("data", data);

					return params;
				}
	
			});
	
		} catch (Exception e) {
			// Any failure while building or queueing the request takes the same failure path as a
			// rejected login.
			e.printStackTrace();
			user = null;
			if (loginStatus == 1) {
				if (null != loginListener) {
					loginListener.onLoginFailed(-11, "Login failed");
				}
			} else {
                if (callback != null) {
                    callback.onFailure();
                }
            }
		}
	}

	/**
	 * Lets pay2 continue or fail after a tourist login, in place of loginListener.
	 */
	private interface ResultCallback {
	    void onSuccess();
	    void onFailure();
    }
}
