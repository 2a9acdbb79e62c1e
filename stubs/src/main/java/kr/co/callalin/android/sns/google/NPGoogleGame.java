/*
 * Stand-in for the games-service plugin (Google Play games: sign-in, achievements, leaderboards,
 * screens, player stats), which can't be had here. It keeps the player's connection, achievement
 * steps, submitted scores and sessions in memory and answers every call from them: 0 on success,
 * ERROR_NOT_CONNECTED before login or after logout, ERROR_UNKNOWN_ID for an achievement or
 * leaderboard that addAchievement/addLeaderboard (the service's console) did not define. Data
 * answers carry JSON shaped as the library's result classes under KEY_ACH_LIST, KEY_PLAYER_SCORE
 * and KEY_PLAYER_STATS. Screens and screen capture show nothing.
 */
package kr.co.callalin.android.sns.google;

import android.app.Activity;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;

public class NPGoogleGame extends NPAuthPlugin {
    public static final int ERROR_NOT_CONNECTED = 90611;
    public static final int ERROR_UNKNOWN_ID = 9001;
    /** Time spans of loadCurrentPlayerLeaderboardScore; any other value means all time. */
    public static final int TIME_SPAN_DAILY = 0;
    public static final int TIME_SPAN_WEEKLY = 1;
    private static final long DAY = 24L * 60 * 60 * 1000;

    private boolean connected;
    private final Map<String, Integer> totalSteps = new LinkedHashMap<>();
    private final Map<String, Integer> steps = new HashMap<>();
    /** Per leaderboard, each submitted score with its time: {score, millis}. */
    private final Map<String, List<long[]>> scores = new HashMap<>();
    private final List<Long> sessionStarts = new ArrayList<>();

    public NPGoogleGame(Activity activity) {
    }

    /** Defines an achievement of totalSteps steps (1 for a plain one). */
    public void addAchievement(String achievementId, int totalSteps) {
        this.totalSteps.put(achievementId, totalSteps);
    }

    public void addLeaderboard(String leaderboardId) {
        scores.put(leaderboardId, new ArrayList<long[]>());
    }

    public boolean isConnected() {
        return connected;
    }

    /** Signs the player in at once and starts a session. */
    public void login(Activity activity, NPAuthListener listener) {
        connected = true;
        sessionStarts.add(System.currentTimeMillis());
        answer(listener, 0, null, null);
    }

    public void disconnect(NPAuthListener listener) {
        connected = false;
        answer(listener, 0, null, null);
    }

    public void logout(Activity activity, NPAuthListener listener) {
        disconnect(listener);
    }

    public void showAchievement(Activity activity, NPAuthListener listener) {
        answer(listener, check(null, null), null, null);
    }

    public void setStepsAchievement(Activity activity, String achievementId, int steps) {
        reach(achievementId, steps);
    }

    public void setStepsAchievementImmediate(Activity activity, String achievementId, int steps, NPAuthListener listener) {
        answer(listener, reach(achievementId, steps), null, null);
    }

    public void unlockAchievement(Activity activity, String achievementId) {
        reach(achievementId, Integer.MAX_VALUE);
    }

    public void unlockAchievementImmediate(Activity activity, String achievementId, NPAuthListener listener) {
        answer(listener, reach(achievementId, Integer.MAX_VALUE), null, null);
    }

    public void incrementAchievement(Activity activity, String achievementId, int steps) {
        reach(achievementId, stepsOf(achievementId) + steps);
    }

    public void incrementAchievementImmediate(Activity activity, String achievementId, int steps, NPAuthListener listener) {
        answer(listener, reach(achievementId, stepsOf(achievementId) + steps), null, null);
    }

    /** Every defined achievement with the player's steps, in the order they were defined. */
    public void loadAchievementData(Activity activity, boolean forceReload, NPAuthListener listener) {
        List<Map<String, Object>> achievements = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : totalSteps.entrySet()) {
            Map<String, Object> achievement = new HashMap<>();
            achievement.put("achievementId", entry.getKey());
            achievement.put("currentSteps", stepsOf(entry.getKey()));
            achievement.put("totalSteps", entry.getValue());
            achievement.put("unlocked", stepsOf(entry.getKey()) >= entry.getValue());
            achievements.add(achievement);
        }
        Map<String, Object> resultSet = new HashMap<>();
        resultSet.put("achievements", achievements);
        answer(listener, check(null, null), "KEY_ACH_LIST", new JSONObject(resultSet).toString());
    }

    public void showAllLeaderBoard(Activity activity, NPAuthListener listener) {
        answer(listener, check(null, null), null, null);
    }

    public void showLeaderBoard(Activity activity, String leaderBoardId, NPAuthListener listener) {
        answer(listener, check(scores, leaderBoardId), null, null);
    }

    public void submitScore(Activity activity, String leaderBoardId, long score) {
        submit(leaderBoardId, score);
    }

    public void submitScoreImmediate(Activity activity, String leaderBoardId, long score, NPAuthListener listener) {
        answer(listener, submit(leaderBoardId, score), null, null);
    }

    /**
     * The player's best score submitted within the last day, week or all time; with none the
     * answer is a success without KEY_PLAYER_SCORE. There is one player, so collection changes nothing.
     */
    public void loadCurrentPlayerLeaderboardScore(Activity activity, String leaderboardId, int timeSpan, int collection, NPAuthListener listener) {
        int code = check(scores, leaderboardId);
        long now = System.currentTimeMillis();
        long since = timeSpan == TIME_SPAN_DAILY ? now - DAY : timeSpan == TIME_SPAN_WEEKLY ? now - 7 * DAY : Long.MIN_VALUE;
        Long best = null;
        if (code == 0) {
            for (long[] score : scores.get(leaderboardId)) {
                if (score[1] >= since && (best == null || score[0] > best)) {
                    best = score[0];
                }
            }
        }
        String json = null;
        if (best != null) {
            Map<String, Object> resultSet = new HashMap<>();
            resultSet.put("leaderboardId", leaderboardId);
            resultSet.put("timeSpan", timeSpan);
            resultSet.put("score", best);
            json = new JSONObject(resultSet).toString();
        }
        answer(listener, code, "KEY_PLAYER_SCORE", json);
    }

    public void screenCapture(Activity activity, NPAuthListener listener) {
        answer(listener, check(null, null), null, null);
    }

    /** Sessions are the logins so far; the days count from the start of the session before this one. */
    public void getPlayerStats(boolean forceReload, NPAuthListener listener) {
        int sessions = sessionStarts.size();
        Map<String, Object> stats = new HashMap<>();
        stats.put("numberOfSessions", sessions);
        stats.put("daysSinceLastPlayed", sessions < 2 ? -1 : (int) ((System.currentTimeMillis() - sessionStarts.get(sessions - 2)) / DAY));
        answer(listener, check(null, null), "KEY_PLAYER_STATS", new JSONObject(stats).toString());
    }

    /** 0, or why the call can't be served: not connected, or an id that ids does not define. */
    private int check(Map<String, ?> ids, String id) {
        if (!connected) {
            return ERROR_NOT_CONNECTED;
        }
        return ids == null || ids.containsKey(id) ? 0 : ERROR_UNKNOWN_ID;
    }

    private int stepsOf(String achievementId) {
        Integer done = steps.get(achievementId);
        return done == null ? 0 : done;
    }

    /** Raises the achievement's steps to target, never past its total; it is unlocked at the total. */
    private int reach(String achievementId, int target) {
        int code = check(totalSteps, achievementId);
        if (code == 0) {
            steps.put(achievementId, Math.min(totalSteps.get(achievementId), Math.max(stepsOf(achievementId), target)));
        }
        return code;
    }

    private int submit(String leaderBoardId, long score) {
        int code = check(scores, leaderBoardId);
        if (code == 0) {
            scores.get(leaderBoardId).add(new long[] {score, System.currentTimeMillis()});
        }
        return code;
    }

    /** A success's data goes in the bundle under key; a failure has no bundle. */
    private static void answer(NPAuthListener listener, int code, String key, String json) {
        Bundle bundle = null;
        if (code == 0 && key != null) {
            bundle = new Bundle();
            bundle.putString(key, json);
        }
        String text = code == ERROR_NOT_CONNECTED ? "Not connected." : code == ERROR_UNKNOWN_ID ? "Unknown id." : "";
        listener.onResult(code, text, bundle);
    }
}
