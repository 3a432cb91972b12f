/*
 * Launches the app as the launcher would, under Robolectric with native graphics, and reports what
 * the first screen shows. It finds the launcher activity from the manifest and builds it with the
 * launch intent. It waits for the thumbnails through GalleryTest.awaitThumbnails and prints the
 * title and the count. Then it draws the whole window into a bitmap and saves it as a PNG.
 */
package com.DorlaLin.desandro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher does, on Robolectric: mvn -B test -Dtest=StartApp
 * Prints the toolbar title and the thumbnails shown, and writes the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Resolves the launcher activity declared in the manifest; without one the intent is null
        // and the next line fails.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.DorlaLin.desandro");
        // The class is loaded by its name, so whatever activity the manifest marks as launcher is
        // started.
        AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(AppCompatActivity.class), launch)
                .setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycler);
        int shown = GalleryTest.awaitThumbnails(grid);
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        System.out.println("Thumbnails shown: " + shown);

        View screen = activity.getWindow().getDecorView();
        // Sized from the laid-out window; native graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target folder must exist there.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/screen.png");
    }
}
