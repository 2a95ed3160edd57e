package com.zenbeza.microcomm.healthy.bean;

import com.zenbeza.microcomm.healthy.net.pojo.BaseResponseObject;

/**
 * 只读 error_code 的应答（info_save 等）。
 */
public class LoginResponse extends BaseResponseObject {
}
