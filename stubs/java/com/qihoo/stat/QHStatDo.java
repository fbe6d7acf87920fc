// Stand-in for the 360 statistics SDK (not shipped here): prints each event.
package com.qihoo.stat;

import java.util.HashMap;

public class QHStatDo {
	public static void event(String eventId, HashMap<String, String> params) {
		System.out.println("QHStatDo.event " + eventId + " " + params);
	}
}
