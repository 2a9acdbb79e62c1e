/*
 * Carries npsn and npToken from a migration answer inside result.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyMigrationResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public long npsn;
        public String npToken;
    }
}
