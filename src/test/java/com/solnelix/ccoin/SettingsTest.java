/*
 * Robolectric tests that start from a logged-in MainActivity and follow its settings entries:
 * language, about, feedback and logout. main clears the user's note and grants storage and camera
 * permissions before launch, then waits for the home requests so the user info has been refreshed.
 * click finds a view in either a dialog or an activity and idles the main looper. next takes the
 * intent an activity just started, checks its target and builds that screen, which is how each
 * test walks from screen to screen.
 */
package com.solnelix.ccoin;

import static android.content.Intent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solnelix.ccoin.activity.*;
import com.solnelix.ccoin.bean.UserInfoBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTestBase {
    private MainActivity main() throws Exception {
        UserInfoBean u = logIn();
        // A null note lets the tests see the server fill it in again in the current language.
        u.setNote(null);
        app().setUserInfo(u);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MainActivity main = launch(MainActivity.class);
        waitFor(() -> !app().getUserInfo().getMy_invite_code().isEmpty()); // home's requests have answered
        return main;
    }

    private static View click(Object in, int id) {
        View v = in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((Activity) in).findViewById(id);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return v;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        // Building from the recorded intent keeps its extras and flags.
        return (T) Robolectric.buildActivity(screen, i).setup().get();
    }

    private static String tab(Activity a) {
        // The tab's second child is its label, whose text follows the app language.
        return ((TextView) ((ViewGroup) a.findViewById(R.id.tab_home)).getChildAt(1)).getText().toString();
    }

    @Test
    public void languageSwitchesToEnglish() throws Exception {
        MainActivity main = main();
        assertEquals("首页", tab(main));
        assertEquals("请妥善保管您的账户与密码。", app().getUserInfo().getNote());
        click(main, R.id.iv_languge);
        LanguageActivity lang = next(main, LanguageActivity.class);
        View zh = lang.findViewById(R.id.tv_zh), en = lang.findViewById(R.id.tv_en);
        // The language screen opens with the stored language selected, and picking en moves the
        // selection before anything is confirmed.
        assertTrue(zh.isSelected());
        assertFalse(en.isSelected());
        click(lang, R.id.tv_en);
        assertTrue(en.isSelected());
        assertFalse(zh.isSelected());
        click(lang, R.id.tv_enter);
        // Confirming stores language 2 and restarts the main screen in a new, cleared task.
        assertEquals(2, app().getLanguage());
        assertTrue(lang.isFinishing());
        // peek leaves the intent queued so next can still take it.
        Intent i = shadowOf(lang).peekNextStartedActivity();
        assertEquals(FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK, i.getFlags());
        MainActivity english = next(lang, MainActivity.class);
        assertEquals("Home", tab(english));
        assertEquals("Assets are frozen until you are certified",
                ((TextView) english.findViewById(R.id.tv_tips)).getText().toString());
        // The note is fetched again after the switch and so arrives in English.
        waitFor(() -> "Keep your account and password safe.".equals(app().getUserInfo().getNote()));
        // the stored language 2 selects en on a new language screen
        LanguageActivity again = launch(LanguageActivity.class);
        assertTrue(again.findViewById(R.id.tv_en).isSelected());
        assertFalse(again.findViewById(R.id.tv_zh).isSelected());
    }

    @Test
    public void aboutShowsVersionAndCopiesContact() throws Exception {
        MainActivity main = main();
        click(main, R.id.layout_about);
        AboutActivity about = next(main, AboutActivity.class);
        // One click on the text both fills it and copies the contact, and the text joins the app
        // name, V1.0.0 and the cooperation string.
        TextView text = (TextView) click(about, R.id.textView);
        assertEquals(about.getString(R.string.app_name) + "V1.0.0\n\n" + about.getString(R.string.cooperation), text.getText().toString());
        assertEquals("contact@mail.example", app().getSystemService(ClipboardManager.class).getText().toString());
        assertEquals(about.getString(R.string.copy_success), getTextOfLatestToast());
    }

    @Test
    public void feedbackCounterAndSubmit() throws Exception {
        MainActivity main = main();
        click(main, R.id.layout_feedback);
        FeedBackActivity fb = next(main, FeedBackActivity.class);
        EditText et = fb.findViewById(R.id.et_content);
        TextView left = fb.findViewById(R.id.tv_left);
        View enter = fb.findViewById(R.id.tv_enter);
        // Submit starts disabled and is enabled only for non-empty text; the counter shows
        // characters typed out of 200, so hi plus ! gives 3/200.
        assertFalse(enter.isEnabled());
        et.setText("hi");
        et.append("!");
        assertEquals("3/200", left.getText().toString());
        assertTrue(enter.isEnabled());
        et.setText("");
        assertEquals("0/200", left.getText().toString());
        assertFalse(enter.isEnabled());
        // performClick ignores enabled: the click still reaches the handler
        click(fb, R.id.tv_enter);
        // Empty text is refused with a prompt and the screen stays open.
        assertEquals(fb.getString(R.string.feedback_toast), getTextOfLatestToast());
        assertFalse(fb.isFinishing());
        et.setText("good");
        click(fb, R.id.tv_enter);
        assertEquals(fb.getString(R.string.feedback_success), getTextOfLatestToast());
        assertTrue(fb.isFinishing());
    }

    @Test
    public void logoutAsksThenClearsUser() throws Exception {
        MainActivity main = main();
        click(main, R.id.layout_logout);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.logout_tip), ((TextView) d.findViewById(R.id.tv_message)).getText().toString());
        // Cancel changes nothing: no screen is started and the token is kept.
        click(d, R.id.tv_cancel);
        assertFalse(d.isShowing());
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNotNull(app().getUserToken());
        click(main, R.id.layout_logout);
        d = ShadowDialog.getLatestDialog();
        click(d, R.id.tv_enter);
        assertFalse(d.isShowing());
        assertTrue(main.isFinishing());
        // The user info is still set when the login screen is requested and is gone only after
        // next has created that screen.
        assertNotNull(app().getUserInfo());
        next(main, LoginActivity.class);
        assertNull(app().getUserInfo());
        assertNull(app().getUserToken());
    }
}
