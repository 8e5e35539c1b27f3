package com.seldato.game.cn.offline.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.DatabaseUtils;

import com.seldato.game.cn.offline.SdkTest;

import org.json.JSONObject;
import org.junit.Test;

import java.security.Permission;

public class CrashHandlerTest extends SdkTest {

    /** Runs the crash path with the process exit turned into a SecurityException, as the JVM must live on. */
    private void crash(Thread.UncaughtExceptionHandler handler, String route) throws Exception {
        FGApplication.sessionKey = SESSION_KEY;
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            try {
                handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
                fail("the process goes on");
            } catch (SecurityException exit) {
                assertEquals(1, records());
                assertEquals("sent before the process ends", 1, server.received(route).size());
            }
            try {
                waitFor(() -> false);
            } catch (SecurityException exit) {
                // the server's answer arrived and the handler ended the process
            }
        } finally {
            System.setSecurityManager(previous);
        }
        assertEquals(0, records());
        JSONObject log = new JSONObject(server.received(route).get(0));
        assertTrue(log.getString("crash_info").contains("IllegalStateException: boom"));
        assertTrue(log.getString("crash_info").contains("versionName=1.6"));
    }

    private long records() {
        return DatabaseUtils.queryNumEntries(new RecordDbHelper(app).getReadableDatabase(), "record");
    }

    @Test
    public void crashIsStoredPostedAndDeletedWhenServerAnswersOne() throws Exception {
        crash(CrashHandler.getInstance(), "apis/sdk/crashLog");
    }

    @Test
    public void secondCrashHandlerDoesTheSame() throws Exception {
        CrashHandler2.getInstance().init(app);
        crash(CrashHandler2.getInstance(), "apis/gamelog/crashLog");
    }
}
