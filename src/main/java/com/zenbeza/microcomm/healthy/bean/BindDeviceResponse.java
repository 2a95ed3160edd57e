/*
 * Extends the shared response type with the previous owner's id, and prints both fields for logs.
 */
package com.zenbeza.microcomm.healthy.bean;

import com.zenbeza.microcomm.healthy.net.pojo.BaseResponseObject;

/**
 * hw_bound 的应答：error_code，以及 lastBound（此前绑定该设备的用户 id，0 为无）。
 */
public class BindDeviceResponse extends BaseResponseObject {
    /**
     * Has no setter, so it is 0 on an instance built in code.
     */
    private long lastBound;

    public long getLastBound() {
        return lastBound;
    }

    @Override
    public String toString() {
        return "BindDeviceResponse{" +
                "error_code=" + error_code +
                ", lastBound=" + lastBound +
                '}';
    }
}
