/*
 * Answer to the token request: the new npToken, held under result.
 */
package com.callalin.core.requestpostman.result;

public class NXToyCreateTokenResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public String npToken;
    }
}
