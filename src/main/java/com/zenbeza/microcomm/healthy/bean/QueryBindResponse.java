/*
 * Reply to the bind query. It adds the bound state to the error_code inherited from
 * BaseResponseObject, and toString prints both.
 */
package com.zenbeza.microcomm.healthy.bean;

import com.zenbeza.microcomm.healthy.net.pojo.BaseResponseObject;

/**
 * getBound 的应答：bound 0 未被绑定，2 已被本人绑定，其他为已被别人绑定。
 */
public class QueryBindResponse extends BaseResponseObject {
    private int bound;

    public int getBound() {
        return bound;
    }

    @Override
    public String toString() {
        return "QueryBindResponse{" +
                "error_code=" + error_code +
                ", bound=" + bound +
                '}';
    }
}
