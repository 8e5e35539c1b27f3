/*
 * A static facade the game calls for SDK features. Lifecycle callbacks, login, logout, exit,
 * payment, sharing and role data are forwarded to one DownjoyChannel held as an OtherSdkBase.
 * After isDebug(true), onCreate, login, logout, exit, pay and share do not call the sdk. Instead
 * they pass success and failure callbacks carrying fixed test values to showDialog. The init,
 * login and logout listeners go to the sdk and are also kept in static fields for those debug
 * callbacks. A listener set after a debug call is therefore not seen by that call's callbacks.
 */
package com.seldato.game.cn.offline.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.seldato.game.cn.offline.report.DownjoyChannel;
import com.seldato.game.cn.offline.report.FGApplication;
import com.seldato.game.cn.offline.report.OtherSdkBase;

public class FGOnlineHelper {

	/**
	 * Event codes for level, task and role data; the three groups reuse the values 0 to 2.
	 */
	public static final int LEVEL_DATA_START = 0;
	public static final int LEVEL_DATA_FINISH = 1;
	public static final int LEVEL_DATA_FAIL = 2;

	public static final int TASK_DATA_START = 0;
	public static final int TASK_DATA_FINISH = 1;
	public static final int TASK_DATA_FAIL = 2;

	public static final int ROLE_DATA_CREATE = 0;
	public static final int ROLE_DATA_SET = 1;
	public static final int ROLE_DATA_UPDATE = 2;

	/**
	 * These hold the latest listener passed to the matching setter, so the debug callbacks can
	 * report without going through the sdk.
	 */
	private static FGOnlineLogoutListener mFGOnlineLogoutListener;
	private static FGOnlineLoginListener mFGOnlineLoginListener;
	private static FGOnlineInitSdkListener mFGOnlineInitSdkListener;

	/**
	 * A single instance created when the class loads; every forwarding method below uses it.
	 */
	private static OtherSdkBase sdk = new DownjoyChannel();
	private static boolean isDebug = false;

	public static void onCreate(final Activity activity, final String skey, final String appId) {
		if (isDebug) {
			// In debug mode init runs only inside these callbacks, and showDialog attaches each
			// callback only when its button label is non-empty.
			showDialog(activity, "", "", "", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					sdk.init(activity, skey, appId);
					if (null != mFGOnlineInitSdkListener) {
						mFGOnlineInitSdkListener.onSuccess();
					}
					dialog.dismiss();
				}
			}, "", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The failure path still initialises the sdk before reporting code -1.
					sdk.init(activity, skey, appId);
					if (null != mFGOnlineInitSdkListener) {
						mFGOnlineInitSdkListener.onFail(-1, "");
					}
					dialog.dismiss();
				}
			});
		} else {
			sdk.init(activity, skey, appId);
		}
	}

	public static void onStop(Activity activity) {
		sdk.onStop(activity);
	}

	public static void onDestroy(Activity activity) {
		sdk.onDestroy(activity);
	}

	public static void onResume(Activity activity) {
		sdk.onResume(activity);
	}

	public static void onPause(Activity activity) {
		sdk.onPause(activity);
	}

	public static void onRestart(Activity activity) {
		sdk.onRestart(activity);
	}

	public static void onStart(Activity activity) {
		sdk.onStart(activity);
	}
	
	public static void onNewIntent(Activity activity, Intent intent) {
		sdk.onNewIntent(activity, intent);
	}
	
	public static void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		sdk.onActivityResult(activity, requestCode, resultCode, data);
	}

	public static void setOnLoginListener(FGOnlineLoginListener listener) {
		// The listener goes to the sdk for real logins and is kept locally for the debug
		// callbacks.
		sdk.setLoginListener(listener);
		mFGOnlineLoginListener = listener;
	}

	public static void login(final Activity activity) {
		if (isDebug) {
			showDialog(activity, "", "", "", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (null != mFGOnlineLoginListener) {
						// Fixed test user. channelId is also copied into FGApplication.sdkNo, so
						// getChannel returns "SDK8000" afterwards.
						FGOnlineUser user = new FGOnlineUser();
						user.userId = "123";
						user.userName = "";
						user.nickName = "";
						user.channelId = "SDK8000";
						FGApplication.sdkNo = user.channelId;
						user.session = "1234567890";
						user.token = "123456";
						mFGOnlineLoginListener.onLoginSuccess(user, null);
					}
					dialog.dismiss();
				}
			}, "", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (null != mFGOnlineLoginListener) {
						mFGOnlineLoginListener.onLoginFailed(-11, "");
					}
					dialog.dismiss();
				}
			});
		} else {
			sdk.login(activity);
		}
	}

	public static void setOnLogoutListener(FGOnlineLogoutListener listener) {
		sdk.setLogoutListener(listener);
		mFGOnlineLogoutListener = listener;
	}
	public static void setOnInitSdkListener(FGOnlineInitSdkListener listener) {
		sdk.setInitSdkListener(listener);
		mFGOnlineInitSdkListener = listener;
	}

	public static void setOnPropGrantListener(FGPropGrantListener listener) {
		sdk.setPropGrantListener(listener);
	}
	public static void logout(final Activity activity) {
		if (isDebug) {
			showDialog(activity, "", "", "", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (null != mFGOnlineLogoutListener) {
						mFGOnlineLogoutListener.onSuccess();
					}
					dialog.dismiss();
				}
			}, "", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (null != mFGOnlineLogoutListener) {
						// Logout failure is reported with code 0 here, unlike the negative codes
						// used by login (-11), pay (-31) and share (-41).
						mFGOnlineLogoutListener.onFailed(0, "");
					}
					dialog.dismiss();
				}
			});
		} else {
			sdk.logout(activity);
		}
	}

	public static void exit(final Activity activity, final FGOnlineExitListener listener) {
		if (isDebug) {
			showDialog(activity, "模拟退出游戏", "", "", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (null != listener) {
						// Neither exit callback dismisses the dialog.
						listener.onExit(true);
					}
				}
			}, "", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (null != listener) {
						listener.noExitInterface();
					}
				}
			});

		} else {
			// Outside debug mode this only registers the listener with the sdk; the sdk drives the
			// exit flow.
			sdk.setExitListener(activity, listener);
		}
	}

	public static void pay(final Activity activity, final int propId, int unitPrice, 
			final String orderId, String propPrice, String propName, 
			String propCode, String ext,final FGOnlinePayResultListener listener) {
		if (isDebug) {
			showDialog(activity, "", "", "", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The dialog is dismissed before the listener runs, in both branches.
					dialog.dismiss();
					if (null != listener) {
						listener.onSuccess("");
					}
				}
			}, "", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (null != listener) {
						listener.onFailed(-31, "");
					}
				}
			});
		} else {
			sdk.pay2(activity, propId, unitPrice, orderId, propPrice, propName, propCode, ext, listener);
		}
	}

	public static void charge(Activity activity, int channel, int propId,
							  String propName, String propPrice, String propCode,
							  String cporderId, String userId, String ext, String reserved,
							  final FGOnlinePayResultListener listener) {
		// No debug branch here: this always calls pay2 with unit price 1. The channel, userId and
		// reserved arguments are not passed on.
		sdk.pay2(activity, propId, 1, propName, propPrice, propCode, cporderId, ext, listener);
	}

	public static void share(final Activity activity, String nickName, String cpId,
							 String cpOrderId, String cpServer, String ext, final FGOnlineShareListener listener) {
		if (isDebug) {
			showDialog(activity, "", "", "", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					if (null != listener) {
						// Debug success reports "weixin_friends" as the share result.
						listener.onSuccess("weixin_friends");
					}
				}
			}, "", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					if (null != listener) {
						listener.onFailed(-41, "");
					}
				}
			});
		} else {
			sdk.share(activity, nickName, cpId, cpOrderId, cpServer, ext, listener);
		}
	}

	public static void openUserCenter(Activity activity) {
		sdk.openUserCenter(activity);
	}

	public static boolean isMusicEnabled(Activity activity) {
		// Static query on OtherSdkBase that does not go through the sdk instance.
		return OtherSdkBase.isMusicEnabled(activity);
	}

	public static void setRoleData(Activity activity, String userName, String userLevel, 
								   String amount, String gameServer, String cpId, String userId, int type) {
		sdk.setRoleData(activity, userName, userLevel, amount, gameServer, cpId, userId, type);
	}
	
	public static void setRoleData(Activity activity, String userName, String userLevel, 
			String amount, String gameServer, String ext) {
		sdk.setRoleData(activity, userName, userLevel, amount, gameServer, ext);
	}

	/**
	 * 客户端设置数据
	 * @param activity
	 * @param key      
	 * @param object
	 */
	public static void setData(Activity activity, String key, Object object){
		sdk.submitExtraData(activity, key, object);
	}
	/**
	 * 调试模式，开启后各接口以模拟对话框代替真实调用
	 * @param debug
	 */
	public static void isDebug(boolean debug){
		// Affects only calls made after it; the default is false.
		isDebug = debug;
	}
	/**
	 * The title is always set. The message and each button are added only when their text is
	 * non-empty. The dialog is created and shown at once, so context must be able to host a
	 * dialog.
	 */
	private static void showDialog(Context context, String title, String message, String ok, final DialogInterface.OnClickListener okCallback, String no, final DialogInterface.OnClickListener noCallback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(title);

		if (!TextUtils.isEmpty(message))
			builder.setMessage(message);

		if (!TextUtils.isEmpty(ok))
			builder.setPositiveButton(ok, okCallback);
		if (!TextUtils.isEmpty(no))
			builder.setNegativeButton(no, noCallback);
		Dialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * 获取当前的sdk版本号
	 */
	public static String getSdkVersion(){
		return OtherSdkBase.getVersion();
		
	}
	/**
	 * 修改订单状态
	 * @param orderId
	 * @param isSuccess
	 */
	public static  void updateOrderStatus(String orderId ,String isSuccess ){
		// Passes the order id and its status text to the sdk's finishOrder.
		sdk.finishOrder(orderId, isSuccess);
	}
}
