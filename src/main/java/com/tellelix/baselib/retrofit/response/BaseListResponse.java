/*
 * A BaseResponse whose result field holds a list of T items.
 */
package com.tellelix.baselib.retrofit.response;

import java.util.List;

public class BaseListResponse<T> extends BaseResponse {

    private List<T> result;

    public List<T> getResult() {
        return result;
    }
}
