// Stand-in for Restlet's Engine (org.restlet 2.x, not served by Maven Central): the process-wide
// lists of client connectors and converters that ClientResource uses.
package org.restlet.engine;

import org.restlet.engine.converter.ConverterHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Engine {
	private static final Engine instance = new Engine();

	/**
	 * Start empty here; Restlet's Engine registers classpath helpers when created.
	 */
	private final List<ConnectorHelper> registeredClients = new CopyOnWriteArrayList<ConnectorHelper>();
	private final List<ConverterHelper> registeredConverters = new CopyOnWriteArrayList<ConverterHelper>();

	public static Engine getInstance() {
		return instance;
	}

	public List<ConnectorHelper> getRegisteredClients() {
		return registeredClients;
	}

	public List<ConverterHelper> getRegisteredConverters() {
		return registeredConverters;
	}
}
