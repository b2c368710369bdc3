/*
 * Robolectric tests of MainActivity against the ApiServer. They cover tab switching and the
 * drawer, a screen closed or recreated while a request is pending, the permission flow, the home
 * banner as the user's status changes, the paged and filtered funds list, and the details screen
 * opened from a row. Accounts are made and moved through the API with signUp, acct and pay. click,
 * idle and rows advance the main looper by a fixed second or until a row count is reached, so
 * asserts run after answers are applied.
 */
package com.solnelix.ccoin;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.solnelix.ccoin.activity.MainActivity;
import com.solnelix.ccoin.activity.TransactionDetailsActivity;
import com.solnelix.ccoin.bean.TransactionBean;
import com.solnelix.ccoin.bean.UserInfoBean;
import com.solnelix.ccoin.fragment.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

public class HomeTest extends AppTestBase {
    static final int[] TABS = {R.id.tab_home, R.id.tab_activity, R.id.tab_certification, R.id.tab_message};
    /**
     * Counter for invitee numbers. They start with 137, so they never match signUp's 139 numbers.
     */
    static int k = 10000000;

    /**
     * Logs an existing account in again to read its current state from the server.
     */
    static UserInfoBean acct(String mobile) throws Exception {
        return app().mWxAPI.postUserLogin(mobile, null, "secret1").execute().body().getResult();
    }

    static void pay(UserInfoBean from, UserInfoBean to, int n) throws Exception {
        // Sends n coins to the other account's sid with the note "n" followed by n, so n = 3 gives
        // amount "3" and note "n3".
        app().mWxAPI.postUserSendcoin(from.getToken(), to.getSid(), "" + n, "n" + n).execute();
    }

    static void idle() {
        // Advances the main looper's clock by one second, running posted and delayed work such as
        // the effects of a click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Asserts that among ids only id is selected.
     */
    static void one(Activity a, int id, int... ids) {
        for (int t : ids)
            assertEquals(t == id, a.findViewById(t).isSelected());
    }

    // exactly that tab selected and that fragment alone visible
    static void on(MainActivity m, int tab, Class<?> c) {
        one(m, tab, TABS);
        int n = 0;
        for (Fragment f : m.getSupportFragmentManager().getFragments()) {
            assertEquals(c.isInstance(f), f.isVisible());
            n += f.isVisible() ? 1 : 0;
        }
        assertEquals(1, n);
    }

    static void rows(LRecyclerView rv, int n) throws Exception {
        // The adapter count includes one footer item, so n rows means n + 1 items; for example, 10
        // rows means waiting for 11.
        waitFor(() -> rv.getAdapter().getItemCount() == n + 1);
        idle();
    }

    static View row(LRecyclerView rv, int i) {
        // Scrolls first so the row is laid out, because findViewHolderForAdapterPosition only
        // finds attached holders.
        rv.scrollToPosition(i);
        idle();
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    static void row(LRecyclerView rv, int i, String amount, String color) {
        TextView t = row(rv, i).findViewById(R.id.tv_amount);
        assertEquals(amount, t.getText().toString());
        assertEquals(Color.parseColor(color), t.getCurrentTextColor());
    }

    static void more(LRecyclerView rv) {
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        idle();
        // Scrolls to the footer, then signals an idle scroll state by hand because no real scroll
        // happens; the tests rely on this to load the next page.
        rv.onScrollStateChanged(LRecyclerView.SCROLL_STATE_IDLE);
    }

    @Test
    public void mainScreen() throws Exception {
        logIn();
        MainActivity m = launch(MainActivity.class);
        // The first launch without grants asks for storage and camera together, in that order.
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE, CAMERA},
                shadowOf(m).getLastRequestedPermission().requestedPermissions);
        on(m, R.id.tab_home, HomeFragment.class);
        Class<?>[] frags = {HomeFragment.class, ActivitiesFragment.class, CertificationFragment.class, MessageFragment.class};
        // The order 3, 1, 2, 0 reaches every tab from a different one and ends back on home.
        for (int i : new int[]{3, 1, 2, 0}) {
            click(m, TABS[i]);
            on(m, TABS[i], frags[i]);
        }
        click(m, R.id.iv_user);
        DrawerLayout d = m.findViewById(R.id.drawer_layout);
        for (int i = 0; i < 3; i++, idle())
            d.computeScroll(); // nothing draws here: the slide is stepped by hand
        assertTrue(d.isDrawerOpen(Gravity.START));
        shadowOf(app()).grantPermissions(WRITE_EXTERNAL_STORAGE, CAMERA);
        // With both permissions already granted, a new launch requests nothing.
        assertNull(shadowOf(launch(MainActivity.class)).getLastRequestedPermission());
    }

    @Test
    public void closedOrRecreatedMain() throws Exception {
        UserInfoBean u = logIn();
        // Clearing the note lets waitFor detect when the home request has refreshed the stored
        // user.
        u.setNote(null);
        app().setUserInfo(u);
        synchronized (server) { // home's answer comes after the screen is closed
            // The late answer must still update the stored user, which the next waitFor checks; an
            // exception raised in that callback would fail the test.
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        }
        waitFor(() -> app().getUserInfo().getNote() != null);
        // recreate() destroys the activity and rebuilds it from saved state. Exactly one fragment
        // afterwards shows that restored fragments are not duplicated.
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        on(m, R.id.tab_home, HomeFragment.class);
        assertEquals(1, m.getSupportFragmentManager().getFragments().size());
        click(m, R.id.iv_user); // reaches the new activity's listener
    }

    @Test
    public void refusedPermissionsOpenSettingsOnce() throws Exception {
        logIn();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity m = c.get();
        m.onRequestPermissionsResult(1111, new String[0], new int[0]); // interrupted: ignored
        String[] p = {WRITE_EXTERNAL_STORAGE, CAMERA};
        int[] no = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        m.onRequestPermissionsResult(1111, p, no); // both refused for good
        c.pause().stop().restart().resume(); // back from settings, asked again, refused again
        m.onRequestPermissionsResult(1111, p, no);
        // Two full refusals must open the app-details settings only once, so every started
        // activity is scanned and those settings intents are counted.
        int settings = 0;
        for (Intent i; (i = shadowOf(m).getNextStartedActivity()) != null; )
            settings += Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(i.getAction()) ? 1 : 0;
        assertEquals(1, settings);
    }

    @Test
    public void homeBanner() throws Exception {
        UserInfoBean u = logIn();
        // One coin is paid away, so the refreshed balance, 999, differs from the cached 1000 shown
        // while the server is held.
        pay(u, acct(signUp()), 1);
        MainActivity m;
        synchronized (server) { // the server answers nothing yet: the cached user shows
            m = launch(MainActivity.class);
            assertEquals("1000", text(m, R.id.tv_amount));
        }
        waitFor(() -> text(m, R.id.tv_amount).equals("999"));
        assertEquals("UID:" + u.getSid(), text(m, R.id.tv_id));
        assertEquals(m.getString(R.string.asset_freeze), text(m, R.id.tv_tips));
        assertEquals(m.getString(R.string.go_certification), text(m, R.id.tv_go));
        // The invite code arrives with the home refresh and must equal the one a fresh login
        // reports.
        waitFor(() -> !app().getUserInfo().getMy_invite_code().isEmpty());
        String code = app().getUserInfo().getMy_invite_code();
        assertEquals(code, acct(u.getMobile()).getMy_invite_code());
        // Before a group is bound, the banner's action leads to the certification tab.
        click(m, R.id.layout_go);
        on(m, R.id.tab_certification, CertificationFragment.class);

        // Binding the group switches the banner to promotion, and its action then leads to the
        // activities tab.
        app().mWxAPI.postUserBindgroup(u.getToken()).execute();
        click(m, R.id.tab_home); // shown again: user/info again
        waitFor(() -> text(m, R.id.tv_go).equals(m.getString(R.string.promotion)));
        assertEquals(m.getString(R.string.promotion1), text(m, R.id.tv_tips));
        click(m, R.id.layout_go);
        on(m, R.id.tab_activity, ActivitiesFragment.class);

        String friend = "137" + k++; // an invitee of u binds the group: u goes to status 2
        app().mWxAPI.postSmsSend(friend, 0).execute();
        app().mWxAPI.postUserRegiste(friend, server.smsCode(friend), code, "secret1").execute();
        app().mWxAPI.postUserBindgroup(acct(friend).getToken()).execute();
        click(m, R.id.tab_home);
        // Once an invitee has bound a group, the banner's action is hidden.
        waitFor(() -> m.findViewById(R.id.layout_go).getVisibility() == View.GONE);
    }

    @Test
    public void records() throws Exception {
        UserInfoBean u = logIn(), o = acct(signUp());
        // Odd amounts are paid to u and even ones by u. Newest first, the list reads -12, +11, -10
        // and so on down to +1, six of each kind.
        for (int i = 1; i <= 12; i++)
            if (i % 2 > 0) pay(o, u, i);
            else pay(u, o, i);
        MainActivity m = launch(MainActivity.class);
        LRecyclerView rv = m.findViewById(R.id.recyclerView);
        int[] tabs = {R.id.tv_all, R.id.tv_income, R.id.tv_expenditure};
        one(m, tabs[0], tabs);
        // The first page holds 10 rows; the next page adds the last 2, ending at +1.
        rows(rv, 10);
        // Outgoing amounts show a minus sign in #FC5D0B, incoming ones a plus sign in #14d57c.
        row(rv, 0, "-12", "#FC5D0B");
        row(rv, 1, "+11", "#14d57c");
        more(rv);
        rows(rv, 12);
        row(rv, 11, "+1", "#14d57c");
        more(rv); // an empty page: its answer leaves the count as it was
        // Position 12 is now the footer itself, a TextView showing the no-more text.
        waitFor(() -> m.getString(R.string.list_no_more).equals(((TextView) row(rv, 12)).getText().toString()));
        rows(rv, 12);
        click(m, tabs[1]);
        one(m, tabs[1], tabs);
        // The income filter shows the six odd amounts, with the oldest, +1, last.
        rows(rv, 6);
        row(rv, 5, "+1", "#14d57c");
        click(m, tabs[2]);
        one(m, tabs[2], tabs);
        // Rows from the previous filter may still show, so waiting for -12 at the top confirms the
        // expenditure list has replaced them.
        waitFor(() -> ((TextView) row(rv, 0).findViewById(R.id.tv_amount)).getText().toString().equals("-12"));
        rows(rv, 6);
        // The expenditure filter runs from -12 down to -2.
        row(rv, 5, "-2", "#FC5D0B");
        click(m, tabs[0]);
        rows(rv, 10);
        more(rv);
        rows(rv, 12);
        // refresh reloads from the first page, dropping back to 10 rows.
        rv.refresh();
        rows(rv, 10);
    }

    @Test
    public void details() throws Exception {
        UserInfoBean u = logIn(), o = acct(signUp());
        pay(u, o, 5);
        pay(o, u, 3);
        // The API's own list gives the expected id and time for each row; the first row is the
        // newest payment, the incoming 3.
        List<TransactionBean> recs = app().mWxAPI.postUserFunds(u.getToken(), 0, 1, 10).execute().body().getResult();
        shadowOf(app()).grantPermissions(WRITE_EXTERNAL_STORAGE, CAMERA); // no permission request among the started screens
        MainActivity m = launch(MainActivity.class);
        LRecyclerView rv = m.findViewById(R.id.recyclerView);
        rows(rv, 2);
        for (int i = 0; i < 2; i++) {
            row(rv, i).performClick();
            // Each row click starts TransactionDetailsActivity, and that Intent is used to build
            // the details screen directly.
            Intent in = shadowOf(m).getNextStartedActivity();
            assertEquals(TransactionDetailsActivity.class.getName(), in.getComponent().getClassName());
            Activity d = Robolectric.buildActivity(TransactionDetailsActivity.class, in).setup().get();
            // Both directions show the other party's sid as the account, and the note is the one
            // pay attached.
            assertEquals(o.getSid(), text(d, R.id.tv_account));
            assertEquals(recs.get(i).getId(), text(d, R.id.tv_No));
            assertEquals(i == 0 ? "+3" : "-5", text(d, R.id.tv_amount));
            assertEquals(recs.get(i).getCtime(), text(d, R.id.tv_time));
            assertEquals(i == 0 ? "n3" : "n5", text(d, R.id.tv_note));
        }
    }
}
