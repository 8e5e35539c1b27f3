/*
 * Reports uncaught crashes to a remote log endpoint and ends the process. init installs the single
 * instance as the default uncaught exception handler. On a crash, handleCrash gathers the package
 * version and the android.os.Build fields into deviceInfo, and reportCrash turns them and the
 * stack trace into an encrypted JSON payload. That payload is stored in the local record table and
 * posted asynchronously. A response of "1" deletes the stored row; any response or request error
 * kills the process, and uncaughtException also kills it after a three-second wait. init must run
 * before a crash so that context and dbHelper are set.
 */
package com.seldato.game.cn.offline.report;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import com.seldato.common.crypto.CryptoUtil;
import com.seldato.common.net.request.RequestCallbacks;
import com.seldato.common.net.request.RequestDispatcher;
import com.seldato.common.net.request.RequestError;
import com.seldato.net.request.StringRequest;
import com.seldato.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Eagerly created singleton; the private constructor keeps getInstance the only way to reach
	 * it.
	 */
	private static CrashHandler instance = new CrashHandler();
	private Context context;

	/**
	 * Filled by collectDeviceInfo; a repeated key replaces the earlier value.
	 */
	private Map<String, String> deviceInfo = new HashMap<String, String>();

	private RecordDbHelper dbHelper = null;
	
	/**
	 * Static, so only the first saveRecord call in this process does any database work; later
	 * calls return at once.
	 */
	private static boolean recorded = false;
	/**
	 * Reassigned by both saveRecord and deleteRecord to whichever readable or writable handle was
	 * fetched last.
	 */
	private SQLiteDatabase db;
	
	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	/**
	 * Replaces the current default handler without keeping a reference to it, so crashes on every
	 * thread now come here.
	 */
	public void init(Context context) {
		this.context = context;
		dbHelper = new RecordDbHelper(context);
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		handleCrash(ex);
		// the report is sent on another thread: give it time to go out (its answer ends the process sooner)
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// killProcess ends the process; System.exit follows as a second way to stop.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(1);
	}

	/**
	 * 处理崩溃信息
	 */
	private void handleCrash(Throwable ex) {
		// A null throwable skips reporting and ends the process straight away.
		if (ex == null) {
			exitProcess();
			return;
		}

		collectDeviceInfo(context);
		reportCrash(ex);
	}

	public void collectDeviceInfo(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				String versionName = pi.versionName == null ? "null"
						: pi.versionName;
				String versionCode = pi.versionCode + "";
				deviceInfo.put("versionName", versionName);
				deviceInfo.put("versionCode", versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("FGCrashHandler", "an error occured when collect package info", e);
		}
		// Reads each static field of android.os.Build by reflection, with null as the receiver. A
		// field holding null throws on toString; the per-field catch logs it and moves on.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				deviceInfo.put(field.getName(), field.get(null).toString());
				Log.d("FGCrashHandler", field.getName() + " : " + field.get(null));
			} catch (Exception e) {
				Log.e("FGCrashHandler", "an error occured when collect crash info", e);
			}
		}
	}
	
	/**
	 * 应用完全退出
	 */
	private void exitProcess() {
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(1);
	}

	/**
	 * Builds "device info:" lines as key=value in HashMap iteration order, then "exception info:"
	 * followed by the printed stack trace.
	 */
	public void reportCrash(Throwable ex) {
		StringBuffer sb = new StringBuffer();
		sb.append("device info:\n");
		for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			sb.append(key + "=" + value + "\n");
		}

		ByteArrayOutputStream stream = null;
		PrintStream ps = null;
		try {
			stream = new ByteArrayOutputStream();
			ps = new PrintStream(stream);
			// Captures the stack trace into a byte buffer so it can be appended as text; it is
			// decoded with the platform default charset.
			ex.printStackTrace(ps);
			byte[] bytes = stream.toByteArray();
			sb.append("exception info:\n" + new String(bytes));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (ps != null)
					ps.close();
				if (stream != null)
					stream.close();
			} catch (Exception x) {
				x.printStackTrace();
			}
		}
		
		Log.d("FGCrashHandler", "崩溃信息\n" + sb.toString());
		// send message to server
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("sdk", FGApplication.sdkNo);
			jsonObject.put("appid", FGApplication.apiKey);
			// Both time and expired_date are epoch seconds taken from the clock at this point.
			jsonObject.put("time", System.currentTimeMillis() / 1000);
			jsonObject.put("crash_info", sb.toString());
			jsonObject.put("expired_date", System.currentTimeMillis() / 1000);
			
			// The ciphertext doubles as the row key: saveRecord and deleteRecord both match rows
			// on content equal to it.
			final String content = CryptoUtil.encrypt(jsonObject.toString(),
					FGApplication.sessionKey, FGApplication.apiKey);
			
			// Stored before the request is queued, so the report stays on disk if the process dies
			// before a response arrives.
			saveRecord("send_crash_info", "http://log.example/index.php?r=apis/sdk/crashLog", content);
			final String url = "http://log.example/index.php?r=apis/sdk/crashLog";
			RequestDispatcher.add(new StringRequest(url, 1,
					new RequestCallbacks.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// Only the exact body "1" counts as success; any other body leaves the
							// stored row in place.
							if ("1".equals(response)) {
								Logger.debug("FGCrashHandler", "---send crash info success");
								deleteRecord(content);
							} else {
								Logger.debug("FGCrashHandler", "---send crash info fail");
							}
							exitProcess();
						}
					}, new RequestCallbacks.ErrorListener() {
						@Override
						public void onErrorResponse(RequestError error) {
							Logger.debug("FGCrashHandler", "---send crash info fail");
							exitProcess();
						}
					}) {
				@Override
				protected Map<String, String> getParams() {
					// The encrypted payload travels as the single form field "data".
					Map<String, String> params = new HashMap<String, String>();
					params.put("data", content);
					return params;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Inserts a row only when no row has the same content. The lookup reads the time column, which
	 * is -1 only when no row matched.
	 */
	private void saveRecord(String action, String url, String content) {
		if (!recorded) {
			recorded = true;
		} else {
			return;
		}
		db = dbHelper.getReadableDatabase();

		// query
		Cursor c = db.query("record", null,
							"content=?", new String[] { content }, null,
							null, null);
		// handle
		int time = -1;
		// Keeps the time of the last matching row. Inserted rows carry time 0, so any match gives
		// 0 rather than -1 and the insert is skipped.
		while (c.moveToNext()) {
			time = c.getInt(c.getColumnIndex("time"));
		}
		c.close();
		Logger.debug("FGCrashHandler", "-----time "+time);
		if (time != -1)
			return;

		Logger.debug("FGCrashHandler", "------ 添加捕获错误日志请求");
		db = dbHelper.getWritableDatabase();
		final ContentValues values = new ContentValues();
		values.put("action", action);
		values.put("url", url);
		values.put("content", content);
		values.put("time", 0);

		long result = db.insert("record", null, values);
		Logger.debug("FGCrashHandler", "insert result : " + result);
		return;
	}
	
	/**
	 * Removes every row whose content equals the given payload and returns how many were deleted.
	 */
	private int deleteRecord(String content) {
		db = dbHelper.getWritableDatabase();
		int result = db.delete("record", "content=?", new String[] { content });
		Logger.debug("FGCrashHandler", "delete result : " + result);
		return result;
	}
}
