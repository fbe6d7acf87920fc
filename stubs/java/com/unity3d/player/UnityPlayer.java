// Stand-in for the Unity engine's player (not rebuilt here): the view the game activity shows and
// the engine's message entry. Messages are printed and kept in `messages` for tests to read.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
	/** The activity hosting the player; the engine plug-ins read it. */
	public static Activity currentActivity;

	/** Every message sent to the engine, as {obj, method, msg}. */
	public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

	public UnityPlayer(Context context) {
		super(context);
		if (context instanceof Activity) {
			currentActivity = (Activity) context;
		}
	}

	public static void UnitySendMessage(String obj, String method, String msg) {
		System.out.println("UnitySendMessage " + obj + "." + method + "(" + msg + ")");
		messages.add(new String[] { obj, method, msg });
	}
}
