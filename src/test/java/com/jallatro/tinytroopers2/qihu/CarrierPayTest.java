/*
 * Robolectric tests of SMS pay chosen by SIM operator. Each test resets the statics and opens the
 * game with a SIM operator code. pay calls PaySdk.showPaySDK and pumps the main looper until the
 * callback fills its result array. report polls PayServer until a report for the returned order id
 * arrives on the given path.
 */
package com.jallatro.tinytroopers2.qihu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jallatro.pay.PayCallback;
import com.jallatro.singlegamepay.PaySdk;

import cn.cmgame.billing.api.GameInterface;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PayServer;

/** Carrier SMS pay: PaySdk → Payment → the channel of the SIM's operator → PayCallback, reports to the pay server. */
@RunWith(RobolectricTestRunner.class)
public class CarrierPayTest {
	/** The last PayCallback.payResult: code, msg, order id or time, channel. */
	static String[] pay(final int rmb) throws Exception {
		// result[0] stays null until the callback runs, which is what the wait checks for.
		final String[] result = new String[4];
		// The amount goes through unchanged: 600 here comes back as amount "600" in the cmcc
		// report.
		PaySdk.showPaySDK("7", rmb, "", new PayCallback() {
			@Override
			public void payResult(int tag, int code, String msg, String orderIdOrTime, String channel) {
				result[0] = String.valueOf(code);
				result[1] = msg;
				result[2] = orderIdOrTime;
				result[3] = channel;
			}
		});
		Game.waitFor(() -> result[0] != null);
		return result;
	}

	/** Waits for the pay server to receive a report with the order id on path, and returns it. */
	static Map<String, String> report(final String path, final String orderId) throws Exception {
		// An array of a generic type can only be created raw, hence the unchecked new Map[1].
		final Map<String, String>[] found = new Map[1];
		Game.waitFor(() -> {
			// The whole received list is rescanned on each poll; if several reports share the
			// order id, the last one wins.
			for (Map<String, String> r : PayServer.received(path))
				if (orderId.equals(r.get("orderid")))
					found[0] = r;
			return found[0] != null;
		});
		return found[0];
	}

	@Before
	public void setUp() throws Exception {
		Game.reset();
	}

	@Test
	public void cmccSimPaysThroughCmccAndReports() throws Exception {
		Game.open("46000");
		// Preset before paying. With it in place the callback must give code "0" on channel cmcc2.
		GameInterface.nextResult = 1;
		String[] result = pay(600);
		assertEquals("0", result[0]);
		assertEquals("订购成功", result[1]);
		assertEquals("cmcc2", result[3]);
		Map<String, String> sms = report(PayServer.CMCC_REPORT, result[2]);
		assertEquals("SUCCESS", sms.get("code"));
		assertEquals("2", sms.get("status"));
		assertEquals("600", sms.get("amount"));
		Map<String, String> log = report(PayServer.PAY_LOG, result[2]);
		assertEquals("004", log.get("code"));
		assertEquals("cmcc2", log.get("channel"));
		assertEquals("100101", log.get("gameid"));
	}

	@Test
	public void ctSimPaysThroughEgameUnpaidAndReports() throws Exception {
		Game.open("46003");
		// No GameInterface result is preset here. The CT path ends with code "1", so its report
		// carries status "-1" and the pay log carries status "-2".
		String[] result = pay(1000);
		assertEquals("1", result[0]);
		assertEquals("订购取消", result[1]);
		assertEquals("ct", result[3]);
		Map<String, String> sms = report(PayServer.CT_REPORT, result[2]);
		assertEquals("TOOL5", sms.get("code"));
		assertEquals("-1", sms.get("status"));
		assertEquals("100101", sms.get("gameid"));
		assertEquals("-2", report(PayServer.PAY_LOG, result[2]).get("status"));
	}

	@Test
	public void unicomSimFailsInUnicomChannel() throws Exception {
		Game.open("46001");
		// Only the callback is checked for unicom; no report is waited for.
		String[] result = pay(600);
		assertEquals("2", result[0]);
		assertEquals("联通计费不可用", result[1]);
		assertEquals("unicom", result[3]);
	}
}
