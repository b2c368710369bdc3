/*
 * Decides at launch whether to download a new package or move on to the login or main screen.
 * onStart checks the storage write permission on API 23 and above and requests it if it is
 * missing; a grant, or an existing permission, leads to getVersion, which asks the server for
 * version data. If a version comes back, a progress dialog is shown and DownloadService is bound
 * with the package URL, and the service's progress callbacks drive the dialog; otherwise a
 * one-second timer calls goHome. isBindService, conn and progressDialog are shared between that
 * download path and onDestroy, which unbinds if still bound.
 */
package com.solnelix.ccoin.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.tellelix.baselib.manager.AppManager;
import com.tellelix.baselib.retrofit.response.BaseDictResponse;
import com.solnelix.ccoin.R;
import com.solnelix.ccoin.base.BaseActivity;
import com.solnelix.ccoin.bean.PackageBean;
import com.solnelix.ccoin.http.WxAPICallback;
import com.solnelix.ccoin.service.DownloadService;

import java.util.Locale;

public class SplashActivity extends BaseActivity {
    /**
     * One-shot one-second delay whose onFinish calls goHome; it is started only when the server
     * offers no version.
     */
    CountDownTimer mCountDownTimer;
    /**
     * Time of the back press that last showed the toast; a second press within 1000 ms of it
     * exits.
     */
    long mTouchTime;
    /**
     * True only while conn is bound, so unbindService runs at most once, whether from the
     * finishing progress callback or from onDestroy.
     */
    private boolean isBindService;
    ProgressDialog progressDialog;
    /**
     * Links DownloadService to the dialog: once connected it registers a progress listener on the
     * service.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) service;
            DownloadService downloadService = binder.getService();
            downloadService.setOnProgressListener(new DownloadService.OnProgressListener() {
                @Override
                public void onProgress(float fraction) {
                    // The fraction is scaled to the dialog's 0 to 100 range, so 0.42 becomes 42.
                    progressDialog.setProgress((int) (fraction * 100));
                    // A fraction of exactly 2 ends the download path: unbind, dismiss and finish.
                    // Checking isBindService first keeps onDestroy from unbinding a second time.
                    if (fraction == 2) {
                        if (isBindService) {
                            unbindService(conn);
                            isBindService = false;
                            progressDialog.dismiss();
                            finish();
                        }
                    }

                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);
        mCountDownTimer = new CountDownTimer(1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                goHome();
            }
        };

        // Only on first launch: stores language 2 when the device language is "en" and 1
        // otherwise. WxApplication's interceptor sends this value with every request.
        if(mWxApplication.getIsFirst()) {
            mWxApplication.setLanguage(Locale.getDefault().getLanguage().equals("en")?2:1);
            mWxApplication.setIsFirst(false);
        }


    }

    /**
     * Stored user info picks the target screen, and finish removes the splash from the back stack.
     */
    private void goHome() {
        if (mWxApplication.getUserInfo() == null) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        // progressDialog is created before bindService, so it is non-null whenever isBindService
        // is true.
        if (isBindService) {
            unbindService(conn);
            isBindService = false;
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // For presses at 0 ms and 800 ms, the first shows the toast and records 0; the second sees
        // 800, which is not above 1000, and exits through AppManager.
        if (System.currentTimeMillis() - mTouchTime > 1000) {
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            mTouchTime = System.currentTimeMillis();
        } else {
            finish();
            AppManager.getAppManager().AppExit(this);
        }
    }

    /**
     * 版本更新
     */

    private void getVersion() {
        // Success with a version starts the download; success without one waits for the timer;
        // failure calls goHome at once.
        mWxAPI.getVersion()
                .enqueue(new WxAPICallback<BaseDictResponse<PackageBean>>(mContext) {
                    @Override
                    public void onSuccess(BaseDictResponse<PackageBean> response) {
                        PackageBean packageInfo = response.getResult();
                        if (packageInfo != null && packageInfo.getVersion() != null) {
                            Toast.makeText(mContext, getString(R.string.downloading), Toast.LENGTH_SHORT).show();
                            progressDialog = new ProgressDialog(SplashActivity.this);
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            progressDialog.setTitle(getString(R.string.app_name) + getString(R.string.downloading));
                            progressDialog.setCancelable(false);
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.show();
                            Intent intent = new Intent(SplashActivity.this, DownloadService.class);
                            intent.putExtra("download_url", packageInfo.getPackage_url());
                            // BIND_AUTO_CREATE creates the service for this binding, and the
                            // service receives the package URL in the "download_url" extra.
                            isBindService = bindService(intent, conn, BIND_AUTO_CREATE);
                        } else {
                            // No version offered, so goHome runs after the one-second delay.
                            mCountDownTimer.start();
                        }
                    }

                    @Override
                    public void onFailed(int errorNo, String errorMsg, int errorType) {
                        goHome();

                    }
                });
    }

    /**
     * Only index 0 is checked in onStart and in onRequestPermissionsResult.
     */
    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Also reused as the request code for the app settings screen.
     */
    private final int REQUEST_CODE_PERMISSION = 1111;//权限请求码

    //处理授权结果
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //检测结果数组第0位是否是授权失败
        // An interrupted request comes back with empty arrays and is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) { // Permission Denied
                // Should we show an explanation?
                if (!shouldShowRequestPermissionRationale(permissions[0])) {
                    // Permission denied with checking "Do not ask again".

                    Toast.makeText(this, getString(R.string.permission_storage) + getString(R.string.permission_unavailable), Toast.LENGTH_SHORT).show();
                    // The "do not ask again" path opens this app's system details screen so
                    // storage can be granted there. Neither denial path calls getVersion, so the
                    // splash waits until onStart runs again.
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, REQUEST_CODE_PERMISSION);
                } else {
                    // Permission denied, it may still be requested again
                    Toast.makeText(this, getString(R.string.permission_storage) + getString(R.string.permission_tips), Toast.LENGTH_SHORT).show();

                }

            } else {
                // Granted: go on as onStart does when the permission is already there.
                getVersion();
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every start, so returning from the settings screen repeats the check.
        // Below API 23 the permission is granted at install, so the version request goes ahead
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_PERMISSION);
            } else {
                getVersion();
            }
        } else {
            getVersion();
        }
    }
}
