package com.zenberix.scanditsdk.internal.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton that listens to one location provider at a time; the same object is
 * registered with LocationManager, so removeUpdates(this) cancels every request made here.
 */
public class LocationHub implements LocationListener {

    // in meters
    private static int DESIRED_ACCURACY = 50;

    private long mUpdateStart = 0;
    private long mLastUpdate = 0;
    private static LocationHub sInstance;
    private LocationManager mLocationManager;
    private Location mLocation;
    private boolean mIsActive = false;
    private boolean mIsActiveForMap = false;

    private ArrayList<LocationHubListener> mListeners = new ArrayList<LocationHubListener>();

    private LocationHub() {
    }

    /**
     * Lazy creation is not synchronized; calls are expected on one thread, or two instances could
     * be created.
     */
    public static LocationHub getInstance() {
        if (sInstance == null) {
            sInstance = new LocationHub();
        }
        return sInstance;
    }

    public boolean hasLocation() {
        return this.mLocation != null;
    }

    public void start(Context context) {
        long now = System.currentTimeMillis();
        // Restarts only when the last fix is older than five minutes (300000 ms) and no session is
        // running (mUpdateStart == 0), or when no location is known yet at all.
        if ((mLastUpdate < (now - 1000 * 60 * 5) && mUpdateStart == 0) || mLocation == null) {
            // wait for max 30 seconds for a good fix
            mUpdateStart = now;
            mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            // Set the desired accuracy
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);

            // Only enabled providers are considered; null means none qualifies, and the
            // five-minute backoff then starts from now.
            String provider = mLocationManager.getBestProvider(criteria, true);
            if (provider != null) {
                mIsActive = true;
                if (mLocation == null) {
                    // in case the listener has not been added yet
                    mLocation = mLocationManager.getLastKnownLocation(provider);
                }
                // Asks for updates every 5 ms or 5 m of movement; onLocationChanged ends the
                // session once accuracy is good or 30 seconds have passed.
                mLocationManager.requestLocationUpdates(provider, 5, 5, this);
            } else {
                // could not fetch location for some reason
                mLastUpdate = now;
                mUpdateStart = 0;
            }
        }
    }

    /**
     * Does nothing while map tracking is active, so a plain stop never cuts off updates a map
     * still relies on; clear=true also drops the cached fix, making the next start query again.
     */
    public void stop(boolean clear) {
        if (!mIsActive) {
            return;
        }
        if (mIsActiveForMap) {
            return;
        }
        mIsActive = false;
        mLocationManager.removeUpdates(this);
        if (clear) {
            mLocation = null;
        }
    }
    
    /**
     * Returns early while the regular session is active, so updates keep flowing for it; the
     * listener is removed only when map tracking actually ends.
     */
    public void stopMapTracking(LocationHubListener listener) {
    	if (mIsActive) {
    		return;
    	}
    	if (!mIsActiveForMap) {
    		return;
    	}
        mIsActiveForMap = false;
        mListeners.remove(listener);
        mLocationManager.removeUpdates(this);
    }

    /**
     * Looks at the cached fixes of all enabled providers without starting any updates; returns
     * null when none of them has one.
     */
    public Location getLastKnownLocation(Context context) {
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        Location bestLocation = null;

        // Set the desired accuracy
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);

        List<String> matchingProviders = mLocationManager.getProviders(true);

        for (String provider : matchingProviders) {
            Location location = mLocationManager.getLastKnownLocation(provider);

            // Is this location newer and at least as accurate as the current best
            // location?
            if (bestLocation == null || (location != null && isNewer(bestLocation, location)
                    && isMoreAccurate(bestLocation, location))) {
                bestLocation = location;
            }
        }

        return bestLocation;
    }

    public boolean isLocationPermissionGranted(Context context) {
        PackageManager packageManager = context.getPackageManager();
        int hasAccessToCoarseLocationPermission = packageManager.checkPermission(
                "android.permission.ACCESS_COARSE_LOCATION", context.getPackageName());
        int hasAccessToFineLocationPermission = packageManager.checkPermission(
                "android.permission.ACCESS_FINE_LOCATION", context.getPackageName());

        // If either access to coarse, or fine location is allowed, we are good to go
        return hasAccessToCoarseLocationPermission == PackageManager.PERMISSION_GRANTED
                || hasAccessToFineLocationPermission == PackageManager.PERMISSION_GRANTED;
    }
    
    /** Determines whether the new location reading is not older than the old one
    * @param oldLocation  The current location fix
    * @param newLocation  The new location that you want to evaluate
    */
    protected boolean isNewer(Location oldLocation, Location newLocation) {
        // Equal timestamps count as newer, so a later provider with the same fix time can still
        // replace the current best.
        return newLocation.getTime() - oldLocation.getTime() >= 0;
    }

    /**
     * True unless the new fix is at least DESIRED_ACCURACY worse; e.g. old 20 m vs new 60 m gives
     * d = -40, under 50, so it counts as equal and is accepted, while old 20 m vs new 80 m (d =
     * -60) is rejected.
     */
    protected boolean isMoreAccurate(Location oldLocation, Location newLocation) {    
        // A new location is always better than no location
        if (oldLocation == null) {
            return true;
        }

        // check significance
        float d = 0;
        // When either fix lacks an accuracy, d stays 0 and the new fix is accepted.
        if (oldLocation.hasAccuracy() && newLocation.hasAccuracy()) {
            d = oldLocation.getAccuracy() - newLocation.getAccuracy();
            if (Math.abs(d) < DESIRED_ACCURACY) {
                d = 0;
            }
        }

        if (d >= 0) {
            return true;
        }        
        return false;
    }

    @Override
    public void onLocationChanged(Location location) {
        long now = System.currentTimeMillis();
        if (mIsActive || mIsActiveForMap) {
            mLocation = location;
            notifyListeners();
        }
        // Ends the session when a fix is better than 50 m or 30 s have passed since start;
        // stop(false) keeps the fix, and mLastUpdate begins the five-minute window in start().
        if ((location.hasAccuracy() && location.getAccuracy() < DESIRED_ACCURACY) || (now - mUpdateStart) > (1000 * 30)) {
            // wait for max 30 seconds for a good fix
            mLastUpdate = now;
            mUpdateStart = 0;
            stop(false);
        }
    }

    /**
     * Called only while a session or map tracking is active; listeners receive the raw fix,
     * including ones still worse than the accuracy goal.
     */
    private void notifyListeners() {
        for (LocationHubListener listener : mListeners) {
            listener.onLocationUpdate(this.mLocation);
        }
    }
    
	@Override
	public void onProviderDisabled(String provider) {
		// intentionally left blank
	}

	@Override
	public void onProviderEnabled(String provider) {
		// intentionally left blank
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// intentionally left blank
	}

}
