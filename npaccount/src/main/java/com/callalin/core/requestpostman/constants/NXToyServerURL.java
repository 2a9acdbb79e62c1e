/*
 * Holds one process-wide server environment, Live by default, which is read and set through static
 * methods.
 */
package com.callalin.core.requestpostman.constants;

/**
 * Which family of servers the requests built from now on go to.
 */
public class NXToyServerURL {

    public enum NXToyServerEnvironment {
        Live,
        Stage,
        Development,
        Local
    }

    /**
     * Volatile, so a change made on one thread is seen by requests built on another.
     */
    private static volatile NXToyServerEnvironment serverEnvironment = NXToyServerEnvironment.Live;

    public static NXToyServerEnvironment getServerEnvironments() {
        return serverEnvironment;
    }

    public static void setServerEnvironments(NXToyServerEnvironment environment) {
        serverEnvironment = environment;
    }
}
