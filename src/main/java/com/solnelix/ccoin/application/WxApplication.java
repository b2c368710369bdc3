/*
 * Sets up process-wide services at startup and holds the settings the activities share. onCreate
 * starts the X5 web engine and installs a Picasso singleton with memory and disk caches. It also
 * builds the Retrofit API, whose OkHttp interceptor adds platform, version and language query
 * parameters to every call. The getter and setter pairs store user info, token, language and the
 * first-run flag in one private SharedPreferences file, using synchronous commits.
 */
package com.solnelix.ccoin.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.tellelix.baselib.util.FileUtils;
import com.tellelix.baselib.util.VersionUtils;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.tencent.smtt.sdk.QbSdk;
import com.solnelix.ccoin.bean.UserInfoBean;
import com.solnelix.ccoin.http.WxAPI;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WxApplication extends Application {

    /**
     * Assigned at the end of onCreate and null before that.
     */
    public WxAPI mWxAPI;
    Retrofit mRetrofit;

    public SharedPreferences mSharedPreferences;
    String spName = "wx_ccoin";
    public Gson mGson;
    OkHttpClient.Builder mClientBuilder;
    HttpLoggingInterceptor mInterceptor;

    @Override
    public void onCreate() {
        super.onCreate();

        // The X5 engine initializes asynchronously; its callbacks only log the outcome.
        QbSdk.initX5Environment(getApplicationContext(),  new QbSdk.PreInitCallback() {

            @Override

            public void onCoreInitFinished() {

                Log.e("loge", "onCoreInitFinished:");

            }

            @Override

            public void onViewInitFinished(boolean result) {

                Log.e("loge", "onViewInitFinished:" + result);

            }
        });

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }
        mClientBuilder = new OkHttpClient.Builder();
        // Rebuilds each URL with the same scheme and host and appends fixed and per-call query
        // parameters. The language is read on every request, so a setLanguage call applies to the
        // next request. For example, a version call gains platform=android, sign=android,
        // version_name, version_code and language=1. The method and body are kept, and an Accept
        // header for JSON is added.
        mClientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request oldRequest = chain.request();
                HttpUrl oldUrl = oldRequest.url();
                HttpUrl newUrl = oldUrl.newBuilder()
                        .scheme(oldUrl.scheme())
                        .host(oldUrl.host())
                        .addQueryParameter("platform", "android")
                        .addQueryParameter("sign", "android")
                        .addQueryParameter("version_name", VersionUtils.getVersionName(getApplicationContext()))
                        .addQueryParameter("version_code", VersionUtils.getVersionCode(getApplicationContext()) + "")
                        .addQueryParameter("language", getLanguage() + "")
                        .build();
                return chain.proceed(oldRequest.newBuilder()
                        .url(newUrl)
                        .header("Accept", "application/json")
                        .method(oldRequest.method(), oldRequest.body())
                        .build());
            }
        });
        LruCache picassoCache = new LruCache(WxApplication.this);
        Picasso picasso = new Picasso.Builder(getApplicationContext())
                .memoryCache(picassoCache)
                .downloader(new OkHttp3Downloader(FileUtils.getDiskCacheDir(getApplicationContext())))
                .build();
        // Picasso accepts a singleton only once, and Application.onCreate runs once per process.
        Picasso.setSingletonInstance(picasso);
        // The base URL comes from the ccoin.api system property, with a fixed fallback; read,
        // connect and write timeouts are all 30 seconds.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("ccoin.api", "http://api.coinapp.example/api/"))//-Dccoin.api points it at another server
                .client(mClientBuilder
                        .readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间
                        .connectTimeout(30, TimeUnit.SECONDS)//设置连接超时时间
                        .writeTimeout(30, TimeUnit.SECONDS)//设置写的超时时间
                        .build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        mWxAPI = mRetrofit.create(WxAPI.class);
        mSharedPreferences = getSharedPreferences(spName, Context.MODE_PRIVATE);
        mGson = new Gson();
    }


    /**
     * The token is stored separately before the full object. Passing null clears the token and
     * stores Gson's JSON null, which getUserInfo turns back into null, so SplashActivity then
     * opens the login screen.
     */
    public void setUserInfo(UserInfoBean userInfo) {
        if (userInfo != null) {
            setUserToken(userInfo.getToken());
        } else {
            setUserToken(null);
        }
        mSharedPreferences.edit().putString("userInfo", mGson.toJson(userInfo)).commit();
    }

    /**
     * Returns null when nothing was ever stored.
     */
    public UserInfoBean getUserInfo() {
        String userInfo = mSharedPreferences.getString("userInfo", null);
        if (userInfo != null) {
            return mGson.fromJson(userInfo, new TypeToken<UserInfoBean>() {
            }.getType());
        }
        return null;
    }

    public void setUserToken(String token) {
        mSharedPreferences.edit().putString("userToken", token).commit();
    }

    public String getUserToken() {
        return mSharedPreferences.getString("userToken", null);
    }

    public void setLanguage(int language) {
        mSharedPreferences.edit().putInt("language", language).commit();
    }

    /**
     * Defaults to 1 until SplashActivity stores a value on first launch.
     */
    public int getLanguage() {
        return mSharedPreferences.getInt("language", 1);
    }

    public void setIsFirst(boolean isFirst) {
        mSharedPreferences.edit().putBoolean("isFirst", isFirst).commit();
    }

    /**
     * Stays true until SplashActivity sets it to false on first launch.
     */
    public boolean getIsFirst() {
        return mSharedPreferences.getBoolean("isFirst", true);
    }

}
