// Stand-in for Restlet's ConverterHelper (not served by Maven Central): turns a response body into
// an object of the class asked for.
package org.restlet.engine.converter;

import java.io.IOException;

public abstract class ConverterHelper {

	/** Whether this converter can make the target class from a body of this media type. */
	public abstract boolean canConvert(String mediaType, Class<?> target);

	public abstract <T> T toObject(String body, Class<T> target) throws IOException;
}
