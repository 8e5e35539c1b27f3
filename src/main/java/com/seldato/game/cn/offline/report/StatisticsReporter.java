/*
 * Reports app start, user login and app end to a statistics server, and keeps failed reports in a
 * local SQLite "record" table to retry them. reportDeviceStart collects device, app and location
 * data, stores a device identifier and a request id, and posts an encrypted JSON payload.
 * reportUserLogin reuses the identifier and reportDeviceEnd reuses the request id, so the start
 * report must come first. An HTTP-level failure saves the action, url and encrypted body. A
 * connectivity receiver, registered in the constructor, re-posts every saved row when the network
 * returns, and reportDeviceEnd unregisters that receiver.
 */
package com.seldato.game.cn.offline.report;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.seldato.util.Logger;
import com.seldato.common.net.request.RequestCallbacks;
import com.seldato.common.net.request.RequestDispatcher;
import com.seldato.common.net.request.RequestError;
import com.seldato.net.request.StringRequest;
import com.seldato.common.crypto.CryptoUtil;
import com.seldato.common.crypto.StringDigest;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsReporter {

    /**
     * Set by reportDeviceStart and sent by reportUserLogin; while it is null, JSONObject.put
     * removes the unique_identifier key from the login payload.
     */
    private String deviceIdentifier = null;
    /**
     * A new UUID on each reportDeviceStart call; reportDeviceEnd sends it as req_no, which links
     * the end log to that start log.
     */
    private String requestId = null;
    /**
     * Reassigned to a fresh readable or writable handle from dbHelper in every database method.
     */
    private SQLiteDatabase database;
    private NetworkChangeReceiver networkReceiver;
    private Context context = null;
    private RecordDbHelper dbHelper = null;
    /**
     * Time in ms of the last resend pass; NetworkChangeReceiver ignores connectivity broadcasts
     * that arrive within 2000 ms of it.
     */
    private long lastNetworkTime = 0L;

    /**
     * Response handler for first-time reports, and it only logs. A reply whose success field is
     * not 1 is logged with its info text and is not saved for retry, and an empty body is ignored;
     * only an HTTP error reaches createErrorListener and the record table.
     */
    private RequestCallbacks.Listener<String> responseCallback = new RequestCallbacks.Listener<String>() {
        @Override
        public void onResponse(String str) {
            if (!TextUtils.isEmpty(str)) {
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    int success = jsonObject.optInt("success", 0);
                    if (success == 1) {
                        Logger.debug("SDKStatisticsAPI", "sdk action success");
                    } else {
                        String info = jsonObject.optString("info");
                        Logger.debug("SDKStatisticsAPI", "sdk action error: " + info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.debug("SDKStatisticsAPI", "sdk action error");
                }
            }
        }
    };
    private RequestCallbacks.ErrorListener errorCallback = new RequestCallbacks.ErrorListener() {
        @Override
        public void onErrorResponse(RequestError e) {
            Logger.debug("SDKStatisticsAPI", "sdk action error");
        }
    };

    /**
     * The receiver is registered as soon as the reporter is built, and reportDeviceEnd is the only
     * place that unregisters it.
     */
    public StatisticsReporter(Context context) {
        this.context = context;
        dbHelper = new RecordDbHelper(context);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkChangeReceiver();
        context.registerReceiver(networkReceiver, filter);
    }

    /**
     * Re-posts every saved row without deleting any first. A row leaves the table only when its
     * resend gets success 1 or when saveRecord drops it after repeated failures. A resend that
     * fails again updates its row rather than adding a new one, because saveRecord matches rows by
     * content.
     */
    private void loadPendingRecords() {
        database = dbHelper.getReadableDatabase();
        Cursor cursor = database.query("record", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            String action = cursor.getString(cursor.getColumnIndex("action"));
            String url = cursor.getString(cursor.getColumnIndex("url"));
            final String content = cursor.getString(cursor.getColumnIndex("content"));
            RequestDispatcher.add(new StringRequest(url, 1, createResendListener("resend", action,
                    url, content), createErrorListener(action, url, content)) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("data", content);
                    return params;
                }
            });
        }
        cursor.close();
    }

    /**
     * Must run before reportUserLogin and reportDeviceEnd, because it sets deviceIdentifier and
     * requestId. An exception after the JSONObject is created still sends the partly filled
     * object, with only the fields put so far. An exception during the earlier package lookups
     * sends nothing.
     */
    public void reportDeviceStart(String postUrl) {
        JSONObject jsonObject = null;
        final String data;
        try {
            TelephonyManager tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
            this.deviceIdentifier = buildDeviceId(this.context);
            PackageManager packageManager = this.context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(this.context.getPackageName(), 0);
            ApplicationInfo info = packageManager.getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
            Display display = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            this.requestId = UUID.randomUUID().toString();
            jsonObject = new JSONObject();
            jsonObject.put("unique_identifier", this.deviceIdentifier);
            jsonObject.put("os_version", Build.VERSION.RELEASE);
            jsonObject.put("device_platform", Build.MODEL);
            jsonObject.put("device_type", "phone");
            jsonObject.put("device_name", Build.MANUFACTURER);
            jsonObject.put("device_model", Build.MODEL);
            jsonObject.put("app_version", packageInfo.versionCode);
            jsonObject.put("app_bundleIdentifier", packageInfo.packageName);
            // Screen size in pixels as width x height; for example, a 1080 by 1920 display gives
            // "1080x1920".
            jsonObject.put("ppi", display.getWidth() + "x" + display.getHeight());
            // Wrapped on its own so that a missing phone-state permission drops only net_mode, and
            // the payload goes on to later keys.
            try {
                jsonObject.put("net_mode", tm.getNetworkType());
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            jsonObject.put("call_type", "open");
            jsonObject.put("sdk_code", FGApplication.tag);
            jsonObject.put("publisher_no", FGApplication.sdkNo);
            // Reads WEGAME_APPID from the manifest meta-data; if the app has no meta-data,
            // metaData is null and the exception ends the payload at this key.
            jsonObject.put("app_id", info.metaData.getString("WEGAME_APPID"));
            jsonObject.put("req_no", this.requestId);
            jsonObject.put("net_operator", tm.getSimOperatorName());
            // expired_date is one hour ahead in milliseconds, as a string, while create_date is
            // now in whole seconds; at 5,000,000 ms these are "8600000" and 5000.
            jsonObject.put("expired_date", String.valueOf(System.currentTimeMillis() + 3600000));
            jsonObject.put("create_date", System.currentTimeMillis() / 1000);
            // These keys are left out until LocationUpdateListener and ReverseGeocodeTask have
            // filled the static fields, and each address part is added only when it is non-empty.
            if (FGApplication.lastLocation != null) {
                jsonObject.put("latitude", FGApplication.lastLocation.getLatitude());
                jsonObject.put("longitude", FGApplication.lastLocation.getLongitude());
            }
            if (FGApplication.lastAddress != null) {
                if (!TextUtils.isEmpty(FGApplication.lastAddress.getCountryName())) {
                    jsonObject.put("country", FGApplication.lastAddress.getCountryName());
                }
                if (!TextUtils.isEmpty(FGApplication.lastAddress.getAdminArea())) {
                    jsonObject.put("province", FGApplication.lastAddress.getAdminArea());
                }
                if (!TextUtils.isEmpty(FGApplication.lastAddress.getLocality())) {
                    jsonObject.put("city", FGApplication.lastAddress.getLocality());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jsonObject != null) {
            // If this post fails at the HTTP level, the encrypted body is saved under action
            // device_start_log for resending.
            data = CryptoUtil.encrypt(jsonObject.toString(), FGApplication.sessionKey, FGApplication.apiKey);
            final String url = "http://stats.example/index.php?r=apis/sdkReport/deviceStartLog";
            RequestDispatcher.add(new StringRequest(url, 1, this.responseCallback, createErrorListener("device_start_log", url, data)) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("data", data);
                    return params;
                }
            });
        }
    }

    /**
     * unique_identifier is present only after reportDeviceStart; here expired_date is a number,
     * not a string, and any null argument drops its key.
     */
    public void reportUserLogin(String is_create, String userid, String userName) {
        JSONObject jsonObject = null;
        final String data;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("unique_identifier", this.deviceIdentifier);
            jsonObject.put("sdk_code", FGApplication.tag);
            jsonObject.put("publisher_no", FGApplication.sdkNo);
            jsonObject.put("user_id", userid);
            jsonObject.put("is_create", is_create);
            jsonObject.put("user_name", userName);
            jsonObject.put("expired_date", System.currentTimeMillis() + 3600000);
            jsonObject.put("login_time", System.currentTimeMillis() / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jsonObject != null) {
            data = CryptoUtil.encrypt(jsonObject.toString(), FGApplication.sessionKey, FGApplication.apiKey);
            final String url = "http://stats.example/index.php?r=apis/sdkReport/userLog";
            RequestDispatcher.add(new StringRequest(url, 1, this.responseCallback, createErrorListener("user_log", url, data)) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("data", data);
                    return params;
                }
            });
        }
    }

    /**
     * Returns the encrypted end payload for the current requestId, or null if the JSONObject could
     * not be created; end_date is in seconds.
     */
    private String buildEndLogData() {
        JSONObject object = null;
        String data = null;
        try {
            object = new JSONObject();
            object.put("req_no", this.requestId);
            object.put("end_date", System.currentTimeMillis() / 1000);
            object.put("expired_date", String.valueOf(System.currentTimeMillis() + 3600000));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (object != null) {
            data = CryptoUtil.encrypt(object.toString(), FGApplication.sessionKey, FGApplication.apiKey);
        }
        return data;
    }

    /**
     * Posts the end log only when encryption produced a non-empty string, and then stops the
     * automatic resends by unregistering the receiver.
     */
    public void reportDeviceEnd() {
        String data = buildEndLogData();
        if (!TextUtils.isEmpty(data)) {
            final String url = "http://stats.example/index.php?r=apis/sdkReport/deviceEndLog";
            RequestDispatcher.add(new StringRequest(url, 1, this.responseCallback, createErrorListener("device_end_log", url, data)) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("data", data);
                    return params;
                }
            });
        }
        // Unregistering a receiver that is not registered throws IllegalArgumentException;
        // catching it lets a repeated call return normally.
        try {
            this.context.unregisterReceiver(this.networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts failures per payload in the "time" column, keyed by the encrypted content. Trace: the
     * first failure finds no row, so count stays -1 and a row is inserted with time 0. The next
     * two failures raise it to 1 and then 2, and the fourth failure finds 2 and deletes the row.
     * If several rows share one content, the loop keeps the last row's value.
     */
    private void saveRecord(String action, String url, String content) {
        ContentValues values;
        this.database = this.dbHelper.getReadableDatabase();
        Cursor cursor = this.database.query("record", null, "content=?", new String[]{content}, null, null, null);
        int count = -1;
        while (cursor.moveToNext()) {
            count = cursor.getInt(cursor.getColumnIndex("time"));
        }
        cursor.close();
        if (count == -1) {
            this.database = this.dbHelper.getWritableDatabase();
            values = new ContentValues();
            values.put("action", action);
            values.put("url", url);
            values.put("content", content);
            values.put("time", 0);
            Logger.debug("SDKStatisticsAPI", "insert result : " + this.database.insert("record", null, values));
        } else if (count == 2) {
            deleteRecord(content);
        } else {
            count++;
            this.database = this.dbHelper.getWritableDatabase();
            values = new ContentValues();
            values.put("time", count);
            this.database.update("record", values, "content=?", new String[]{content});
        }
    }

    /**
     * Deletes every row with matching content and returns how many were removed.
     */
    private int deleteRecord(String content) {
        this.database = this.dbHelper.getWritableDatabase();
        int result = this.database.delete("record", "content=?", new String[]{content});
        Logger.debug("SDKStatisticsAPI", "delete result : " + result);
        return result;
    }

    /**
     * For resends: an empty body, a success value other than 1, or unparseable JSON all count as a
     * failure and go through saveRecord. Success 1 deletes the row when kind is "resend", which is
     * the kind loadPendingRecords passes.
     */
    private RequestCallbacks.Listener<String> createResendListener(final String kind,final  String action,final  String url,final  String content) {
        return new RequestCallbacks.Listener<String>() {
            @Override
            public void onResponse(String str) {
                if (TextUtils.isEmpty(str)) {
                    saveRecord(action, url, content);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    int success = jsonObject.optInt("success", 0);
                    if (success == 1) {
                        if ("resend".equalsIgnoreCase(kind)) {
                            deleteRecord(content);
                            return;
                        }
                        return;
                    }
                    saveRecord(action, url, content);
                } catch (JSONException e) {
                    e.printStackTrace();
                    saveRecord(action, url, content);
                }
            }
        };
    }

    /**
     * Used for both first-time reports and resends, so every HTTP error feeds the same per-payload
     * counter in saveRecord.
     */
    private RequestCallbacks.ErrorListener createErrorListener(final String action,final  String url,final  String content) {
        return new RequestCallbacks.ErrorListener() {
            @Override
            public void onErrorResponse(RequestError e) {
                saveRecord(action, url, content);
            }
        };
    }

    /**
     * Hashes the IMEI, a digit string built from Build fields, ANDROID_ID and the Wi-Fi MAC, and
     * upper-cases the result. A value that cannot be read, such as the IMEI when the phone-state
     * permission is denied, is joined in as the text "null". If StringDigest.digest returns null,
     * the current time in ms is used instead, so that fallback changes on every call.
     */
    public static String buildDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = null;
        try {
            imei = tm.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // "35" followed by thirteen digits, each the length of a Build string mod 10; for example,
        // a BOARD of length 7 adds 7 and a BRAND of length 10 adds 0.
        String replaceId = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String macAddress = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        String result = StringDigest.digest(imei + replaceId + androidId + macAddress);
        if (result == null) {
            result = String.valueOf(System.currentTimeMillis());
        }
        return result.toUpperCase();
    }

    /**
     * Resends saved records when a network is connected and more than 2000 ms have passed since
     * the last pass; lastNetworkTime starts at 0, so the first connected broadcast triggers a
     * pass.
     */
    class NetworkChangeReceiver extends BroadcastReceiver {
        NetworkChangeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isConnected() || System.currentTimeMillis() - lastNetworkTime <= 2000) {
                Logger.debug("SDKStatisticsAPI", "network disabled");
                return;
            }
            Logger.debug("SDKStatisticsAPI", "network available");
            loadPendingRecords();
            // Stamped after loading, so the 2-second window starts once the resends have been
            // queued.
            lastNetworkTime = System.currentTimeMillis();
        }
    }
}
