/*
 * Robolectric tests for sending money, picking the payee by QR scan, showing a collect-money QR
 * code, and two base-library helpers for image loading and JSON assets. Native graphics mode makes
 * bitmaps real, so QR codes can be encoded and decoded and image sizes measured. The xhdpi
 * qualifier fixes the dp-to-pixel ratio at 2. Balances are read back from the server through each
 * user's token with balance, while t, click and fields keep the assertions short.
 */
package com.solnelix.ccoin;

import static android.app.Activity.RESULT_OK;
import static com.google.zxing.BarcodeFormat.QR_CODE;
import static com.tellelix.baselib.util.PicassoUtils.LoadImg;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.zxing.*;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.solnelix.ccoin.activity.PaymentActivity;
import com.solnelix.ccoin.bean.UserInfoBean;
import com.solnelix.ccoin.dialog.CollectMoneyDialog;
import com.solnelix.ccoin.zxing.QRCodeScanActivity;
import com.tellelix.baselib.util.JsonAssetsReaderUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.Arrays;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xhdpi")
public class PaymentTest extends AppTestBase {
    static String t(View v) {
        return ((TextView) v).getText().toString();
    }

    static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static BigDecimal balance(UserInfoBean u) throws Exception {
        return new BigDecimal(app().mWxAPI.postUserInfo(u.getToken()).execute().body().getResult().getBalance());
    }

    static TextView[] fields(PaymentActivity a) {
        return new TextView[]{a.findViewById(R.id.et_payee), a.findViewById(R.id.et_amount), a.findViewById(R.id.et_note)};
    }

    @Test
    public void pay() throws Exception {
        // to receives the money and me, logged in last, pays it, as the balance checks below
        // confirm.
        UserInfoBean to = logIn(), me = logIn();
        PaymentActivity a = launch(PaymentActivity.class);
        TextView[] f = fields(a);
        View pay = a.findViewById(R.id.tv_payment);
        // Focus starts on the note field, so the later focus checks show validation moving it.
        f[2].requestFocus();
        click(pay);
        assertEquals(a.getString(R.string.please_input_id), ShadowToast.getTextOfLatestToast());
        assertTrue(f[0].hasFocus());
        f[0].setText(to.getSid());
        click(pay);
        assertEquals(a.getString(R.string.please_input_amount), ShadowToast.getTextOfLatestToast());
        assertTrue(f[1].hasFocus());
        // An amount far above the balance passes the screen's checks but the server refuses it,
        // and the fields must keep their contents after that failure.
        f[1].setText("99999999");
        f[2].setText("rent");
        click(pay);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_enter));
        waitForToast("余额不足");
        assertEquals(to.getSid() + "99999999rent", t(f[0]) + t(f[1]) + t(f[2]));
        f[1].setText("30");
        click(pay);
        Dialog d = ShadowDialog.getLatestDialog();
        // Cancelling the confirmation closes the dialog without sending anything.
        click(d.findViewById(R.id.tv_cancel));
        assertFalse(d.isShowing());
        click(pay);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_enter));
        waitForToast(a.getString(R.string.payment_success));
        // A successful payment clears all three fields.
        assertEquals("", t(f[0]) + t(f[1]) + t(f[2]));
        // the cancelled confirmation sent nothing: 30 moved once
        assertEquals(new BigDecimal(me.getBalance()).subtract(new BigDecimal(30)), balance(me));
        assertEquals(new BigDecimal(to.getBalance()).add(new BigDecimal(30)), balance(to));
        ((SeekBar) a.findViewById(R.id.seekbar)).setProgress(42);
        // Moving the seek bar to 42 writes the same number into the text view.
        assertEquals("42", t(a.findViewById(R.id.textView)));
    }

    @Test
    public void scanPayee() throws Exception {
        String sid = logIn().getSid();
        PaymentActivity a = launch(PaymentActivity.class);
        // The right title-bar icon starts the scanner for a result with request code 1001.
        click(a.findViewById(R.id.titleBar_iv_right));
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1001, r.requestCode);
        // The scanner is built from the exact intent the payment screen sent.
        QRCodeScanActivity s = Robolectric.buildActivity(QRCodeScanActivity.class, r.intent).setup().get();
        SurfaceView sv = s.findViewById(R.id.surfaceView);
        // Calling surfaceCreated on every registered callback triggers the scanner's camera setup,
        // and the test then reads that camera from the private mCamera field.
        for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks())
            cb.surfaceCreated(sv.getHolder());
        Field cf = QRCodeScanActivity.class.getDeclaredField("mCamera");
        cf.setAccessible(true);
        Camera cam = (Camera) cf.get(s);
        ShadowCamera c = shadowOf(cam);
        Camera.Size z = cam.getParameters().getPreviewSize();
        int w = z.width, h = z.height;
        // An NV21 frame is w*h luminance bytes followed by w*h/2 chroma bytes; a 640x480 preview,
        // for example, needs 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[w * h * 3 / 2];
        // A flat mid-grey frame holds no code, so the scanner must keep running.
        Arrays.fill(nv21, (byte) 128);
        c.invokePreviewCallback(nv21);
        assertFalse(s.isFinishing());
        // The payee id is drawn as a QR code into the luminance plane only, row-major so index i
        // is column i % w and row i / w, black modules 0 and white 255. The chroma bytes stay at
        // 128.
        BitMatrix m = new QRCodeWriter().encode(sid, QR_CODE, w, h);
        for (int i = 0; i < w * h; i++)
            nv21[i] = (byte) (m.get(i % w, i / w) ? 0 : 255);
        c.invokePreviewCallback(nv21);
        // A decoded frame finishes the scanner with RESULT_OK and the text in the recode extra.
        assertTrue(s.isFinishing());
        assertEquals(RESULT_OK, shadowOf(s).getResultCode());
        Intent data = shadowOf(s).getResultIntent();
        assertEquals(sid, data.getStringExtra("recode"));
        // Handing that result back to the payment screen fills in the payee field.
        shadowOf(a).receiveResult(r.intent, RESULT_OK, data);
        assertEquals(sid, t(a.findViewById(R.id.et_payee)));
    }

    @Test
    public void collectMoneyCode() throws Exception {
        PaymentActivity a = launch(PaymentActivity.class);
        String text = "收款 UID:12345";
        // Only the text argument is checked; it must end up encoded in the image and shown below
        // it.
        Dialog d = new CollectMoneyDialog(a).showDialog("", text);
        assertTrue(d.isShowing());
        // The image view holds a 200x200 bitmap, and decoding its pixels with ZXing's reader
        // proves the code carries the same text, Chinese characters included.
        Bitmap b = ((BitmapDrawable) ((ImageView) d.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        assertEquals(200, b.getWidth());
        assertEquals(200, b.getHeight());
        int[] px = new int[200 * 200];
        b.getPixels(px, 0, 200, 0, 0, 200, 200);
        assertEquals(text, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(200, 200, px)))).getText());
        assertEquals(text, t(d.findViewById(R.id.textView)));
        // Copy puts the text on the clipboard, and the cancel icon closes the dialog.
        d.findViewById(R.id.tv_copy).performClick();
        assertEquals(text, a.getSystemService(ClipboardManager.class).getText().toString());
        d.findViewById(R.id.iv_cancle).performClick();
        assertFalse(d.isShowing());
    }

    static Bitmap bitmap(ImageView v) {
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    boolean shows(ImageView v, int id) {
        // sameAs compares size, config and every pixel, so a match means the view shows that
        // drawable's image.
        return bitmap(v).sameAs(((BitmapDrawable) app().getDrawable(id)).getBitmap());
    }

    @Test
    public void loadImg() throws Exception {
        File file = new File(app().getCacheDir(), "p.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 20x10 PNG loaded by file URI gives a known source size.
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String url = Uri.fromFile(file).toString();
        // def is what LoadImg shows when no placeholder is passed, ph is a passed placeholder, and
        // err is the error image that only the six-argument form takes.
        int def = R.drawable.img_default, err = R.mipmap.ic_back, ph = R.mipmap.ic_qrcode;
        final ImageView[] v = new ImageView[8];
        for (int i = 0; i < v.length; i++)
            v[i] = new ImageView(app());
        // Overloads in order: url only, target size 30x40, placeholder, size with placeholder, and
        // size with error and placeholder. v[5] to v[7] get an empty url.
        LoadImg(app(), url, v[0]);
        LoadImg(app(), url, v[1], 30, 40);
        LoadImg(app(), url, v[2], ph);
        LoadImg(app(), url, v[3], 30, 40, ph);
        LoadImg(app(), url, v[4], 30, 40, err, ph);
        LoadImg(app(), "", v[5]);
        LoadImg(app(), "", v[6], ph);
        LoadImg(app(), "", v[7], 30, 40, err, ph);
        // Before any load finishes, each view shows its placeholder, or def for the overloads
        // without one.
        int[] placeholders = {def, def, ph, ph, ph, def, ph, ph};
        for (int i = 0; i < v.length; i++)
            assertTrue("placeholder " + i, shows(v[i], placeholders[i]));
        // Picasso batches its results after 200 ms of the paused clock
        waitFor(() -> {
            // Each poll advances the paused clock 100 ms, so a finished batch is delivered within
            // two polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Done once the empty url in v[7] has switched to the error image and the file loads
            // in v[0] and v[4] have arrived.
            return shows(v[7], err) && bitmap(v[0]).getWidth() == 20 && bitmap(v[4]).getWidth() == 60;
        });
        // An empty url without an error image keeps showing its placeholder.
        assertTrue(shows(v[5], def) && shows(v[6], ph));
        // xhdpi: 30 x 40 dp is 60 x 80 px
        for (int i = 0; i < 5; i++)
            assertEquals(i == 0 || i == 2 ? "20x10" : "60x80", bitmap(v[i]).getWidth() + "x" + bitmap(v[i]).getHeight());
    }

    @Test
    public void jsonFromAssets() {
        // The reader drops line breaks but keeps indentation, so the asset comes back as one line
        // with its two-space indents.
        assertEquals("{  \"name\": \"ccoin\",  \"version\": 1}",
                JsonAssetsReaderUtils.getJsonStrFromAssets(app(), "sample.json"));
        // A missing asset yields an empty string rather than an exception.
        assertEquals("", JsonAssetsReaderUtils.getJsonStrFromAssets(app(), "missing.json"));
    }
}
