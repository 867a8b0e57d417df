/*
 * Launches the launcher activity and waits for its map. It then prints the screen's title, the
 * camera target and zoom, and an indented tree of the visible views that carry text, and draws the
 * decor view into a bitmap saved as a PNG. Nothing is asserted; only an exception from the launch,
 * the drawing or the file write fails it.
 */
package com.lorlanix.busroute;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user does (the README's start command, not one of the tests): the launcher
 * activity from the manifest, with the stand-ins of stubs/. Prints what the first screen shows and
 * writes a picture of it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws IOException {
        MapsActivity activity = App.launch().get();
        CameraPosition camera = App.map(activity).getCameraPosition();
        // Idles the main looper once more so that posted work runs before the view tree is read.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();

        System.out.println("Screen: " + activity.getLocalClassName() + " \"" + activity.getTitle() + "\"");
        System.out.printf("Map: %.6f, %.6f zoom %.0f%n", camera.target.latitude, camera.target.longitude, camera.zoom);
        print(screen, "");

        // Uses the decor view's laid-out size; a width or height of zero makes createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The target directory must already exist, or FileOutputStream throws and the test fails.
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view with no id has View.NO_ID (-1), so it gets no name.
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        // && binds before ||, so a view is printed if it has text, is a SearchView, or is the map,
        // whatever its text.
        if (text != null && text.length() > 0 || view instanceof android.widget.SearchView || name.equals("map")) {
            System.out.println(indent + view.getClass().getSimpleName() + (name.isEmpty() ? "" : " #" + name)
                    + (text == null || text.length() == 0 ? "" : " \"" + text + "\""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
