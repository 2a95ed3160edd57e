/*
 * Write-only upload body: setters fill uid, deviceId and the record list for serialization to
 * read, and unset fields stay null.
 */
package com.zenbeza.microcomm.healthy.bean;

import java.util.List;

/**
 * 血压数据的上传格式：{"uid":...,"deviceId":MAC,"record":[...]}。
 */
public class BloodPressureBean {

    private String uid;
    private String deviceId;
    private List<BloodPressureData> record;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setRecord(List<BloodPressureData> record) {
        this.record = record;
    }
}
