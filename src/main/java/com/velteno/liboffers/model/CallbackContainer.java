package com.velteno.liboffers.model;

/**
 * Container for returning async results from operations.
 */
public class CallbackContainer<T>
{
    /** Result of the async call. */
    private T result = null;
    /** Whether the async call succeeded. */
    private Boolean success = null;
    /** Failure reason. */
    private String reason = null;

    /**
     * Returns null until a result is set, so a null here does not by itself mean the call failed.
     */
    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    /**
     * Boxed so that null can mean the outcome is not yet known, distinct from true or false.
     */
    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
