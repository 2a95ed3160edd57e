/*
 * Common base of server reply objects: Gson fills error_code from the reply's JSON, and subclasses
 * add their own fields.
 */
package com.zenbeza.microcomm.healthy.net.pojo;

import java.io.Serializable;

public class BaseResponseObject implements Serializable {
	public int error_code;

	@Override
	public String toString() {
		return "BaseResponseObject{error_code=" + error_code + '}';
	}
}
