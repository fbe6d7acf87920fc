// Stand-in for Restlet's ConnectorHelper (not served by Maven Central): a client connector that
// sends a request and gives back the response's status and body.
package org.restlet.engine;

import org.restlet.engine.header.Header;
import org.restlet.util.Series;

import java.io.IOException;
import java.util.List;

public abstract class ConnectorHelper {

	/** The protocols this connector speaks, e.g. "HTTP". */
	public abstract List<String> getProtocols();

	/** Sends a GET to uri with the headers; returns { status code, body }. */
	public abstract Object[] get(String uri, Series<Header> headers) throws IOException;
}
