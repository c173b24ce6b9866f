/*
 * Lets a client in the same process bind and reach this service's LocationManager, and ranks two
 * location fixes. onCreate fetches the system LocationManager, and onBind returns a binder whose
 * getService hands back this very instance. isBetterLocation only compares its two arguments and
 * changes no state.
 */
package edu.gallavan.cs.mssn.AirlabUPLOAD;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IBinder;

import java.util.Objects;

// background location monitoring service: MainActivity binds it and requests updates on its
// locationManager; previousBestLocation holds the last fix that MainActivity logged
public class LocationService extends Service {
    /**
     * Two minutes in milliseconds, the unit of Location.getTime. A fix more than this much newer
     * wins outright, and one more than this much older loses outright.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;

    private final IBinder binder = new LocalBinder();
    public LocationManager locationManager;
    public Location previousBestLocation = null;

    public class LocalBinder extends Binder {
        /**
         * Returns the outer service itself, so the binding client reads its fields directly.
         */
        LocationService getService() {
            return LocationService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    // Whether location is a better fix than currentBestLocation, by age, accuracy and provider
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null)
            return true;

        // With the best fix at 1,000,000, a fix at 1,200,000 is 200,000 newer and wins. A fix at
        // 800,000 is 200,000 older and loses.
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        if (timeDelta > TWO_MINUTES)
            return true;
        if (timeDelta < -TWO_MINUTES)
            return false;
        boolean isNewer = timeDelta > 0;

        // The cast truncates toward zero, so gaps under one metre count as equal; a lower accuracy
        // value means a tighter fix.
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isSameProvider = Objects.equals(location.getProvider(), currentBestLocation.getProvider());

        if (accuracyDelta < 0)
            return true;
        if (isNewer && accuracyDelta <= 0)
            return true;
        // A newer fix up to 200 worse still wins from the same provider: 300 against 100 passes,
        // but 301 fails.
        return isNewer && accuracyDelta <= 200 && isSameProvider;
    }
}
