package com.velteno.liboffers.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.Serializable;
import java.util.Date;

import org.codegist.common.lang.ToStringBuilder;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown JSON fields are skipped, so new server-side offer attributes do not break parsing of
 * older clients.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Offer implements Serializable
{
    /**
     * Changing this id makes previously serialised offers unreadable; change it only alongside
     * incompatible field changes.
     */
    private static final long serialVersionUID = -3656838681570812185L;

    /** Default time to live, used by {@link #defaultExpiryDate()} */
    public static Long TTL_MILLIS = 4 * 24 * 60 * 60 * 1000L; // 4 days

    /** Unique ID for this offer */
	private Long id;

    /** Bundle ID of the offer's target */
    private String targetBundleId;
	/** HTML href */
    private String href;
	/** Image URL */
    private String image;
    /** Offer type, see {@link #getOfferType()} for decoded value */
	private String type;
	/** Asset package for HTML offers */
    private String htmlPackage;
    /** Name given to the offer */
	private String name;
    /** Image name */
    private String imageName;
    /** Embedded WebView setting */
	private Boolean embeddedWebView;

    /** Raw image data, decoded by {@link #getPurgableBitmap()} */
	private byte[] bitmapData;
    /** Weighted pick value, for the {@link com.velteno.liboffers.model.OfferConfig.RotationAlgorithm#WEIGHTED_RANDOM} algorithm */
    private Double weightedPriority;

    @Override
	public String toString() {
		return new ToStringBuilder(this)
					.append("name",name)
					.append("id", id)
					.append("bundle",targetBundleId)
					.append("href",href)
					.append("imagename",imageName)
					.append("image",image)
					.append("type",type)
					.append("html",htmlPackage)
					.append("webview",embeddedWebView)
					.toString();
	}

    /**
     * Each call computes a fresh date, now plus four days, e.g. now plus 345,600,000 ms;
     * TTL_MILLIS is public and mutable, so callers can alter it.
     */
    public Date defaultExpiryDate()
    {
        Date date = new Date();
        date.setTime(date.getTime() + Offer.TTL_MILLIS);
        return date;
    }

    /** Offer type values, decoded via {@link Offer#getOfferType()} */
	public enum OfferType
	{
		/** Non-matching type string */
		OFFER_TYPE_UNKNOWN,
		/** "weblink" */
		OFFER_TYPE_HREF,
		/** "interstitial" */
		OFFER_TYPE_INTERSTITIAL,
		/** "googleplay" */
		OFFER_TYPE_GOOGLEPLAY,
		/** "amazon" */
		OFFER_TYPE_AMAZON,
		/** "samsung" */
        OFFER_TYPE_SAMSUNG
	}

    /**
     * Return the {@link OfferType} enum representation for {@link #type}.
     * @return offer type enum value (precondition: {@link #type} not null/empty)
     * @throws IllegalStateException if {@link #type} is null or empty.
     */
	public OfferType getOfferType()
    {
		// Null or empty type is treated as a broken offer and throws rather than mapping to
		// OFFER_TYPE_UNKNOWN.
		if (type == null || type.isEmpty())
        {
			throw new IllegalStateException("No offer type set");
		}
		else
        {
			// Any non-empty string that matches none of the exact, case-sensitive values below
			// falls through to OFFER_TYPE_UNKNOWN.
			OfferType offerType = OfferType.OFFER_TYPE_UNKNOWN;
			if (type.equals("weblink")) {
				offerType = OfferType.OFFER_TYPE_HREF;
			} else if (type.equals("interstitial")) {
				offerType = OfferType.OFFER_TYPE_INTERSTITIAL;
			} else if (type.equals("googleplay")) {
				offerType = OfferType.OFFER_TYPE_GOOGLEPLAY;
			} else if (type.equals("amazon")) {
				offerType = OfferType.OFFER_TYPE_AMAZON;
			} else if (type.equals("samsung")) {
                offerType = OfferType.OFFER_TYPE_SAMSUNG;
            }
			return offerType;
		}
	}
	
	public Long getId() {
		return id;
	}

    public String getTargetBundleId() {
        return targetBundleId;
    }

    public String getHref() {
		return href;
	}

	public String getImage() {
		return image;
	}

	public String getType() {
		return type;
	}

	public String getHtmlPackage() {
		return htmlPackage;
	}

	public String getName() {
		return name;
	}

    public String getImageName() {
        return imageName;
    }

    public Boolean getEmbeddedWebView() {
		return embeddedWebView;
	}

	public void setId(Long id) {
		this.id = id;
	}

    public void setTargetBundleId(String targetBundleId) {
        this.targetBundleId = targetBundleId;
    }

    public void setHref(String href) {
		this.href = href;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setHtmlPackage(String htmlPackage) {
		this.htmlPackage = htmlPackage;
	}

	public void setName(String name) {
		this.name = name;
	}

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setEmbeddedWebView(Boolean embeddedWebView) {
		this.embeddedWebView = embeddedWebView;
	}

	public byte[] getBitmapData() {
		return bitmapData;
	}

	public void setBitmapData(byte[] bitmapData) {
		this.bitmapData = bitmapData;
	}

    public Double getWeightedPriority() {
        return weightedPriority;
    }

    public void setWeightedPriority(Double weightedPriority) {
        this.weightedPriority = weightedPriority;
    }

    /**
     * Decodes a new purgeable bitmap from {@link #bitmapData} on each call.
     * @return decoded bitmap, or null if no bitmap data is set
     */
    public Bitmap getPurgableBitmap()
    {
        if (bitmapData == null) {
            return null;
        }
        else
        {
            // Purgeable and input-shareable let the system drop decoded pixels under memory
            // pressure and re-decode from the shared byte array; these flags are deprecated and
            // ignored on newer Android versions.
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            options.inInputShareable = true;
            // Returns null if the bytes are not a decodable image, so callers must still check the
            // result.
            return BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length, options);
        }
    }

    /**
     * Ready only once image bytes are present; it does not check that they decode.
     */
    public boolean readyToDisplay()
    {
        return bitmapData != null;
    }
}
