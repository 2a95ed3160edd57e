/*
 * Carries the reply to a version check: four version parts (DATE_NO, MAJOR_NO, RELEASE_NO,
 * FIXED_NO), an IS_NEWEST value stored as an int, a change message, an error_no, and the download
 * URL, MD5 and file size. Every version part and the file size are strings, so comparing them as
 * numbers requires the caller to parse them first. The class is Serializable, and its accessors
 * only read and write fields.
 */
package com.zenbeza.microcomm.healthy.bean;

import java.io.Serializable;

public class VersionCheckResponse implements Serializable{
    private String DATE_NO;
    private String MAJOR_NO;
    private String RELEASE_NO;
    private String FIXED_NO;
    private int IS_NEWEST;
    private String CHG_MSG;
    private int error_no;
    private String URL;
    private String MD5;
    private String FILE_SIZE;

    public String getDATE_NO() {
        return DATE_NO;
    }

    public void setDATE_NO(String DATE_NO) {
        this.DATE_NO = DATE_NO;
    }

    public String getMAJOR_NO() {
        return MAJOR_NO;
    }

    public void setMAJOR_NO(String MAJOR_NO) {
        this.MAJOR_NO = MAJOR_NO;
    }

    public String getRELEASE_NO() {
        return RELEASE_NO;
    }

    public void setRELEASE_NO(String RELEASE_NO) {
        this.RELEASE_NO = RELEASE_NO;
    }

    public String getFIXED_NO() {
        return FIXED_NO;
    }

    public void setFIXED_NO(String FIXED_NO) {
        this.FIXED_NO = FIXED_NO;
    }

    public int getIS_NEWEST() {
        return IS_NEWEST;
    }

    public void setIS_NEWEST(int IS_NEWEST) {
        this.IS_NEWEST = IS_NEWEST;
    }

    public String getCHG_MSG() {
        return CHG_MSG;
    }

    public void setCHG_MSG(String CHG_MSG) {
        this.CHG_MSG = CHG_MSG;
    }

    public int getError_no() {
        return error_no;
    }

    public void setError_no(int error_no) {
        this.error_no = error_no;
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

    public String getFILE_SIZE() {
        return FILE_SIZE;
    }

    public void setFILE_SIZE(String FILE_SIZE) {
        this.FILE_SIZE = FILE_SIZE;
    }
}
