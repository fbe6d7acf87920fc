package com.velteno.liboffers.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Container for offer data.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OfferDataContainer
{
    /** Wrapped offer data */
    OfferData data;

    /**
     * Null when the wrapping payload has no data entry; callers must check before use.
     */
    public OfferData getData() { return data; }
    public void setData(OfferData data) { this.data = data; }
}
