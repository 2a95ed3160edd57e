/*
 * Callback through which the token presenter hands over a freshly obtained access token.
 */
package com.zenbeza.microcomm.healthy.mvp.view;

public interface TokenView {

	public void getToke(String token);
}
