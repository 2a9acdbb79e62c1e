/*
 * Carries one leaderboard score in result as a long, while leaderboardId and timeSpan name the
 * board and span the score belongs to.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The signed-in player's best score on one leaderboard within a time span
 * (loadCurrentPlayerLeaderboardScore).
 */
public class NXToyLeaderboardScoreResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public String leaderboardId;
        public int timeSpan;
        public long score;
    }
}
