/*
 * Covers the map screen's place search box, the name search screen reached from the menu or from a
 * search intent, and the path from a company to one of its lines drawn on the map. Answers come
 * from the server, so each step waits on the list's row count before reading any rows.
 */
package com.lorlanix.busroute;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J3 place search, J11 search by name, J12 search intent. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @BeforeClass
    public static void server() {
        App.awaitServer();
    }

    /**
     * Returns false until the list has an adapter, then true only at the exact count.
     */
    private static boolean rowCount(ListView list, int count) {
        return list.getAdapter() != null && list.getAdapter().getCount() == count;
    }

    @Test
    public void placeSearchListsGeocoderThenLocalResultsAndATapMarksThePlace() {
        MapsActivity maps = App.launch().get();
        GoogleMap map = App.map(maps);
        App.showNearbyRoute(maps, 1);
        App.waitFor(() -> map.getMarkers().size() == 4);

        ((SearchView) maps.findViewById(R.id.searchView1)).setQuery("駅", true);
        ListView places = maps.findViewById(R.id.listView1);
        // Seven rows, in which 東京駅, 有楽町駅 and 新宿駅 each appear twice.
        App.waitFor(() -> rowCount(places, 7));

        assertEquals(View.VISIBLE, places.getVisibility());
        assertEquals(asList("東京駅", "有楽町駅", "新宿駅", "横浜駅", "東京駅", "有楽町駅", "新宿駅"),
                App.rows(places, android.R.id.text1));

        App.tap(places, 3);
        List<Marker> markers = map.getMarkers();
        // Tapping a place replaces the route's four stop markers with a single marker for the
        // place, moves the camera onto it and hides the list.
        assertEquals(1, markers.size());
        assertEquals("横浜駅", markers.get(0).getTitle());
        assertEquals(35.46591, markers.get(0).getPosition().latitude, 1e-5);
        LatLng target = map.getCameraPosition().target;
        assertEquals(35.46591, target.latitude, 1e-5);
        assertEquals(139.62232, target.longitude, 1e-5);
        assertEquals(View.INVISIBLE, places.getVisibility());
    }

    @Test
    public void aTapOnTheMapClosesTheOpenedPlaceSearch() {
        MapsActivity maps = App.launch().get();
        SearchView box = maps.findViewById(R.id.searchView1);
        // The expand button inside the SearchView is looked up by the framework id name
        // "search_button".
        box.findViewById(maps.getResources().getIdentifier("search_button", "id", "android"))
                .performClick();
        box.setQuery("駅", true);
        ListView places = maps.findViewById(R.id.listView1);
        App.waitFor(() -> rowCount(places, 7));
        // Collapsed size in pixels is 38 dp times the density, truncated: at density 1.5 it is 57,
        // and at 2.625 it is 99.
        int square = (int) (38 * maps.getResources().getDisplayMetrics().density);
        assertNotEquals(square, box.getLayoutParams().width);
        assertEquals(View.VISIBLE, places.getVisibility());
        box.setQuery("駅", true);
        // Checked at once, without running the looper: right after the second submit, the list
        // holds no rows.
        assertEquals(0, places.getCount());

        // A tap anywhere on the map hides the list and shrinks the box back to a square.
        App.map(maps).clickMap(new LatLng(35.6, 139.7));

        assertEquals(View.INVISIBLE, places.getVisibility());
        assertEquals(square, box.getLayoutParams().width);
        assertEquals(square, box.getLayoutParams().height);
    }

    @Test
    public void nameSearchListsCompaniesThenLinesAndALineIsShownOnTheMap() {
        MapsActivity maps = App.launch().get();
        GoogleMap map = App.map(maps);
        shadowOf(maps).clickMenuItem(R.id.company);
        SearchResultActivity search = App.next(maps, SearchResultActivity.class);
        SearchView box = search.findViewById(R.id.searchView1);
        ListView names = search.findViewById(R.id.listSearch);

        box.setQuery("該当なし", true);
        // rowCount needs an adapter, so this waits until the empty answer has been set on the
        // list, not merely for a list that is still bare.
        App.waitFor(() -> rowCount(names, 0));
        box.setQuery("バス", true);
        App.waitFor(() -> rowCount(names, 2));
        assertEquals(asList("みなとバス", "青空 バス"), App.rows(names, R.id.HogeTextId));

        App.tap(names, 1);
        ListAddressActivity lines = App.next(search, ListAddressActivity.class);
        ListView lineRows = lines.findViewById(R.id.list1);
        assertEquals(asList("東京駅-晴海", "東京駅-神田"), App.rows(lineRows, R.id.TestTextId));

        App.tap(lineRows, 1);
        // The request passed is the search screen's intent, because the map started that screen
        // and that screen is the one cleared.
        App.backToMap(lines, maps, search.getIntent());
        App.waitFor(() -> map.getMarkers().size() == 3);
        assertEquals(2, map.getPolylines().size());
        // The three stops of 東京駅-神田 are shown, with 大手町 second, along with two polylines.
        assertEquals("大手町", map.getMarkers().get(1).getTitle());
    }

    @Test
    public void searchIntentListsNamesFromAPlainThread() {
        ActivityController<SearchResultActivity> search = App.open(SearchResultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class));

        search.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "バス"));

        ListView names = search.get().findViewById(R.id.listSearch);
        App.waitFor(() -> rowCount(names, 2));
        assertEquals(asList("みなとバス", "青空 バス"), App.rows(names, R.id.HogeTextId));
        // The list leaves the touch mode that App.open switched on, so setSelection can leave a
        // selected view; the loop repeats the call until a layout pass shows one.
        names.getViewRootImpl().touchModeChanged(false);
        App.waitFor(() -> { names.setSelection(1); return names.getSelectedView() != null; });
    }
}
