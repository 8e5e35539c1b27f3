/*
 * Cancels a service-targeting alarm by rebuilding a matching PendingIntent.
 */
package com.seldato.game.cn.offline.report;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class AlarmHelper {

    /**
     * Cancelling only works if the alarm was scheduled with a PendingIntent for the same service
     * class, action and request code 0; extras are not part of the match.
     */
    public static void cancelAlarm(Context context, Class cls, String action) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, cls);
        intent.setAction(action);
        PendingIntent sender = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarm.cancel(sender);
    }
}
