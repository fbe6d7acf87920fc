// Stand-in for Restlet's Status (not served by Maven Central): a response status; codes 1000 and
// up are Restlet's connector errors (no answer from the server).
package org.restlet.data;

public class Status {
	/**
	 * An int here; Restlet's constant is a Status with code 1001.
	 */
	public static final int CONNECTOR_ERROR_COMMUNICATION = 1001;

	private final int code;
	private final String description;

	public Status(int code, String description) {
		this.code = code;
		this.description = description;
	}

	public int getCode() {
		return code;
	}

	public boolean isSuccess() {
		return code >= 200 && code < 300;
	}

	@Override
	public String toString() {
		return description == null ? String.valueOf(code) : description + " (" + code + ")";
	}
}
