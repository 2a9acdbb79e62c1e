/*
 * Builds a registry of authentication plugins keyed by login-type number and hands them to
 * callers. initialize posts an InitializationTask to the activity's UI thread. That task probes
 * for each optional social SDK by class name, builds a plugin only when the class loads, and then
 * adds the three built-in plugins. Until the task has run, getProvider and the typed getters
 * return null.
 */
package kr.co.callalin.npaccount.auth;

import android.app.Activity;
import android.content.Context;

import com.callalin.core.log.NXLog;
import com.callalin.core.requestpostman.constants.NXToyLoginType;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.daum.NPDaum;
import kr.co.callalin.android.sns.email.NPEmail;
import kr.co.callalin.android.sns.facebook.NPFacebook;
import kr.co.callalin.android.sns.google.NPGoogleGame;
import kr.co.callalin.android.sns.google.NPGoogleSignIn;
import kr.co.callalin.android.sns.naver.NPNaverChannel;
import kr.co.callalin.android.sns.nxcom.NPNexonCom;
import kr.co.callalin.android.sns.nxnet.NPNexonNet;
import kr.co.callalin.android.sns.twitter.NPTwitter;

public class NXPProviderManager {



    private Map<Integer, NPAuthPlugin> providerMap = new HashMap<Integer, NPAuthPlugin>();
    private NPFacebook facebookProvider;
    private NPTwitter twitterProvider;
    private NPGoogleGame googleGameProvider;

    /**
     * Holder idiom: the instance is built when getInstance first touches Singleton, and JVM class
     * initialization runs that only once.
     */
    private static class Singleton {
        public static final NXPProviderManager instance = new NXPProviderManager();
    }

    public static NXPProviderManager getInstance() {
        return Singleton.instance;
    }

    private class InitializationTask implements Runnable {

        private Activity activity;

        public InitializationTask(Activity activity) {
            this.activity = activity;
        }
        @Override
        public void run() {

            // Class.forName throws ClassNotFoundException when the SDK is not bundled. The catch
            // then logs and skips that plugin, and an exception from the plugin constructor is
            // handled the same way, leaving the field null.
            try {
                Class.forName("com.facebook.FacebookSdk");
                facebookProvider = new NPFacebook(activity);
                providerMap.put(NXToyLoginType.LoginTypeFaceBook.getValue(), facebookProvider);
            } catch (Exception e) {
                NXLog.debug("facebook sdk not found :" + e);
            }

            try {
                Class.forName("twitter4j.Twitter");
                twitterProvider = new NPTwitter(activity);
                providerMap.put(NXToyLoginType.LoginTypeTwitter.getValue(), twitterProvider);
            } catch (Exception e) {
                NXLog.debug("twitter sdk not found :" + e);
            }

            try {
                Class.forName("com.google.android.gms.common.api.GoogleApiClient");
                googleGameProvider = new NPGoogleGame(activity);
                providerMap.put(NXToyLoginType.LoginTypeGameCenter.getValue(), googleGameProvider);
            } catch (Exception e) {
                NXLog.debug("GoogleApiClient not found :" + e);
            }

            // Probes the same class as the step above but registers a separate sign-in plugin
            // under LoginTypeGoogle, so this one SDK yields two providers.
            try {
                Class.forName("com.google.android.gms.common.api.GoogleApiClient");
                NPGoogleSignIn googleSignInProvider = new NPGoogleSignIn(activity);
                providerMap.put(NXToyLoginType.LoginTypeGoogle.getValue(), googleSignInProvider);
            } catch (Exception e) {
                NXLog.debug("GoogleApiClient not found :" + e);
            }

            try {
                Class.forName("com.nhn.android.naverlogin.OAuthLogin");
                NPNaverChannel naverProvider = new NPNaverChannel(activity);
                providerMap.put(NXToyLoginType.LoginTypeNaverChannel.getValue(), naverProvider);
                // One Naver instance serves both login types, so getProvider returns the same
                // object for either key.
                providerMap.put(NXToyLoginType.LoginTypeNaver.getValue(), naverProvider);
            } catch (Exception e) {
                NXLog.debug("naver sdk not found :" + e);
            }

            try {
                Class.forName("net.daum.mf.oauth.impl.OAuthUtils");
                NPDaum daumProvider = new NPDaum(activity);
                providerMap.put(NXToyLoginType.LoginTypeDaumChannel.getValue(), daumProvider);
            } catch (Exception e) {
                NXLog.debug("daum sdk not found :" + e);

            }

            // Reached only by reflection through a Context constructor. A missing class, a missing
            // constructor, or an object that is not an NPAuthPlugin (ClassCastException at the
            // put) all end in the catch.
            try {
                Class<?> clazz = Class.forName("com.callalin.platform.auth.NXPVKontakte");
                Constructor<?> constructor = clazz.getDeclaredConstructor(Context.class);
                Object instance = constructor.newInstance(activity);

                providerMap.put(NXToyLoginType.LoginTypeVKontakte.getValue(), (NPAuthPlugin) instance);
            } catch (Exception e) {
                NXLog.debug("VKontakte sdk not found :" + e);
            }

            // The built-in plugins are created outside any try block. An exception here ends the
            // task and leaves the remaining built-ins unregistered, while the optional plugins
            // above are already in the map.
            NPNexonCom nexonComProvider = new NPNexonCom(activity);
            providerMap.put(NXToyLoginType.LoginTypeNXCom.getValue(), nexonComProvider);


            NPEmail email = new NPEmail(activity);
            providerMap.put(NXToyLoginType.LoginTypeEmail.getValue(), email);

            NPNexonNet nxNet = new NPNexonNet(activity);
            providerMap.put(NXToyLoginType.LoginTypeNXNet.getValue(), nxNet);

            // Drops the task's reference to the activity once every plugin has been constructed
            // with it.
            activity = null;

            return;
        }
    }

    /**
     * runOnUiThread runs the task at once when called on the UI thread and otherwise queues it, so
     * providers may be missing right after this returns. Calling initialize again overwrites each
     * map entry with a new plugin built for the new activity.
     */
    public void initialize(Activity activity) {
        activity.runOnUiThread(new InitializationTask(activity));
    }


    public NPFacebook getFacebookProvider() {
        return facebookProvider;
    }

    public NPTwitter getTwitterProvider() {
        return twitterProvider;
    }

    /**
     * Returns a new list holding only Facebook, then Twitter, for whichever of them was found.
     * Other registered plugins are left out.
     */
    public List<NPAuthPlugin> getAllSNSList() {
        List<NPAuthPlugin> providerList = new ArrayList<NPAuthPlugin>();
        if (facebookProvider != null) {
            providerList.add(facebookProvider);
        }
        if (twitterProvider != null) {
            providerList.add(twitterProvider);
        }
        return providerList;
    }

    public NPGoogleGame getGoogleGameProvider() {
        return googleGameProvider;
    }

    /**
     * The int is autoboxed to Integer for the lookup; a type with no registered plugin gives null.
     */
    public NPAuthPlugin getProvider(int type) {
        return providerMap.get(type);
    }
}
