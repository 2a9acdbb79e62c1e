/*
 * Stand-in for the Google sign-in plugin, which can't be had here:
 * the provider manager only builds it and calls nothing on it.
 */
package kr.co.callalin.android.sns.google;

import android.app.Activity;

import kr.co.callalin.android.sns.NPAuthPlugin;

public class NPGoogleSignIn extends NPAuthPlugin {
    public NPGoogleSignIn(Activity activity) {
    }
}
