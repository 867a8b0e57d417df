/*
 * Runs the app's network paths while its servers cannot be reached and checks how each gives up.
 * The nearby-route and city-stop searches show a progress dialog that closes without starting a
 * screen, the search intent shows a toast, and DataLoader returns null. No test here calls
 * App.awaitServer.
 */
package com.lorlanix.busroute;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The servers do not answer: this class runs in a JVM where their names point at an address where
 * nothing listens (stubs/server/hosts-offline).
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {
    @Test
    public void nearbyRoutesCloseTheProgressDialog() {
        MapsActivity maps = App.launch().get();
        App.map(maps);
        shadowOf(maps).clickMenuItem(R.id.searchroute);
        Dialog progress = ShadowDialog.getLatestDialog();
        // The dialog is already open once the menu click is handled, before any answer could
        // arrive.
        assertTrue(progress.isShowing());

        App.waitFor(() -> !progress.isShowing());
        // getNextStartedActivity gives null, so the failed request started no list screen.
        assertNull(shadowOf(maps).getNextStartedActivity());
    }

    @Test
    public void searchIntentShowsACommunicationError() {
        ActivityController<SearchResultActivity> search = App.open(SearchResultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class));

        // newIntent hands the search to the running activity's onNewIntent, not to onCreate.
        search.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "バス"));

        App.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("通信エラー", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void citysStopsCloseTheProgressDialog() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListAddressKenActivity.class)
                .putExtra("ken", "東京都").putExtra("shi", new ArrayList<>(asList("千代田区")));
        ListAddressKenActivity cities = App.open(ListAddressKenActivity.class, intent).get();

        // Tapping the only city row starts the request for that city's stops.
        App.tap(cities.findViewById(R.id.list1), 0);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        App.waitFor(() -> !progress.isShowing());
        assertNull(shadowOf(cities).getNextStartedActivity());
    }

    @Test
    public void dataLoaderGivesNull() {
        // DataLoaderTest reads four stops from this same URL; here the failed connection gives
        // null instead.
        assertNull(new DataLoader(RuntimeEnvironment.getApplication(), DataLoaderTest.stopsOf("青空 バス", "東京駅-晴海")).loadInBackground());
    }
}
