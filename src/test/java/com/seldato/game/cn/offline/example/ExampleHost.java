package com.seldato.game.cn.offline.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.seldato.game.cn.offline.SdkTest;
import com.seldato.game.cn.offline.helper.FGOnlineSplashActivity;
import com.seldato.game.cn.offline.report.GetUnNotifyPropsService;
import com.seldato.net.request.StringRequest;
import com.seldato.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The start: does the host's part as a device would. Starts the game-server stand-in, grants the
 * manifest's permissions, launches the launcher activity in the manifest's application, follows
 * its intent to the game, fires the props alarm once an order is made, closes the game once that
 * fetch has come back and prints what the server received. Run: mvn -q test -Dtest=ExampleHost
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        final GameServer server = GameServer.start(ExampleGameActivity.SESSION_KEY);
        System.setProperty(StringRequest.HOST_PROPERTY, server.url());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);

        System.out.println("[host] launching " + FGOnlineSplashActivity.class.getSimpleName());
        Robolectric.buildActivity(FGOnlineSplashActivity.class).setup();
        SdkTest.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        System.out.println("[host] splash started " + next.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ActivityController<Activity> game = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup();

        // The props service stores each fetch's answer here; the answer of the alarm's fetch replaces the first one.
        final SharedPreferences props = app.getSharedPreferences("unnotify_props", 0);
        SdkTest.waitFor(() -> server.order("F1") != null && server.received("apis/sdkReport/userLog").size() == 1
                && props.contains("unnotify_props_content"));
        final String firstAnswer = props.getString("unnotify_props_content", "");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        System.out.println("[host] props alarm fires");
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Robolectric.buildService(GetUnNotifyPropsService.class, shadowOf(app).getNextStartedService()).create()
                .startCommand(0, 1);
        SdkTest.waitFor(() -> !firstAnswer.equals(props.getString("unnotify_props_content", firstAnswer)));

        System.out.println("[host] closing the game");
        game.pause().stop().destroy();
        SdkTest.waitFor(() -> server.received("apis/sdkReport/deviceEndLog").size() == 1);
        for (String route : new String[] { "apis/sdkReport/deviceStartLog", "apis/sdk/loginProcessTourist",
                "apis/sdkReport/userLog", "apis/sdk/getUnNotifyProps", "apis/sdk/createOrder2", "apis/sdk/finishOrder",
                "apis/sdkReport/deviceEndLog" }) {
            for (String text : server.received(route)) {
                System.out.println("[server] " + route + " <- " + text);
            }
        }
        System.out.println("[server] order F1 now: " + server.order("F1"));
        server.stop();
    }
}
