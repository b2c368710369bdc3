/*
 * Robolectric tests for the splash screen: the first-run language choice, the storage permission
 * flow, the version check with its download of a newer package, and the double back press that
 * exits. For its duration the class swaps in its own ApiServer, configured through SET so a test
 * can add a package file later. Afterwards it restores the shared server and ccoin.api.
 * afterOneSecond checks timing to the millisecond by advancing the paused main-looper clock.
 */
package com.solnelix.ccoin;

import static android.content.pm.PackageManager.*;
import static android.os.SystemClock.uptimeMillis;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.solnelix.ccoin.activity.*;
import com.solnelix.ccoin.service.DownloadService;
import com.solnelix.ccoin.stub.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Properties;
import java.util.Random;

public class StartTest extends AppTestBase {
    /**
     * The running server reads these properties, so a change made inside a test affects later
     * requests.
     */
    static final Properties SET = new Properties();
    static final String[] ST = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Holds AppTestBase's server while this class uses its own.
     */
    static ApiServer shared;

    // own server, so that the update test can offer a package (version_code 2 > the app's 1)
    @BeforeClass
    public static void ownServer() throws Exception {
        SET.setProperty("port", "0");
        SET.setProperty("version_code", "2");
        shared = server;
        server = new ApiServer(SET).start();
        System.setProperty("ccoin.api", server.url());
    }

    @AfterClass
    public static void sharedServer() {
        // This class's server is stopped before the shared one goes back into server and the
        // property.
        server.stop();
        server = shared;
        System.setProperty("ccoin.api", shared.url());
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // waits for the version answer to start the 1 s timer (a delayed task); nothing opens before it ends
    static String afterOneSecond(Activity s) throws Exception {
        // Until the version reply arrives, no task is scheduled in the future, so this waits for
        // the timer to be posted.
        waitFor(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > uptimeMillis());
        // At 999 ms nothing has opened; the last millisecond runs the timer, which finishes the
        // splash and starts the next screen.
        idle(999);
        assertNull(shadowOf(s).getNextStartedActivity());
        idle(1);
        assertTrue(s.isFinishing());
        return shadowOf(s).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void englishFirstRunAsksStorageThenOpensLogin() throws Exception {
        SplashActivity s = launch(SplashActivity.class);
        // Under the default English locale, a first run stores language 2.
        assertEquals(2, app().getLanguage());
        Intent ask = shadowOf(s).getNextStartedActivity();
        // A permission request is an intent with no component, carrying the requested permission
        // names.
        assertNull(ask.getComponent());
        assertArrayEquals(ST, ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        s.onRequestPermissionsResult(1111, new String[0], new int[0]); // interrupted: ignored
        assertNull(shadowOf(s).getNextStartedActivity());
        // denied with "do not ask again": toast and the app's settings page, no version check
        s.onRequestPermissionsResult(1111, ST, new int[]{PERMISSION_DENIED});
        assertEquals(s.getString(R.string.permission_storage) + s.getString(R.string.permission_unavailable),
                ShadowToast.getTextOfLatestToast());
        Intent set = shadowOf(s).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, set.getAction());
        // The settings page opened is the app's own details page, addressed by a package URI.
        assertEquals("package:" + s.getPackageName(), set.getDataString());
        shadowOf(app()).grantPermissions(ST);
        // With storage granted and no user logged in, the timer leads to login.
        s.onRequestPermissionsResult(1111, ST, new int[]{PERMISSION_GRANTED});
        assertEquals(LoginActivity.class.getName(), afterOneSecond(s));
    }

    @Test
    @Config(qualifiers = "zh")
    public void otherLocaleAlreadyGrantedWithUserOpensMain() throws Exception {
        // A logged-in user and granted storage send the splash to the main screen after the timer.
        logIn();
        shadowOf(app()).grantPermissions(ST);
        assertEquals(MainActivity.class.getName(), afterOneSecond(launch(SplashActivity.class)));
        // A zh locale is stored as language 1 on the first run.
        assertEquals(1, app().mSharedPreferences.getInt("language", 0));
        // only the first run takes the locale
        app().setLanguage(2);
        launch(SplashActivity.class);
        assertEquals(2, app().getLanguage());
    }

    @Test
    public void newVersionDownloadsOpensInstallerAndCloses() throws Exception {
        File pkg = File.createTempFile("ccoin", ".apk");
        // 40000 random bytes let the downloaded package be checked byte for byte.
        byte[] data = new byte[40000];
        new Random().nextBytes(data);
        Files.write(pkg.toPath(), data);
        SET.setProperty("package_file", pkg.getPath());
        try {
            String url = server.url() + "package/" + pkg.getName();
            Intent i = new Intent(app(), DownloadService.class).putExtra("download_url", url);
            // Binding DownloadService returns the binder of a real service created from the same
            // intent, so the download really runs against the server.
            shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), DownloadService.class),
                    Robolectric.buildService(DownloadService.class, i).create().get().onBind(i));
            shadowOf(app()).grantPermissions(ST);
            SplashActivity s = launch(SplashActivity.class);
            // The installer view intent is the started screen waited for, and the splash finishes
            // after starting it.
            Intent view = waitForStart(s);
            waitFor(s::isFinishing);
            assertEquals(s.getString(R.string.downloading), ShadowToast.getTextOfLatestToast());
            assertEquals(url, shadowOf(app()).getNextStartedService().getStringExtra("download_url"));
            ProgressDialog d = (ProgressDialog) ShadowDialog.getLatestDialog();
            assertEquals(s.getString(R.string.app_name) + s.getString(R.string.downloading), shadowOf(d).getTitle());
            // Progress at 100 and the dialog closed show the download completed, and the one
            // unbound connection shows the splash let go of the service.
            assertEquals(100, d.getProgress());
            assertFalse(d.isShowing());
            assertEquals(1, shadowOf(app()).getUnboundServiceConnections().size());
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("application/vnd.android.package-archive", view.getType());
            // The installer gets a file URI, and the file's bytes must equal the served package.
            assertEquals("file", view.getData().getScheme());
            assertArrayEquals(data, Files.readAllBytes(new File(view.getData().getPath()).toPath()));
        } finally {
            // Undoes the change to the shared settings even when an assertion fails.
            SET.remove("package_file");
        }
    }

    @Test
    public void backTwiceWithinOneSecondClosesEveryScreen() throws Exception {
        logIn();
        for (Class<? extends Activity> c : Arrays.asList(SplashActivity.class, MainActivity.class, LoginActivity.class)) {
            // AboutActivity is launched first, so a full exit must also finish a screen below the
            // one pressed.
            Activity before = launch(AboutActivity.class), a = launch(c);
            int n = ShadowToast.shownToastCount();
            // The first press only shows a toast and opens a 1 s window; after 1.1 s of real time
            // that window has lapsed, so the second press just repeats the toast.
            a.onBackPressed();
            Thread.sleep(1100);
            a.onBackPressed(); // too late: only the toast again
            assertEquals(c + "", n + 2, ShadowToast.shownToastCount());
            assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
            assertFalse(a.isFinishing() || before.isFinishing());
            // A third press inside the new window finishes every screen, the lower one included.
            a.onBackPressed();
            assertTrue(c + "", a.isFinishing() && before.isFinishing());
        }
    }
}
