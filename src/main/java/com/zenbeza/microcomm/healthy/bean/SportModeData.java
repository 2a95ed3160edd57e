/*
 * Request body for uploading sport-mode records. It wraps the SportModeBean list with a uid and a
 * device id, and has setters only for the serializer.
 */
package com.zenbeza.microcomm.healthy.bean;

import com.zenbeza.bracelet.bean.SportModeBean;

import java.util.List;

/**
 * 运动模式数据的上传格式：{"uid":...,"deviceId":不带冒号的 MAC,"records":[...]}。
 */
public class SportModeData {

    private String uid;
    private String deviceId;
    private List<SportModeBean> records;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setRecords(List<SportModeBean> records) {
        this.records = records;
    }
}
