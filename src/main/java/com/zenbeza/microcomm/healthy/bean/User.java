/*
 * The signed-in user's account data and profile. The whole object is written to and read from one
 * file through Java serialization.
 */
package com.zenbeza.microcomm.healthy.bean;

import com.zenbeza.microcomm.healthy.MovnowApplication;

import java.io.File;
import java.io.Serializable;

/**
 * 登录的用户，用 SerializeUtils 整个存到 FILENAME。
 */
public class User implements Serializable {

    private String user_id;
    private String psw;
    private String email;
    private String phone;
    /**
     * The nested profile is Serializable too, so it is written into the same file.
     */
    private UserResponse userResponse;

    /**
     * Evaluated when the class first loads, through MovnowApplication.getInstance(). The class
     * must not load before that instance exists. The path sits in the app's private files
     * directory.
     */
    public final static String FILENAME = MovnowApplication.getInstance().getFilesDir().getPath() + File.separator + "user.ddst";

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getPsw() {
        return psw;
    }

    public void setPsw(String psw) {
        this.psw = psw;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public UserResponse getUserResponse() {
        return userResponse;
    }

    public void setUserResponse(UserResponse userResponse) {
        this.userResponse = userResponse;
    }
}
