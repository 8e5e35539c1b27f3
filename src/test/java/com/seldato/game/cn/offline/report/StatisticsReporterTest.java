package com.seldato.game.cn.offline.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;


import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.seldato.common.crypto.CryptoUtil;
import com.seldato.game.cn.offline.SdkTest;
import com.seldato.net.request.StringRequest;
import com.seldato.server.GameServer;

import org.json.JSONObject;
import org.junit.Test;

public class StatisticsReporterTest extends SdkTest {

    private static final String URL = "http://stats.example/index.php?r=apis/sdkReport/userLog";

    private void insert(String content, int time) {
        ContentValues values = new ContentValues();
        values.put("action", "user_log");
        values.put("url", URL);
        values.put("content", content);
        values.put("time", time);
        new RecordDbHelper(app).getWritableDatabase().insert("record", null, values);
    }

    private int time(String content) {
        SQLiteDatabase db = new RecordDbHelper(app).getReadableDatabase();
        Cursor cursor = db.query("record", new String[] { "time" }, "content=?", new String[] { content }, null, null, null);
        return cursor.moveToNext() ? cursor.getInt(0) : -1;
    }

    /** The server is down while a report goes out: it is stored, and the server comes back for the resend. */
    private void reportWhileServerIsDown(Runnable report) throws Exception {
        server.stop();
        report.run();
        waitFor(() -> DatabaseUtils.queryNumEntries(new RecordDbHelper(app).getReadableDatabase(), "record") == 1);
        server = GameServer.start(SESSION_KEY);
        System.setProperty(StringRequest.HOST_PROPERTY, server.url());
    }

    /** A good record is resent and deleted; a refused one counts a failure, and the third drops it. */
    private void resendOnConnectivity() throws Exception {
        final String good = CryptoUtil.encrypt(new JSONObject().put("user_id", "u1").toString(), SESSION_KEY, "");
        insert(good, 0);
        insert("unreadable-1", 0);
        insert("unreadable-2", 2);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> time(good) == -1 && time("unreadable-1") == 1 && time("unreadable-2") == -1);
        assertEquals("[{\"user_id\":\"u1\"}]", server.received("apis/sdkReport/userLog").toString());
    }

    @Test
    public void connectivityRegainedResendsStoredRecords() throws Exception {
        FGApplication.sessionKey = SESSION_KEY;
        final StatisticsReporter reporter = new StatisticsReporter(app);
        reportWhileServerIsDown(() -> reporter.reportDeviceStart("open"));
        resendOnConnectivity();
        waitFor(() -> server.received("apis/sdkReport/deviceStartLog").size() == 1);
    }

    @Test
    public void secondReporterReportsStartEndAndResends() throws Exception {
        FGApplication.sessionKey = SESSION_KEY;
        StatisticsReporter2 reporter = new StatisticsReporter2(app);
        reporter.reportStart("open");
        waitFor(() -> server.received("apis/sdkReport/deviceStartLog").size() == 1);
        JSONObject start = new JSONObject(server.received("apis/sdkReport/deviceStartLog").get(0));
        assertEquals("wg_app_1001", start.getString("app_id"));
        assertEquals(StatisticsReporter2.getUniqueId(app), start.getString("unique_identifier"));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        reportWhileServerIsDown(() -> reporter.reportStart("open"));
        resendOnConnectivity();
        waitFor(() -> server.received("apis/sdkReport/deviceStartLog").size() == 1);
        JSONObject restart = new JSONObject(server.received("apis/sdkReport/deviceStartLog").get(0));
        assertEquals("wg_app_1001", restart.getString("app_id"));
        reporter.reportEnd();
        waitFor(() -> server.received("apis/sdkReport/deviceEndLog").size() == 1);
        assertEquals(restart.getString("req_no"), new JSONObject(server.received("apis/sdkReport/deviceEndLog").get(0)).getString("req_no"));
    }
}
