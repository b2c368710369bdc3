package com.solnelix.ccoin.http;

import com.tellelix.baselib.retrofit.response.BaseDictResponse;
import com.tellelix.baselib.retrofit.response.BaseListResponse;
import com.tellelix.baselib.retrofit.response.BaseResponse;
import com.solnelix.ccoin.bean.CertificationBean;
import com.solnelix.ccoin.bean.InviteBean;
import com.solnelix.ccoin.bean.MessageBean;
import com.solnelix.ccoin.bean.PackageBean;
import com.solnelix.ccoin.bean.TransactionBean;
import com.solnelix.ccoin.bean.UserInfoBean;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * object: API接口
 */
public interface WxAPI {
    /**
     * version/check 版本更新
     * @return
     */
    @GET("version/check")
    Call<BaseDictResponse<PackageBean>> getVersion();

    /**
     * sms/submit 验证码
     * @param mobile 电话
     * @param type   验证码类型
     * @return
     */
    @FormUrlEncoded
    @POST("sms/submit")
    Call<BaseResponse> postSmsSend(@Field("mobile") String mobile,
                                   @Field("type") int type);

    /**
     * user/signup 注册
     * @param mobile      电话
     * @param password    密码
     * @param captcha     验证码
     * @param invite_code 邀请码
     * @return
     */
    @FormUrlEncoded
    @POST("user/signup")
    Call<BaseResponse> postUserRegiste(@Field("mobile") String mobile,
                                       @Field("captcha") String captcha,
                                       @Field("invite_code") String invite_code,
                                       @Field("password") String password);

    /**
     * user/login 登录
     * @param mobile   电话
     * @param captcha  验证码
     * @param password 密码
     * @return
     */
    @FormUrlEncoded
    @POST("user/login")
    Call<BaseDictResponse<UserInfoBean>> postUserLogin(@Field("mobile") String mobile,
                                                       @Field("captcha") String captcha,
                                                       @Field("password") String password);

    /**
     * user/info 个人信息
     * @param token  用户账号
     * @return
     */
    @FormUrlEncoded
    @POST("user/info")
    Call<BaseDictResponse<UserInfoBean>> postUserInfo(@Field("token") String token);

    /**
     * user/bindgroup 绑定微信群
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("user/bindgroup")
    Call<BaseDictResponse<CertificationBean>> postUserBindgroup(@Field("token") String token);

    /**
     * user/createinvite 邀请码
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("user/createinvite")
    Call<BaseDictResponse<InviteBean>> postCreateinvite(@Field("token") String token);

    /**
     * user/funds 资金明细
     * @param token       账户
     * @param type        类型
     * @param page        页码
     * @param page_size   每页条数
     * @return
     */
    @FormUrlEncoded
    @POST("user/funds")
    Call<BaseListResponse<TransactionBean>> postUserFunds(@Field("token") String token,
                                                          @Field("type") int type,
                                                          @Field("page") int page,
                                                          @Field("page_size") int page_size);

    /**
     * user/sendcoin 赠送币
     * @param token      转出账号
     * @param to_user_id 转入账号
     * @param amount     转出数额
     * @param notes      备注
     * @return
     */
    @FormUrlEncoded
    @POST("user/sendcoin")
    Call<BaseResponse> postUserSendcoin(@Field("token") String token,
                                        @Field("to_user_id") String to_user_id,
                                        @Field("amount") String amount,
                                        @Field("notes") String notes);

    /**
     * message/list 消息列表
     * @param token       用户账号
     * @param page        页码
     * @param page_size   每页条数
     * @return
     */
    @GET("message/list")
    Call<BaseListResponse<MessageBean>> getMessageList(@Query("token") String token,
                                                       @Query("page") int page,
                                                       @Query("page_size") int page_size);

    /**
     * The server's errno is matched against each constant's ordinal, not a stored value, so a
     * constant's position is its error code.
     */
    enum ERRNO {
        /**
         * SUCCESS must stay first so its ordinal is 0.
         */
        SUCCESS,    //  0   成功
        /**
         * B through G hold ordinals 1 to 6 so that RELOGIN lands on 7. Adding, removing or
         * reordering any constant shifts the codes and breaks the comparisons in WxAPICallback.
         */
        B,
        C,
        D,
        E,
        F,
        G,
        /**
         * Must stay eighth, at ordinal 7. WxAPICallback sends the user to LoginActivity when the
         * server returns this code.
         */
        RELOGIN     // 7   未登陆
    }
}
