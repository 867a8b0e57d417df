/*
 * Starts MapsActivity from the launcher intent and reads its map's camera. The tests check where a
 * first start opens, how a position saved in the default shared preferences as the floats "Lat",
 * "Lng" and "Zoom" is restored, and that moving the camera writes those values for the next start.
 * Each test waits for the map through App.map before reading it.
 */
package com.lorlanix.busroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J1 open the map, J2 keep the map position. */
@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {
    @Test
    public void firstStartOpensTokyoStationAtZoom16() {
        MapsActivity activity = App.launch().get();
        GoogleMap map = App.map(activity);

        CameraPosition camera = map.getCameraPosition();
        assertEquals(35.681970, camera.target.latitude, 1e-5);
        assertEquals(139.763490, camera.target.longitude, 1e-5);
        assertEquals(16, camera.zoom, 0);
        assertEquals("広告", ((TextView) activity.findViewById(R.id.adView)).getText().toString());
        // App.launch drops the permission screen that was started, but the permission request
        // itself stays recorded on the shadow activity.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void savedPositionIsRestoredNeverBelowZoom16() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putFloat("Lat", 34.70f).putFloat("Lng", 135.50f).putFloat("Zoom", 12).commit();

        CameraPosition camera = App.map(App.launch().get()).getCameraPosition();

        assertEquals(34.70, camera.target.latitude, 1e-5);
        assertEquals(135.50, camera.target.longitude, 1e-5);
        // The saved zoom of 12 is raised to 16, while the saved latitude and longitude are kept;
        // 34.70f as a float lies within 1e-5 of 34.70.
        assertEquals(16, camera.zoom, 0);
    }

    @Test
    public void movingTheCameraIsSavedForTheNextStart() {
        ActivityController<MapsActivity> first = App.launch();
        GoogleMap map = App.map(first.get());
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(35.6586, 139.7454), 17.5f)));
        // Waiting until the stored zoom reads 17.5 makes sure the camera change was written before
        // the first activity is destroyed and a second one is launched.
        App.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(first.get()).getFloat("Zoom", 0) == 17.5f);
        first.pause().stop().destroy();

        CameraPosition camera = App.map(App.launch().get()).getCameraPosition();

        assertEquals(35.6586, camera.target.latitude, 1e-4);
        assertEquals(139.7454, camera.target.longitude, 1e-4);
        assertEquals(17.5, camera.zoom, 1e-4);
    }
}
