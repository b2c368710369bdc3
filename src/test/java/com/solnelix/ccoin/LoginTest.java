/*
 * Robolectric tests drive the login, SMS-code, registration and session-expiry screens against the
 * API server from AppTestBase, checking toasts, focus, started screens and the stored user. Each
 * test launches a screen, fills fields with set and presses with click. It then waits for network
 * answers with waitForToast or waitForStart. Tests that point ccoin.api elsewhere depend on
 * restoreApi putting the property back after every test.
 */
package com.solnelix.ccoin;

import static android.os.Looper.getMainLooper;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.solnelix.ccoin.activity.*;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.time.Duration;

// Lazy: the app (and its API base url) is made at the first app()/launch, so a test may repoint it first.
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginTest extends AppTestBase {
    /**
     * Runs after every test, including those that pointed ccoin.api at a broken address, so the
     * next test's app is built against the shared server again.
     */
    @After
    public void restoreApi() {
        System.setProperty("ccoin.api", server.url());
    }

    /**
     * Click handlers often post work to the main looper, so idling drains those tasks before any
     * assertion. Server replies still arrive later and need waitForToast or waitForStart.
     */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    static void set(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Asserts a client-side check: the click must show the given string resource as the latest
     * toast and move focus into the offending field, with no server reply awaited.
     */
    static void refused(Activity a, int button, int field, int msg) {
        click(a, button);
        assertEquals(a.getString(msg), getTextOfLatestToast());
        assertTrue(a.findViewById(field).isFocused());
    }

    /**
     * waitForStart blocks until the activity starts another one, and comparing class names checks
     * the target screen without launching it.
     */
    static void opens(Activity a, Class<?> screen) throws Exception {
        assertEquals(screen.getName(), waitForStart(a).getComponent().getClassName());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void passwordLogin() throws Exception {
        // The login below expects the account signUp registers to accept the password secret1.
        String m = signUp();
        LoginActivity a = launch(LoginActivity.class);
        set(a, R.id.et_tel, m);
        set(a, R.id.et_pwd, "secret1");
        click(a, R.id.tv_login);
        opens(a, MainActivity.class);
        // A successful login both starts MainActivity and finishes the login screen.
        assertTrue(a.isFinishing());
        assertEquals(m, app().getUserInfo().getMobile());
        // The stored token must be accepted by the server: errno 0 on a user-info request.
        assertEquals(0, app().mWxAPI.postUserInfo(app().getUserToken()).execute().body().getErrno());
    }

    @Test
    public void loginRefusals() throws Exception {
        LoginActivity a = launch(LoginActivity.class);
        set(a, R.id.et_pwd, "secret1");
        // With the mobile empty, its prompt fires even though a password is present, so the checks
        // run in field order.
        refused(a, R.id.tv_login, R.id.et_tel, R.string.please_input_mobile);
        set(a, R.id.et_tel, signUp());
        set(a, R.id.et_pwd, "");
        refused(a, R.id.tv_login, R.id.et_pwd, R.string.please_input_pwd);
        set(a, R.id.et_pwd, "wrong1");
        // A wrong password reaches the server; its message comes back as a toast, no screen opens
        // and no token is stored.
        click(a, R.id.tv_login);
        waitForToast("密码错误");
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(app().getUserToken());
    }

    @Test
    public void smsLogin() throws Exception {
        String m = signUp();
        LoginActivity a = launch(LoginActivity.class);
        // tv_code and tv_pwd each show one layout and hide the other, and the test switches both
        // ways before settling on the code layout.
        click(a, R.id.tv_code);
        assertEquals(VISIBLE, a.findViewById(R.id.layout_code).getVisibility());
        assertEquals(GONE, a.findViewById(R.id.layout_pwd).getVisibility());
        click(a, R.id.tv_pwd);
        assertEquals(GONE, a.findViewById(R.id.layout_code).getVisibility());
        assertEquals(VISIBLE, a.findViewById(R.id.layout_pwd).getVisibility());
        click(a, R.id.tv_code);
        set(a, R.id.et_tel, m);
        // The success toast marks the server's reply, after which the server can report the code
        // it issued for this mobile.
        click(a, R.id.tv_getCode);
        waitForToast(a.getString(R.string.send_code_success));
        String code = server.smsCode(m);
        assertNotNull(code);
        // Worked countdown: after 10 s the button is still disabled and shows the remaining 50;
        // after 50 s more it is enabled again with its get_code label.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(a.findViewById(R.id.tv_getCode).isEnabled());
        assertEquals("50", text(a, R.id.tv_getCode));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertTrue(a.findViewById(R.id.tv_getCode).isEnabled());
        assertEquals(a.getString(R.string.get_code), text(a, R.id.tv_getCode));
        set(a, R.id.et_code, code);
        click(a, R.id.tv_login);
        opens(a, MainActivity.class);
    }

    @Test
    public void codeAnswerAfterLoginClosed() throws Exception {
        // Built through a controller rather than launch so the activity can be destroyed while the
        // code request is still in flight.
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        set(c.get(), R.id.et_tel, signUp());
        c.get().findViewById(R.id.tv_getCode).performClick();
        // The screen is gone before the reply arrives, and the test passes only if the reply still
        // shows its toast without failing on the destroyed activity.
        c.pause().stop().destroy();
        waitForToast(c.get().getString(R.string.send_code_success));
    }

    @Test
    public void register() throws Exception {
        LoginActivity l = launch(LoginActivity.class);
        // The register link only starts RegisteActivity, so the test launches that screen itself.
        click(l, R.id.tv_registe);
        opens(l, RegisteActivity.class);
        RegisteActivity a = launch(RegisteActivity.class);
        // nanoTime % 90000000 + 10000000 gives an 8-digit suffix, making an 11-digit mobile that
        // is unlikely to be registered already.
        String m = "137" + (System.nanoTime() % 90000000 + 10000000);
        int[] fields = {R.id.et_tel, R.id.et_code, R.id.et_invitation_code, R.id.et_pwd};
        int[] tips = {R.string.please_input_mobile, R.string.please_input_code,
                R.string.please_input_invitation_code, R.string.please_input_pwd};
        String[] values = {m, "0", "888888", "pass22"};
        // Each pass presses register with the i-th field still empty, expects that field's prompt
        // and focus, then fills it, proving the order mobile, code, invitation code, password.
        for (int i = 0; i < 4; i++) {
            refused(a, R.id.tv_registe, fields[i], tips[i]);
            set(a, fields[i], values[i]);
        }
        click(a, R.id.tv_getCode);
        waitForToast(a.getString(R.string.send_code_success));
        // The code field still holds 0, so the server refuses it and the screen stays open.
        click(a, R.id.tv_registe);
        waitForToast("验证码错误");
        assertFalse(a.isFinishing());
        set(a, R.id.et_code, server.smsCode(m));
        click(a, R.id.tv_registe);
        waitForToast(a.getString(R.string.registe_success));
        assertTrue(a.isFinishing());
        // Logging in with the new password confirms registration stored the account.
        assertEquals(0, app().mWxAPI.postUserLogin(m, null, "pass22").execute().body().getErrno());
    }

    @Test
    public void sessionExpired() throws Exception {
        app().setLanguage(2); // the server's message then differs from WxAPICallback's Chinese toast
        // The server refuses this token, and the app answers with a prompt dialog that leads back
        // to login.
        app().setUserToken("bogus");
        PaymentActivity a = launch(PaymentActivity.class);
        set(a, R.id.et_payee, "1");
        set(a, R.id.et_amount, "1");
        click(a, R.id.tv_payment);
        // The payment first asks for confirmation, and tv_enter sends it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_enter).performClick();
        Intent i = waitForStart(a);
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        // showedToast looks at earlier toasts, while waitForToast waits for the server's English
        // message; both must appear and the progress dialog must be closed.
        assertTrue(showedToast("请重新登录"));
        waitForToast("Please log in again");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void httpError() throws Exception {
        // Replacing the path makes the server answer 404, whose reason phrase becomes the toast.
        failedLogin(server.url().replace("/api/", "/none/"), "Not Found");
    }

    @Test
    public void connectionFailure() throws Exception {
        // Binding port 0 and closing the socket leaves a local port that is most likely free, so
        // the connection is refused.
        ServerSocket s = new ServerSocket(0);
        s.close();
        failedLogin("http://127.0.0.1:" + s.getLocalPort() + "/api/", "系统繁忙,请稍候再试!");
    }

    /**
     * Shared body of the failure tests: whatever the failure, one toast, a closed progress dialog
     * and no new screen.
     */
    void failedLogin(String api, String toast) throws Exception {
        System.setProperty("ccoin.api", api);
        LoginActivity a = launch(LoginActivity.class);
        set(a, R.id.et_tel, "13900000000");
        set(a, R.id.et_pwd, "secret1");
        click(a, R.id.tv_login);
        waitForToast(toast);
        // A count of exactly one shows the failure is reported only once.
        assertEquals(1, shownToastCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
