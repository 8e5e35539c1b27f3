/*
 * Runs once per process before any activity and fills public static fields that the rest of the
 * SDK reads: channel settings, splash timing, the main activity and the goods table. sessionKey,
 * apiKey and openId stay null here and are set later, for example by FGOnlineHelper.onCreate in
 * the tests. A failure while reading meta-data or the asset is printed and skips the rest of that
 * loading. The crash handler and the location request still run after such a failure.
 */
package com.seldato.game.cn.offline.report;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The application the manifest names: it loads the settings from the manifest's meta-data and
 * the goods table from assets/goods.properties (goods id = billing pay code), installs the crash
 * handler and, where location permission is granted, asks for one location update.
 */
public class FGApplication extends Application {

	public static String sdkNo;
	public static String tag;
	public static String sessionKey;
	public static String apiKey;
	public static String openId;
	// 每张闪屏图片显示的毫秒数，100的倍数
	public static int eachSplashTime = 1000;
	// 闪屏背景色，如 0xff1b3a5c
	public static String splashBackgroundColor;
	// 闪屏结束后启动的Activity类名
	public static String mainActivity;
	/**
	 * Keyed by goods id; Properties keys are unique, so each id appears once.
	 */
	public static Map<String, GameInfo> gameInfos = new HashMap<String, GameInfo>();
	public static LocationManager locationManager;
	public static Location lastLocation;
	public static Address lastAddress;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			sdkNo = metaData.getString("SDK_NO");
			tag = metaData.getString("SDK_TAG");
			// Falls back to the 1000 ms default when SPLASH_TIME is absent.
			eachSplashTime = metaData.getInt("SPLASH_TIME", eachSplashTime);
			// Rebuilds the colour as text from the int meta-data: 0xff1b3a5c becomes "0xff1b3a5c",
			// and an absent key reads as 0 and so gives "0x0".
			splashBackgroundColor = "0x" + Integer.toHexString(metaData.getInt("SPLASH_BACKGROUND_COLOR"));
			mainActivity = metaData.getString("MAIN_ACTIVITY");

			Properties goods = new Properties();
			InputStream in = getAssets().open("goods.properties");
			goods.load(in);
			in.close();
			// Each property key is a goods id and its value is the pay code; in the tests gold_100
			// maps to DJ-PAY-0100.
			for (String goodsId : goods.stringPropertyNames()) {
				gameInfos.put(goodsId, new GameInfo(goods.getProperty(goodsId)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		CrashHandler.getInstance().init(this);
		// Without coarse location permission no request is made and locationManager stays null.
		if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
			// Zero minimum time and zero minimum distance ask for every update the network
			// provider produces.
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
					new LocationUpdateListener(this));
		}
	}

	/**
	 * 商品信息，id为计费点代码
	 */
	public static class GameInfo {
		private final String id;

		GameInfo(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}
}
