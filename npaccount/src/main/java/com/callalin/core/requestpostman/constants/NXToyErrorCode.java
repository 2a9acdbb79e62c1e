/*
 * Codes carried in NXToyResult.errorCode, with SUCCESS as 0. getCode gives the number that is sent
 * or compared, and NXNetworkUtil keys its Korean texts by these numbers.
 */
package com.callalin.core.requestpostman.constants;

public enum NXToyErrorCode {
    SUCCESS(0),
    INVALID_ARGS(9001),
    INVALID_NETWORK(9002),
    NETWORK_UNAVAILABLE(9003),
    NETWORK_CONNECTION_LOST(9004),
    NETWORK_TIMEOUT(9005),
    NEED_ADDITIONAL_ACTION(9006),
    PARSE_ERR1(9101),
    PARSE_ERR2(9102),
    PARSE_ERR3(9103),
    PARSE_ERR5(9105),
    TOYSERVER_TOKEN_EXPIRED(5001),
    TOYSERVER_INTERNAL_SERVER_ERROR(5000),
    RESTORE_CANCEL(90301),
    UNKNOWN_ERROR(9999);

    private final int code;

    NXToyErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
