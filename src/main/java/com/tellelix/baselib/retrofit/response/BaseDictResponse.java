/*
 * A BaseResponse whose result field holds a single object of type T.
 */
package com.tellelix.baselib.retrofit.response;

public class BaseDictResponse<T> extends BaseResponse {

    private T result;

    public T getResult() {
        return result;
    }
}
