/*
 * Reverse-geocodes one Location into at most one Address, using the device's default locale. It
 * publishes the result in the static FGApplication.lastAddress, which StatisticsReporter reads for
 * country, province and city.
 */
package com.seldato.game.cn.offline.report;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.util.List;
import java.util.Locale;

class ReverseGeocodeTask implements Runnable {
    final LocationUpdateListener listener;
    private final Location location;
    ReverseGeocodeTask(LocationUpdateListener listener, Location location){
        this.listener=listener;
        this.location=location;
    }

    @Override
    public void run() {
        try {
            Geocoder geocoder = new Geocoder(listener.application.getApplicationContext(),
                    Locale.getDefault());
            // Asks for at most one result; a null or empty list leaves the previous lastAddress in
            // place.
            List<Address> addresses =
                    geocoder.getFromLocation(
                            location.getLatitude(),
                            location.getLongitude(),
                            1);
            if (null != addresses &&
                    addresses.size() > 0) {
                FGApplication.lastAddress = addresses.get(0);
            }
        } catch (Exception e) {
            // Any failure, such as an IOException when no geocoding backend is reachable, is only
            // printed, so lastAddress keeps its old value.
            e.printStackTrace();
        }
    }
}
