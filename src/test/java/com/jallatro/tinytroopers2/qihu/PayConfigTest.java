/*
 * Robolectric tests of PayConfig with a SIM whose operator code is "46003". One test opens the
 * game online, waits until a nonzero pay_config is saved, and checks both the saved value and the
 * fields of the last request PayServer received. The other counts requests before starting offline
 * with a saved value and checks that no new request was made.
 */
package com.jallatro.tinytroopers2.qihu;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PayServer;

/** PayConfig: asks the pay config server (setting payconfig.url), saves the answer, uses the saved one offline. */
@RunWith(RobolectricTestRunner.class)
public class PayConfigTest {
	@Before
	public void setUp() throws Exception {
		Game.reset();
	}

	@Test
	public void serverAnswerIsSavedAndUsed() throws Exception {
		final UnityPlayerActivity game = Game.open("46003");
		// The saved value reads 0 until an answer has been stored, so the poll waits for any
		// nonzero value.
		Game.waitFor(() -> savedata.getInstance().getValue(savedata.pay_config, 0) != 0);
		assertEquals(PayConfig.config_message, savedata.getInstance().getValue(savedata.pay_config, 0));
		assertEquals(PayConfig.config_message, game.getPayConfig());
		List<Map<String, String>> asked = PayServer.received(PayServer.PAY_CONFIG);
		// The last request is taken, because earlier tests in the same process may also have
		// asked.
		Map<String, String> last = asked.get(asked.size() - 1);
		assertEquals("3", last.get("ope"));
		assertEquals("-1,-1,-1,0,-1,-1", last.get("support"));
		assertEquals("100101", last.get("gid"));
	}

	@Test
	public void offlineUsesSavedConfig() throws Exception {
		// The count is taken first, so the final check compares only requests made by this start.
		int asked = PayServer.received(PayServer.PAY_CONFIG).size();
		UnityPlayerActivity game = Game.openOffline("46003", PayConfig.config_choose);
		assertEquals(PayConfig.config_choose, game.getPayConfig());
		assertEquals(asked, PayServer.received(PayServer.PAY_CONFIG).size());
	}
}
