/*
 * Wraps the single answer code in result; it stays 0 until an answer fills it.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The server's answer code to a validated policy.
 */
public class NXToyValidatePolicyResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public int code;
    }
}
