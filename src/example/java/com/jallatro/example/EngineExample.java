package com.jallatro.example;

import com.jallatro.tinytroopers2.qihu.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the engine's part: opens the game activity, calls its engine-facing methods and prints the
 * messages that come back to the engine.
 * Run: mvn -q test -Dtest=EngineExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class EngineExample {

	@Test
	public void run() {
		UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		StartApp.printEngineMessages();

		System.out.println("== game server: points, name, ranks, exchange code, MD5 key");
		game.sendMessageToSvr(27, "120");
		game.sendMessageToSvr(28, "Player1");
		game.sendMessageToSvr(21, "");
		game.sendMessageToSvr(23, "");
		game.sendMessageToSvr(13, "600");
		game.sendMessageToSvr(8, "");
		game.exchangeCode("TT2GIFT");
		game.sendMessageToSvr(35, "");
		StartApp.printEngineMessages();
	}
}
