/*
 * Walks the app's chain of screens under Robolectric. It begins at StartActivity with an
 * ACTION_MAIN intent and builds each activity through its lifecycle. For each screen it prints the
 * visible view tree, then follows the activity that screen started, until a screen starts none. It
 * then prints and clears the engine messages. print and printEngineMessages are also used by
 * EngineExample between its phases.
 */
package com.jallatro.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallatro.tinytroopers2.qihu.n3.app.StartActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric from its launcher activity, follows each screen it opens and
 * prints what the screen shows and every message sent to the engine.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		standin.LocalServer.start();
		Intent next = new Intent(Intent.ACTION_MAIN);
		Class<? extends Activity> screen = StartActivity.class;
		Activity activity = null;
		// The loop ends when a screen records no started activity.
		while (screen != null) {
			activity = Robolectric.buildActivity(screen, next).setup().get();
			System.out.println("== screen " + screen.getName());
			print(activity.getWindow().getDecorView(), "  ");
			// Only the first recorded start is followed; getNextStartedActivity takes it off the
			// queue.
			next = shadowOf(activity).getNextStartedActivity();
			screen = next == null ? null : classOf(next);
		}
		printEngineMessages();
	}

	/**
	 * Resolves the explicit component class of the intent. An intent without a component makes
	 * getComponent() return null and throws NullPointerException. A class that cannot be found
	 * becomes IllegalStateException, so the run fails at that screen.
	 */
	@SuppressWarnings("unchecked")
	static Class<? extends Activity> classOf(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Prints the view tree: each shown view with its id and, for text views, its text. */
	static void print(View view, String indent) {
		// Views that are INVISIBLE or GONE are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		String line = indent + view.getClass().getSimpleName();
		if (view.getId() != View.NO_ID) {
			try {
				// getResourceEntryName throws for ids that are not resource entries, such as ids
				// set in code; those ids are printed as plain numbers instead.
				line += " #" + view.getResources().getResourceEntryName(view.getId());
			} catch (Exception e) {
				line += " #" + view.getId();
			}
		}
		if (view instanceof TextView)
			line += " \"" + ((TextView) view).getText() + "\"";
		System.out.println(line);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				print(group.getChildAt(i), indent + "  ");
		}
	}

	static void printEngineMessages() {
		// Printing and clearing happen under one lock on the list, so any writer that locks the
		// same list cannot add a message between the two.
		synchronized (UnityPlayer.messages) {
			System.out.println("== messages to the engine: " + UnityPlayer.messages.size());
			for (String[] m : UnityPlayer.messages)
				System.out.println("  " + m[0] + "." + m[1] + "(" + m[2] + ")");
			UnityPlayer.messages.clear();
		}
	}
}
