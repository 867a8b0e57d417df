/*
 * Checks that DataLoader, built with a context and a stop-list URL, turns the server's answer into
 * one map of strings per stop, and that it gives null when an element lacks one of its keys. Each
 * test calls loadInBackground directly on the test thread, so no loader manager or looper takes
 * part.
 */
package com.lorlanix.busroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J14 DataLoader. */
@RunWith(RobolectricTestRunner.class)
public class DataLoaderTest {
    @BeforeClass
    public static void server() {
        // Blocks for up to 30 seconds until something accepts connections on local port 80; if
        // nothing does, every test in the class fails.
        App.awaitServer();
    }

    /**
     * URLEncoder uses form encoding, so the space in "青空 バス" is sent as "+".
     */
    static String stopsOf(String company, String route) {
        return "http://busroute.example/Search/busTeiRoute.php?company=" + URLEncoder.encode(company, StandardCharsets.UTF_8)
                + "&route=" + URLEncoder.encode(route, StandardCharsets.UTF_8);
    }

    @Test
    public void readsEveryElementOfTheAnswer() {
        List<HashMap<String, String>> stops = new DataLoader(RuntimeEnvironment.getApplication(),
                stopsOf("青空 バス", "東京駅-晴海")).loadInBackground();

        assertEquals(4, stops.size());
        HashMap<String, String> first = stops.get(0);
        assertEquals("1001", first.get("sid"));
        assertEquals("東京駅北口", first.get("name"));
        assertEquals("35.68280", first.get("lat"));
        assertEquals("139.76620", first.get("lng"));
        assertEquals("東京都千代田区丸の内一丁目", first.get("address"));
        assertEquals("12", first.get("aki"));
    }

    @Test
    public void givesNullWhenAnElementLacksAKey() {
        assertNull(new DataLoader(RuntimeEnvironment.getApplication(), stopsOf("青空 バス", "東京駅-神田")).loadInBackground());
    }
}
