/*
 * Robolectric tests that check which location providers gpsmanager listens on, and whether it
 * delivers one fix or every fix. They also cover stopping and restarting, the ping toast, and a
 * null callback. Each test drives fixes through ShadowLocationManager and reads back the "lat,lon"
 * strings the shared callback stores in fixes. Tests also inspect the shadow's registered
 * listeners to see what stays subscribed. A true second constructor argument selects GPS, false
 * selects network plus passive, and a true third argument keeps listening after the first fix.
 */
package com.example.gpsmanager;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static android.location.LocationManager.PASSIVE_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class gpsmanagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowLocationManager shadow =
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    private final List<String> fixes = new ArrayList<>();
    /**
     * Double concatenation always prints a decimal part, so fix(GPS_PROVIDER, 1, 2) is recorded as
     * "1.0,2.0" while 52.5, 13.4 stays "52.5,13.4".
     */
    private final gpsmanager.LocationCallback callback = (lat, lon) -> fixes.add(lat + "," + lon);

    private void fix(String provider, double lat, double lon) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lon);
        shadow.simulateLocation(location);
        // Listener calls are posted to the main looper, so idling it runs them before the test
        // asserts; without this, fixes could still be empty.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void highAccuracyOnceDeliversFirstGpsFixThenStops() {
        new gpsmanager(context, true, false).getOnceLocation(callback);
        assertEquals(1, shadow.getLocationUpdateListeners(GPS_PROVIDER).size());
        assertTrue(shadow.getLocationUpdateListeners(NETWORK_PROVIDER).isEmpty());
        fix(GPS_PROVIDER, 52.5, 13.4);
        // The one-shot listener is gone by now, so this fix must leave fixes with only the first
        // entry.
        fix(GPS_PROVIDER, 1, 2);
        assertEquals(List.of("52.5,13.4"), fixes);
        assertTrue(shadow.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void lowAccuracyOnceListensOnNetworkAndPassiveAndFirstFixEndsBoth() {
        new gpsmanager(context, false, false).getOnceLocation(callback);
        assertEquals(1, shadow.getLocationUpdateListeners(NETWORK_PROVIDER).size());
        assertEquals(1, shadow.getLocationUpdateListeners(PASSIVE_PROVIDER).size());
        assertTrue(shadow.getLocationUpdateListeners(GPS_PROVIDER).isEmpty());
        fix(NETWORK_PROVIDER, 48.1, 11.6);
        assertEquals("48.1,11.6", fixes.get(0));
        assertTrue(shadow.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void continuousDeliversEveryFix() {
        gpsmanager manager = new gpsmanager(context, true, true);
        manager.getOnceLocation(callback);
        // Two starts followed by two fixes still yield exactly two entries, so the repeated call
        // must not register a second delivering listener.
        manager.getOnceLocation(callback);
        fix(GPS_PROVIDER, 1, 2);
        fix(GPS_PROVIDER, 3, 4);
        assertEquals(List.of("1.0,2.0", "3.0,4.0"), fixes);
    }

    @Test
    public void stopRemovesListenerAndNoFixComes() {
        gpsmanager manager = new gpsmanager(context, true, true);
        manager.getOnceLocation(callback);
        manager.stopLocation();
        fix(GPS_PROVIDER, 1, 2);
        assertTrue(fixes.isEmpty());
        assertTrue(shadow.getLocationUpdateListeners().isEmpty());
        // Listening can be started again after stopLocation, and only fixes sent after that
        // restart reach the callback.
        manager.getOnceLocation(callback);
        fix(GPS_PROVIDER, 3, 4);
        assertEquals(List.of("3.0,4.0"), fixes);
    }

    @Test
    public void pingShowsToast() {
        gpsmanager.ping(context);
        assertEquals("ping_ok", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nullCallbackKeepsListenerUntilStop() {
        gpsmanager manager = new gpsmanager(context, true, false);
        // With a null callback the fix is not consumed as the one-shot result, so the listener
        // stays until stopLocation removes it.
        manager.getOnceLocation(null);
        fix(GPS_PROVIDER, 1, 2);
        assertEquals(1, shadow.getLocationUpdateListeners().size());
        manager.stopLocation();
        assertTrue(shadow.getLocationUpdateListeners().isEmpty());
    }
}
