package com.lorlanix.busroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;


import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts screens as the app does and waits for the stub server's answers. */
final class App {
    private App() {
    }

    /** MapsActivity as the launcher starts it, resolved from the manifest. */
    @SuppressWarnings("unchecked")
    static ActivityController<MapsActivity> launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        try {
            Class<MapsActivity> launcher = (Class<MapsActivity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<MapsActivity> maps = open(launcher, intent);
            // Android's own permission screen is not one of the app's.
            shadowOf(maps.get()).getNextStartedActivity();
            return maps;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens a screen in touch mode, as a user's finger leaves the device. */
    static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The map that the activity's SupportMapFragment hands on. */
    static GoogleMap map(FragmentActivity activity) {
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(map::set);
        waitFor(() -> map.get() != null);
        return map.get();
    }

    /** Waits for the screen that the activity starts next, and opens it as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!intent.getComponent().getClassName().equals(type.getName())) {
            fail("started " + intent.getComponent().getClassName());
        }
        return open(type, intent).get();
    }

    /** The user taps a row. */
    static void tap(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
    }

    /** The text of one view in each row of the list. */
    static List<String> rows(ListView list, int textId) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            rows.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return rows;
    }

    /** Menu "searchroute", then a tap on a row of the nearby route list. */
    static void showNearbyRoute(MapsActivity maps, int row) {
        map(maps);
        shadowOf(maps).clickMenuItem(R.id.searchroute);
        ListActivity list = next(maps, ListActivity.class);
        tap(list.findViewById(R.id.listView), row);
        backToMap(list, maps, list.getIntent());
    }

    /**
     * The screen goes back to the map with FLAG_ACTIVITY_CLEAR_TOP, which clears it and every
     * screen above the map: Android hands the map RESULT_CANCELED for the screen it had started.
     */
    static void backToMap(Activity screen, MapsActivity maps, Intent request) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(screen.isFinishing());
        shadowOf(maps).receiveResult(request, Activity.RESULT_CANCELED, null);
    }

    /** Runs the main looper until the condition holds, as answers arrive from other threads. */
    static void waitFor(BooleanSupplier condition) {
        poll(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return condition.getAsBoolean();
        }, 20000, "timed out");
    }

    /** The stub server starts beside the tests: wait until it answers. */
    static void awaitServer() {
        poll(() -> {
            try (Socket socket = new Socket("127.0.0.1", 80)) {
                return true;
            } catch (IOException notYet) {
                return false;
            }
        }, 30000, "stub server not answering");
    }

    private static void poll(BooleanSupplier condition, long millis, String failure) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail(failure);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
