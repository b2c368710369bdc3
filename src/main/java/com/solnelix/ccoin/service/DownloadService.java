/*
 * Binding starts a download: onBind reads the download_url extra and fetches it on a new thread
 * into the app's external Downloads folder, naming the file after the URL's last path segment.
 * Each progress step is posted to the main thread, where setProgress records it in mFraction and
 * passes it to the listener. A listener attached later through the binder's service gets the last
 * value at once. When the copy ends, the main thread opens the package installer on the file. Any
 * failure is only logged.
 */
package com.solnelix.ccoin.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the package at the "download_url" extra, then opens the installer on it.
 */
public class DownloadService extends Service {
    /**
     * Bound to the main looper, so progress updates and the installer launch run on the main
     * thread, not the download thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    OnProgressListener mListener;
    float mFraction;

    public class DownloadBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    public interface OnProgressListener {
        void onProgress(float fraction);
    }

    // A listener set late first gets the latest report
    public void setOnProgressListener(OnProgressListener listener) {
        mListener = listener;
        if (mFraction > 0)
            listener.onProgress(mFraction);
    }

    @Override
    public IBinder onBind(Intent intent) {
        final String url = intent.getStringExtra("download_url");
        // Network and file work run off the main thread, so the binder is returned at once, before
        // any bytes arrive.
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url);
            }
        }).start();
        return new DownloadBinder();
    }

    private void download(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // getContentLength gives -1 when the length is unknown. The file is then still
            // written, but no progress is reported. With a known length, for example 8192 of 16384
            // bytes read reports 0.5.
            long total = conn.getContentLength();
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), Uri.parse(url).getLastPathSegment());
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            long read = 0;
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                read += n;
                if (total > 0)
                    report((float) read / total);
            }
            out.close();
            in.close();
            final Uri uri = Uri.fromFile(file);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(Intent.ACTION_VIEW)
                            .setDataAndType(uri, "application/vnd.android.package-archive")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    // Listeners receive 2 once the installer has been started.
                    setProgress(2);
                }
            });
        } catch (Exception e) {
            Log.e("loge", "download failed: " + e.getMessage());
        }
    }

    private void report(final float fraction) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setProgress(fraction);
            }
        });
    }

    void setProgress(float fraction) {
        mFraction = fraction;
        if (mListener != null)
            mListener.onProgress(fraction);
    }
}
