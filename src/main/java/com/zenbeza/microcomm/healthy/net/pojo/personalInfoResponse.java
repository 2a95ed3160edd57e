package com.zenbeza.microcomm.healthy.net.pojo;

import com.zenbeza.microcomm.healthy.bean.UserResponse;

/**
 * Reply of fitband/info_get: the profile, with the account's e-mail, phone (m0) and id beside it.
 */
public class personalInfoResponse extends BaseResponseObject {
	public UserResponse user;
	private String email;
	private String m0;
	private String user_id;

	public String getEmail() {
		return email;
	}

	public String getM0() {
		return m0;
	}

	public String getUser_id() {
		return user_id;
	}
}
