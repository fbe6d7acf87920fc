/*
 * Holds the per-game offer settings that Jackson maps from JSON, plus helpers that derive values
 * from the raw strings. The telemetry checks test telemetryStreams for single-character codes.
 * getDecodedRotationAlgorithm maps the rotationAlgorithm string onto the RotationAlgorithm enum by
 * exact name. defaultExpiryDate adds the shared TTL_MILLIS to the current time. The class is
 * Serializable, so its fields also travel through Java serialization under the fixed
 * serialVersionUID.
 */
package com.velteno.liboffers.model;

import java.io.Serializable;
import java.util.Date;

import org.codegist.common.lang.ToStringBuilder;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown keys in the incoming JSON are skipped rather than failing deserialization, while keys
 * that are absent leave their fields at null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OfferConfig implements Serializable
{
    /**
     * Fixed so that serialized copies stay readable after compatible field changes; changing it
     * makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -4659459355130365769L;

    /** Default time to live, used by {@link #defaultExpiryDate()} */
    public static Long TTL_MILLIS = 4 * 60 * 60 * 1000L; // 4 hours
	/**
	 * Every setting is a boxed type, so a key missing from the JSON leaves its field null, and
	 * callers must check for null before unboxing into a primitive.
	 */
	private String gameName;
	private Boolean enforceOrder;
	private Integer numberOfOffersAutoReleased;
	private Integer numberOfOffersCornerTap;
	private Integer numberOfOffers;
    /** Country code */
	private String countryCode;
    /** String of single characters representing each enabled stream. */
	private String telemetryStreams;
	private Integer telemetryThrottle;
	private Boolean greyBackground;
	private Boolean enableGreyBackgroundAfterAutoRelease;
	private String latestVersion;
	private Integer firstOfferWait;
	private String googleAccount;
	private Boolean disableEmbeddedAppStore;
	private Double bubbleSizeAdjust;
	private Double cornerPositionAdjust;
    /**
     * Raw algorithm name exactly as received; it only becomes an enum value through
     * getDecodedRotationAlgorithm.
     */
    private String rotationAlgorithm;

    /** Return a new expiry date based on the current time and {@link #TTL_MILLIS} */
    public Date defaultExpiryDate()
    {
        Date date = new Date();
        // Reads the static TTL_MILLIS at call time. With the 4-hour value of 14,400,000 ms, a call
        // at 12:00 yields 16:00 the same day, and any change to TTL_MILLIS affects every later
        // call.
        date.setTime(date.getTime() + OfferConfig.TTL_MILLIS);
        return date;
    }

    /** Verbose output that can be used in log messages. */
	public String toString() {
		return new ToStringBuilder(this)
					.append("name", gameName)
					.append("order",enforceOrder)
					.append("autoRel",numberOfOffersAutoReleased)
					.append("cornTap",numberOfOffersCornerTap)
					.append("numOffs",numberOfOffers)
					.append("country",countryCode)
					.append("telem",telemetryStreams)
					.append("grey",greyBackground)
					.append("greyAR",enableGreyBackgroundAfterAutoRelease)
					.append("latVer",latestVersion)
					.append("offWait",firstOfferWait)
                    .append("google",googleAccount)
                    .append("disEmbed",disableEmbeddedAppStore)
					.append("bubSiz",bubbleSizeAdjust)
                    .append("corner",cornerPositionAdjust)
                    .append("rotation",rotationAlgorithm)
				    .toString();
	}
	
	private boolean hasTelemetryStream(String stream)
    {
		// Plain substring test on the raw stream string. With telemetryStreams "ev", the "e" and
		// "v" checks return true and "o" returns false. A null string disables every stream.
		return telemetryStreams != null ? telemetryStreams.contains(stream) : false;
	}

    /** Checks whether {@link #telemetryStreams} contains the "e" stream. */
	public boolean telemetryStreamsGoogleEventsEnabled()
    {
		// The three public checks all go through hasTelemetryStream, so they share its null
		// handling and matching rule.
		return hasTelemetryStream("e");
	}

    /** Checks whether {@link #telemetryStreams} contains the "v" stream. */
	public boolean telemetryStreamsGooglePageViewsEnabled()
    {
		return hasTelemetryStream("v");
	}

    /** Checks whether {@link #telemetryStreams} contains the "o" stream. */
	public boolean telemetryStreamsConversionEnabled()
    {
		return hasTelemetryStream("o");
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public Boolean getEnforceOrder() {
		return enforceOrder;
	}

	public void setEnforceOrder(Boolean enforceOrder) {
		this.enforceOrder = enforceOrder;
	}

	public Integer getNumberOfOffersAutoReleased() {
		return numberOfOffersAutoReleased;
	}

	public void setNumberOfOffersAutoReleased(Integer numberOfOffersAutoReleased) {
		this.numberOfOffersAutoReleased = numberOfOffersAutoReleased;
	}

	public Integer getNumberOfOffersCornerTap() {
		return numberOfOffersCornerTap;
	}

	public void setNumberOfOffersCornerTap(Integer numberOfOffersCornerTap) {
		this.numberOfOffersCornerTap = numberOfOffersCornerTap;
	}

	public Integer getNumberOfOffers() {
		return numberOfOffers;
	}

	public void setNumberOfOffers(Integer numberOfOffers) {
		this.numberOfOffers = numberOfOffers;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getTelemetryStreams() {
		return telemetryStreams;
	}

	public void setTelemetryStreams(String telemetryStreams) {
		this.telemetryStreams = telemetryStreams;
	}

	public Integer getTelemetryThrottle() {
		return telemetryThrottle;
	}

	public void setTelemetryThrottle(Integer telemetryThrottle) {
		this.telemetryThrottle = telemetryThrottle;
	}

	public Boolean getGreyBackground() {
		return greyBackground;
	}

	public void setGreyBackground(Boolean greyBackground) {
		this.greyBackground = greyBackground;
	}

    public Boolean getEnableGreyBackgroundAfterAutoRelease() {
        return enableGreyBackgroundAfterAutoRelease;
    }

    public void setEnableGreyBackgroundAfterAutoRelease(Boolean enableGreyBackgroundAfterAutoRelease) {
        this.enableGreyBackgroundAfterAutoRelease = enableGreyBackgroundAfterAutoRelease;
    }

    public String getLatestVersion() {
		return latestVersion;
	}

	public void setLatestVersion(String latestVersion) {
		this.latestVersion = latestVersion;
	}

	public Integer getFirstOfferWait() {
		return firstOfferWait;
	}

	public void setFirstOfferWait(Integer firstOfferWait) {
		this.firstOfferWait = firstOfferWait;
	}

	public String getGoogleAccount() {
		return googleAccount;
	}

	public void setGoogleAccount(String googleAccount) {
		this.googleAccount = googleAccount;
	}

	public Boolean getDisableEmbeddedAppStore() {
		return disableEmbeddedAppStore;
	}

	public void setDisableEmbeddedAppStore(Boolean disableEmbeddedAppStore) {
		this.disableEmbeddedAppStore = disableEmbeddedAppStore;
	}
	
	public Double getBubbleSizeAdjust() {
		return bubbleSizeAdjust;
	}

	public void setBubbleSizeAdjust(Double bubbleSizeAdjust) {
		this.bubbleSizeAdjust = bubbleSizeAdjust;
	}

	public Double getCornerPositionAdjust() {
		return cornerPositionAdjust;
	}

	public void setCornerPositionAdjust(Double cornerPositionAdjust) {
		this.cornerPositionAdjust = cornerPositionAdjust;
	}

    /**
     * Returns the undecoded string; use getDecodedRotationAlgorithm for the enum form.
     */
    public String getRotationAlgorithm() {
        return rotationAlgorithm;
    }

    public void setRotationAlgorithm(String rotationAlgorithm) {
        this.rotationAlgorithm = rotationAlgorithm;
    }

    /**
     * Constant names double as the accepted strings. UNKNOWN is the fallback and is never matched
     * explicitly, and a new constant also needs a branch in getDecodedRotationAlgorithm or it
     * decodes as UNKNOWN.
     */
    public enum RotationAlgorithm {
        UNKNOWN,
        ORDERED_LIST,
        ROUND_ROBIN,
        COMPLETELY_RANDOM,
        WEIGHTED_RANDOM
    }

    /**
     * Compares the raw string to each constant name with case-sensitive equals. "ROUND_ROBIN"
     * decodes to ROUND_ROBIN, while "round_robin", any other text or a null field all give
     * UNKNOWN.
     */
    public RotationAlgorithm getDecodedRotationAlgorithm() {
        return this.rotationAlgorithm != null ?
               rotationAlgorithm.equals(RotationAlgorithm.ORDERED_LIST.toString()) ? RotationAlgorithm.ORDERED_LIST :
               rotationAlgorithm.equals(RotationAlgorithm.ROUND_ROBIN.toString()) ? RotationAlgorithm.ROUND_ROBIN :
               rotationAlgorithm.equals(RotationAlgorithm.COMPLETELY_RANDOM.toString()) ? RotationAlgorithm.COMPLETELY_RANDOM :
               rotationAlgorithm.equals(RotationAlgorithm.WEIGHTED_RANDOM.toString()) ? RotationAlgorithm.WEIGHTED_RANDOM :
               RotationAlgorithm.UNKNOWN : RotationAlgorithm.UNKNOWN;
    }
}
