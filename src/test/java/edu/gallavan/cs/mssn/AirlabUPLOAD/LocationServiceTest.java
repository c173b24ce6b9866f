/*
 * Robolectric tests of how MainActivity drives LocationService, plus the ranking rule on its own.
 * setUp creates the real service and registers its binder, so MainActivity's bind reaches the same
 * instance whose locationManager the tests feed with simulated fixes. The tests check Start, Stop
 * and destroy through the task log file MainActivity writes and the shadow's records of binds,
 * unbinds, location requests and listeners.
 */
package edu.gallavan.cs.mssn.AirlabUPLOAD;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    private Application app;
    private LocationService service;

    @Before
    public void setUp() {
        // Adds a shared storage volume so MainActivity has somewhere to create its task log.
        ShadowEnvironment.addExternalDir("emulated");
        app = RuntimeEnvironment.getApplication();
        // Robolectric creates no bound service by itself: hand it the real one
        service = Robolectric.buildService(LocationService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LocationService.class), service.onBind(null));
    }

    /**
     * Builds a GPS fix; tests that need another provider change it afterwards.
     */
    private static Location fix(double lon, double lat, float speed, float accuracy, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(lon);
        location.setLatitude(lat);
        location.setSpeed(speed);
        location.setAccuracy(accuracy);
        location.setTime(time);
        return location;
    }

    @Test
    public void startBindsServiceAndLogsAcceptedFixesUntilClose() throws Exception {
        // Granting fine location lets Start ask for GPS updates; in the last test, coarse location
        // alone gets network updates only.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The stored string "0" ends up as the 0 ms interval on the GPS request asserted below.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("option_location_min_interval", "0").commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.button).performClick();
        // Runs the work posted to the main looper, such as the service connection callback, before
        // state is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.findViewById(R.id.button).isEnabled());
        assertTrue(activity.findViewById(R.id.button2).isEnabled());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        TextView message = activity.findViewById(R.id.textviewMain);
        assertTrue(message.getText().toString().contains("Bind background location Service."));
        assertEquals(0, shadowOf(service.locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());

        long now = System.currentTimeMillis();
        // The first fix meets no earlier fix. The second is 1000 ms newer and tighter, 5 against
        // 20. The third is 2000 ms older than the second and 45 worse, so isBetterLocation rejects
        // it, and the log should hold two fix lines.
        shadowOf(service.locationManager).simulateLocation(fix(-86.5, 36.1, 2.5f, 20f, now));
        shadowOf(service.locationManager).simulateLocation(fix(-86.6, 36.2, 3f, 5f, now + 1000));
        shadowOf(service.locationManager).simulateLocation(fix(-86.7, 36.3, 4f, 50f, now - 1000));  // older, worse
        shadowOf(Looper.getMainLooper()).idle();

        String log = new String(Files.readAllBytes(activity.fileTaskLog.toPath()));
        // matches needs the whole file to fit: a header of time in millis and a 14-digit
        // timestamp, 32 dashes, then one tab-separated gpsLoc line per accepted fix giving
        // longitude, latitude, speed and accuracy. Any extra line, such as the rejected fix, fails
        // it.
        assertTrue(log, log.matches("Time: \\d+ \\(\\d{14}\\)\n-{32}\n"
                + "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}\t\\[gpsLoc\\]\t-86\\.5,36\\.1,2\\.5,20\\.0\n"
                + "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}\t\\[gpsLoc\\]\t-86\\.6,36\\.2,3\\.0,5\\.0\n"));

        // Stop ends the updates; a new Start listens once again
        activity.findViewById(R.id.button2).performClick();
        // Stop must leave no registered listener and record exactly one unbind.
        assertTrue(shadowOf(service.locationManager).getLocationUpdateListeners().isEmpty());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        activity.findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(service.locationManager).simulateLocation(fix(-86.8, 36.4, 1f, 4f, now + 2000));
        shadowOf(Looper.getMainLooper()).idle();
        log = new String(Files.readAllBytes(activity.fileTaskLog.toPath()));
        // Splitting on the longitude and subtracting one counts occurrences, so the new fix must
        // be logged once and not twice.
        assertEquals(1, log.split("-86\\.8,").length - 1);

        controller.destroy();
        // Destroy after the second Start records the second unbind and leaves no listener.
        assertEquals(2, shadowOf(app).getUnboundServiceConnections().size());
        assertTrue(shadowOf(service.locationManager).getLocationUpdateListeners().isEmpty());
        assertTrue(message.getText().toString().contains("Unbind background location service."));
        // Counts every TaskLogContent entry over both sessions and destroy, so adding or removing
        // a log call under that tag changes it.
        assertEquals(7, ShadowLog.getLogsForTag("TaskLogContent").size());
    }

    @Test
    public void betterLocationWeighsAgeAccuracyAndProvider() {
        // Best fix has accuracy 100 at 1,000,000 ms, so the two-minute window runs from 880,000 to
        // 1,120,000.
        Location best = fix(0, 0, 0, 100f, 1_000_000);
        assertTrue(service.isBetterLocation(fix(0, 0, 0, 900f, 1_200_000), best));   // much newer
        assertFalse(service.isBetterLocation(fix(0, 0, 0, 10f, 800_000), best));    // much older
        // This fix is 1000 ms older, but its accuracyDelta of -50 wins before age is weighed.
        assertTrue(service.isBetterLocation(fix(0, 0, 0, 50f, 999_000), best));     // more accurate
        assertTrue(service.isBetterLocation(fix(0, 0, 0, 300f, 1_001_000), best));  // newer, same provider
        // 301 gives a delta of 201, over the 200 allowance, while 300 gives exactly 200.
        assertFalse(service.isBetterLocation(fix(0, 0, 0, 301f, 1_001_000), best)); // far less accurate
        Location network = fix(0, 0, 0, 150f, 1_001_000);
        network.setProvider(LocationManager.NETWORK_PROVIDER);
        // This fix is newer and only 50 worse, but the last rule also needs the same provider.
        assertFalse(service.isBetterLocation(network, best));                       // other provider
    }

    @Test
    public void startListensOnlyAsLocationPermissionAllows() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no permission granted, Start neither binds nor writes the bind message.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertFalse(((TextView) activity.findViewById(R.id.textviewMain)).getText().toString().contains("Bind"));

        // approximate location alone: the network provider, no GPS
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // A new activity sees the permission now granted, and its bind reaches the service
        // registered in setUp.
        Robolectric.setupActivity(MainActivity.class).findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one request, on the network provider.
        assertEquals(1, shadowOf(service.locationManager).getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
        assertTrue(shadowOf(service.locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }
}
