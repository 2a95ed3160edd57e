package com.zenbeza.microcomm.healthy.bean;

/**
 * 上传运动数据的应答，结果在 error 里（0 成功）。
 */
public class ErrorJson {
    private int error;

    public int getError() {
        return error;
    }
}
