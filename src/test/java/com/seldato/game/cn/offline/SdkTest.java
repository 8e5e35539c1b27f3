/*
 * Base class for SDK tests. Before each test it starts a GameServer with SESSION_KEY, points
 * StringRequest at it, grants permissions and resets static singletons. After each test it stops
 * the server and clears the host property. Subclasses drive the SDK and call waitFor so that
 * main-looper tasks and background requests can finish.
 */
package com.seldato.game.cn.offline;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.seldato.game.cn.offline.helper.FGOnlineHelper;
import com.seldato.game.cn.offline.report.DownjoyChannel;
import com.seldato.net.request.StringRequest;
import com.seldato.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Runs each test as a device would host the SDK: the manifest's application, permissions granted, the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {

    /**
     * This is the key the server accepts; tests pass any other key to get refused logins and
     * payments.
     */
    public static final String SESSION_KEY = "session-key-1";

    protected GameServer server;
    protected Application app;

    @Before
    public void setUpHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears the process-wide default uncaught-exception handler, which otherwise persists
        // from one test to the next.
        Thread.setDefaultUncaughtExceptionHandler(null);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        server = GameServer.start(SESSION_KEY);
        // Every StringRequest sent during the test goes to this server's url.
        System.setProperty(StringRequest.HOST_PROPERTY, server.url());
        // Static state outlives a test in one JVM: a fresh adapter and broadcast manager for each.
        setStatic(LocalBroadcastManager.class, "mInstance", null);
        setStatic(FGOnlineHelper.class, "sdk", new DownjoyChannel());
        FGOnlineHelper.isDebug(false);
    }

    @After
    public void tearDownHost() {
        server.stop();
        System.clearProperty(StringRequest.HOST_PROPERTY);
    }

    /**
     * setup drives the activity through create, start and resume, so the activity is ready to hand
     * to the SDK.
     */
    protected static Activity newActivity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the main looper until the condition holds, while background requests finish. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs at most 500 rounds of 20 ms each, about ten seconds of sleep, before failing. Each
        // round first runs the tasks queued on the main looper, so callbacks posted there can
        // change the condition.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not reached");
    }

    /**
     * A null target works because the field is static, and setAccessible lets non-public fields be
     * replaced.
     */
    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
