/*
 * Tests FGOnlineHelper end to end against the GameServer that SdkTest starts. The listeners record
 * every callback as text in heard, and login successes in users, so each test checks what the game
 * would have been told and which request bodies the server received. Each test starts from a fresh
 * activity with freshly registered init and login listeners. Asynchronous work is awaited with
 * waitFor, while calls that answer at once are asserted directly.
 */
package com.seldato.game.cn.offline.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.downjoy.Downjoy;
import com.seldato.common.crypto.StringDigest;
import com.seldato.game.cn.offline.SdkTest;
import com.seldato.game.cn.offline.report.FGApplication;
import com.seldato.game.cn.offline.report.GetUnNotifyPropsService;
import com.seldato.game.cn.offline.report.StatisticsReporter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class FGOnlineHelperTest extends SdkTest {

    private Activity activity;
    /**
     * Order matters: after a successful onCreate, index 0 holds the init callback, so pay results
     * are found from index 1.
     */
    private final List<String> heard = new ArrayList<String>();
    private final List<FGOnlineUser> users = new ArrayList<FGOnlineUser>();

    /**
     * The listeners are registered before any onCreate so that the init callback is recorded.
     */
    @Before
    public void startGame() {
        activity = newActivity();
        FGOnlineHelper.setOnInitSdkListener(new FGOnlineInitSdkListener() {
            public void onSuccess() {
                heard.add("init");
            }

            public void onFail(int code, String msg) {
                heard.add("init failed " + code);
            }
        });
        FGOnlineHelper.setOnLoginListener(new FGOnlineLoginListener() {
            public void onLoginSuccess(FGOnlineUser user, Object extra) {
                users.add(user);
            }

            public void onLoginFailed(int code, String msg) {
                heard.add(code + " " + msg);
            }
        });
    }

    private FGOnlinePayResultListener payListener() {
        return new FGOnlinePayResultListener() {
            public void onSuccess(String msg) {
                heard.add("paid " + msg);
            }

            public void onFailed(int code, String msg) {
                heard.add(code + " " + msg);
            }
        };
    }

    /**
     * Login starts props polling, whose first fetch runs at once, so waiting for that fetch keeps
     * later server counts predictable.
     */
    private void initAndLogin() throws Exception {
        FGOnlineHelper.onCreate(activity, SESSION_KEY, "api-key");
        FGOnlineHelper.login(activity);
        waitFor(() -> users.size() == 1 && server.received("apis/sdk/getUnNotifyProps").size() == 1);
    }

    /**
     * heard already holds init, so a second entry means the pay listener has answered; 600 with 2
     * makes a 12.0 order.
     */
    private void payGold100() throws Exception {
        FGOnlineHelper.pay(activity, 600, 2, "gold_100", "6.00", "100 gold", "CP-1", "ext-1", payListener());
        waitFor(() -> heard.size() > 1);
    }

    @Test
    public void onCreateStoresKeysReportsDeviceStartAndCallsInitListener() throws Exception {
        FGOnlineHelper.onCreate(activity, SESSION_KEY, "api-key");
        // The keys are stored synchronously, before any report is sent.
        assertEquals(SESSION_KEY, FGApplication.sessionKey);
        assertEquals("api-key", FGApplication.apiKey);
        waitFor(() -> server.received("apis/sdkReport/deviceStartLog").size() == 1);
        JSONObject report = new JSONObject(server.received("apis/sdkReport/deviceStartLog").get(0));
        // The device-start report carries the app id, the channel number and the same device id
        // that buildDeviceId computes.
        assertEquals("wg_app_1001", report.getString("app_id"));
        assertEquals("SDK8000", report.getString("publisher_no"));
        assertEquals(StatisticsReporter.buildDeviceId(activity), report.getString("unique_identifier"));
        assertEquals("[init]", heard.toString());
    }

    @Test
    public void loginGivesServerUserReportsItAndStartsPropsPolling() throws Exception {
        initAndLogin();
        String device = new JSONObject(server.received("apis/sdk/loginProcessTourist").get(0)).getString("device_identifier");
        FGOnlineUser user = users.get(0);
        // A tourist's user id is T followed by the first 16 characters of the digest of the device
        // identifier it posted.
        assertEquals("T" + StringDigest.digest(device).substring(0, 16), user.userId);
        assertTrue(user.userName.startsWith("tourist_"));
        assertEquals(user.userId, FGApplication.openId);
        waitFor(() -> server.received("apis/sdkReport/userLog").size() == 1);
        assertEquals(user.userId, new JSONObject(server.received("apis/sdkReport/userLog").get(0)).getString("user_id"));
        assertEquals(user.userId, new JSONObject(server.received("apis/sdk/getUnNotifyProps").get(0)).getString("openid"));
        // startPolling leaves exactly one repeating alarm.
        assertEquals(1, shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    @Test
    public void withoutPhoneStatePermissionStartIsReportedAndLoginWorks() throws Exception {
        // With phone-state reading refused, the start report is still sent and the device id still
        // comes out as 32 uppercase hex characters.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        initAndLogin();
        waitFor(() -> server.received("apis/sdkReport/deviceStartLog").size() == 1);
        assertEquals("wg_app_1001", new JSONObject(server.received("apis/sdkReport/deviceStartLog").get(0)).getString("app_id"));
        assertTrue(FGGetDeviceInfoUtils.getDeviceId(activity).matches("[0-9A-F]{32}"));
    }

    @Test
    public void loginRefusedByServerReportsFailure() throws Exception {
        // Any key other than SESSION_KEY makes the server refuse, which reaches the login listener
        // as -11.
        FGOnlineHelper.onCreate(activity, "another-key", "api-key");
        FGOnlineHelper.login(activity);
        waitFor(() -> heard.contains("-11 Login failed"));
        assertTrue(users.isEmpty());
    }

    @Test
    public void payLogsInFirstPostsOrderAndAsksBillingWithGoodsPayCode() throws Exception {
        FGOnlineHelper.onCreate(activity, SESSION_KEY, "api-key");
        payGold100();
        // pay logs in on its own without calling the login listener, posts the order and then asks
        // billing with gold_100's pay code. Billing's default unpaid answer arrives as -31.
        assertEquals("[init, -31 Not paid: billing stand-in, pay code DJ-PAY-0100]", heard.toString());
        assertTrue(users.isEmpty());
        JSONObject order = server.order("F1");
        assertEquals("CP-1", order.getString("cporderno"));
        // 600 with 2 gives 12.0.
        assertEquals(12.0, order.getDouble("amount"), 0);
        assertEquals("ext-1", order.getString("extinfo"));
        assertEquals(FGApplication.openId, order.getString("openid"));
    }

    @Test
    public void chargeReportsBillingSuccess() throws Exception {
        initAndLogin();
        // Makes billing answer paid; the finally block restores unpaid for later tests.
        Downjoy.getInstance().answerPaidForTest(true);
        try {
            FGOnlineHelper.charge(activity, 3, 600, "gold_600", "6.00", "P600", "MY-ORDER-2", "user", "ext", "", payListener());
            waitFor(() -> heard.size() > 1);
        } finally {
            Downjoy.getInstance().answerPaidForTest(false);
        }
        assertEquals("[init, paid Pay success]", heard.toString());
        JSONObject order = server.order("F1");
        assertEquals("MY-ORDER-2", order.getString("cporderno"));
        // charge makes a 6.0 order for 600, so its leading 3 does not multiply the amount.
        assertEquals(6.0, order.getDouble("amount"), 0);
        assertEquals("ext", order.getString("extinfo"));
    }

    @Test
    public void payFailuresReachTheCallersListener() throws Exception {
        FGOnlineHelper.onCreate(activity, "another-key", "api-key");
        FGOnlineHelper.pay(activity, 600, 1, "gold_100", "", "", "CP-1", "", payListener());
        waitFor(() -> heard.size() > 1);
        // With no active network the second pay fails at once, before any request, which is why no
        // wait follows it.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        FGOnlineHelper.pay(activity, 600, 1, "gold_100", "", "", "CP-1", "", payListener());
        assertEquals("[init, -31 Pay failed, -31 Network Invalid]", heard.toString());
    }

    @Test
    public void payOfUnknownGoodsFails() throws Exception {
        initAndLogin();
        FGOnlineHelper.pay(activity, 600, 1, "no_such_goods", "", "", "CP-1", "", payListener());
        waitFor(() -> heard.size() > 1);
        // An unknown goods id ends in -31 after login; the result is at index 1 because init is
        // first.
        assertEquals("-31 The goods do not exist", heard.get(1));
    }

    @Test
    public void orderRefusedByServerShowsItsInfo() throws Exception {
        initAndLogin();
        FGOnlineHelper.pay(activity, 600, 1, "gold_100", "", "", "", "", payListener());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The server's refusal text is shown in a dialog, and the pay listener is not called.
        assertEquals("cporderno is empty", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("[init]", heard.toString());
    }

    @Test
    public void grantedPropsReachTheListenerAsOrders() throws Exception {
        final List<FGOrderInfo> orders = new ArrayList<FGOrderInfo>();
        FGOnlineHelper.setOnPropGrantListener(new FGPropGrantListener() {
            public void onResult(List<FGOrderInfo> granted) {
                orders.addAll(granted);
            }
        });
        initAndLogin();
        payGold100();
        // A second order, F2 for gold_600, stays unpaid because only F1 is confirmed below.
        FGOnlineHelper.pay(activity, 600, 1, "gold_600", "", "", "CP-2", "", payListener());
        waitFor(() -> heard.size() > 2);
        server.confirmPaid("F1");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // The alarm asks Android to start the service; the host delivers that start.
        Robolectric.buildService(GetUnNotifyPropsService.class, shadowOf(app).getNextStartedService()).create()
                .startCommand(0, 1);
        waitFor(() -> !orders.isEmpty());
        assertEquals("the unpaid F2 is not granted", 1, orders.size());
        FGOrderInfo order = orders.get(0);
        assertEquals("12", order.getAmount());
        assertEquals("F1", order.getForderno());
        assertEquals("CP-1", order.getOrderId());
        assertEquals("ext-1", order.getExtData());
        // The stored props content is gone once the orders have reached the listener.
        assertFalse(activity.getSharedPreferences("unnotify_props", 0).contains("unnotify_props_content"));
    }

    @Test
    public void updateOrderStatusFinishesTheOrder() throws Exception {
        initAndLogin();
        payGold100();
        server.confirmPaid("F1");
        // An empty game order id sends nothing, so only the second call reaches finishOrder, as
        // the single request counted below shows.
        FGOnlineHelper.updateOrderStatus("", "F1");
        FGOnlineHelper.updateOrderStatus("CP-1", "F1");
        waitFor(() -> server.order("F1").getBoolean("finished"));
        assertEquals(1, server.received("apis/sdk/finishOrder").size());
    }

    @Test
    public void logoutUnbindsClearsUserAndCallsListener() throws Exception {
        initAndLogin();
        FGOnlineHelper.setOnLogoutListener(new FGOnlineLogoutListener() {
            public void onSuccess() {
                heard.add("logout");
            }

            public void onFailed(int code, String msg) {
                heard.add("logout failed");
            }
        });
        FGOnlineHelper.logout(activity);
        // The logout listener is called synchronously, and the open id becomes empty.
        assertEquals("[init, logout]", heard.toString());
        assertEquals("", FGApplication.openId);
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        // The alarm's cancellation is seen only after the main looper runs its queued tasks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        // Any further unbind would now throw, so the check is that onDestroy does not unbind a
        // second time.
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
        FGOnlineHelper.onDestroy(activity); // the game closes after the logout: nothing is left to unbind
        FGOnlineHelper.pay(activity, 600, 1, "gold_100", "", "", "CP-1", "", payListener());
        // After logout, a pay logs in again, which makes a second tourist login.
        waitFor(() -> server.received("apis/sdk/loginProcessTourist").size() == 2);
    }

    @Test
    public void exitHasNoExitInterface() {
        FGOnlineHelper.exit(activity, new FGOnlineExitListener() {
            public void onExit(boolean exit) {
                heard.add("exit");
            }

            public void noExitInterface() {
                heard.add("no exit interface");
            }
        });
        // exit answers synchronously with noExitInterface and does not call onExit.
        assertEquals("[no exit interface]", heard.toString());
    }

    @Test
    public void lifecycleRestartLogsInAgainAndDestroyReportsEnd() throws Exception {
        initAndLogin();
        FGOnlineHelper.onStart(activity);
        FGOnlineHelper.onResume(activity);
        FGOnlineHelper.onPause(activity);
        FGOnlineHelper.onStop(activity);
        FGOnlineHelper.onNewIntent(activity, new Intent());
        FGOnlineHelper.onActivityResult(activity, 1, Activity.RESULT_OK, null);
        // onRestart logs in again, so a second user reaches the listener.
        FGOnlineHelper.onRestart(activity);
        waitFor(() -> users.size() == 2);
        FGOnlineHelper.onDestroy(activity);
        waitFor(() -> server.received("apis/sdkReport/deviceEndLog").size() == 1);
        // onDestroy reports the device end and unregisters the connectivity receiver.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).isEmpty());
    }

    @Test
    public void otherCallsRunThroughTheAdapter() {
        // These calls only need to run without throwing, and that includes a null share listener.
        FGOnlineHelper.share(activity, "nick", "cp", "order", "server", "ext", null);
        FGOnlineHelper.openUserCenter(activity);
        FGOnlineHelper.setRoleData(activity, "role", "10", "0", "s1", "cp", "user", FGOnlineHelper.ROLE_DATA_CREATE);
        FGOnlineHelper.setRoleData(activity, "role", "11", "0", "s1", "ext");
        FGOnlineHelper.setData(activity, "level", 3);
        assertTrue(FGOnlineHelper.isMusicEnabled(activity));
        assertEquals("1.6", FGOnlineHelper.getSdkVersion());
        assertEquals("SDK8000", FGGetSDKInfoUtils.getChannel());
        String deviceId = FGGetDeviceInfoUtils.getDeviceId(activity);
        assertTrue(deviceId.matches("[0-9A-F]{32}"));
        // The device id stays the same across calls.
        assertEquals(deviceId, FGGetDeviceInfoUtils.getDeviceId(activity));
    }

    @Test
    public void debugModeShowsDialogInsteadOfTheChannelCall() throws Exception {
        // In debug mode onCreate shows a dialog and does not store the session key.
        FGOnlineHelper.isDebug(true);
        FGOnlineHelper.onCreate(activity, "debug-key", "api-key");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse("debug-key".equals(FGApplication.sessionKey));
        FGOnlineHelper.login(activity);
        // The sleep gives any background request time to start, so the checks below can show that
        // login sent nothing and called no listener.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.received("apis/sdk/loginProcessTourist").isEmpty());
        assertTrue(heard.isEmpty() && users.isEmpty());
    }
}
