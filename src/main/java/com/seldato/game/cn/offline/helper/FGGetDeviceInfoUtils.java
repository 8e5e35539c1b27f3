/*
 * Collects device and SIM details for the game SDK. Static getters either read Build fields or
 * query the TelephonyManager, and getDeviceId combines several identifiers into one hashed string.
 * The telephony getters share one lazily obtained TelephonyManager in tm, and each caches its
 * result in its own static field. A value is queried again only while its cached copy is null or
 * empty. getDeviceId is not cached: every call recomputes the value and overwrites deviceId.
 */
package com.seldato.game.cn.offline.helper;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.seldato.common.crypto.StringDigest;

/**
 * <br/>类描述:获取设备信息帮助类
 */
public class FGGetDeviceInfoUtils {
    /**
     * Created on first use by whichever telephony getter runs first, from the Context passed then;
     * contexts passed in later calls are not used to fetch it again.
     */
    private static TelephonyManager tm;
    private static String phoneNum ,networkOperatorName,networkOperator ,imsi ,networkType;
    private static String deviceId;
    public static String getDeviceId(Context context) {
        deviceId = getDeviceID(context);
        return deviceId;
    }

    public static String getOsVersion() {

        return android.os.Build.VERSION.RELEASE;
    }

    public static String getDeviceName() {

        return android.os.Build.MANUFACTURER;
    }

    public static String getDeviceMode() {

        return android.os.Build.MODEL;
    }

    
    public static String getPhoneNum(Context context){
    	if (TextUtils.isEmpty(phoneNum)) {
    		if (tm == null) {
				tm = (TelephonyManager) context
			 			.getSystemService(Context.TELEPHONY_SERVICE);
			}
    		// getLine1Number may return null or empty; in that case nothing is really cached and
    		// the next call asks the system again.
    		phoneNum = tm.getLine1Number();
    	}
    	return phoneNum;
    }
    
    public static String getNetworkOperatorName(Context context){
    	if (TextUtils.isEmpty(networkOperatorName)) {
    		if (tm == null) {
				tm = (TelephonyManager) context
			 			.getSystemService(Context.TELEPHONY_SERVICE);
			}
    		networkOperatorName = tm.getNetworkOperatorName();
    	}
    	
    	return networkOperatorName;
    }
    
    public static String getNetworkOperator(Context context){
    	if (TextUtils.isEmpty(networkOperator)) {
    		if (tm == null) {
				tm = (TelephonyManager) context
			 			.getSystemService(Context.TELEPHONY_SERVICE);
			}
    		networkOperator = tm.getNetworkOperator();
    	}
    	
    	return networkOperator;
    }
    
    
    public static String getIMSI(Context context){
    	if (TextUtils.isEmpty(imsi)) {
    		if (tm == null) {
				tm = (TelephonyManager) context
			 			.getSystemService(Context.TELEPHONY_SERVICE);
			}
    		imsi = tm.getSubscriberId();
    	}
    	
    	return imsi;
    }
    
    
    public static String getNetworkType(Context context){
    	if (TextUtils.isEmpty(networkType)) {
    		if (tm == null) {
				tm = (TelephonyManager) context
			 			.getSystemService(Context.TELEPHONY_SERVICE);
			}
    		// The int network type becomes its decimal text through string concatenation, e.g. 13
    		// becomes "13". Once cached, later network changes are not seen.
    		networkType = tm.getNetworkType()+"";
    	}
    	
    	return networkType;
    }
    /**
     * 获取设备唯一识别码
     * 
     * @return device ID.
     */
    private static String getDeviceID(Context context) {
        // This local tm shadows the static field, so every call fetches a fresh manager and leaves
        // the shared cache untouched.
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        String tmDevice = null;
        // getDeviceId throws SecurityException without the phone-state permission; tmDevice then
        // stays null and later enters the concatenation as the text "null".
        try {
            tmDevice = tm.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        // Produces a 15-character string: "35" followed by the last digit of the length of each of
        // 13 Build strings. For example, a 6-character BRAND adds 6 and a 12-character MODEL adds
        // 2.
        String tmSerial = "35" + Build.BOARD.length() % 10
                + Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10
                + Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10
                + Build.HOST.length() % 10 + Build.ID.length() % 10
                + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10
                + Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10
                + Build.TYPE.length() % 10 + Build.USER.length() % 10;

        String androidId = android.provider.Settings.Secure.getString(
                context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        String wifiMac = wifiInfo.getMacAddress();
        // Null parts appear as the text "null". A change in any of the four parts changes the
        // digest.
        String device_id = tmDevice + tmSerial + androidId + wifiMac;

        String id = StringDigest.digest(device_id);

        // If the digest yields null, the current time in milliseconds is used instead, so the
        // result then differs from call to call.
        if (id == null)
            return String.valueOf(System.currentTimeMillis());
        return id.toUpperCase();
    }
}
