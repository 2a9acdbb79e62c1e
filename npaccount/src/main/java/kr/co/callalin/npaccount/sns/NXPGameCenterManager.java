/*
 * Routes game-service requests to the Google game provider that NXPProviderManager holds, and
 * turns each provider callback into an NXToyResult for an NPListener. Each game method looks the
 * provider up again on every call, so this class keeps no provider or connection state; its only
 * shared state is the singleton instance. Connect, disconnect and logout reject only a missing
 * provider. The achievement, leaderboard, capture and stats calls first go through isNotConnected
 * and answer 90611 when the provider is absent or not connected. Every result carries an
 * NXToyRequestTag, so one listener can tell where it came from, and calls without a listener only
 * log when not connected.
 */
package kr.co.callalin.npaccount.sns;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.callalin.core.log.NXLog;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.google.NPGoogleGame;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.result.NXToyAchievementsResult;
import kr.co.callalin.npaccount.auth.result.NXToyGooglePlayerStatsResult;
import kr.co.callalin.npaccount.auth.result.NXToyLeaderboardScoreResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyGooglePlayerStats;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Declares no fields of its own. Nothing is cached between calls, so a provider that
 * NXPProviderManager registers or removes later takes effect on the next call.
 */
public class NXPGameCenterManager {
    /**
     * Returns the instance held by the Singleton holder, so repeated calls give the same object.
     */
    public static NXPGameCenterManager getInstance() {
        return NXPGameCenterManager.Singleton.instance;
    }

    /**
     * Reports 90200 when no Google game provider is registered; otherwise the provider's result is
     * passed through under ConnectGamePlatform, with errorDetail used as both text and detail.
     * activity must be non-null on that path.
     */
    public void connect(final Activity activity, final NPListener listener) {
        // Declared final so the Runnable posted below can still use it after connect has returned.
        final NPGoogleGame provider = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (provider == null) {
            NXLog.debug("Unsupported type. NPGoogleGame provider not found.");

            if (listener != null) {
                // The third argument is the detail and is left blank. The ConnectGamePlatform tag
                // tells a shared listener that this answer came from connect.
                NXToyResult result = new NXToyResult(90200, "Google play game service is not supported.", "", NXToyRequestTag.ConnectGamePlatform.getValue());
                listener.onResult(result);
            }

        } else {
            // login is posted with runOnUiThread: from the UI thread it runs at once, from any
            // other thread this method returns before login starts. Either way the outcome arrives
            // only through the listener.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // A fresh NPAuthListener wraps each request, so overlapping connect calls each
                    // report to their own listener.
                    provider.login(activity, new NPAuthListener() {
                        public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                            NXLog.debug("errorCode: " + errorCode + ", errorDetail:" + errorDetail);
                            if (listener != null) {
                                // The provider's Bundle is ignored, so any data it carries does
                                // not reach the caller; only the code and errorDetail do.
                                NXToyResult toyResult = new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.ConnectGamePlatform.getValue());
                                listener.onResult(toyResult);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Unlike connect, the provider call runs on the caller's thread. A missing provider gives
     * 90200 under DisconnectGamePlatform.
     */
    public void disconnect(final NPListener listener) {
        // Looked up again here, not reused from connect, so a provider removed since then makes
        // this call report 90200 without reaching the provider.
        NPGoogleGame provider = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (provider == null) {
            NXLog.debug("Unsupported type. NPGoogleGame provider not found.");

            if (listener != null) {
                NXToyResult result = new NXToyResult(90200, "Google play game service is not supported.", "", NXToyRequestTag.DisconnectGamePlatform.getValue());
                listener.onResult(result);
            }

        } else {
            // The provider's disconnect takes only the callback, while logout below also passes an
            // Activity. Apart from that and the tag, the two paths are built the same way.
            provider.disconnect(new NPAuthListener() {
                public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                    NXLog.debug("errorCode:" + errorCode + ", errorDetail:" + errorDetail);
                    if (listener != null) {
                        NXToyResult toyResult = new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.DisconnectGamePlatform.getValue());
                        listener.onResult(toyResult);
                    }
                }
            });
        }
    }

    /**
     * Same shape as disconnect: 90200 when no provider, otherwise the provider's result under
     * LogoutGamePlatform, called on the caller's thread.
     */
    public void logout(final Activity activity, final NPListener listener) {
        NPGoogleGame provider = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (provider == null) {
            NXLog.debug("Unsupported type. NPGoogleGame provider not found.");

            if (listener != null) {
                NXToyResult result = new NXToyResult(90200, "Google play game service is not supported.", "", NXToyRequestTag.LogoutGamePlatform.getValue());
                listener.onResult(result);
            }

        } else {
            // activity goes straight to the provider. This class never reads it on the logout
            // path, whether or not a provider exists.
            provider.logout(activity, new NPAuthListener() {
                public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                    NXLog.debug("errorCode:" + errorCode + ", errorDetail:" + errorDetail);
                    if (listener != null) {
                        NXToyResult toyResult = new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.LogoutGamePlatform.getValue());
                        listener.onResult(toyResult);
                    }
                }
            });
        }
    }

    /**
     * False when no provider is registered, so callers need no separate provider check.
     */
    public boolean isConnected() {
        NPGoogleGame provider = NXPProviderManager.getInstance().getGoogleGameProvider();
        boolean ret = false;
        // A null provider skips the call and leaves ret false. The log line below then prints the
        // provider as "null", because Java string concatenation turns a null reference into that
        // text.
        if(provider != null) {
            ret = provider.isConnected();
        }
        NXLog.debug("NPGoogleGame:" + provider + ", isEnabledGamePlatform " + ret);
        return ret;
    }

    /**
     * A missing provider counts as not connected, so every call below reports 90611 with the "Not
     * connected" text, not the 90200 "not supported" result used by connect, disconnect and
     * logout.
     */
    private boolean isNotConnected(NPGoogleGame googleGameProvider) {
        // The null test comes first, and || short-circuits, so isConnected is never called on a
        // missing provider.
        return googleGameProvider == null || !googleGameProvider.isConnected();
    }

    /**
     * Shares the GameServiceScreen tag with showAllLeaderBoard and showLeaderBoard, so a listener
     * used for more than one screen cannot tell them apart by tag.
     */
    public void showAchievement(final Activity activity, final NPListener listener) {
        NPGoogleGame googleGameProvider = NXPProviderManager.getInstance().getGoogleGameProvider();
        // Checked on the caller's thread. Unlike connect, the screen request is not posted to the
        // UI thread here, so the caller decides which thread it runs on.
        if (isNotConnected(googleGameProvider)) {
            if (listener != null) {
                NXToyResult result = new NXToyResult(90611, "Not connected to google play game service.", "", NXToyRequestTag.GameServiceScreen.getValue());
                listener.onResult(result);
            }
        } else {
            // Only the provider's code and errorDetail are forwarded. The Bundle is dropped, as it
            // is in every screen call in this class.
            googleGameProvider.showAchievement(activity, new NPAuthListener() {
                public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                    if (listener != null) {
                        NXToyResult result = new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.GameServiceScreen.getValue());
                        listener.onResult(result);
                    }
                }
            });
        }
    }

    /**
     * No listener: when not connected the call is dropped with only a debug log.
     * unlockAchievement, incrementAchievement and submitScore behave the same; use the Immediate
     * variants to learn the outcome.
     */
    public void setStepsAchievement(Activity activity, String achievementId, int stepsToIncrement) {
        NPGoogleGame googleGameProvider = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(googleGameProvider)) {
            NXLog.debug("Not connected to google play game service.");
        } else {
            // achievementId and stepsToIncrement are passed on exactly as given. This class does
            // no range check, so a zero, negative or empty value reaches the provider unchanged.
            googleGameProvider.setStepsAchievement(activity, achievementId, stepsToIncrement);
        }
    }

    /**
     * The listener gets 90611 when not connected, otherwise the provider's code and errorDetail
     * under SetStepsAchievementImmediate. The other Immediate calls follow this pattern with their
     * own tags.
     */
    public void setStepsAchievementImmediate(Activity activity, String achievementId, int stepsToIncrement, final NPListener listener) {
        NPGoogleGame googleGameProvider = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(googleGameProvider)) {
            if (listener != null) {
                // The detail is left empty, as in every not-connected answer here. Only the text
                // and the tag say why the call stopped.
                NXToyResult result = new NXToyResult(90611, "Not connected to google play game service.", "", NXToyRequestTag.SetStepsAchievementImmediate.getValue());
                listener.onResult(result);
            }
        } else {
            googleGameProvider.setStepsAchievementImmediate(activity, achievementId, stepsToIncrement, new NPAuthListener() {
                public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                    if (listener != null) {
                        NXToyResult result = new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.SetStepsAchievementImmediate.getValue());
                        listener.onResult(result);
                    }
                }
            });
        }
    }

    /**
     * Listener-less counterpart of unlockAchievementImmediate. It makes the same connection check,
     * but the outcome is never reported and a success is not even logged.
     */
    public void unlockAchievement(Activity activity, String achievementId) {
        NPGoogleGame googleGameProvider = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(googleGameProvider)) {
            NXLog.debug("Not connected to google play game service.");
        } else {
            googleGameProvider.unlockAchievement(activity, achievementId);
        }
    }

    /**
     * Reports under UnlockAchievementImmediate. achievementId reaches the provider unchecked, so
     * the provider alone decides what to do with a null or empty id.
     */
    public void unlockAchievementImmediate(Activity activity, String achievementId, final NPListener listener) {
        NPGoogleGame googleGameProvider = NXPProviderManager.getInstance().getGoogleGameProvider();
        if(isNotConnected(googleGameProvider)) {
            if(listener != null) {
                NXToyResult result = new NXToyResult(90611, "Not connected to google play game service.", "", NXToyRequestTag.UnlockAchievementImmediate.getValue());
                listener.onResult(result);
            }
        } else {
            googleGameProvider.unlockAchievementImmediate(activity, achievementId, new NPAuthListener() {
                public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                    if(listener != null) {
                        NXToyResult result = new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.UnlockAchievementImmediate.getValue());
                        listener.onResult(result);
                    }
                }
            });
        }
    }

    /**
     * Built the same way as setStepsAchievement; only the provider method differs. Both pass the
     * id and step count through without changing them.
     */
    public void incrementAchievement(Activity activity, String achievementId, int stepsToIncrement) {
        NPGoogleGame googleGameProvider = NXPProviderManager.getInstance().getGoogleGameProvider();
        if(isNotConnected(googleGameProvider)) {
            NXLog.debug("Not connected to google play game service.");
        } else {
            googleGameProvider.incrementAchievement(activity, achievementId, stepsToIncrement);
        }
    }

    /**
     * The listener-reporting form of incrementAchievement, tagged IncrementAchievementImmediate,
     * so its results can be told apart from setStepsAchievementImmediate's.
     */
    public void incrementAchievementImmediate(Activity activity, String achievementId, int stepsToIncrement, final NPListener listener) {
        NPGoogleGame googleGameProvider = NXPProviderManager.getInstance().getGoogleGameProvider();
        if(isNotConnected(googleGameProvider)) {
            if(listener != null) {
                NXToyResult result = new NXToyResult(90611, "Not connected to google play game service.", "", NXToyRequestTag.IncrementAchievementImmediate.getValue());
                listener.onResult(result);
            }
        } else {
            googleGameProvider.incrementAchievementImmediate(activity, achievementId, stepsToIncrement, new NPAuthListener() {
                public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                    if(listener != null) {
                        NXToyResult result = new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.IncrementAchievementImmediate.getValue());
                        listener.onResult(result);
                    }
                }
            });
        }
    }

    /**
     * On success the listener gets the achievement list parsed from the KEY_ACH_LIST bundle entry.
     * On any failure the provider's code is replaced by 90605 with a localized message, so callers
     * see one failure code whatever the provider returned.
     */
    public void loadAchievementData(final Activity activity, boolean forceReload, final NPListener listener) {
        NPGoogleGame googleGameProvider = NXPProviderManager.getInstance().getGoogleGameProvider();

        // The not-connected answer is a plain NXToyResult, not an NXToyAchievementsResult, so a
        // listener should check errorCode before casting to the achievements type.
        if(isNotConnected(googleGameProvider)) {
            if(listener != null) {
                NXToyResult result = new NXToyResult(90611, "Not connected to google play game service.", "", NXToyRequestTag.LoadAchievementData.getValue());
                listener.onResult(result);
            }
        } else {
            googleGameProvider.loadAchievementData(activity, forceReload, new NPAuthListener() {
                public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                    // Created before the branch so both outcomes carry the LoadAchievementData
                    // tag. errorCode is assigned only on failure, so on success the code is
                    // whatever a new NXToyAchievementsResult starts with.
                    NXToyAchievementsResult toyResult = new NXToyAchievementsResult();
                    toyResult.requestTag = NXToyRequestTag.LoadAchievementData.getValue();

                    if(errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                        // The bundle is read only on success; the failure branch never touches it.
                        String jsonStr = bundle.getString("KEY_ACH_LIST");
                        // NXJsonUtil maps the JSON text onto ResultSet, and the listener gets
                        // whatever that mapping returns. Unlike the score and stats calls, there
                        // is no empty-text check before parsing.
                        NXToyAchievementsResult.ResultSet results = NXJsonUtil.fromObject(jsonStr, NXToyAchievementsResult.ResultSet.class);
                        toyResult.result = results;
                    } else {
                        // The provider's own text is kept in errorDetail so the cause is not lost
                        // when the code is replaced. The activity is read only here, on failure.
                        Context applicationContext = activity.getApplicationContext();
                        toyResult.errorCode = 90605;
                        // errorText comes from the app's localized string resource rather than the
                        // provider, so its language follows NXToyLocaleManager for this
                        // application context.
                        toyResult.errorText = NXToyLocaleManager.getInstance(applicationContext).getStringEx(R.string.npres_load_achievement_data_fail, "");
                        toyResult.errorDetail = errorDetail;
                    }

                    if(listener != null) {
                        listener.onResult(toyResult);
                    }
                }
            });
        }
    }

    /**
     * Same GameServiceScreen tag as showAchievement and showLeaderBoard.
     */
    public void showAllLeaderBoard(Activity activity, final NPListener listener) {
        // Opens the provider's screen that lists every leaderboard. The result shape and the tag
        // are the same as in showAchievement.
        NPGoogleGame googleGameProvider = NXPProviderManager.getInstance().getGoogleGameProvider();
        if(isNotConnected(googleGameProvider)) {
            if(listener != null) {
                NXToyResult result = new NXToyResult(90611, "Not connected to google play game service.", "", NXToyRequestTag.GameServiceScreen.getValue());
                listener.onResult(result);
            }
        } else {
            googleGameProvider.showAllLeaderBoard(activity, new NPAuthListener() {
                public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                    if(listener != null) {
                        NXToyResult result = new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.GameServiceScreen.getValue());
                        listener.onResult(result);
                    }
                }
            });
        }
    }

    /**
     * leaderBoardId is used only when connected. The not-connected answer is sent before the id is
     * looked at, so a bad id gives 90611 rather than a provider error.
     */
    public void showLeaderBoard(Activity activity, String leaderBoardId, final NPListener listener) {
        NPGoogleGame googleGameProvider = NXPProviderManager.getInstance().getGoogleGameProvider();
        if(isNotConnected(googleGameProvider)) {
            if(listener != null) {
                NXToyResult result = new NXToyResult(90611, "Not connected to google play game service.", "", NXToyRequestTag.GameServiceScreen.getValue());
                listener.onResult(result);
            }
        } else {
            googleGameProvider.showLeaderBoard(activity, leaderBoardId, new NPAuthListener() {
                public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                    if(listener != null) {
                        NXToyResult result = new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.GameServiceScreen.getValue());
                        listener.onResult(result);
                    }
                }
            });
        }
    }

    /**
     * When not connected, the score is only logged past and nothing here keeps it for a later try,
     * so the caller gets no sign that it was dropped.
     */
    public void submitScore(Activity activity, String leaderBoardId, long score) {
        NPGoogleGame googleGameProvider = NXPProviderManager.getInstance().getGoogleGameProvider();
        if(isNotConnected(googleGameProvider)) {
            NXLog.debug("Not connected to google play game service.");
        } else {
            googleGameProvider.submitScore(activity, leaderBoardId, score);
        }
    }

    /**
     * Use this instead of submitScore when the caller needs to know whether the provider accepted
     * the score. The long value is forwarded unchanged.
     */
    public void submitScoreImmediate(Activity activity, String leaderBoardId, long score, final NPListener listener) {
        NPGoogleGame googleGameProvider = NXPProviderManager.getInstance().getGoogleGameProvider();
        if(isNotConnected(googleGameProvider)) {
            if(listener != null) {
                NXToyResult result = new NXToyResult(90611, "Not connected to google play game service.", "", NXToyRequestTag.SubmitScoreImmediate.getValue());
                listener.onResult(result);
            }
        } else {
            googleGameProvider.submitScoreImmediate(activity, leaderBoardId, score, new NPAuthListener() {
                public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                    if(listener != null) {
                        NXToyResult result = new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.SubmitScoreImmediate.getValue());
                        listener.onResult(result);
                    }
                }
            });
        }
    }

    /**
     * Success and failure deliver different result types: NXToyLeaderboardScoreResult only on
     * success and a plain NXToyResult otherwise, so a listener must check errorCode before
     * casting.
     */
    public void loadCurrentPlayerLeaderboardScore(Activity activity, String leaderboardId, int timeSpan, int collection, final NPListener listener) {
        // timeSpan and collection are plain ints forwarded to the provider. Their allowed values
        // are not checked here, so an unsupported value comes back as a provider failure code.
        NPGoogleGame googleGameProvider = NXPProviderManager.getInstance().getGoogleGameProvider();
        if(isNotConnected(googleGameProvider)) {
            if(listener != null) {
                NXToyResult result = new NXToyResult(90611, "Not connected to google play game service.", "", NXToyRequestTag.LoadCurrentPlayerScore.getValue());
                listener.onResult(result);
            }
        } else {
            googleGameProvider.loadCurrentPlayerLeaderboardScore(activity, leaderboardId, timeSpan, collection, new NPAuthListener() {

                @Override
                public void onResult(int errorCode, String errorText, Bundle bundle) {
                    if(errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                        NXToyLeaderboardScoreResult result = new NXToyLeaderboardScoreResult();
                        result.requestTag = NXToyRequestTag.LoadCurrentPlayerScore.getValue();
                        // The score arrives as JSON text in the bundle under KEY_PLAYER_SCORE. The
                        // bundle is read only in this success branch.
                        String jsonStr = bundle.getString("KEY_PLAYER_SCORE");
                        NXLog.debug("score json:" + jsonStr);
                        // When KEY_PLAYER_SCORE yields no text, result stays unset but success is
                        // still reported, so listeners must allow for an empty score.
                        if(NXStringUtil.isNotNull(jsonStr)) {
                            NXToyLeaderboardScoreResult.ResultSet resultSet = NXJsonUtil.fromObject(jsonStr, NXToyLeaderboardScoreResult.ResultSet.class);
                            result.result = resultSet;
                        }
                        // errorText is copied into errorDetail too, matching the other callbacks
                        // that pass one string for both.
                        result.errorCode = errorCode;
                        result.errorText = errorText;
                        result.errorDetail = errorText;
                        if(listener != null) {
                            listener.onResult(result);
                        }
                    } else {
                        // On failure the provider's own code is passed through.
                        // loadAchievementData, by contrast, replaces its failure code with 90605.
                        NXToyResult result = new NXToyResult();
                        result.errorCode = errorCode;
                        result.errorText = errorText;
                        result.errorDetail = errorText;
                        // The tag is set last but still before delivery, so the listener always
                        // sees LoadCurrentPlayerScore on this path.
                        result.requestTag = NXToyRequestTag.LoadCurrentPlayerScore.getValue();
                        if(listener != null) {
                            listener.onResult(result);
                        }
                    }
                }
            });
        }
    }

    /**
     * The listener hears only failures; a successful capture produces no callback at all, so a
     * caller must not wait for one.
     */
    public void screenCapture(Activity activity, final NPListener listener) {
        NPGoogleGame googleGameProvider = NXPProviderManager.getInstance().getGoogleGameProvider();
        if(isNotConnected(googleGameProvider)) {
            if(listener != null) {
                NXToyResult result = new NXToyResult(90611, "Not connected to google play game service.", "", NXToyRequestTag.ScreenCapture.getValue());
                listener.onResult(result);
            }
        } else {
            // The provider does the capture. The Bundle is ignored, so no image or capture data
            // reaches the listener through this class.
            googleGameProvider.screenCapture(activity, new NPAuthListener() {
                public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                    // Both conditions must hold. A success code or a null listener each end the
                    // callback without any output, not even a log line.
                    if(errorCode != NXToyErrorCode.SUCCESS.getCode() && listener != null) {
                        NXToyResult result = new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.ScreenCapture.getValue());
                        listener.onResult(result);
                    }
                }
            });
        }
    }

    /**
     * Takes no Activity, unlike the other calls. Success yields NXToyGooglePlayerStatsResult,
     * failure a plain NXToyResult carrying the provider's code, so check errorCode before casting.
     */
    public void getPlayerStats(boolean forceReload, final NPListener listener) {
        // Unlike the other provider calls, this one gets no Activity. forceReload is the only
        // input passed to the provider besides the callback.
        NPGoogleGame googleGameProvider = NXPProviderManager.getInstance().getGoogleGameProvider();
        if(isNotConnected(googleGameProvider)) {
            if(listener != null) {
                NXToyResult result = new NXToyResult(90611, "Not connected to google play game service.", "", NXToyRequestTag.GetPlayerStats.getValue());
                listener.onResult(result);
            }
        } else {
            googleGameProvider.getPlayerStats(forceReload, new NPAuthListener() {
                public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                    if(errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                        // The constructor sets code, text and detail from the provider. requestTag
                        // is assigned afterwards because it is not one of the constructor's
                        // arguments.
                        NXToyGooglePlayerStatsResult toyResult = new NXToyGooglePlayerStatsResult(errorCode, errorDetail, errorDetail);
                        toyResult.requestTag = NXToyRequestTag.GetPlayerStats.getValue();
                        String jsonStr = bundle.getString("KEY_PLAYER_STATS");
                        NXLog.debug("playerStats json:" + jsonStr);
                        NXToyGooglePlayerStats resultSet = null;
                        // Missing stats JSON still reports success, with googlePlayerStats left
                        // unset.
                        if(NXStringUtil.isNotNull(jsonStr)) {
                            resultSet = NXJsonUtil.fromObject(jsonStr, NXToyGooglePlayerStats.class);
                            // Writes into toyResult.result, so this line relies on that object
                            // existing once the constructor has run. It does not create it.
                            toyResult.result.googlePlayerStats = resultSet;
                        }
                        if(listener != null) {
                            listener.onResult(toyResult);
                        }
                    } else if (listener != null) {
                        // Failure keeps the provider's own code under the GetPlayerStats tag.
                        // Without a listener the failure is dropped without logging.
                        NXToyResult result = new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.GetPlayerStats.getValue());
                        listener.onResult(result);
                    }
                }
            });
        }
    }

    /**
     * Holder class: the JVM creates the single instance once, on the first getInstance call, with
     * no explicit locking needed.
     */
    private static class Singleton {
        /**
         * Being a static final field set during class initialization, the instance is visible to
         * every thread once the Singleton class has loaded.
         */
        private static final NXPGameCenterManager instance = new NXPGameCenterManager();
    }
}
