/*
 * Base result for every call, holding the error code, the texts and the request tag that a
 * listener uses to tell calls apart.
 */
package com.callalin.core.requestpostman.result;

/**
 * What every call answers with. Subclasses add a public {@code result} part that the server's
 * JSON fills, created by their field initializer so that error results carry one too.
 */
public class NXToyResult {
    public int errorCode;
    public String errorText;
    public String errorDetail;
    public int requestTag;

    /**
     * Needed with no arguments, because makeErrorResult creates this class and its subclasses
     * through newInstance.
     */
    public NXToyResult() {
    }

    /**
     * Leaves requestTag at 0, which matches no NXToyRequestTag value.
     */
    public NXToyResult(int errorCode, String errorText, String errorDetail) {
        this.errorCode = errorCode;
        this.errorText = errorText;
        this.errorDetail = errorDetail;
    }

    public NXToyResult(int errorCode, String errorText, String errorDetail, int requestTag) {
        this(errorCode, errorText, errorDetail);
        this.requestTag = requestTag;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{errorCode=" + errorCode + ", errorText=" + errorText
                + ", errorDetail=" + errorDetail + ", requestTag=" + requestTag + "}";
    }
}
