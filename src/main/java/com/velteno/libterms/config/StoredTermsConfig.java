/*
 * Serializable holder for the terms state that SharedData writes to and reads from disk. Every
 * field is an object or boxed type with no initializer, so each one is null until set, and
 * SharedData.setToDefaults fills only some of them. Accessors only read and write fields with no
 * checks. Those from the last-checked date onward are package-private, so they are reachable only
 * from this package, such as through SharedData.
 */
package com.velteno.libterms.config;

import com.velteno.libterms.Terms;
import com.velteno.libterms.model.TermsConfig;

import java.io.Serializable;
import java.util.Date;

final class StoredTermsConfig implements Serializable {
    /**
     * Changing this value makes files saved with the old value fail to deserialize, and SharedData
     * then falls back to defaults.
     */
    private static final long serialVersionUID = -428688729257548307L;

    private String countryCode;

    private Integer versionUserAccepted;

    private Boolean hasAcceptedOnFirstRun;

    private Boolean reacceptIsPending;

    private Integer ageOfUserOnAccept;

    /**
     * TermsConfig must be serializable for this object to be written; otherwise the
     * NotSerializableException is caught as an IOException in SharedData.saveToFile and nothing is
     * saved.
     */
    private TermsConfig lastTermsConfig;

    // The date and time when the terms config was last checked
    private Date dateLastCheckedDate;

    // Stores if the last terms checked had a term to accept or not
    private Boolean termAcceptanceRequired;
    // Stores if the last terms checked had a age gate or not
    private Boolean ageGateRequired;
    private Boolean canPassUnderAge;

    /**
     * Terms.TermsComplianceLevel is also serialized with this object, so it has to be serializable
     * too.
     */
    private Terms.TermsComplianceLevel previousTermsComplianceLevel;

    private String resourcePackageName;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public Integer getVersionUserAccepted() {
        return versionUserAccepted;
    }

    public void setVersionUserAccepted(Integer versionUserAccepted) {
        this.versionUserAccepted = versionUserAccepted;
    }

    public Boolean getHasAcceptedOnFirstRun() {
        return hasAcceptedOnFirstRun;
    }

    public void setHasAcceptedOnFirstRun(Boolean hasAcceptedOnFirstRun) {
        this.hasAcceptedOnFirstRun = hasAcceptedOnFirstRun;
    }

    public Boolean getReacceptIsPending() {
        return reacceptIsPending;
    }

    public void setReacceptIsPending(Boolean reacceptIsPending) {
        this.reacceptIsPending = reacceptIsPending;
    }

    public Integer getAgeOfUserOnAccept() {
        return ageOfUserOnAccept;
    }

    public void setAgeOfUserOnAccept(Integer ageOfUserOnAccept) {
        this.ageOfUserOnAccept = ageOfUserOnAccept;
    }

    public TermsConfig getLastTermsConfig() {
        return lastTermsConfig;
    }

    public void setLastTermsConfig(TermsConfig lastTermsConfig) {
        this.lastTermsConfig = lastTermsConfig;
    }

    Date getDateLastCheckedDate() {
        return dateLastCheckedDate;
    }

    void setDateLastCheckedDate(Date dateLastCheckedDate) {
        this.dateLastCheckedDate = dateLastCheckedDate;
    }

    Boolean getTermAcceptanceRequired() {
        return termAcceptanceRequired;
    }

    void setTermAcceptanceRequired(Boolean termAcceptanceRequired) {
        this.termAcceptanceRequired = termAcceptanceRequired;
    }

    Boolean getAgeGateRequired() {
        return ageGateRequired;
    }

    void setAgeGateRequired(Boolean ageGateRequired) {
        this.ageGateRequired = ageGateRequired;
    }

    Boolean getCanPassUnderAge() {
        return this.canPassUnderAge;
    }

    void setCanPassUnderAge(Boolean canPassUnderAge) {
        this.canPassUnderAge = canPassUnderAge;
    }

    Terms.TermsComplianceLevel getPreviousTermsComplianceLevel() {
        return previousTermsComplianceLevel;
    }

    void setPreviousTermsComplianceLevel(Terms.TermsComplianceLevel previousTermsComplianceLevel) {
        this.previousTermsComplianceLevel = previousTermsComplianceLevel;
    }

    /**
     * If it's null then the caller's own package should be used
     */
    String getResourcePackageName() {
        return resourcePackageName;
    }

    void setResourcePackageName(String resourcePackageName) {
        this.resourcePackageName = resourcePackageName;
    }
}
