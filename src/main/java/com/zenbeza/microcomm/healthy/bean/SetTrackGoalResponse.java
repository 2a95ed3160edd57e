/*
 * Carries only the integer error_no from the reply to setting a track goal; toString prints that
 * single value.
 */
package com.zenbeza.microcomm.healthy.bean;

public class SetTrackGoalResponse {
    private int error_no;

    public int getError_no() {
        return error_no;
    }

    public void setError_no(int error_no) {
        this.error_no = error_no;
    }

    @Override
    public String toString() {
        return "SetTrackGoalResponse{" +
                "error_no=" + error_no +
                '}';
    }
}
