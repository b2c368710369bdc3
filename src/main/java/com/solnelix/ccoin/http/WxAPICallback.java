/*
 * Turns Retrofit callbacks into two hooks, onSuccess and onFailed. A successful HTTP response is
 * read as a BaseResponse and split by its errno. Errno 0 goes to onSuccess. The RELOGIN errno
 * opens the login screen and shows a toast, then calls onFailed. Any other errno, a failing HTTP
 * status or a thrown exception calls onFailed with the matching errorType, mostly after a toast.
 */
package com.solnelix.ccoin.http;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.tellelix.baselib.retrofit.response.BaseResponse;
import com.solnelix.ccoin.activity.LoginActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 网络回调
 */

public abstract class WxAPICallback<T> implements Callback<T> {

    /**
     * Used for every toast and to start the login screen, so it must not be null.
     */
    private Context context;

    /**
     * The ordinal is passed to onFailed as errorType: ERROR 0 means a server errno, FAILED 1 an
     * HTTP status, FAILURE 2 a thrown exception. Reordering changes what callers receive.
     */
    public enum ERRORTYPE{
        ERROR,
        FAILED,
        FAILURE,
    }
    public WxAPICallback(Context context) {
        this.context = context;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if(response.isSuccessful()) {
            // Needs a non-null body whose type extends BaseResponse; the cast and the getErrno
            // call depend on it.
            BaseResponse baseResponse = (BaseResponse) response.body();
            // Errno is matched against enum ordinals: SUCCESS is 0, and RELOGIN is 7 as the eighth
            // constant.
            if(baseResponse.getErrno() == WxAPI.ERRNO.SUCCESS.ordinal()) {
                onSuccess(response.body());
            }else if (baseResponse.getErrno() == WxAPI.ERRNO.RELOGIN.ordinal()) {
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an
                // Activity.
                context.startActivity(new Intent(context, LoginActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT).show();
                onFailed(baseResponse.getErrno(), baseResponse.getErrmsg(), ERRORTYPE.ERROR.ordinal());
            }else {
                onFailed(baseResponse.getErrno(), baseResponse.getErrmsg(), ERRORTYPE.ERROR.ordinal());
            }
        }else {
            Log.e("loge", "<-- " + response.code() + "   " + response.message() +" -->");
            Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
            // Here errorNo is the HTTP status code, such as 404.
            onFailed(response.code(), response.message(), ERRORTYPE.FAILED.ordinal());

        }

    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Log.e("loge", "onFailure:" + t.hashCode() + "---" + t.getMessage());
        Toast.makeText(context, "系统繁忙,请稍候再试!", Toast.LENGTH_SHORT).show();
        // The code is the throwable's hash, not an error number, so callers should branch on
        // errorType.
        onFailed(t.hashCode(), t.getMessage(), ERRORTYPE.FAILURE.ordinal());
    }

    public abstract void onSuccess(T body);
    public abstract void onFailed(int errorNo, String errorMsg, int errorType);

}
