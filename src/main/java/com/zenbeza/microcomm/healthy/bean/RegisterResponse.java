/*
 * The server's reply to registration, adding the returned user_id string to the base response
 * fields.
 */
package com.zenbeza.microcomm.healthy.bean;

import com.zenbeza.microcomm.healthy.net.pojo.BaseResponseObject;

public class RegisterResponse extends BaseResponseObject {
    public String user_id;
}
