/*
 * Reply to the track-history upload. It carries only error_code, which can be read but not set.
 */
package com.zenbeza.microcomm.healthy.bean;

/**
 * 上传轨迹（uptrackhistorydata）的应答。
 */
public class UpTrackHistoryResponse {
    private int error_code;

    public int getError_code() {
        return error_code;
    }
}
