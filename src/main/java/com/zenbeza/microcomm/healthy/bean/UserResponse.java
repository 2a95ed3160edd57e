/*
 * User profile fields as received from the server. It is Serializable so it can be stored inside
 * User, and every value is kept as text in the formats described.
 */
package com.zenbeza.microcomm.healthy.bean;

import java.io.Serializable;

/**
 * 用户资料，服务器 info_get / login 返回的 "user" 对象（字段名即 JSON 名），随 User 一起序列化。
 * sex "0" 女 / "1" 男，birthday "yyyy-MM-dd"，height "170 cm" 或 "<ft><in> ft in"，weight "65.5 kg" 或 "... lb"。
 */
public class UserResponse implements Serializable {

    private String nick;
    private String icon;
    private String sex;
    private String birthday;
    /**
     * Text can carry either metric or imperial units, so callers must parse both forms.
     */
    private String height;
    /**
     * Like height, this holds metric or imperial text.
     */
    private String weight;
    private String age;
    private String email;
    private String m0;

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    /**
     * age, email and m0 have setters but no getters in this class.
     */
    public void setAge(String age) {
        this.age = age;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setM0(String m0) {
        this.m0 = m0;
    }
}
