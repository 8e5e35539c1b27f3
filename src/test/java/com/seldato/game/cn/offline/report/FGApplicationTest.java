package com.seldato.game.cn.offline.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.seldato.game.cn.offline.SdkTest;
import com.seldato.game.cn.offline.helper.FGOnlineHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@Config(shadows = FGApplicationTest.PlaceGeocoder.class)
public class FGApplicationTest extends SdkTest {

    /** The device's geocoder: one address for any place. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, "1 Shennan Road");
            address.setCountryName("China");
            address.setAdminArea("Guangdong");
            address.setLocality("Shenzhen");
            return Collections.singletonList(address);
        }
    }

    @Test
    public void startLoadsSettingsInstallsCrashHandlerAndReportsLocation() throws Exception {
        assertEquals("SDK8000", FGApplication.sdkNo);
        assertEquals("fg_offline", FGApplication.tag);
        assertEquals(500, FGApplication.eachSplashTime);
        assertEquals("0xff1b3a5c", FGApplication.splashBackgroundColor);
        assertEquals("DJ-PAY-0600", FGApplication.gameInfos.get("gold_600").getId());

        // Location permission is granted now, as after the first start on a device.
        app.onCreate();
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        Thread.setDefaultUncaughtExceptionHandler(null);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(22.5);
        location.setLongitude(114.1);
        shadowOf(FGApplication.locationManager).simulateLocation(location);
        waitFor(() -> FGApplication.lastAddress != null);

        FGOnlineHelper.onCreate(newActivity(), SESSION_KEY, "api-key");
        waitFor(() -> server.received("apis/sdkReport/deviceStartLog").size() == 1);
        JSONObject report = new JSONObject(server.received("apis/sdkReport/deviceStartLog").get(0));
        assertEquals(22.5, report.getDouble("latitude"), 0);
        assertEquals(114.1, report.getDouble("longitude"), 0);
        assertEquals("China", report.getString("country"));
        assertEquals("Guangdong", report.getString("province"));
        assertEquals("Shenzhen", report.getString("city"));
    }
}
