/*
 * Holds the terms-prompt settings as one serializable bean: three document strings, a version,
 * flags for re-acceptance and terms acceptance, a required age, a country code and a wait time
 * after a failed age check. Each field is a nullable wrapper, so null means the value was never
 * set, and each getter and setter just reads or writes one field. The activity reads the required
 * age and the wait time from here, and it passes the whole object on to build the intents that
 * open the documents.
 */
package com.velteno.libterms.model;

import java.io.Serializable;

import org.codegist.common.lang.ToStringBuilder;

/**
 * Contains the URLs, versioning info and configuration data
 * required to present the terms & conditions prompt to the end user.
 */
public final class TermsConfig implements Serializable{
    /**
     * A fixed serialVersionUID keeps stored or passed instances readable after changes to the
     * class, as long as this value stays the same.
     */
    private static final long serialVersionUID = -3808514345647651929L;

    private String termsOfService;
    private String eula;
    private String privacyPolicy;
    private Integer version;
    /**
     * Boolean wrappers can hold null as well as true or false, so callers must check for null
     * before unboxing.
     */
    private Boolean requiresReaccept;
    /**
     * The activity falls back to 13 when this is null or -1.
     */
    private Integer ageRequired;
    private String countryCode;
    private Boolean requiresTermsAccept;
    /**
     * In seconds: the activity multiplies it by 1000 to set a lockdown expiry, and uses 600 when
     * it is null.
     */
    private Integer ageFailureWaitTime;

    @Override
    public String toString() {
        // The log labels are short keys such as "tos", "priv" and "reqReacc", not the field names,
        // so search logs by these keys.
        return new ToStringBuilder(this)
                .append("tos", termsOfService)
                .append("eula", eula)
                .append("priv", privacyPolicy)
                .append("ver", version)
                .append("reqReacc", requiresReaccept)
                .append("ageReq", ageRequired)
                .append("country", countryCode)
                .append("requiresTermsAccept", requiresTermsAccept)
                .append("ageFailureWaitTime", ageFailureWaitTime)
                .toString();
    }

    public String getTermsOfService() {
        return termsOfService;
    }

    public void setTermsOfService(String termsOfService) {
        this.termsOfService = termsOfService;
    }

    public String getEula() {
        return eula;
    }

    public void setEula(String eula) {
        this.eula = eula;
    }

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    public void setPrivacyPolicy(String privacyPolicy) {
        this.privacyPolicy = privacyPolicy;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public Boolean getRequiresReaccept() {
        return requiresReaccept;
    }

    public void setRequiresReaccept(Boolean requiresReaccept) {
        this.requiresReaccept = requiresReaccept;
    }

    public Integer getAgeRequired() {
        return ageRequired;
    }

    public void setAgeRequired(Integer ageRequired) {
        this.ageRequired = ageRequired;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public Boolean getRequiresTermsAccept() {
        return requiresTermsAccept;
    }

    public void setRequiresTermsAccept(Boolean requiresTermsAccept) {
        this.requiresTermsAccept = requiresTermsAccept;
    }

    public Integer getAgeFailureWaitTime() {
        return ageFailureWaitTime;
    }

    public void setAgeFailureWaitTime(Integer ageFailureWaitTime) {
        this.ageFailureWaitTime = ageFailureWaitTime;
    }
}
