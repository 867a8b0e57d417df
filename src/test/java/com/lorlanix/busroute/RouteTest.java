/*
 * Drives the map screen through a nearby-route search, drawing a chosen route, reopening the last
 * list, clearing routes, the list of drawn routes and the stop details page, and checks the
 * markers and polylines left on the GoogleMap. App.showNearbyRoute opens the nearby list, taps a
 * row and returns to the map. After that, each test waits for an expected marker count, because
 * stops arrive later from the server. 循環 has five stops, 東京駅-晴海 four and 東京駅-神田 three.
 */
package com.lorlanix.busroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.widget.ListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J4 routes near here, J5 show a route, J6 last list again, J7 clear routes, J9 route list, J10 stop details. */
@RunWith(RobolectricTestRunner.class)
public class RouteTest {
    /**
     * The first-start camera target; tests move the camera back here before a second nearby
     * search.
     */
    private static final LatLng TOKYO_STATION = new LatLng(35.681970, 139.763490);

    @BeforeClass
    public static void server() {
        App.awaitServer();
    }

    /**
     * Marker titles, in the order the map lists its markers.
     */
    private static List<String> titles(GoogleMap map) {
        return map.getMarkers().stream().map(Marker::getTitle).collect(Collectors.toList());
    }

    @Test
    public void nearbyRoutesAreSortedWithNeighbouringRepeatsDropped() {
        MapsActivity maps = App.launch().get();
        App.map(maps);
        shadowOf(maps).clickMenuItem(R.id.searchroute);
        assertTrue(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        ListActivity list = App.next(maps, ListActivity.class);

        assertEquals("近くの路線リスト", list.getTitle().toString());
        ListView rows = list.findViewById(R.id.listView);
        // Rows come in company order, then route order: 丸 (U+4E38) sorts before 青 (U+9752), so
        // 丸の内シャトル's 循環 comes first, followed by the two routes of 青空 バス.
        assertEquals(Arrays.asList("循環", "東京駅-晴海", "東京駅-神田"), App.rows(rows, R.id.HogeTextId));
        assertEquals(Arrays.asList("丸の内シャトル", "青空 バス", "青空 バス"), App.rows(rows, R.id.PiyoTextId));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tappedRouteIsDrawnWithItsStopsAndJoinsTheRouteListOnce() {
        MapsActivity maps = App.launch().get();
        GoogleMap map = App.map(maps);

        App.showNearbyRoute(maps, 1);
        // Row 1 is 東京駅-晴海, and its four stops become four markers.
        App.waitFor(() -> map.getMarkers().size() == 4);

        List<Polyline> lines = map.getPolylines();
        assertEquals(2, lines.size());
        assertEquals(Color.RED, lines.get(0).getColor());
        assertEquals(Color.RED, lines.get(1).getColor());
        assertEquals(3, lines.get(0).getPoints().size());
        assertEquals(Arrays.asList("東京駅北口", "東京駅南口", "銀座四丁目", "晴海"), titles(map));
        LatLng target = map.getCameraPosition().target;
        // The camera has moved off Tokyo Station to a point inside this box.
        assertTrue(target.latitude > 35.6557 && target.latitude < 35.6717);
        assertTrue(target.longitude > 139.7649 && target.longitude < 139.7826);

        map.moveCamera(CameraUpdateFactory.newLatLng(TOKYO_STATION));
        App.showNearbyRoute(maps, 1);
        // The stops are loaded again: the first of them is the map's fifth marker.
        App.waitFor(() -> !titles(map).isEmpty() && map.getMarkers().get(0).getId().equals("m4"));
        shadowOf(maps).clickMenuItem(R.id.rosenlist);
        RosenActivity routes = App.next(maps, RosenActivity.class);
        // The same route shown twice appears only once in the route list.
        assertEquals(Arrays.asList("東京駅-晴海"), App.rows(routes.findViewById(R.id.listView), R.id.HogeTextId));
    }

    @Test
    public void lastNearbyListOpensAgainWithoutANewRequest() {
        MapsActivity maps = App.launch().get();
        Menu menu = new RoboMenu(maps);
        // Calling onCreateOptionsMenu and onPrepareOptionsMenu directly on a RoboMenu lets the
        // test read the visibility that onPrepareOptionsMenu sets.
        maps.onCreateOptionsMenu(menu);
        maps.onPrepareOptionsMenu(menu);
        // searchrouteold stays hidden until a nearby list has been fetched once.
        assertFalse(menu.findItem(R.id.searchrouteold).isVisible());

        shadowOf(maps).clickMenuItem(R.id.searchroute);
        ListActivity first = App.next(maps, ListActivity.class);
        maps.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.searchrouteold).isVisible());

        shadowOf(maps).clickMenuItem(R.id.searchrouteold);
        Intent again = shadowOf(maps).getNextStartedActivity();
        assertNotNull(again);
        // assertSame: the reopened list gets the very object the first list got, not a reloaded
        // copy.
        assertSame(first.getIntent().getSerializableExtra("blocks"), again.getSerializableExtra("blocks"));
    }

    @Test
    public void clearingRoutesRemovesLinesAndStops() {
        MapsActivity maps = App.launch().get();
        GoogleMap map = App.map(maps);
        App.showNearbyRoute(maps, 0);
        // Row 0 is 循環, with five stops.
        App.waitFor(() -> map.getMarkers().size() == 5);

        shadowOf(maps).clickMenuItem(R.id.delrosen);

        assertTrue(map.getPolylines().isEmpty());
        assertTrue(map.getMarkers().isEmpty());
    }

    @Test
    public void routeListShowsColoursAndATapShowsThatRoutesStops() {
        MapsActivity maps = App.launch().get();
        GoogleMap map = App.map(maps);
        App.showNearbyRoute(maps, 0);
        App.waitFor(() -> map.getMarkers().size() == 5);
        map.moveCamera(CameraUpdateFactory.newLatLng(TOKYO_STATION));
        App.showNearbyRoute(maps, 2);
        // With 循環 drawn first and 東京駅-神田 second, only the latest route's stops are markers.
        App.waitFor(() -> titles(map).equals(Arrays.asList("東京駅北口", "大手町", "神田")));

        shadowOf(maps).clickMenuItem(R.id.rosenlist);
        RosenActivity routes = App.next(maps, RosenActivity.class);
        ListView rows = routes.findViewById(R.id.listView);
        assertEquals(Arrays.asList("循環", "東京駅-神田"), App.rows(rows, R.id.HogeTextId));
        assertEquals(Color.RED, color(rows, 0));
        // Drawn routes take colours in order, the first red and the second green, read from each
        // row's img background.
        assertEquals(Color.GREEN, color(rows, 1));

        App.tap(rows, 0);
        // The map started RosenActivity, so that screen's intent is the one that receives
        // RESULT_CANCELED.
        App.backToMap(routes, maps, routes.getIntent());

        App.waitFor(() -> titles(map).equals(Arrays.asList("東京駅南口", "有楽町", "銀座四丁目", "日本橋", "東京駅北口")));
        // Tapping 循環 switches the markers back to its five stops, while the map holds four
        // polylines.
        assertEquals(4, map.getPolylines().size());
    }

    private static int color(ListView rows, int position) {
        // The colour is read from the ColorDrawable behind the row's img view; the cast fails if
        // the background is some other drawable.
        return ((ColorDrawable) rows.getAdapter().getView(position, null, rows).findViewById(R.id.img).getBackground()).getColor();
    }

    @Test
    public void infoWindowOpensTheStopsDetailsPage() {
        MapsActivity maps = App.launch().get();
        GoogleMap map = App.map(maps);
        App.showNearbyRoute(maps, 1);
        App.waitFor(() -> map.getMarkers().size() == 4);

        // The first marker is 東京駅北口, whose stop id 1001 is the id that the details URL carries.
        map.clickInfoWindow(map.getMarkers().get(0));
        WebActivity web = App.next(maps, WebActivity.class);

        assertEquals("http://search-server.example/Search/busteiSyousai.php?id=1001&width=320&mode=2",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        shadowOf(web).clickMenuItem(R.id.latlng);
        // For the latitude 35.68280: 0.68280 × 60 = 40.968 minutes, and 0.968 × 60 = 58.08
        // seconds.
        assertEquals("北緯35度40分58.08秒\n東経139度45分58.34秒",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        shadowOf(web).clickMenuItem(android.R.id.home);
        assertTrue(web.isFinishing());
    }
}
