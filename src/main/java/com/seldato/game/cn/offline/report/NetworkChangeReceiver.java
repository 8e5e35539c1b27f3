/*
 * Listens for connectivity broadcasts and asks the owning StatisticsReporter2 to resend its stored
 * records once a network is connected. It throttles this through the reporter's lastReportTime
 * field, which it both reads and writes.
 */
package com.seldato.game.cn.offline.report;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.seldato.util.Logger;

class NetworkChangeReceiver extends BroadcastReceiver {
    final StatisticsReporter2 owner;

    NetworkChangeReceiver(StatisticsReporter2 reporter) {
        this.owner = reporter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Bursts of broadcasts are dropped by the 2000 ms gap. For example, an event arriving 500
        // ms after a resend takes the else branch and logs "network disabled" even though the
        // network is connected.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected() && System.currentTimeMillis() - this.owner.lastReportTime > 2000L) {
            Logger.debug("SDKStatisticsAPI", "network available");
            this.owner.resendRecords();
            // The time is stamped only after resendRecords returns, so the window counts from the
            // end of the resend call.
            this.owner.lastReportTime = System.currentTimeMillis();
        } else {
            Logger.debug("SDKStatisticsAPI", "network disabled");
        }

    }
}
