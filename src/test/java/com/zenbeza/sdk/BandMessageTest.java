/*
 * Binds a W107M band and sends a call, an SMS and an app notification through the SDK, checking
 * that each arrives as type code, number and text, with Chinese text turned into lower-case pinyin
 * and no number for the app message.
 */
package com.zenbeza.sdk;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class BandMessageTest extends BandTestBase {

	@Test
	public void callSmsAndAppMessagesArriveInShortForm() {
		bind("W107M");
		run(cb -> sdk.sendCallMsgRemind(cb, "李雷", "13800138000"));
		run(cb -> sdk.sendSmsRemind(cb, "明天见", "10086"));
		run(cb -> sdk.sendAppNotificationRemind(cb, (byte) 4, "WeChat"));
		assertArrayEquals(new String[] { "1", "13800138000", "lilei" }, band.messages.get(0));
		assertArrayEquals(new String[] { "2", "10086", "mingtianjian" }, band.messages.get(1));
		assertArrayEquals(new String[] { "4", null, "WeChat" }, band.messages.get(2));
	}
}
