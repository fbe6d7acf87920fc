// Stand-in for Restlet's Series (not served by Maven Central): a list of named values, here the
// extra request headers.
package org.restlet.util;

import org.restlet.engine.header.Header;

import java.util.ArrayList;
import java.util.Iterator;

public class Series<T extends Header> extends ArrayList<T> {
	private final Class<T> entryClass;

	public Series(Class<T> entryClass) {
		this.entryClass = entryClass;
	}

	/** Replaces every entry of that name (any case) by one with the value. */
	public void set(String name, String value) {
		for (Iterator<T> it = iterator(); it.hasNext();)
			if (it.next().getName().equalsIgnoreCase(name))
				it.remove();
		try {
			add(entryClass.getConstructor(String.class, String.class).newInstance(name, value));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
