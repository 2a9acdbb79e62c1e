/*
 * Lets Bolt requests pick GET or POST; getValue gives the int that Volley's Request constructor
 * expects.
 */
package com.callalin.core.requestpostman.constants;

import com.android.volley.Request;

/**
 * HTTP methods, valued as Volley's method ints.
 */
public enum NXToyRequestMethod {
    GET(Request.Method.GET),
    POST(Request.Method.POST);

    private final int value;

    NXToyRequestMethod(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
