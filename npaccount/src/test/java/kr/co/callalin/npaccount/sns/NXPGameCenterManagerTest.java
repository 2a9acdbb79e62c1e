/*
 * Drives the NXPGameCenterManager singleton through the Google game provider of NXPProviderManager
 * on a Robolectric activity. setUp registers two achievements, one of them with ten steps, and one
 * leaderboard on that provider. Every listener result is appended to results in call order.
 * codes() flattens them to error codes, so a whole sequence can be checked with one list and
 * single results picked out by index.
 */
package kr.co.callalin.npaccount.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.callalin.core.requestpostman.result.NXToyResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.callalin.android.sns.google.NPGoogleGame;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.result.NXToyAchievementsResult;
import kr.co.callalin.npaccount.auth.result.NXToyGooglePlayerStatsResult;
import kr.co.callalin.npaccount.auth.result.NXToyLeaderboardScoreResult;
import kr.co.callalin.toy.listener.NPListener;

@RunWith(RobolectricTestRunner.class)
public class NXPGameCenterManagerTest {
    private final NXPGameCenterManager games = NXPGameCenterManager.getInstance();
    private final List<NXToyResult> results = new ArrayList<>();
    /**
     * Calls made without a listener (incrementAchievement, submitScore) add nothing, so the
     * indexes count only calls that report.
     */
    private final NPListener listener = results::add;
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        NXPProviderManager.getInstance().initialize(activity);
        NPGoogleGame game = NXPProviderManager.getInstance().getGoogleGameProvider();
        game.addAchievement("first_win", 1);
        game.addAchievement("ten_wins", 10);
        game.addLeaderboard("high_score");
    }

    private List<Integer> codes() {
        List<Integer> codes = new ArrayList<>();
        for (NXToyResult result : results) {
            codes.add(result.errorCode);
        }
        return codes;
    }

    @Test
    public void playsThroughTheGamesServiceAfterConnecting() {
        // Before connect, unlock fails with 90611. This is the first entry in codes().
        games.unlockAchievementImmediate(activity, "first_win", listener);
        games.connect(activity, listener);
        games.unlockAchievementImmediate(activity, "first_win", listener);
        // The steps add up 3 + 1 = 4. setSteps with 2 leaves them at 4, as the loaded data shows,
        // so a lower count does not take steps away.
        games.incrementAchievementImmediate(activity, "ten_wins", 3, listener);
        games.incrementAchievement(activity, "ten_wins", 1);
        games.setStepsAchievementImmediate(activity, "ten_wins", 2, listener);
        games.loadAchievementData(activity, true, listener);
        games.submitScoreImmediate(activity, "high_score", 1200, listener);
        // The lower score 900 does not replace 1200, which the load below still returns.
        games.submitScore(activity, "high_score", 900);
        games.loadCurrentPlayerLeaderboardScore(activity, "high_score", NPGoogleGame.TIME_SPAN_DAILY, 0, listener);
        games.getPlayerStats(false, listener);
        games.showAchievement(activity, listener);
        games.showAllLeaderBoard(activity, listener);
        games.showLeaderBoard(activity, "high_score", listener);
        games.screenCapture(activity, listener);
        assertTrue(games.isConnected());
        games.logout(activity, listener);
        assertFalse(games.isConnected());
        games.disconnect(listener);

        // Fifteen calls with a listener give fourteen results, so one call after getPlayerStats
        // reports nothing. Indexes 5, 7 and 8 are loadAchievementData,
        // loadCurrentPlayerLeaderboardScore and getPlayerStats.
        assertEquals(Arrays.asList(90611, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0), codes());
        List<NXToyAchievementsResult.Achievement> achievements = ((NXToyAchievementsResult) results.get(5)).result.achievements;
        assertEquals("first_win", achievements.get(0).achievementId);
        assertTrue(achievements.get(0).unlocked);
        assertEquals(4, achievements.get(1).currentSteps);
        assertFalse(achievements.get(1).unlocked);
        assertEquals(1200, ((NXToyLeaderboardScoreResult) results.get(7)).result.score);
        assertEquals(1, ((NXToyGooglePlayerStatsResult) results.get(8)).result.googlePlayerStats.numberOfSessions);
    }

    @Test
    public void unknownIdsPassTheServicesErrorOnAndAMissingScoreIsAnEmptySuccess() {
        // connect with a null listener records nothing, so results[0] belongs to the unlock below.
        games.connect(activity, null);

        games.unlockAchievementImmediate(activity, "no_such", listener);
        // An unknown leaderboard passes the error on as a plain NXToyResult, not a
        // leaderboard-score result.
        games.loadCurrentPlayerLeaderboardScore(activity, "no_such", 2, 0, listener);
        // A known leaderboard with no score for this time span succeeds with an empty result (null
        // leaderboardId).
        games.loadCurrentPlayerLeaderboardScore(activity, "high_score", 2, 0, listener);

        int unknown = NPGoogleGame.ERROR_UNKNOWN_ID;
        assertEquals(Arrays.asList(unknown, unknown, 0), codes());
        assertEquals("Unknown id.", results.get(0).errorText);
        assertEquals(NXToyResult.class, results.get(1).getClass());
        assertNull(((NXToyLeaderboardScoreResult) results.get(2)).result.leaderboardId);
    }
}
