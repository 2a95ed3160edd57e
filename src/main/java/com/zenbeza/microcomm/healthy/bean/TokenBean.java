/*
 * Holds the result of a token request, with setters only. Nothing in the class reads the fields
 * back.
 */
package com.zenbeza.microcomm.healthy.bean;

/**
 * access_token 接口的结果。
 */
public class TokenBean {
    private int error_code;
    private String access_token;

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }
}
