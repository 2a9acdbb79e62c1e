/*
 * Carries the player statistics in result. The error constructor passes code, text and detail to
 * NXToyResult and leaves googlePlayerStats null, so a caller checks the error code before reading
 * the statistics.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.auth.result.model.NXToyGooglePlayerStats;

/**
 * The signed-in player's statistics from the games service (getPlayerStats).
 */
public class NXToyGooglePlayerStatsResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public NXToyGooglePlayerStats googlePlayerStats;
    }

    public NXToyGooglePlayerStatsResult() {
    }

    public NXToyGooglePlayerStatsResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }
}
