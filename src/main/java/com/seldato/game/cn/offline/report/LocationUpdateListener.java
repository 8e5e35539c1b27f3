/*
 * Handles the first location fix: it stores the fix in FGApplication's static lastLocation,
 * unregisters itself from FGApplication.locationManager, and starts a background thread to turn
 * the fix into an address.
 */
package com.seldato.game.cn.offline.report;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.seldato.util.Logger;

class LocationUpdateListener implements LocationListener {
    final FGApplication application;
    LocationUpdateListener(FGApplication application) {
        this.application=application;
    }

    @Override
    public void onLocationChanged(Location location) {
        FGApplication.lastLocation = location;
        // Removing updates before geocoding stops later fixes from reaching this listener, so one
        // registration starts at most one geocode thread.
        FGApplication.locationManager.removeUpdates(this);
        // Geocoder lookups block, so they run on their own thread rather than in the location
        // callback.
        new Thread(new ReverseGeocodeTask(this,location)).start();
    }

    @Override
    public void onProviderDisabled(String provider) {
        Logger.debug("FGApplication", "定位模块不可用");
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
}
