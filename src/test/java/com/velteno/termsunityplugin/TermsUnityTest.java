/*
 * Drives the terms plug-in as the engine would, against the terms config served by the local
 * server, and watches the engine messages it sends. Initialise fetches and stores the config, then
 * reports OnPendingDialog when the screen must be shown or OnCriteriaMet or OnCriteriaNotMet when
 * it need not be. showTermsUIOnUIThread starts TermsActivity, which the tests build from that
 * intent and work by its buttons. Stored state in SharedData outlives a session, so some tests
 * write it first to check the fallback and the skipped fetch. The TermsObservable singleton is
 * emptied after each test, because open screens listen to it.
 */
package com.velteno.termsunityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.jallatro.tinytroopers2.qihu.R;
import com.unity3d.player.UnityPlayer;
import com.velteno.libterms.Terms;
import com.velteno.libterms.config.SharedData;
import com.velteno.libterms.model.TermsConfig;
import com.velteno.libterms.ui.TermsActivity;
import com.velteno.libterms.ui.TermsObservable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class TermsUnityTest {
	/**
	 * Compliance levels as the engine passes them to initialise.
	 */
	private static final int TERMS_ONLY = 0, AGE_GATE = 1, AGE_GATE_PASS_UNDER_AGE = 2;
	private Activity game;
	private TermsUnity terms;

	@Before
	public void setUp() {
		standin.LocalServer.start();
		UnityPlayer.messages.clear();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		terms = new TermsUnity(game);
		// Notification ids 0, 1 and 2 map to met, not met and pending-dialog messages on the
		// "Terms" object.
		terms.registerForTermsNotification(0, "Terms", "OnCriteriaMet");
		terms.registerForTermsNotification(1, "Terms", "OnCriteriaNotMet");
		terms.registerForTermsNotification(2, "Terms", "OnPendingDialog");
	}

	@After
	public void tearDown() {
		// screens left open would hear the next test's downloads
		TermsObservable.getInstance().deleteObservers();
	}

	/** The method of the next message sent to the engine (waits for the download). */
	private String nextMessage() throws InterruptedException {
		// Waits up to 500 rounds of 10 ms, about 5 s; if nothing arrives, remove(0) throws instead
		// of returning. Each call consumes one message, so messages are read in order.
		for (int i = 0; i < 500 && UnityPlayer.messages.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return UnityPlayer.messages.remove(0)[1];
	}

	/**
	 * A screen only opens after a fetch that asks for it, so pending is checked before the UI is
	 * shown.
	 */
	private TermsActivity openScreen(int level) throws InterruptedException {
		terms.initialiseTermsSessionOnUIThread(false, false, level, null);
		assertEquals("OnPendingDialog", nextMessage());
		terms.showTermsUIOnUIThread();
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(TermsActivity.class.getName(), intent.getComponent().getClassName());
		// The activity is built from the intent that was started, so it gets the same extras.
		return Robolectric.buildActivity(TermsActivity.class, intent).setup().get();
	}

	private static void accept(TermsActivity screen, String age) {
		((EditText) screen.findViewById(R.id.velteno_ageEditText)).setText(age);
		screen.findViewById(R.id.velteno_acceptButton).performClick();
	}

	private static String latestDialogMessage() {
		// The dialog is shown from posted work, so the looper is idled before the latest dialog is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return shadowOf(dialog).getMessage().toString();
	}

	private static SharedData stored() {
		// A new SharedData loads what was saved, not what a live session holds in memory.
		SharedData data = new SharedData(RuntimeEnvironment.getApplication());
		data.loadStoredConfig();
		return data;
	}

	@Test
	public void initialiseFetchesAndStoresTheConfigThenAsksForTheScreen() throws Exception {
		terms.initialiseTermsSessionOnUIThread(false, false, AGE_GATE, null);
		assertEquals("OnPendingDialog", nextMessage());
		SharedData data = stored();
		assertEquals("US", data.getCountryCode());
		// The server's config asks for terms, an age gate and a minimum age of 13.
		assertEquals(Integer.valueOf(13), data.getLastTermsConfig().getAgeRequired());
		assertTrue(data.getTermAcceptanceRequired());
		assertTrue(data.getAgeGateRequired());
	}

	@Test
	public void screenShowsTermsAndAgeGateAndAcceptAtRequiredAgeMeetsCriteria() throws Exception {
		TermsActivity screen = openScreen(AGE_GATE);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.velteno_termsButton).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.velteno_ageEditText).getVisibility());

		// Exactly the required age is enough: 13 meets the criteria, closes the screen and stores
		// the age.
		accept(screen, "13");
		assertEquals("OnCriteriaMet", nextMessage());
		assertTrue(screen.isFinishing());
		assertEquals(Integer.valueOf(13), stored().getAgeOfUserOnAccept());
	}

	@Test
	public void emptyOrUnderAgeLocksDownOrPassesAsNotMet() throws Exception {
		TermsActivity screen = openScreen(AGE_GATE);
		// An empty age leaves accept disabled.
		accept(screen, "");
		assertFalse(screen.findViewById(R.id.velteno_acceptButton).isEnabled());
		// Under AGE_GATE, 12 sends nothing and keeps the screen open behind the not-met
		// explanation.
		accept(screen, "12");
		assertTrue(UnityPlayer.messages.isEmpty());
		assertFalse(screen.isFinishing());
		assertEquals(screen.getString(R.string.velteno_criteriaNotMetDescription), latestDialogMessage());

		// Under AGE_GATE_PASS_UNDER_AGE the same age is passed on as not met and the screen
		// closes.
		screen = openScreen(AGE_GATE_PASS_UNDER_AGE);
		accept(screen, "12");
		assertEquals("OnCriteriaNotMet", nextMessage());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aFetchWhileTheScreenIsOpenFollowsTheNewFlags() throws Exception {
		TermsActivity screen = openScreen(AGE_GATE);
		// With an age gate and no age entered, accept starts out disabled.
		assertFalse(screen.findViewById(R.id.velteno_acceptButton).isEnabled());
		// the engine drops the age gate: the age field goes and accept can be tapped
		terms.initialiseTermsSessionOnUIThread(false, false, TERMS_ONLY, null);
		assertEquals("OnPendingDialog", nextMessage());
		assertEquals(View.GONE, screen.findViewById(R.id.velteno_ageEditText).getVisibility());
		assertTrue(screen.findViewById(R.id.velteno_acceptButton).isEnabled());
		// nothing is left to give: the screen stays as it is
		SharedData data = stored();
		data.setTermAcceptanceRequired(false);
		data.setAgeGateRequired(false);
		data.saveStoredConfig();
		TermsObservable.getInstance().notifyEvent(TermsObservable.Events.TERMS_DOWNLOAD_FINISHED, true);
		// Even when nothing is required, the open screen stays until the user acts.
		assertFalse(screen.isFinishing());
	}

	@Test
	public void declineShowsItsExplanation() throws Exception {
		// TERMS_ONLY hides the age field.
		TermsActivity screen = openScreen(TERMS_ONLY);
		assertEquals(View.GONE, screen.findViewById(R.id.velteno_ageEditText).getVisibility());
		screen.findViewById(R.id.velteno_declineButton).performClick();
		// Declining explains why and keeps the screen open.
		assertEquals(screen.getString(R.string.velteno_declineErrorDescription), latestDialogMessage());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void urlsComeFromTheConfigAndTheScreenOpensThemUntilClose() throws Exception {
		TermsActivity screen = openScreen(TERMS_ONLY);
		// Each URL comes from the fetched config, with the country and language added.
		assertEquals("http://service-host.example/legal/tos?country=US&lang=en", terms.urlForTOS());
		assertEquals("http://service-host.example/legal/eula?country=US&lang=en", terms.urlForEULA());
		assertEquals("http://service-host.example/legal/privacy?country=US&lang=en", terms.urlForPrivacyPolicy());
		screen.findViewById(R.id.velteno_privacyButton).performClick();
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(terms.urlForPrivacyPolicy(), browser.getDataString());

		// Closing drops the config, so the URLs are null.
		terms.closeTermsSessionOnUIThread();
		assertNull(terms.urlForTOS());
	}

	/** A stored session: terms accepted at 20 under AGE_GATE, with a config of our own. */
	private static void storeAccepted(String countryCode, Date lastChecked) {
		// Starts from the stored data and overwrites it with a version 2 config that was accepted
		// by a 20-year-old.
		SharedData data = stored();
		TermsConfig config = new TermsConfig();
		config.setTermsOfService("http://stored.example/tos");
		config.setVersion(2);
		data.setLastTermsConfig(config);
		data.setCountryCode(countryCode);
		data.setHasAcceptedOnFirstRun(true);
		data.setVersionUserAccepted(2);
		data.setAgeOfUserOnAccept(20);
		data.setPreviousTermsComplianceLevel(Terms.TermsComplianceLevel.AGE_GATE);
		data.setDateLastCheckedDate(lastChecked);
		data.saveStoredConfig();
	}

	@Test
	public void fetchFailureFallsBackToTheStoredConfig() throws Exception {
		storeAccepted("ZZ", null); // the server refuses an unknown country code
		terms.initialiseTermsSessionOnUIThread(false, false, AGE_GATE, null);
		// The fetch fails, so the stored acceptance decides: 20 meets the age and the stored URL
		// is used.
		assertEquals("OnCriteriaMet", nextMessage());
		assertEquals("http://stored.example/tos", terms.urlForTOS());
	}

	@Test
	public void recentCheckSkipsTheFetch() throws Exception {
		// A check dated now is recent, so no fetch is made and the stored config stays in use.
		storeAccepted("GB", new Date());
		terms.initialiseTermsSessionOnUIThread(false, false, AGE_GATE, null);
		assertEquals("OnCriteriaMet", nextMessage());
		assertEquals("http://stored.example/tos", terms.urlForTOS());

		// a level not checked yet is fetched again
		terms.initialiseTermsSessionOnUIThread(false, false, AGE_GATE_PASS_UNDER_AGE, null);
		assertEquals("OnCriteriaMet", nextMessage());
		// The new level's fetch replaces the stored config with the server's URL for GB.
		assertEquals("http://service-host.example/legal/tos?country=GB&lang=en", terms.urlForTOS());
	}
}
