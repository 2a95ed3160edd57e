/*
 * Contract for requesting an access token from a user id and password.
 */
package com.zenbeza.microcomm.healthy.mvp;

public interface GetTokenPresenter {

	public void getToken(String uid,String password);
}
