/*
 * Exercises the transit card through the bound band: balance reads through the SDK and through the
 * per-card task classes, a top-up, raw APDU exchange, channel open and close, and the failure
 * paths. Each test binds a W030P band, sets the band's card fields, runs one job through the base
 * class's run, and compares the callback's result with those fields. failure turns a failed
 * callback into its message. Balances are in fen, e.g. 12345 shows as 123.45.
 */
package com.zenbeza.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenbeza.bracelet.bletask.BleProgressCallback;
import com.zenbeza.charge.citylink.BleReadAllCardInfoTask;
import com.zenbeza.charge.citylink.BleReadCardBalanceTask;
import com.zenbeza.charge.huada.BleShowBalanceTask;
import com.zenbeza.charge.huada.BleShowTransactionDetailTask;
import com.zenbeza.charge.huada.TransactionDetailBean;
import com.zenbeza.charge.shenzhentong.BleShenZhenTongTask;
import com.zenbeza.charge.shenzhentong.CardInfo;
import com.zenbeza.hw.bleservice.util.Helper;

import java.util.function.Consumer;

import org.junit.Test;

/** Job 37: the transit card in the band, read and written through the band's card frames (5A 18 / 5A 19). */
public class CardTest extends BandTestBase {

	@Test
	public void theCardBalanceIsRead() {
		bind("W030P");
		band.cardBalance = 12345;
		// readCardBalance also stores the bound card number and its balance in the vlble_keeper
		// preferences, checked below.
		CardInfo card = (CardInfo) run(cb -> sdk.readCardBalance(cb));
		assertEquals(12345, card.balance);
		assertEquals(band.cardNo, card.cardNo);
		assertEquals("0755000078563412", card.appSerial);
		assertEquals(band.cardRecord, card.lastRecord);
		SharedPreferences keeper = app.getSharedPreferences("vlble_keeper", Context.MODE_PRIVATE);
		assertEquals(band.cardNo, keeper.getString("bind_card_no", null));
		// The balance is kept as a string, under a key that includes the card number.
		assertEquals("12345", keeper.getString("card_balance_" + band.cardNo, null));
	}

	@Test
	public void chargeCardTopsUpTheBalanceThatIsRead() {
		bind("W030P");
		band.cardBalance = 12345;
		// the purse, then a load of 10.00 (INITIALIZE FOR LOAD, CREDIT FOR LOAD: 17 bytes each, two frames each)
		String credit = "805200000B" + "20240301083000" + "1A2B3C4D" + "04";
		// The APDUs go in order, select first; only the balance read afterwards is checked, not
		// this job's result.
		run(cb -> sdk.chargeCard(new String[] { "00A40000021001",
				"805000020B01" + "000003E8" + "112233445566" + "10", credit }, cb));
		// A load of 10.00 is 1000 fen, so 12345 becomes 13345.
		assertEquals(13345, ((CardInfo) run(cb -> sdk.readCardBalance(cb))).balance);
	}

	@Test
	public void transactionDataGetsEachApdusAnswer() {
		bind("W030P");
		// Each APDU's answer comes back in request order, ending with status word 9000.
		String[] answers = (String[]) run(cb -> sdk.sendTransactionData(new String[] { "00B0950C08", "00B201C400" }, cb));
		assertArrayEquals(new String[] { "07550000785634129000", band.cardRecord + "9000" }, answers);
	}

	@Test
	public void aTwoFrameApduGetsTheAnswerThatComesWhileItsLastFrameIsSent() {
		bind("W030P");
		// INITIALIZE FOR LOAD before a select (17 bytes, two frames): the band answers 69 85 as soon as it has the frames
		byte[] apdu = Helper.hexToBytesArray("805000020B01" + "000003E8" + "112233445566" + "10");
		// The task is run directly on the raw bytes, not through the SDK.
		assertEquals("6985", run(cb -> new BleShenZhenTongTask(app, cb, apdu).work()));
	}

	@Test
	public void openAndCloseChannelSwitchTheBandsNfc() {
		bind("W030P");
		// Both channel calls finish with 0.
		assertEquals(0, run(cb -> sdk.openChannel(cb)));
		assertTrue(band.nfc);
		assertEquals(0, run(cb -> sdk.closeChannel(cb)));
		assertFalse(band.nfc);
	}

	@Test
	public void aCityLinkCardGivesItsNumberAndBalance() {
		bind("W030P");
		// With the bias at 0 the balance read is exactly cardBalance.
		band.cardBalanceBias = 0;
		band.cardBalance = 12345;
		com.zenbeza.charge.CardInfo card = (com.zenbeza.charge.CardInfo) run(
				cb -> new BleReadAllCardInfoTask(app, cb).work());
		assertEquals("07550755000078563412", card.cardNo);
		// The balance comes back as text with two decimals: 12345 as 123.45, and 2005 below as
		// 20.05.
		assertEquals("123.45", card.balance);
		band.cardBalance = 2005;
		assertEquals("20.05", run(cb -> new BleReadCardBalanceTask(app, cb).work()));
	}

	@Test
	public void aHuadaCardGivesItsBalanceAndLastTransaction() {
		bind("W030P");
		band.cardBalanceBias = 0;
		band.cardBalance = 12345;
		assertEquals("123.45", run(cb -> new BleShowBalanceTask(app, cb).work()));
		// record: number, overdraft limit, amount (fen), type, terminal, date, time
		band.cardRecord = "0007" + "000BB8" + "000003E8" + "06" + "090000000001" + "20240301" + "083000";
		TransactionDetailBean t = (TransactionDetailBean) run(cb -> new BleShowTransactionDetailTask(app, cb).work());
		assertEquals("0007", t.transactionNumber);
		assertEquals(3000f, t.overdraftFacility, 0); // hex, as the amount
		// The amount 000003E8 is 1000 fen, shown as 10.00.
		assertEquals("10.00", t.amount);
		assertEquals("090000000001", t.terminalNumber);
		assertEquals("20240301", t.date);
		assertEquals("083000", t.time);
	}

	@Test
	public void aCardAnswerThatIsNot9000Fails() {
		bind("W030P");
		// no application selected since the card started: the purse answers 69 85
		assertEquals("failed: -1", failure(cb -> new BleReadCardBalanceTask(app, cb).work()));
	}

	@Test
	public void aBandThatDoesNotAnswerFails() {
		bind("W030P");
		band.silent = true;
		// A band that never answered and no failure reported would give "finished: null"; the
		// expected message shows the job itself reported failure with -1.
		assertEquals("failed: -1", failure(cb -> sdk.readCardBalance(cb)));
	}

	private String failure(Consumer<BleProgressCallback> job) {
		try {
			// A successful job returns "finished: " plus its result; a failed one throws from run,
			// and its "failed: " message is returned instead.
			return "finished: " + run(job);
		} catch (AssertionError e) {
			return e.getMessage();
		}
	}
}
