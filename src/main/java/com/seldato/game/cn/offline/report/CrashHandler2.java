/*
 * Catches uncaught exceptions for the whole process, turns app, device and stack-trace details
 * into an encrypted report, stores it in the request record table and queues it for upload, then
 * ends the process. init must run first, because it sets the context and record database and
 * installs the handler. After a crash, handleException fills deviceInfo and reportCrash builds,
 * saves and sends the report. The success listener deletes the saved row when the server answers
 * "1", and either listener calls exitProcess. A row left behind stays in the same table that
 * StatisticsReporter2.resendRecords reads.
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

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import com.seldato.common.crypto.CryptoUtil;
import com.seldato.common.net.request.RequestQueue;
import com.seldato.util.Logger;

/**
 * FG CrashHandler
 */
public class CrashHandler2 implements Thread.UncaughtExceptionHandler {

    // 记录是否已经捕获错误
    private static boolean recorded = false;

    /**
     * Created eagerly when the class loads, so getInstance never returns null; the handler only
     * becomes active after init.
     */
    private static CrashHandler2 instance = new CrashHandler2();

    // 程序的Context对象
    private Context context;

    // SDK信息 APP信息 设备信息
    private Map<String, String> deviceInfo = new HashMap<String, String>();

    // sqlite database
    private SQLiteDatabase db;

    /**
     * Opened in init; holds the record table that both saveRecord and deleteRecord work on.
     */
    private RequestRecordDb recordDB = null;

    // 单例模式 保证只有一个 FGCrashHandler 实例
    private CrashHandler2() {

    }

    public static CrashHandler2 getInstance() {
        return instance;
    }

    /**
     * 手机异常日志
     * 
     * @param ctx
     */
    public void init(Context ctx) {
        // Must run before any crash, since collectDeviceInfo uses context and saveRecord uses
        // recordDB.
        context = ctx;
        recordDB = new RequestRecordDb(context);
        // The previous default handler is not kept, so it is never called after this one.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The report goes out on another thread, so the process is killed only after time for the
        // send (the answer's listener ends it sooner); System.exit only runs if killProcess has
        // not already ended it.
        handleException(ex);
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    /**
     * 处理异常
     * 
     * @param ex
     */
    private void handleException(Throwable ex) {
        // A null throwable skips the report and ends the process at once.
        if (ex == null) {
            exitProcess();
        } else {
            // 获取APP信息及设备信息
            collectDeviceInfo(context);
            // 错误报告
            reportCrash(ex);
        }
    }

    /**
     * Package-private so the send listeners can end the process as soon as an answer arrives,
     * possibly while uncaughtException is still sleeping.
     */
    final void exitProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    /**
     * 发送错误报告
     * 
     * @param ex
     */
    public void reportCrash(Throwable ex) {

        // Plain-text body, e.g. "device info:\nversionName=1.0\nversionCode=3\n...exception
        // info:\n" followed by the stack trace; deviceInfo is a HashMap, so key order is not
        // fixed.
        StringBuffer crashInfo = new StringBuffer();
        crashInfo.append("device info:\n");
        // get device info
        Iterator<Map.Entry<String, String>> iter = deviceInfo.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String key = entry.getKey();
            String val = entry.getValue();
            crashInfo.append(key + "=" + val + "\n");
        }
        // get exception info
        ByteArrayOutputStream stream = null;
        PrintStream printStream = null;
        try {
            stream = new ByteArrayOutputStream();
            printStream = new PrintStream(stream);
            // The trace is written into the in-memory stream so it can be appended as text; a
            // failure here leaves the report without it.
            ex.printStackTrace(printStream);
            byte[] bytes = stream.toByteArray();
            crashInfo.append("exception info:\n" + new String(bytes));
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            try {
                if (printStream != null) {
                    printStream.close();
                }
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
        Log.d("FGCrashHandler", "崩溃信息\n" + crashInfo.toString());
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("sdk", FGApplication.sdkNo);
            jsonObj.put("appid", FGApplication.apiKey);
            jsonObj.put("time", System.currentTimeMillis() / 1000);
            jsonObj.put("crash_info", crashInfo.toString());
            jsonObj.put("expired_date", System.currentTimeMillis() / 1000);

            // The same encrypted string is both stored and sent, so the success listener can find
            // the row again by an exact content match.
            String requestData = CryptoUtil.encrypt(jsonObj.toString(), FGApplication.sessionKey, FGApplication.apiKey);

            // Saved before queueing so the report survives if the process dies before any answer;
            // only the first call per process stores a row.
            saveRecord("send_crash_info", "http://game.example/index.php?r=apis/gamelog/crashLog", requestData);
            // send request
            CrashLogRequest request = new CrashLogRequest(this, "http://game.example/index.php?r=apis/gamelog/crashLog",
                    1, new CrashSendSuccessListener(this, requestData), new CrashSendErrorListener(this),
                    requestData);
            RequestQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every row whose content equals the given text and returns how many went; 0 means
     * none matched.
     */
    int deleteRecord(String content) {
        db = recordDB.getWritableDatabase();
        int i = db.delete("record", "content=?", new String[] { content });
        Logger.debug("FGCrashHandler", "delete result : " + i);
        return i;
    }

    /**
     * Stores a row only once per process because of the static recorded flag, and only when no row
     * with the same content exists.
     */
    private void saveRecord(String action, String url, String content) {
        if (recorded) {
            return;
        }
        recorded = true;

        db = recordDB.getReadableDatabase();
        int time = -1;
        // If several rows match, the last one's time wins; any match skips the insert.
        Cursor cursor = db.query("record", null, "content=?", new String[] { content }, null, null, null);
        while (cursor.moveToNext()) {
            time = cursor.getInt(cursor.getColumnIndex("time"));
        }
        cursor.close();
        Logger.debug("FGCrashHandler", "-----time " + time);
        if (time == -1) {
            Logger.debug("FGCrashHandler", "------ 添加捕获错误日志请求");
            db = recordDB.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("action", action);
            cv.put("url", url);
            cv.put("content", content);
            // time starts at 0, the value StatisticsReporter2.saveRecord counts up from.
            cv.put("time", 0);
            long i = db.insert("record", null, cv);
            Logger.debug("FGCrashHandler", "insert result : " + i);
        }
    }

    /**
     * 收集手机设备及安装包信息
     * 
     * @param ctx
     */
    public void collectDeviceInfo(Context ctx) {
        // APP信息
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A missing versionName is stored as the text "null", so the map never holds a
                // null value.
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("FGCrashHandler", "an error occured when collect package info", e);
        }

        // 设备硬件信息
        Class clazz = Build.class;
        // 取得Build类中声明的字段
        Field[] fields = clazz.getDeclaredFields();
        // Reads every declared field of Build by reflection; a field whose read or toString
        // throws, such as one holding null, is logged and skipped.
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

}
