/*
 * Checks the carrier billing rules through CarrierPayTest.pay, whose result array holds a status
 * code first and a message second. The third field is the id that CarrierPayTest.report looks up
 * on the pay server, and the fourth names the channel chosen, written as the text "null" when
 * there is none. Status "1" is a payment that went through, "2" a failure, and "3" a payment
 * refused by the one-second throttle. Each test resets Game and opens it on one SIM, and resets
 * again before switching SIMs in the same test.
 */
package com.jallatro.tinytroopers2.qihu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import cn.cmgame.billing.api.GameInterface;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Payment's rules the carrier pays rest on: throttling, no channel, no product code, failed billing. */
@RunWith(RobolectricTestRunner.class)
public class PaymentRulesTest {
	@Before
	public void setUp() throws Exception {
		Game.reset();
	}

	@Test
	public void quickRepeatIsThrottledExceptOnCmcc() throws Exception {
		Game.open("46003");
		// The first pay on 46003 goes through, and the immediate repeat is throttled with the
		// interval message.
		assertEquals("1", CarrierPayTest.pay(600)[0]);
		assertArrayEquals(new String[] { "3", "计费失败,时间间隔小于1秒！" },
				Arrays.copyOf(CarrierPayTest.pay(600), 2));
		// A different amount is throttled as well, so the interval applies to any pay and not only
		// to the same product.
		assertEquals("3", CarrierPayTest.pay(1000)[0]);

		// Reset so the second SIM starts without the earlier pay's timestamp.
		Game.reset();
		Game.open("46000");
		assertEquals("1", CarrierPayTest.pay(600)[0]);
		// Two pays in a row both go through on 46000.
		assertEquals("1", CarrierPayTest.pay(600)[0]);
	}

	@Test
	public void noSimHasNoChannel() throws Exception {
		Game.open(null);
		String[] result = CarrierPayTest.pay(600);
		assertArrayEquals(new String[] { "2", "计费对象获取失败！" }, Arrays.copyOf(result, 2));
		// The channel field is the string "null", not a null reference.
		assertEquals("null", result[3]);
	}

	@Test
	public void amountWithoutProductCodeFails() throws Exception {
		Game.open("46000");
		// 123 has no product code, and the failure still reports which channel was picked: cmcc2
		// here and ct on 46003.
		String[] cmcc = CarrierPayTest.pay(123);
		assertEquals("2", cmcc[0]);
		assertEquals("计费代码获取失败！", cmcc[1]);
		assertEquals("cmcc2", cmcc[3]);

		Game.reset();
		Game.open("46003");
		String[] ct = CarrierPayTest.pay(123);
		assertEquals("2", ct[0]);
		assertEquals("ct", ct[3]);
	}

	@Test
	public void failedBillingReportsFailure() throws Exception {
		Game.open("46000");
		// Makes the next billing call fail with result 2, which pay turns into status "2" with the
		// order-failed message.
		GameInterface.nextResult = 2;
		String[] result = CarrierPayTest.pay(600);
		assertEquals("2", result[0]);
		assertEquals("订购失败", result[1]);
		// The failure also reaches the server's report for this id with status -2.
		assertEquals("-2", CarrierPayTest.report(standin.PayServer.CMCC_REPORT, result[2]).get("status"));
	}
}
