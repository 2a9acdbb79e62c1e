/*
 * Stand-in for the Twitter sign-in plugin, which can't be had here:
 * the provider manager only builds it and calls nothing on it.
 */
package kr.co.callalin.android.sns.twitter;

import android.app.Activity;

import kr.co.callalin.android.sns.NPAuthPlugin;

public class NPTwitter extends NPAuthPlugin {
    public NPTwitter(Activity activity) {
    }
}
