package com.zenbeza.microcomm.healthy.bean;

/**
 * 上传睡眠/心率等数据的应答，结果在 error_code 里（0 成功）。
 */
public class ErrorsJson {
    private int error_code;

    public int getError_code() {
        return error_code;
    }
}
