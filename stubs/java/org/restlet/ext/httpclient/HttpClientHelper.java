// Stand-in for Restlet's HttpClient extension connector (not served by Maven Central): sends the
// request through the JDK's HttpURLConnection.
package org.restlet.ext.httpclient;

import org.restlet.engine.ConnectorHelper;
import org.restlet.engine.header.Header;
import org.restlet.util.Series;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

/**
 * Unlike Restlet's own helper, which passes its Client to the superclass and sends requests with
 * Apache HttpClient, this stub keeps nothing from its constructor argument.
 */
public class HttpClientHelper extends ConnectorHelper {

	/** client: the Restlet client this helper serves (unused here). */
	public HttpClientHelper(Object client) {
	}

	@Override
	public List<String> getProtocols() {
		return Arrays.asList("HTTP", "HTTPS");
	}

	@Override
	public Object[] get(String uri, Series<Header> headers) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
		try {
			if (headers != null)
				for (Header header : headers)
					connection.setRequestProperty(header.getName(), header.getValue());
			int code = connection.getResponseCode();
			InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;)
					out.write(buffer, 0, n);
				in.close();
			}
			String type = connection.getContentType();
			return new Object[] { code, out.toString("UTF-8"), type == null ? "" : type };
		} finally {
			connection.disconnect();
		}
	}
}
