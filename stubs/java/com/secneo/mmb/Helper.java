// Stand-in for the SecNeo protection helper of the carrier billing SDK (not shipped here): does nothing.
package com.secneo.mmb;

import android.app.Application;

public class Helper {
	public static void install(Application application) {
	}
}
