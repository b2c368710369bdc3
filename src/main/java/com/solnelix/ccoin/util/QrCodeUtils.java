/*
 * Turns text into a QR bitmap: ZXing encodes the text into a BitMatrix, and each module is copied
 * into a pixel array as black or white.
 */
package com.solnelix.ccoin.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Collections;

public class QrCodeUtils {

    /**
     * Black on white QR code of text, or null when it cannot be encoded.
     */
    public static Bitmap createImage(String text, int width, int height) {
        BitMatrix matrix;
        try {
            // The UTF-8 hint keeps non-ASCII text intact. Any encoder failure, including empty
            // text or text too long for the code, makes the method return null.
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        } catch (Exception e) {
            return null;
        }
        // Pixels are row-major: pixel (x, y) sits at y * width + x, which matches setPixels with
        // stride width. For example, with width 200, pixel (3, 1) lands at index 203.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
