/*
 * Holds the achievements answer: result wraps a list that starts empty rather than null, so a
 * caller can iterate it even before any entry is added.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in player's achievements, as the games service lists them (loadAchievementData).
 */
public class NXToyAchievementsResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public List<Achievement> achievements = new ArrayList<>();
    }

    /**
     * One achievement: the steps done of its total (a plain achievement has one step) and whether
     * it is unlocked.
     */
    public static class Achievement {
        public String achievementId;
        public int currentSteps;
        /**
         * Progress is currentSteps out of totalSteps, so 3 of 10 means 30 percent done.
         */
        public int totalSteps;
        public boolean unlocked;
    }
}
