/*
 * Hosts four tab pages in one frame, plus a left slide-out menu with about, feedback and logout
 * entries. Tab clicks and the callbacks from the home and certification pages all go through
 * setSelect, which marks one tab, and switchFragment. switchFragment adds a page the first time it
 * is shown; after that it only hides the current page and shows the target, so each page instance
 * keeps its state. onStart asks for storage and camera permission whenever either is missing, and
 * onRequestPermissionsResult opens the app's settings page at most once per activity instance.
 * Back closes the drawer first, and otherwise needs two presses within one second to exit.
 */
package com.solnelix.ccoin.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tellelix.baselib.dialog.CustomAlertDialog;
import com.tellelix.baselib.manager.AppManager;
import com.tellelix.baselib.view.MTabView;
import com.solnelix.ccoin.R;
import com.solnelix.ccoin.base.BaseActivity;
import com.solnelix.ccoin.fragment.ActivitiesFragment;
import com.solnelix.ccoin.fragment.CertificationFragment;
import com.solnelix.ccoin.fragment.HomeFragment;
import com.solnelix.ccoin.fragment.MessageFragment;

/**
 * 主页面
 */

public class MainActivity extends BaseActivity {

    @BindView(R.id.tab_home)
    MTabView tabHome;
    @BindView(R.id.tab_activity)
    MTabView tabActivity;
    @BindView(R.id.tab_certification)
    MTabView tabCertification;
    @BindView(R.id.tab_message)
    MTabView tabMessage;
    @BindView(R.id.frameLayout)
    FrameLayout fragmentLayout;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.menu_layout_left)
    LinearLayout menuLayoutLeft;
    @BindView(R.id.layout_about)
    LinearLayout layoutAbout;
    @BindView(R.id.layout_feedback)
    LinearLayout layoutFeedback;
    @BindView(R.id.layout)
    LinearLayout layout;
    @BindView(R.id.layout_logout)
    LinearLayout layoutLogout;

    /**
     * The four pages are created once with the activity and reused for its whole life.
     * switchFragment compares them by identity with mCurrentFragment, so each tab must keep
     * passing the same instance.
     */
    HomeFragment homeFragment = new HomeFragment();
    ActivitiesFragment activitiesFragment = new ActivitiesFragment();
    CertificationFragment certificationFragment = new CertificationFragment();
    MessageFragment messageFragment = new MessageFragment();

    /**
     * Null until the first switchFragment call, and after that always the page last switched to.
     */
    Fragment mCurrentFragment;
    /**
     * Time of the last back press that showed the exit hint. It starts at zero, so the first back
     * press always shows the hint.
     */
    long mTouchTime;
    /**
     * Set once the settings page has been launched, so later permanent denials in this activity
     * instance only show a toast.
     */
    boolean mSettingsOpened;
    CustomAlertDialog customAlertDialog;
    Dialog mDialog;
    String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    /**
     * Used both for the permission request in onStart and for the settings launch in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_PERMISSION = 1111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved fragments are not restored: the fresh ones below, with their listeners, are added.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        Init();
        // Going through the click handler runs setSelect and the first switchFragment, which adds
        // the home page to an empty container.
        tabHome.callOnClick();
    }

    /**
     * Must run after ButterKnife.bind, because the listeners set here use the bound drawerLayout,
     * layout, menuLayoutLeft and tab views.
     */
    private void Init() {
        customAlertDialog = new CustomAlertDialog(this);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // While the drawer slides, the content layout is moved so that it starts at the
                // menu's right edge and keeps the full display width, which pushes it aside
                // instead of covering it. For example, a menu right edge at 300 px on a 1080 by
                // 1920 display gives bounds 300,0 to 1380,1920.
                WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                layout.layout(menuLayoutLeft.getRight(), 0, menuLayoutLeft.getRight() + display.getWidth(), display.getHeight());
            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        // The home page can open the drawer or jump to another tab. The jumps call setSelect and
        // switchFragment directly, with the same effect as tapping that tab.
        homeFragment.setHomeListener(new HomeFragment.HomeListener() {
            @Override
            public void openMenu() {
                drawerLayout.openDrawer(Gravity.START);
            }

            @Override
            public void goCertification() {
                setSelect(tabCertification);
                switchFragment(certificationFragment);
            }

            @Override
            public void goActivities() {
                setSelect(tabActivity);
                switchFragment(activitiesFragment);
            }
        });

        // Confirming the certification page's dialog is treated exactly like a tap on the
        // activities tab.
        certificationFragment.setOndialogClickListener(new CertificationFragment.DialogClickListener() {
            @Override
            public void OnEnterClick() {
                tabActivity.callOnClick();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runtime permissions exist only from API 23. Because this runs on every start, a
        // permission denied earlier is asked for again each time the activity comes back to the
        // foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int storage = ContextCompat.checkSelfPermission(this, permissions[0]);
            int camera = ContextCompat.checkSelfPermission(this, permissions[1]);
            if (storage == PackageManager.PERMISSION_DENIED || camera == PackageManager.PERMISSION_DENIED) {
                // Both permissions are always requested together, even if only one is missing, so
                // the result arrays hold two entries in the order storage, camera.
                ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_PERMISSION);
            }
        }
    }

    private void switchFragment(Fragment fragment) {
        // For the first page there is nothing to hide, so the page is only added.
        if (mCurrentFragment == null) {
            getSupportFragmentManager()
                    .beginTransaction().add(R.id.frameLayout, fragment).commit();
        } else if (mCurrentFragment == fragment) {
            return;
        } else {
            // Each page is added to the container only once; later visits show the hidden
            // instance. For example, going from home to activities adds activities and hides home,
            // and going back to home hides activities and shows home.
            if (!fragment.isAdded())
                getSupportFragmentManager()
                        .beginTransaction()
                        .hide(mCurrentFragment)
                        .add(R.id.frameLayout, fragment)
                        .commit();
            else
                getSupportFragmentManager()
                        .beginTransaction()
                        .hide(mCurrentFragment)
                        .show(fragment)
                        .commit();
        }
        mCurrentFragment = fragment;
    }

    @OnClick({R.id.tab_home, R.id.tab_activity, R.id.tab_certification,
            R.id.layout_about, R.id.layout_logout, R.id.layout_feedback, R.id.tab_message})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tab_home:
                setSelect(tabHome);
                switchFragment(homeFragment);
                break;
            case R.id.tab_activity:
                setSelect(tabActivity);
                switchFragment(activitiesFragment);
                break;
            case R.id.tab_certification:
                setSelect(tabCertification);
                switchFragment(certificationFragment);
                break;
            case R.id.tab_message:
                setSelect(tabMessage);
                switchFragment(messageFragment);
                break;
            case R.id.layout_about:
                // About and feedback start their screens and then close the drawer, so it is shut
                // when the user returns.
                startActivity(new Intent(MainActivity.this, AboutActivity.class));
                drawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.layout_feedback:
                startActivity(new Intent(MainActivity.this, FeedBackActivity.class));
                drawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.layout_logout:
                // Logout goes ahead only when the dialog's tv_enter view is tapped. That path
                // opens the login screen and finishes this activity.
                mDialog = customAlertDialog.showDialog(
                        getString(R.string.logout_tip),
                        getString(R.string.cancle),
                        getString(R.string.enter), true);

                mDialog.findViewById(R.id.tv_enter).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                        startActivity(new Intent(MainActivity.this, LoginActivity.class));
                        finish();
                    }
                });
                break;
        }
    }

    /**
     * Selects exactly the given tab and deselects the other three.
     */
    private void setSelect(MTabView tab) {
        tabHome.setSelected(tab == tabHome);
        tabActivity.setSelected(tab == tabActivity);
        tabCertification.setSelected(tab == tabCertification);
        tabMessage.setSelected(tab == tabMessage);
    }

    @Override
    public void onBackPressed() {
        // Back presses are checked in this order: open drawer, then exit hint, then exit.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if (System.currentTimeMillis() - mTouchTime > 1000) {
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            mTouchTime = System.currentTimeMillis();
        } else {
            finish();
            AppManager.getAppManager().AppExit(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request comes back with empty arrays and is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && grantResults.length == 2) {
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                //权限请求失败
                //判断是否勾选禁止后不再询问
                // After a denial, false means the user chose not to be asked again. The only way
                // left is this app's details page in system settings, opened once, so that the
                // request repeated in onStart does not send the user back there again.
                if (!shouldShowRequestPermissionRationale(permissions[0])) {
                    Toast.makeText(this, getString(R.string.permission_storage) + getString(R.string.permission_unavailable), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    if (!mSettingsOpened)
                        startActivityForResult(intent, REQUEST_CODE_PERMISSION);
                    mSettingsOpened = true;
                } else {
                    Toast.makeText(this, getString(R.string.permission_storage) + getString(R.string.permission_tips), Toast.LENGTH_SHORT).show();
                }
            }
            // The camera result is handled like the storage result. Because mSettingsOpened is
            // shared, the settings page opens only once even when both permissions are permanently
            // denied.
            if (grantResults[1] == PackageManager.PERMISSION_DENIED) {
                //权限请求失败
                //判断是否勾选禁止后不再询问
                if (!shouldShowRequestPermissionRationale(permissions[1])) {
                    Toast.makeText(this, getString(R.string.permission_camera) + getString(R.string.permission_unavailable), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    if (!mSettingsOpened)
                        startActivityForResult(intent, REQUEST_CODE_PERMISSION);
                    mSettingsOpened = true;
                } else {
                    Toast.makeText(this, getString(R.string.permission_camera) + getString(R.string.permission_tips), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
