/*
 * Robolectric base for the app tests. One ApiServer is started for all subclasses, and its url is
 * put in the ccoin.api system property before each test class runs. Each test gets a fresh
 * WxApplication. Helpers create and log in accounts through the app's own mWxAPI and pump the main
 * looper until asynchronous answers have landed.
 */
package com.solnelix.ccoin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.solnelix.ccoin.application.WxApplication;
import com.solnelix.ccoin.bean.UserInfoBean;
import com.solnelix.ccoin.stub.ApiServer;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Properties;
import java.util.concurrent.Callable;

/** Shared set-up: the API stand-in on 127.0.0.1, the app's Application, waiting for answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static ApiServer server;
    /**
     * Shared by every signUp call so each mobile number is new: the first is 13910000000, the next
     * 13910000001.
     */
    private static int next = 10000000;

    @BeforeClass
    public static void startServer() throws Exception {
        // The null check starts the server only once for every subclass, while the property is
        // still set before each class.
        if (server == null) {
            Properties settings = new Properties();
            settings.setProperty("port", "0");
            server = new ApiServer(settings).start();
        }
        System.setProperty("ccoin.api", server.url());
    }

    /** WxApplication.onCreate sets Picasso's singleton, which outlives each test's Application. */
    @After
    public void clearPicasso() throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        // The field is static, so null is passed as the instance.
        singleton.set(null, null);
    }

    protected static WxApplication app() {
        return (WxApplication) RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper, where Retrofit's answers arrive, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten-second budget. Each round checks the condition, asserts the deadline, runs queued
        // main-looper work, then sleeps 10 ms so network threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected static Intent waitForStart(final Activity from) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** Signs a new account up through the app's own API; the password is "secret1". */
    protected static String signUp() throws Exception {
        String mobile = "139" + next++;
        // An sms is sent first so the server holds a code for this number, which smsCode then
        // returns for registration. The third argument to postUserRegiste is the invite code slot,
        // as HomeTest shows.
        app().mWxAPI.postSmsSend(mobile, 0).execute();
        app().mWxAPI.postUserRegiste(mobile, server.smsCode(mobile), "888888", "secret1").execute();
        return mobile;
    }

    /** A new account, logged in and stored as the app's user. */
    protected static UserInfoBean logIn() throws Exception {
        UserInfoBean user = app().mWxAPI.postUserLogin(signUp(), null, "secret1").execute().body().getResult();
        app().setUserInfo(user);
        return user;
    }

    protected static <T extends Activity> T launch(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }
}
