// Stand-in for Restlet's ClientResource (not served by Maven Central): a resource URI built up by
// segments and query parameters, fetched with GET through the Engine's client connector, the body
// mapped by the Engine's converters (a String target gets the body as it is).
package org.restlet.resource;

import org.restlet.data.Status;
import org.restlet.engine.ConnectorHelper;
import org.restlet.engine.Engine;
import org.restlet.engine.converter.ConverterHelper;
import org.restlet.engine.header.Header;
import org.restlet.util.Series;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ClientResource {
	private String path;
	private final StringBuilder query = new StringBuilder();
	private final Map<String, Object> requestAttributes = new ConcurrentHashMap<String, Object>();
	private int retryAttempts = 2;
	private long retryDelay = 2000;

	public ClientResource(String uri) {
		this.path = uri;
	}

	/** Appends a path segment (encoded). */
	public void addSegment(String segment) {
		path = (path.endsWith("/") ? path : path + "/") + encode(segment);
	}

	/**
	 * Returns nothing here; Restlet's addQueryParameter and addSegment return the updated
	 * Reference.
	 */
	public void addQueryParameter(String name, String value) {
		query.append(query.length() == 0 ? "" : "&").append(encode(name));
		if (value != null)
			query.append('=').append(encode(value));
	}

	/** The resource's URI with the segments and query added so far. */
	public String getReference() {
		return query.length() == 0 ? path : path + "?" + query;
	}

	/** Points the resource at the URI, dropping the segments and query added so far. */
	public void setReference(String uri) {
		path = uri;
		query.setLength(0);
	}

	public Map<String, Object> getRequestAttributes() {
		return requestAttributes;
	}

	public int getRetryAttempts() {
		return retryAttempts;
	}

	public long getRetryDelay() {
		return retryDelay;
	}

	/** GETs the resource as the class; a non-success status throws ResourceException. */
	@SuppressWarnings("unchecked")
	public <T> T get(Class<T> target) throws ResourceException {
		if (Engine.getInstance().getRegisteredClients().isEmpty())
			throw new ResourceException(new Status(Status.CONNECTOR_ERROR_COMMUNICATION, "No client connector"), null);
		ConnectorHelper client = Engine.getInstance().getRegisteredClients().get(0);
		String uri = getReference();
		Object[] response = null;
		IOException failure = null;
		// connector errors (no answer) are tried again, as Restlet does; error statuses are not
		for (int attempt = 0; response == null && attempt <= retryAttempts; attempt++) {
			try {
				if (attempt > 0)
					Thread.sleep(retryDelay);
				response = client.get(uri, (Series<Header>) requestAttributes.get("org.restlet.http.headers"));
			} catch (IOException e) {
				failure = e;
			} catch (InterruptedException e) {
				break;
			}
		}
		if (response == null)
			throw new ResourceException(new Status(Status.CONNECTOR_ERROR_COMMUNICATION, String.valueOf(failure)), failure);
		Status status = new Status((Integer) response[0], uri);
		if (!status.isSuccess())
			throw new ResourceException(status, null);
		String body = (String) response[1];
		if (target == String.class)
			return (T) body;
		for (ConverterHelper converter : Engine.getInstance().getRegisteredConverters()) {
			if (converter.canConvert((String) response[2], target)) {
				try {
					return converter.toObject(body, target);
				} catch (IOException e) {
					throw new ResourceException(new Status(422, "Unreadable " + target.getSimpleName()), e);
				}
			}
		}
		return null;
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
