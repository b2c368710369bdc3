/*
 * Ties the camera to the preview surface. When the surface is created, the camera opens, draws
 * into it and hands each preview frame to onPreviewFrame, which tries to decode a QR code from the
 * frame's luminance. The first success sets RESULT_OK with the text and finishes the screen;
 * frames without a code are ignored. The camera is released when the surface is destroyed or the
 * screen pauses, whichever comes first, and releaseCamera tolerates being called twice.
 */
package com.solnelix.ccoin.zxing;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.solnelix.ccoin.R;
import com.solnelix.ccoin.base.BaseActivity;

/**
 * Scans a QR code from the camera preview and returns its text as extra "recode".
 */
public class QRCodeScanActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    Camera mCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_scan);
        ((SurfaceView) findViewById(R.id.surfaceView)).getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // If opening the camera or starting the preview fails, the camera is released and the
            // screen stays up with no preview.
            mCamera = Camera.open();
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            releaseCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    // NV21 frame: its first width * height bytes are the luminance
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The preview size is read from the camera itself, so the decoder's width and height match
        // the frame buffer it receives. The whole frame is used as the crop, unrotated.
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false))))
                    .getText();
            setResult(RESULT_OK, new Intent().putExtra("recode", text));
            finish();
        } catch (Exception e) {
            // no code in this frame: wait for the next
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The callback is cleared before stopping, so no further frame reaches onPreviewFrame
            // once the camera is being released.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
