package com.velteno.liboffers.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Response from conversion request, this just identifies the source/target being converted.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConversionResponse
{
	/** Identifier for the tracking event. */
	private String trackingId;
	/** Identifier for the source bundle. */
	private String sourceId;
	/** Identifier for the target bundle. */
	private String targetId;

	/**
	 * Fields stay null when the response omits them; unknown JSON keys are ignored rather than
	 * failing deserialisation.
	 */
	public String getTrackingId() {
		return trackingId;
	}

	public void setTrackingId(String trackingId) {
		this.trackingId = trackingId;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}
}
