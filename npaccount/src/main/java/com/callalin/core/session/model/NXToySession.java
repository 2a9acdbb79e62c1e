/*
 * Plain fields that Gson writes to and reads from preferences by their names, so renaming a field
 * loses its stored value.
 */
package com.callalin.core.session.model;

/**
 * The signed-in account: its npsn, npToken, login type and the app's service ID.
 */
public class NXToySession {
    /**
     * 0 stands for no signed-in account, and logout resets it to 0.
     */
    private long npsn;
    private String npToken;
    private int type;
    private String serviceId;

    public long getNpsn() {
        return npsn;
    }

    public void setNpsn(long npsn) {
        this.npsn = npsn;
    }

    public String getNptoken() {
        return npToken;
    }

    public void setNPToken(String npToken) {
        this.npToken = npToken;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }
}
