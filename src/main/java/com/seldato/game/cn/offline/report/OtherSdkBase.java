/*
 * Base class for channel SDK adapters. Subclasses override login, charge and the lifecycle hooks,
 * while this class keeps the latest Activity, reports device start and end, and runs the shared
 * order and prop flows. init must run first, because it creates sdkTracker, prefs,
 * broadcastManager and the receiver that onDestroy later uses. Orders go out through pay2 and
 * finishOrder as encrypted JSON posted under one "data" form field via RequestDispatcher, and pay2
 * reports back through the ChargeCallback a subclass sets. For props, binding
 * GetUnNotifyPropsService starts polling, and a local broadcast makes UnNotifyPropsReceiver decode
 * the payload kept in prefs and pass FGOrderInfo items to the prop-grant listener.
 */
package com.seldato.game.cn.offline.report;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.seldato.common.crypto.CryptoUtil;
import com.seldato.common.net.request.RequestCallbacks;
import com.seldato.common.net.request.RequestDispatcher;
import com.seldato.common.net.request.RequestError;
import com.seldato.net.request.StringRequest;
import com.seldato.game.cn.offline.helper.FGOnlineExitListener;
import com.seldato.game.cn.offline.helper.FGOnlineInitSdkListener;
import com.seldato.game.cn.offline.helper.FGOnlineLoginListener;
import com.seldato.game.cn.offline.helper.FGOnlineLogoutListener;
import com.seldato.game.cn.offline.helper.FGOnlinePayResultListener;
import com.seldato.game.cn.offline.helper.FGOnlineShareListener;
import com.seldato.game.cn.offline.helper.FGOnlineUser;
import com.seldato.game.cn.offline.helper.FGOrderInfo;
import com.seldato.game.cn.offline.helper.FGPropGrantListener;
import com.seldato.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class OtherSdkBase {

    /**
     * pay2 fails with code -31 "Not logged in" while this is null; otherwise pay2 sends its userId
     * as the order's openid.
     */
    protected FGOnlineUser user;
    protected FGOnlineLogoutListener logoutListener;
    /**
     * Stays null until init runs, and onDestroy calls reportDeviceEnd on it, so onDestroy before
     * init throws NullPointerException.
     */
    protected StatisticsReporter sdkTracker = null;
    protected FGOnlineLoginListener loginListener;
    /**
     * Set in onServiceConnected and used by onServiceDisconnected to stop polling.
     */
    private GetUnNotifyPropsService.LocalBinder unNotifyBinder;
    protected FGOnlineInitSdkListener initSdkListener;
    protected FGPropGrantListener propGrantListener;
    protected FGOnlinePayResultListener payResultListener;
    /**
     * The "unnotify_props" preferences file opened in init. UnNotifyPropsReceiver reads it, and
     * the package reaches it through getPrefs.
     */
    private SharedPreferences prefs;
    protected Activity activity;
    private LocalBroadcastManager broadcastManager;
    private UnNotifyPropsReceiver unNotifyReceiver;
    protected FGOnlineExitListener exitListener;

    protected FGOnlineShareListener shareListener;
    /**
     * Receives every pay2 outcome. When it is null, results are dropped, apart from the error
     * dialog that pay2 still shows.
     */
    private ChargeCallback chargeCallback;
    /**
     * Holds what bindService returned, so unbindUnNotifyService only unbinds a connection that
     * actually bound.
     */
    private boolean unNotifyServiceBound = false;


    public OtherSdkBase() {
    }

    /**
     * The keys are stored in static FGApplication fields, which pay2, finishOrder and the receiver
     * read for encryption and decryption, so every instance shares them. Registering the receiver
     * for the prop-result action is the step that onDestroy undoes.
     */
    public void init(Activity activity, String sessionKey, String apiKey) {
        this.activity = activity;
        FGApplication.sessionKey = sessionKey;
        FGApplication.apiKey = apiKey;
        sdkTracker = new StatisticsReporter(activity);
        sdkTracker.reportDeviceStart("open");
        prefs = activity.getSharedPreferences("unnotify_props", Context.MODE_PRIVATE);
        broadcastManager = LocalBroadcastManager.getInstance(activity);
        unNotifyReceiver = new UnNotifyPropsReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.seldato.game.getUnNotifyPropsResultAction");
        broadcastManager.registerReceiver(unNotifyReceiver, filter);
    }

    /**
     * The lifecycle hooks here only refresh the stored Activity. pay2's error dialog reads this
     * field when the response arrives, so it appears on whichever Activity was passed last.
     */
    public void onCreate(Activity activity) {
        this.activity = activity;
    }

    /**
     * Unbinds the props service only if it is bound, as Context.unbindService throws
     * IllegalArgumentException for a connection that is not bound.
     */
    public void onDestroy(Activity activity) {
        this.activity = activity;
        // Reporting the device end comes first, and both it and the unregister call rely on
        // objects that init created.
        sdkTracker.reportDeviceEnd();
        unbindUnNotifyService(activity);
        broadcastManager.unregisterReceiver(unNotifyReceiver);
    }

    public void onStart(Activity activity) {
        this.activity = activity;
    }

    public void onResume(Activity activity) {
        this.activity = activity;
    }

    public void onPause(Activity activity) {

        this.activity = activity;
    }

    public void onStop(Activity activity) {
        this.activity = activity;
    }

    public void onRestart(Activity activity) {

        this.activity = activity;
    }

    public void onNewIntent(Activity activity, Intent intent) {
        this.activity = activity;
    }

    /**
     * 请在此方法里面处理Activity的onActivityResult方法
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        this.activity = activity;
    }

    /*
     * 登录，由各渠道实现
     */
    public void login(Activity activity) {
        this.activity = activity;
    }

    /**
     * Unbinds as onDestroy does. This also clears the stored open id.
     */
    public void logout(Activity activity) {
        this.activity = activity;

        unbindUnNotifyService(activity);
        FGApplication.openId = "";
    }

    /*
     * 设置登陆、登出、初始化、用户赠送道具监听实例
     */
    public void setLogoutListener(FGOnlineLogoutListener listener) {
        logoutListener = listener;
    }

    public void setLoginListener(FGOnlineLoginListener listener) {
        loginListener = listener;
    }

    public void setInitSdkListener(FGOnlineInitSdkListener listener) {
        initSdkListener = listener;
    }

    public void setPropGrantListener(FGPropGrantListener listener) {
        propGrantListener = listener;
    }

    /*
     * 绑定/解绑获取用户互动得到的未通知的道具的service
     */
    protected void bindUnNotifyService(Activity activity) {
        Intent intent = new Intent(activity, GetUnNotifyPropsService.class);
        intent.setAction("com.seldato.game.GetUnNotifyProps");
        // bindService returns false when it cannot bind, and keeping that result stops a later
        // unbind on a connection that never existed.
        unNotifyServiceBound = activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    protected void unbindUnNotifyService(Activity activity) {
        if (unNotifyServiceBound) {
            // Clearing the flag before unbindService makes a second call, such as logout followed
            // by onDestroy, do nothing.
            unNotifyServiceBound = false;
            activity.unbindService(serviceConnection);
        }
    }

    /*
     * 负责Charge接口的回调
     */
    public interface ChargeCallback {
        /**
         * pay2 calls onResult(true) when the server returns success 1 and onResult(false) for any
         * other success value. It calls onError for a JSON, encryption or network failure.
         */
        void onResult(boolean result);

        void onError();
    }

    protected void setChargeCallback(ChargeCallback callback) {
        chargeCallback = callback;
    }

    /*
     * 充值
     */
    public void charge(Activity activity, String payDesc, String extInfo, String cpOrderNo, String serialNo, String extDatas) {
        this.activity = activity;
        // Arguments are passed by position: payDesc goes to payCode, extInfo to payName, cpOrderNo
        // to payDesc, then serialNo and extDatas, with smsAmount "" and vipLevel 1.
        chargeWithExtra(activity, payDesc, extInfo, cpOrderNo, serialNo, extDatas, "", 1);
    }

    public void chargeWithExtra(Activity activity, String payCode, String payName, String payDesc, String serialNo, String extDatas, String smsAmount, int vipLevel) {
        // The base version only records the Activity, so subclasses supply the real charge.
        this.activity = activity;
    }

    /*
     * 充值
     */
    public void pay2(Activity activity, int price, int quantity, String goodsId, String goodsName, String payDesc, String cpOrderNo, String extData,
         FGOnlinePayResultListener payResultListener) {
        this.activity = activity;
        // Within this class the listener is only used for the not-logged-in failure; server
        // outcomes go to chargeCallback.
        this.payResultListener = payResultListener;
        if (user == null) {
            if (this.payResultListener != null) {
                this.payResultListener.onFailed(-31, "Not logged in");
            }
            return;
        }
        try {
            JSONObject postData = new JSONObject();

            postData.put("sdk_no", FGApplication.sdkNo);
            // price is in cents and the 100.0d divisor forces floating division. For example,
            // price 650 and quantity 3 give 6.5 × 3 = 19.5, where integer division would have
            // given 6 × 3.
            postData.put("amount", (price / 100.0d) * quantity);
            postData.put("openid", user.userId);
            postData.put("extinfo", extData);
            postData.put("pay_desc", payDesc);
            postData.put("cporderno", cpOrderNo);
            // The value is current epoch milliseconds plus 600.
            postData.put("expired_date", System.currentTimeMillis() + 600L);
            // The payload is encrypted with the key pair set in init. An exception thrown here or
            // while building the request lands in the outer catch and calls onError.
            final String data = CryptoUtil.encrypt(postData.toString(), FGApplication.sessionKey, FGApplication.apiKey);

            StringRequest submitOrderRequest = new StringRequest("https://gameapi.example/index.php?r=apis/sdk/createOrder2", 1, new RequestCallbacks.Listener<String>() {
                public void onResponse(String response) {
                    try {
                        JSONObject resultJObject = new JSONObject(response);
                        // getInt throws JSONException when "success" is missing or not numeric,
                        // which routes to onError with no dialog.
                        if (resultJObject.getInt("success") == 1) {
                            if (chargeCallback != null) {
                                chargeCallback.onResult(true);
                            }
                        } else {
                            // An empty "info" falls back to the fixed message. A missing "info"
                            // makes getString throw, which leads to onError instead of a dialog.
                            String message = TextUtils.isEmpty(resultJObject.getString("info")) ? "抱歉！当前不能充值。" : resultJObject
                                    .getString("info");
                            showExceptionDialog(message);
                            if (chargeCallback != null) {
                                chargeCallback.onResult(false);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (chargeCallback != null) {
                            chargeCallback.onError();
                        }
                    }

                }

                private void showExceptionDialog(final String message) {
                    // The dialog is posted to the UI thread because AlertDialog has to be built
                    // and shown there. The activity field is read at that moment, not when pay2
                    // was called.
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle("充值提示").setMessage(message)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            Dialog dialog = builder.create();
                            dialog.show();

                        }
                    });

                }
            }, new RequestCallbacks.ErrorListener() {
                // A network failure only calls onError and shows no dialog.
                public void onErrorResponse(RequestError error) {
                    if (chargeCallback != null) {
                        chargeCallback.onError();
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<String, String>();
                    // Only the encrypted string is sent, as the single form field "data".
                    map.put("data", data);
                    return map;
                }
            };
            RequestDispatcher.add(submitOrderRequest);
        } catch (Exception e) {

            e.printStackTrace();
            if (chargeCallback != null) {
                chargeCallback.onError();
            }
        }
    }


    /*
     * 设置退出监听实例
     */
    public void setExitListener(Activity activity, FGOnlineExitListener listener) {
        this.activity = activity;
        this.exitListener = listener;
    }

    /*
     * 提交到SDK的扩展数据
     */
    public void submitExtraData(Activity activity, String dataType, Object bundle) {
        this.activity = activity;
    }


    /*
     * 提交到SDK的数据
     */
    public void submitData(Activity activity, String key, String value) {
        this.activity = activity;
    }

    /*
     * 打开用户中心
     */
    public void openUserCenter(Activity activity) {
        this.activity = activity;
    }

    /*
     * 设置角色数据
     */
    public void setRoleData(Activity activity, String userName, String userLevel, String amount, String gameServer,
                            String cpId, String userId, int type) {
        this.activity = activity;
    }

    public void setRoleData(Activity activity, String userName, String userLevel, String amount, String gameServer,
                            String ext) {
        this.activity = activity;
    }

    /*
     * 是否开启游戏音乐
     */
    public static boolean isMusicEnabled(Activity activity) {
        // Always returns true, whatever Activity is passed.
        return true;
    }

    /*
     * 是否支持首次调用exit方法就弹出退出框。
     */
    public static boolean isExitSupported(Activity activity) {
        // Always returns true, whatever Activity is passed.
        return true;
    }


    /*
     * 分享到指定社交网站
     */
    public void share(Activity activity, String website, String text, String content, String image_url, String linkUrl,
                      FGOnlineShareListener listener) {
        this.activity = activity;
        shareListener = listener;
    }

    public void onBackPressed(Activity activity) {
    }


    /**
     * A null or empty cpOrderNo sends nothing. Success is judged by the response body being
     * exactly "success", not by the JSON success field that pay2 checks, and the outcome is only
     * logged.
     */
    public void finishOrder(final String cpOrderNo, final String forderno) {
        if (TextUtils.isEmpty(cpOrderNo)) {
            return;
        }
        try {
            JSONObject postData = new JSONObject();
            postData.put("sdk_no", FGApplication.sdkNo);
            postData.put("cporderno", cpOrderNo);
            postData.put("forderno", forderno);
            postData.put("expired_date", System.currentTimeMillis() + 600L);
            final String data = CryptoUtil.encrypt(postData.toString(), FGApplication.sessionKey, FGApplication.apiKey);
            StringRequest request = new StringRequest("https://gameapi.example/index.php?r=apis/sdk/finishOrder", 1, new RequestCallbacks.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    if ("success".equals(response)) {
                        Logger.info("BaseOtherSDK", "update order status success");
                    } else {
                        Logger.info("BaseOtherSDK", "update order status fail");
                    }
                }
            }, new RequestCallbacks.ErrorListener() {

                @Override
                public void onErrorResponse(RequestError error) {
                    Logger.info("BaseOtherSDK", "----updateOrderStatusByOrderId failed: HttpError");
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("data", data);
                    return hashMap;
                }
            };

            RequestDispatcher.add(request);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.info("BaseOtherSDK", "----updateOrderStatusByOrderId failed: JSONException");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info("BaseOtherSDK", "----updateOrderStatusByOrderId failed: JSONException");
        }
    }

    /**
     * Package-level accessor for the preferences; it returns null until init has run.
     */
    static SharedPreferences getPrefs(OtherSdkBase base) {
        return base.prefs;
    }

    /*
     * 返回SDK版本号
     */
    public static String getVersion() {
        return "1.6";
    }

    /*
     * 用于获取未通知道具的service的回调
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        // Android calls this when the service's process is lost, not after unbindService. On a
        // normal unbind through unbindUnNotifyService, stopPolling is therefore never called by
        // this class.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (unNotifyBinder != null)
                unNotifyBinder.stopPolling();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast only holds for a service in the same process that returns
            // GetUnNotifyPropsService.LocalBinder.
            unNotifyBinder = (GetUnNotifyPropsService.LocalBinder) service;
            unNotifyBinder.startPolling();
        }
    };

    /*
     * 广播接收器，用于接收收到的未通知的道具信息，解析再回调给CP
     */
    class UnNotifyPropsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.seldato.game.getUnNotifyPropsResultAction".equals(action)) {
                // Returning before touching prefs leaves the stored payload in place until a
                // listener is set and another broadcast arrives.
                if (propGrantListener == null) {
                    return;
                }
                // A missing key reads as "", which is logged as an empty response.
                String response = prefs.getString("unnotify_props_content", "");
                String data = "";
                if (TextUtils.isEmpty(response)) {
                    Logger.info("BaseOtherSDK", "----getUnNotifyProps parser failed: response is empty");
                } else {
                    JSONObject json;
                    try {
                        response = CryptoUtil.decrypt(response, FGApplication.sessionKey, false);
                        json = new JSONObject(response);
                        // After decryption, "data" is read as a string and parsed again as an
                        // array, so the field must hold JSON array text.
                        data = json.getString("data");
                        JSONArray array = new JSONArray(data);
                        int length = array.length();
                        // An empty array is only logged, and the stored payload is kept.
                        if (length > 0) {
                            List<FGOrderInfo> orderinfoList = new ArrayList<FGOrderInfo>();
                            if (array != null && array.length() > 0) {
                                for (int i = 0; i < length; i++) {
                                    FGOrderInfo orderInfo = new FGOrderInfo();
                                    JSONObject orderInfoJson = array.getJSONObject(i);
                                    // Each element needs all four keys. If any one is missing, the
                                    // whole batch is abandoned with no callback and the payload
                                    // stays stored.
                                    orderInfo.setAmount(orderInfoJson.getString("amount"));
                                    orderInfo.setForderno(orderInfoJson.getString("forderno"));
                                    orderInfo.setOrderId(orderInfoJson.getString("cporderno"));
                                    orderInfo.setExtData(orderInfoJson.getString("extinfo"));
                                    orderinfoList.add(orderInfo);
                                }
                            }
                            if (propGrantListener != null) {
                                propGrantListener.onResult(orderinfoList);
                            }
                            // The payload is removed only after the listener returns, and commit
                            // writes synchronously. If the listener throws, the catch below keeps
                            // the payload, so the same orders are delivered again on the next
                            // broadcast.
                            prefs.edit().remove("unnotify_props_content").commit();
                        } else {
                            Logger.info("BaseOtherSDK", "----getUnNotifyProps parser success :  array is empty");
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
