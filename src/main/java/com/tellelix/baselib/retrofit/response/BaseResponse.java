/*
 * Common response envelope carrying an errno code and errmsg text; subclasses add the result.
 */
package com.tellelix.baselib.retrofit.response;

public class BaseResponse {

    private int errno;
    private String errmsg;

    public int getErrno() {
        return errno;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
