/*
 * Checks the stop list and the stop search by city. A faked last known GPS location near 東京駅北口
 * lets the stop list measure distances from the device. With location granted, the list runs
 * nearest first, and a tap returns to the map with that stop's info window open. In the city
 * search, a tap on a stop sends its id back to the map.
 */
package com.lorlanix.busroute;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** J1's location grant, J8 stop list, J13 stops of a city. */
@RunWith(RobolectricTestRunner.class)
public class StopTest {
    private static final String[] FINE_LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};

    @BeforeClass
    public static void server() {
        App.awaitServer();
    }

    /** The device was last found about 30 m from the stop 東京駅北口. */
    private static void lastKnownLocation() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(35.6830);
        location.setLongitude(139.7660);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Menu "busteilist" with the route 東京駅-晴海 on the map. */
    private static ListView stopList(MapsActivity maps) {
        GoogleMap map = App.map(maps);
        App.showNearbyRoute(maps, 1);
        App.waitFor(() -> map.getMarkers().size() == 4);
        shadowOf(maps).clickMenuItem(R.id.busteilist);
        return App.next(maps, BusteiActivity.class).findViewById(R.id.listView);
    }

    @Test
    public void grantedLocationIsWhereDistancesStartFrom() {
        lastKnownLocation();
        MapsActivity maps = App.launch().get();

        ShadowActivity.PermissionsRequest asked = shadowOf(maps).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE_LOCATION);
        // The grant comes after launch, as when a user answers the dialog: the permission is
        // granted on the shadow application, and then the callback is called by hand with the
        // recorded request code.
        maps.onRequestPermissionsResult(asked.requestCode, FINE_LOCATION, new int[] {PackageManager.PERMISSION_GRANTED});

        // From 35.6830, 139.7660 to the stop at 35.68280, 139.76620 is about 22.2 m in latitude
        // and 18.1 m in longitude, roughly 28.7 m, shown as 29m.
        assertEquals("29m", App.rows(stopList(maps), R.id.TestTextId).get(0));
    }

    @Test
    public void stopListIsNearestFirstAndATapOpensThatStopsInfoWindow() {
        // Granted before launch, so this test does not call onRequestPermissionsResult.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE_LOCATION);
        lastKnownLocation();
        MapsActivity maps = App.launch().get();
        GoogleMap map = App.map(maps);

        ListView rows = stopList(maps);
        BusteiActivity stops = (BusteiActivity) rows.getContext();

        assertEquals("バス停リスト", stops.getTitle().toString());
        assertEquals(asList("東京駅北口", "東京駅南口", "銀座四丁目", "晴海"), App.rows(rows, R.id.HogeTextId));
        // Distances grow down the list: the nearer two are shown in metres, the farther two in
        // kilometres with two decimals.
        assertEquals(asList("29m", "382m", "1.26Km", "3.39Km"), App.rows(rows, R.id.TestTextId));

        App.tap(rows, 2);
        assertTrue(stops.isFinishing());
        // The finished stop list's result is passed to the map by hand, with the result code and
        // intent that the stop list set.
        shadowOf(maps).receiveResult(stops.getIntent(), shadowOf(stops).getResultCode(), shadowOf(stops).getResultIntent());

        App.waitFor(() -> map.getMarkers().stream().anyMatch(Marker::isInfoWindowShown));
        for (Marker marker : map.getMarkers()) {
            // Only the tapped row's stop, 銀座四丁目, has its info window open.
            assertEquals(marker.getTitle().equals("銀座四丁目"), marker.isInfoWindowShown());
        }
    }

    @Test
    public void citysStopsAreListedByNameAndATapReturnsToTheMap() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListAddressKenActivity.class)
                .putExtra("ken", "東京都").putExtra("shi", new ArrayList<>(asList("千代田区", "中央区")));
        ListAddressKenActivity cities = App.open(ListAddressKenActivity.class, intent).get();

        App.tap(cities.findViewById(R.id.list1), 0);
        BusteiActivity stops = App.next(cities, BusteiActivity.class);

        // By the time the stop list is open, the request's progress dialog is closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("東京都千代田区", stops.getTitle().toString());
        ListView rows = stops.findViewById(R.id.listView);
        assertEquals(asList("大手町", "有楽町", "東京駅北口", "東京駅南口", "神田"), App.rows(rows, R.id.HogeTextId));

        App.tap(rows, 1);
        Intent back = shadowOf(stops).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), back.getComponent().getClassName());
        // The tapped stop, 有楽町, goes back to the map as the string extra "return String", and the
        // stop list finishes.
        assertEquals("1006", back.getStringExtra("return String"));
        assertTrue(stops.isFinishing());
    }
}
