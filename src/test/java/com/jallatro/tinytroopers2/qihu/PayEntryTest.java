/*
 * Drives the game activity's Pay entry under each pay config and checks what reaches the engine in
 * the messages Game records. Game.open picks the SIM, or none for null, and the config follows
 * from it, while Game.openOffline sets the config directly. Each test calls Game.reset first, so
 * no test sees another's messages. Pay results arrive asynchronously, so payResults waits for the
 * first one before reading them. A pay that does not finish also sends one onPayCancel to the
 * MMSDK receiver.
 */
package com.jallatro.tinytroopers2.qihu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.RadioButton;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The engine's pay entry UnityPlayerNativeActivity.Pay, routed by the pay config, and the exit. */
@RunWith(RobolectricTestRunner.class)
public class PayEntryTest {
	/**
	 * Receiver object and method handed to Pay; the pay result is sent back to exactly this pair,
	 * so the tests read messages addressed to them.
	 */
	private static final String OBJ = "AndroidToU3DMsg";
	private static final String METHOD = "onPayResult";

	static List<String> payResults() throws Exception {
		// Waits only until at least one result is present and then returns all of them, so a
		// second result arriving at the same moment would also show up in the list.
		Game.waitFor(() -> !Game.messages(OBJ, METHOD).isEmpty());
		return Game.messages(OBJ, METHOD);
	}

	static Dialog payDialog(UnityPlayerActivity game) {
		// Under config_choose, Pay shows the selection dialog instead of paying, and the test
		// takes it as the latest dialog Robolectric recorded.
		game.Pay("7", 600, "", OBJ, METHOD);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof JallatroPay_select);
		return dialog;
	}

	@Before
	public void setUp() throws Exception {
		Game.reset();
	}

	@Test
	public void smsConfigPaysByCarrierAndCancelTellsEngine() throws Exception {
		// The 46000 SIM selects config_message, the carrier SMS path.
		UnityPlayerActivity game = Game.open("46000");
		assertEquals(PayConfig.config_message, game.getPayConfig());
		game.Pay("7", 600, "", OBJ, METHOD);
		assertEquals(Arrays.asList("-2|Failed|"), payResults());
		assertEquals(1, Game.messages("MMSDK", "onPayCancel").size());
	}

	@Test
	public void choiceDialogBuysWithChosenMethod() throws Exception {
		// Null means no SIM, which leaves the choice to the user through the dialog.
		UnityPlayerActivity game = Game.open(null);
		assertEquals(PayConfig.config_choose, game.getPayConfig());
		Dialog dialog = payDialog(game);
		dialog.findViewById(R.id.pay_btn_buy).performClick();
		assertFalse(dialog.isShowing());
		// no SIM: the SMS pay finds no channel and fails
		assertEquals(Arrays.asList("-2|Failed|"), payResults());
		// A buy that fails is reported only through onPayResult; the cancel notification is kept
		// for the user's own cancel.
		assertTrue(Game.messages("MMSDK", "onPayCancel").isEmpty());
	}

	@Test
	public void choiceDialogCancelTellsEngine() throws Exception {
		Dialog dialog = payDialog(Game.open(null));
		dialog.findViewById(R.id.pay_btn_cancel).performClick();
		assertFalse(dialog.isShowing());
		// Cancelling in the dialog sends no pay result at all, only the cancel.
		assertEquals(1, Game.messages("MMSDK", "onPayCancel").size());
		assertTrue(Game.messages(OBJ, METHOD).isEmpty());
	}

	@Test
	public void choiceDialogRemembersChosenMethod() throws Exception {
		UnityPlayerActivity game = Game.open(null);
		Dialog first = payDialog(game);
		// SMS is preselected on the first dialog; choosing alipay and buying makes the next dialog
		// on the same activity start with alipay checked.
		assertTrue(((RadioButton) first.findViewById(R.id.pay_btn_sms)).isChecked());
		first.findViewById(R.id.pay_btn_alipay).performClick();
		first.findViewById(R.id.pay_btn_buy).performClick();
		Dialog second = payDialog(game);
		assertTrue(((RadioButton) second.findViewById(R.id.pay_btn_alipay)).isChecked());
	}

	@Test
	public void otherConfigPaysBy360UnpaidAndBackExits() throws Exception {
		// openOffline forces config_other whatever the SIM would select.
		UnityPlayerActivity game = Game.openOffline("46000", PayConfig.config_other);
		assertEquals(PayConfig.config_other, game.getPayConfig());
		game.Pay("7", 600, "", OBJ, METHOD);
		assertEquals(Arrays.asList("-2|Failed|"), payResults());
		assertEquals(1, Game.messages("MMSDK", "onPayCancel").size());

		// Back press ends the game instead of being handled by a pay screen.
		game.onBackPressed();
		assertTrue(game.isFinishing());
	}
}
