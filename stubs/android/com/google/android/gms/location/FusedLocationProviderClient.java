/*
 * Stand-in for Play services' FusedLocationProviderClient (a Play services client, not had here):
 * the last location is the newest last known location of the device's LocationManager, or null
 * when it has none.
 */
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {
    private final Activity activity;

    FusedLocationProviderClient(Activity activity) {
        this.activity = activity;
    }

    public Task<Location> getLastLocation() {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        return new Task<Location>(last);
    }
}
