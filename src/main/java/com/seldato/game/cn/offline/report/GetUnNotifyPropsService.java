/*
 * The service is used both bound and started. The binder lets the caller start or stop polling,
 * while each start command, such as one sent by the alarm, spawns a thread that runs
 * fetchUnNotifyProps. The fetch posts an encrypted request whose listeners receive this service
 * and use the editor, broadcast manager and result intent created in onCreate. onCreate must
 * therefore run before any fetch. Destroying the service also cancels the alarm.
 */
package com.seldato.game.cn.offline.report;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.seldato.common.crypto.CryptoUtil;
import com.seldato.common.net.request.RequestQueue;

import org.json.JSONObject;

/**
 * Fetches the props granted to the logged-in user: once when polling starts, then on each start
 * by the repeating alarm. A response is stored under "unnotify_props_content" and announced with
 * a local broadcast that OtherSdkBase's receiver turns into FGOrderInfo callbacks.
 */
public class GetUnNotifyPropsService extends Service {

    /**
     * Serves both as the alarm intent's action and as the key AlarmHelper cancels by, so the two
     * must stay equal.
     */
    static final String ACTION = "com.seldato.game.GetUnNotifyProps";
    /**
     * One minute between polls, which is also the delay before the first alarm fires.
     */
    private static final long POLL_INTERVAL = 60 * 1000L;

    SharedPreferences.Editor prefsEditor;
    LocalBroadcastManager broadcastManager;
    Intent resultIntent;
    private final LocalBinder binder = new LocalBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        prefsEditor = getSharedPreferences("unnotify_props", MODE_PRIVATE).edit();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        resultIntent = new Intent("com.seldato.game.getUnNotifyPropsResultAction");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new PropsFetchThread(this).start();
        // The service is not restarted if it is killed; the repeating alarm starts it again on its
        // next firing.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        AlarmHelper.cancelAlarm(this, GetUnNotifyPropsService.class, ACTION);
        super.onDestroy();
    }

    void fetchUnNotifyProps() {
        try {
            JSONObject postData = new JSONObject();
            postData.put("sdk_no", FGApplication.sdkNo);
            postData.put("openid", FGApplication.openId);
            postData.put("expired_date", System.currentTimeMillis() + 600L);
            // The payload is encrypted with the session and api keys held in FGApplication.
            String data = CryptoUtil.encrypt(postData.toString(), FGApplication.sessionKey, FGApplication.apiKey);
            RequestQueue.add(new PropsRequest(this, "https://gameapi.example/index.php?r=apis/sdk/getUnNotifyProps",
                    1, new PropsResponseListener(this), new PropsErrorListener(this), data));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class LocalBinder extends Binder {

        public void startPolling() {
            new PropsFetchThread(GetUnNotifyPropsService.this).start();
            Intent intent = new Intent(GetUnNotifyPropsService.this, GetUnNotifyPropsService.class);
            intent.setAction(ACTION);
            // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so
            // calling startPolling again replaces the alarm rather than adding a second one.
            PendingIntent sender = PendingIntent.getService(GetUnNotifyPropsService.this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + POLL_INTERVAL, POLL_INTERVAL,
                    sender);
        }

        /**
         * Only the alarm is cancelled; the service stays bound until the caller unbinds.
         */
        public void stopPolling() {
            AlarmHelper.cancelAlarm(GetUnNotifyPropsService.this, GetUnNotifyPropsService.class, ACTION);
        }
    }
}
