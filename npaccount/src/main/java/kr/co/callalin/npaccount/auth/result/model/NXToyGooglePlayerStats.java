/*
 * A field-only record of two counts, filled from the games service and carried by
 * NXToyGooglePlayerStatsResult.
 */
package kr.co.callalin.npaccount.auth.result.model;

/**
 * A player's statistics from the games service: the sessions played and the whole days since the
 * session before the current one (-1 when there was none).
 */
public class NXToyGooglePlayerStats {
    public int numberOfSessions;
    public int daysSinceLastPlayed;
}
