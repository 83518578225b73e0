package com.zenberix.scanditsdk.internal.location;

import android.location.Location;

/**
 * Implemented by whatever needs each location fix while LocationHub is active.
 */
public interface LocationHubListener {

    /**
     * Called with each fix LocationHub receives while it is active.
     */
    void onLocationUpdate(Location location);
}
