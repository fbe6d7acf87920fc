// Stand-in for Restlet's Jackson extension converter (not served by Maven Central): maps a JSON
// body to an object with Jackson 1.9.
package org.restlet.ext.jackson;

import org.codehaus.jackson.map.ObjectMapper;
import org.restlet.engine.converter.ConverterHelper;

import java.io.IOException;

public class JacksonConverter extends ConverterHelper {
	private final ObjectMapper mapper = new ObjectMapper();

	@Override
	public boolean canConvert(String mediaType, Class<?> target) {
		return mediaType != null && mediaType.contains("json");
	}

	@Override
	public <T> T toObject(String body, Class<T> target) throws IOException {
		return mapper.readValue(body, target);
	}
}
