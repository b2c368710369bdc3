/*
 * Robolectric tests that drive MainActivity's invite, certification and message tabs and the
 * WebActivity page, checking their views against the account data the test server returns. Each
 * tab test calls logIn() and then main(). main() launches the activity and waits for its startup
 * calls to finish. tab() then shows a page and returns that page's view, which the other helpers
 * read. The helpers either run the paused main looper or reach into Robolectric shadows, for the
 * clipboard, installed packages and started activities. The web test skips MainActivity and builds
 * WebActivity directly with a url extra.
 */
package com.solnelix.ccoin;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.solnelix.ccoin.activity.MainActivity;
import com.solnelix.ccoin.activity.WebActivity;
import com.solnelix.ccoin.bean.UserInfoBean;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class TabsTest extends AppTestBase {
    /**
     * Set by main(). tab(), the clipboard lookup and every started-activity check go through it,
     * so main() must run before any of them.
     */
    MainActivity a;

    // MainActivity once home's user/info and createinvite have run
    private void main() throws Exception {
        shadowOf(app()).grantPermissions(WRITE_EXTERNAL_STORAGE, CAMERA);
        a = launch(MainActivity.class);
        waitFor(() -> !app().getUserInfo().getMy_invite_code().isEmpty());
    }

    private View tab(int id) {
        a.findViewById(id).performClick();
        idle(0);
        // Index 1 relies on the clicked tab's fragment being second in getFragments(). If another
        // fragment is added ahead of it, every test reads the wrong view.
        return a.getSupportFragmentManager().getFragments().get(1).getView();
    }

    private static void idle(int s) {
        // In Robolectric's paused looper, idleFor(0) still runs tasks that are already due, so
        // idle(0) flushes posted work without moving the clock. A larger value also fires tasks
        // delayed up to that many seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Registers a PackageInfo that carries only the package name. Lookups of that name through the
     * shadow package manager then find it as installed.
     */
    private static void qq(String name) {
        PackageInfo p = new PackageInfo();
        p.packageName = name;
        shadowOf(app().getPackageManager()).installPackage(p);
    }

    private static View row(LRecyclerView r, int i) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so callers
        // scroll to the row and idle before using this.
        return r.findViewHolderForAdapterPosition(i).itemView;
    }

    @Test
    public void inviteTabShowsStoredUserAndCopies() throws Exception {
        logIn();
        main();
        UserInfoBean u = app().getUserInfo();
        // The counts are changed locally and stored before the tab opens. The assertions therefore
        // show that the tab reads the stored user rather than fetching fresh numbers.
        u.setRecommended_num("3");
        u.setActive_num("1");
        u.setRecommended_income("25.5");
        app().setUserInfo(u);
        View v = tab(R.id.tab_activity);
        assertEquals("3", text(v, R.id.tv_num));
        assertEquals("1", text(v, R.id.tv_certified_num));
        assertEquals("25.5", text(v, R.id.tv_amount));
        assertEquals(u.getMy_invite_code(), text(v, R.id.tv_id));
        assertEquals(u.getMy_invite_url(), text(v, R.id.tv_url));
        ClipboardManager c = (ClipboardManager) a.getSystemService(a.CLIPBOARD_SERVICE);
        v.findViewById(R.id.tv_copy_id).performClick();
        assertEquals(u.getMy_invite_code(), c.getText().toString());
        assertEquals(a.getString(R.string.copy_success), getTextOfLatestToast());
        idle(0);
        v.findViewById(R.id.tv_copy_url).performClick();
        // The separator between the url and copy_tips2 is U+3000, the full-width ideographic
        // space, not an ASCII space.
        assertEquals(a.getString(R.string.copy_tips1) + u.getMy_invite_url() + "　" + a.getString(R.string.copy_tips2),
                c.getText().toString());
    }

    @Test
    public void certificationNeedsQqBindsAndOffersInviteOnce() throws Exception {
        UserInfoBean u = logIn();
        main();
        View v = tab(R.id.tab_certification), e = v.findViewById(R.id.tv_enter);
        // The expected text goes through Html.fromHtml, so the <br/> tags in the server's
        // authentication_process come out as line breaks, not as literal tags.
        assertEquals(Html.fromHtml(u.getAuthentication_process()).toString(), text(v, R.id.tv_step));
        e.performClick();
        assertEquals(a.getString(R.string.install_qq), getTextOfLatestToast());
        qq("com.tencent.mobileqq");
        idle(0);
        e.performClick();
        // the first bind is is_old 0 only if the click without QQ sent none
        String link = waitForStart(a).getDataString();
        // The link must use the QQ open-SDK scheme and end with the url-encoded "=" (%3D) followed
        // by the group key, whose ApiServer default is ccoin-group-key.
        assertTrue(link, link.startsWith("mqqopensdkapi://") && link.endsWith("%3Dccoin-group-key"));
        // The invite dialog appears between 3 and 4 seconds after the bind: it is still not
        // showing after idle(3), but it is showing after one more second.
        idle(3);
        assertFalse(getLatestDialog().isShowing());
        idle(1);
        Dialog d = getLatestDialog();
        assertTrue(d.isShowing());
        // The dialog's enter button switches to the invite tab. That tab's button becomes selected
        // and the certification fragment at index 1 is hidden.
        d.findViewById(R.id.tv_enter).performClick();
        idle(0);
        assertTrue(a.findViewById(R.id.tab_activity).isSelected());
        assertFalse(a.findViewById(R.id.tab_certification).isSelected());
        assertTrue(a.getSupportFragmentManager().getFragments().get(1).isHidden());
        // The account is already bound, so a second bind gets is_old 1 from ApiServer. Five
        // seconds later no dialog is showing, which means the invite offer came only once.
        shadowOf(app().getPackageManager()).deletePackage("com.tencent.mobileqq");
        qq("com.tencent.qqlite"); // the other QQ package counts too
        e.performClick();
        waitForStart(a);
        idle(5);
        assertFalse(getLatestDialog().isShowing());
    }

    @Test
    public void messagesPageRefreshAndOpen() throws Exception {
        UserInfoBean p = logIn(), u = logIn();
        // Eleven payments of 1 to 11 from p to u. ApiServer inserts each payment message at the
        // head of u's list, after the welcome message created at sign-up. u therefore holds 12
        // messages, newest (11) first and welcome last.
        for (int i = 1; i < 12; i++)
            app().mWxAPI.postUserSendcoin(p.getToken(), u.getSid(), "" + i, "n").execute();
        main();
        LRecyclerView r = tab(R.id.tab_message).findViewById(R.id.recyclerView);
        waitFor(() -> r.getAdapter().getItemCount() == 11); // 10 and the footer
        // The row title joins type_text, a colon and content, in the Chinese form ApiServer sends
        // unless language=2 or an English Accept-Language arrives.
        String paid = "收款:收到UID " + p.getSid() + " 转账 ";
        assertEquals(paid + 11, text(row(r, 0), R.id.tv_title));
        row(r, 0).performClick();
        // Payment messages carry an empty url, so clicking one starts no activity.
        assertNull(shadowOf(a).getNextStartedActivity());
        // Position 10 is the footer. Once scrolling is idle, the LRecyclerView stub asks for page
        // 2 because 10 ≥ 11 - 2. Page 2 holds payment 1 and the welcome message, giving 12 rows
        // plus the footer = 13.
        r.scrollToPosition(10);
        idle(0);
        r.onScrollStateChanged(LRecyclerView.SCROLL_STATE_IDLE);
        waitFor(() -> r.getAdapter().getItemCount() == 13);
        r.scrollToPosition(12);
        idle(0);
        assertEquals(paid + 1, text(row(r, 10), R.id.tv_title));
        // Row 11 is the welcome message. Its url is the server's page/welcome, so clicking it
        // opens WebActivity with that url.
        row(r, 11).performClick();
        Intent w = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), w.getComponent().getClassName());
        assertEquals(server.url() + "page/welcome", w.getStringExtra("url"));
        // A third load fetches page 3, which is empty. The footer switches to list_no_more and the
        // count stays at 13, so no row was added.
        r.onScrollStateChanged(LRecyclerView.SCROLL_STATE_IDLE);
        waitFor(() -> a.getString(R.string.list_no_more).equals(((TextView) row(r, 12)).getText().toString()));
        assertEquals(13, r.getAdapter().getItemCount());
        // After a 12th payment, refresh() reloads from page 1. The list is back to 10 rows plus
        // the footer, now headed by payment 12.
        app().mWxAPI.postUserSendcoin(p.getToken(), u.getSid(), "12", "n").execute();
        r.refresh();
        waitFor(() -> r.getAdapter().getItemCount() == 11);
        r.scrollToPosition(0);
        idle(0);
        assertEquals(paid + 12, text(row(r, 0), R.id.tv_title));
        FragmentManager f = a.getSupportFragmentManager();
        Fragment m = f.getFragments().get(1);
        // Detaching and then attaching, each committed at once, takes the fragment through view
        // teardown and re-creation while the activity stays up.
        f.beginTransaction().detach(m).commitNow();
        f.beginTransaction().attach(m).commitNow();
        waitFor(() -> r.getAdapter().getItemCount() == 11); // its new list starts at page 1
    }

    @Test
    public void webPageLoadsTitlesAndGoesBack() throws Exception {
        String url = server.url() + "page/welcome";
        WebActivity w = Robolectric.buildActivity(WebActivity.class,
                new Intent(app(), WebActivity.class).putExtra("url", url)).setup().get();
        // Inside linearLayout, child 0 is the FrameLayout that the AgentWebX5 stub adds, and its
        // child 0 is the X5 WebView. getView() is cast to android.webkit.WebView so its
        // Robolectric shadow can be read.
        WebView s = (WebView) ((com.tencent.smtt.sdk.WebView) ((ViewGroup) ((ViewGroup) w.findViewById(R.id.linearLayout))
                .getChildAt(0)).getChildAt(0)).getView();
        assertEquals(url, shadowOf(s).getLastLoadedUrl());
        View bar = w.getWindow().getDecorView();
        shadowOf(s).getWebChromeClient().onReceivedTitle(s, "T");
        assertEquals("T", text(bar, R.id.titleBar_tv_title));
        // A page title of 找不到网页 is shown as 出错啦 in the title bar, whereas other titles such as "T"
        // appear unchanged.
        shadowOf(s).getWebChromeClient().onReceivedTitle(s, "找不到网页");
        assertEquals("出错啦", text(bar, R.id.titleBar_tv_title));
        // While the page has history, the back key is consumed by exactly one goBack and the
        // activity stays open.
        shadowOf(s).setCanGoBack(true);
        assertTrue(w.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(s).getGoBackInvocations());
        assertFalse(w.isFinishing());
        shadowOf(s).setCanGoBack(false);
        // KeyEvent action 0 is ACTION_DOWN and 1 is ACTION_UP. With no history, this down-and-up
        // pair of back keys finishes the activity.
        w.dispatchKeyEvent(new KeyEvent(0, KeyEvent.KEYCODE_BACK));
        w.dispatchKeyEvent(new KeyEvent(1, KeyEvent.KEYCODE_BACK));
        assertTrue(w.isFinishing());
    }
}
