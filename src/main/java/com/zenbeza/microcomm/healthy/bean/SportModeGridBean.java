/*
 * One cell on the sport-mode screen. It is set once through the constructor, and only value and
 * type are readable.
 */
package com.zenbeza.microcomm.healthy.bean;

/**
 * 运动模式页的一个格子：value 为显示的数值，flag 为运动模式，type 1001 卡路里 / 1002 步数。
 */
public class SportModeGridBean {

    private String value;
    /**
     * Stored through the constructor, but the class has no getter for it.
     */
    private int flag;
    private int type;

    public SportModeGridBean(String value, int flag, int type) {
        this.value = value;
        this.flag = flag;
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public int getType() {
        return type;
    }
}
