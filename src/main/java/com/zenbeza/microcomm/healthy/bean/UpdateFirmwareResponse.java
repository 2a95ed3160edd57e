/*
 * Carries a firmware update reply: an error_no and message, a firmware number and name, a download
 * URL, an MD5 string and an IS_NEWEST integer. The class is Serializable. Its getters and setters
 * only read and write the field of the same name, and the field names keep the mixed case shown.
 */
package com.zenbeza.microcomm.healthy.bean;

import java.io.Serializable;

public class UpdateFirmwareResponse implements Serializable{
    private int error_no;
    private String message;
    private int FW_NO;
    private String FW_NAME;
    private String URL;
    private String MD5;
    private int IS_NEWEST;

    public int getError_no() {
        return error_no;
    }

    public void setError_no(int error_no) {
        this.error_no = error_no;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getFW_NO() {
        return FW_NO;
    }

    public void setFW_NO(int FW_NO) {
        this.FW_NO = FW_NO;
    }

    public String getFW_NAME() {
        return FW_NAME;
    }

    public void setFW_NAME(String FW_NAME) {
        this.FW_NAME = FW_NAME;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public String getMD5() {
        return MD5;
    }

    public void setMD5(String MD5) {
        this.MD5 = MD5;
    }

    public int getIS_NEWEST() {
        return IS_NEWEST;
    }

    public void setIS_NEWEST(int IS_NEWEST) {
        this.IS_NEWEST = IS_NEWEST;
    }
}
