/*
 * Runs the app from its splash screen as a user would and records where it lands, without
 * asserting behaviour. startServer reuses an address already set in ccoin.api, or else starts a
 * server on a free port and publishes its URL. start grants storage as if from the prompt and
 * advances the clock until the splash starts a real screen. It then builds that screen and saves
 * its decor view as a PNG at the fixed 360x640 dp, xhdpi size.
 */
package com.solnelix.ccoin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.solnelix.ccoin.activity.SplashActivity;
import com.solnelix.ccoin.stub.ApiServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Properties;

/**
 * The start command (see README): the API stand-in, then the app from its launcher on the phone,
 * time passing until it opens its next screen, which is reported and saved as a picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @BeforeClass
    public static void startServer() throws Exception {
        // A preset property wins, so the run can target a server that is already running.
        if (System.getProperty("ccoin.api") == null) {
            Properties settings = new Properties();
            // Port 0 lets the server pick any free port.
            settings.setProperty("port", "0");
            System.setProperty("ccoin.api", new ApiServer(settings).start().url());
        }
    }

    @Test
    public void start() throws Exception {
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // the user allows storage in the permission dialog
        shadowOf(splash.getApplication()).grantPermissions(storage);
        // Delivers the grant directly, as the prompt's callback would after the user allowed it.
        splash.onRequestPermissionsResult(1111, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent next = null;
        // Up to 300 rounds of 100 ms simulated time, about 30 s, plus 20 ms of real time each,
        // give the splash its delay and the network time to reply.
        for (int i = 0; i < 300 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            next = shadowOf(splash).getNextStartedActivity();
            if (next != null && next.getComponent() == null)
                next = null; // the permission dialog
        }
        if (next == null)
            throw new AssertionError("the splash screen opened no other screen");
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        View view = screen.getWindow().getDecorView();
        // setup has laid out the window, so its size is the configured screen in pixels: 720x1280
        // at xhdpi.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Reached screen: " + screen.getClass().getSimpleName()
                + " (" + screen.getClass().getName() + "), picture in target/start-screen.png");
    }
}
