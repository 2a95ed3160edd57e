/*
 * Reply to the QR request. Both fields are read-only, and qr is worth reading only when error_code
 * signals success.
 */
package com.zenbeza.microcomm.healthy.bean;

/**
 * 微信运动二维码接口（hola.php?action=qr_url）的应答：error_code，qr 为二维码内容。
 */
public class WXSportBean {
    private int error_code;
    private String qr;

    public int getError_code() {
        return error_code;
    }

    public String getQr() {
        return qr;
    }
}
