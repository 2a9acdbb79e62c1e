/*
 * Stand-in for the Facebook sign-in plugin, which can't be had here:
 * the provider manager only builds it and calls nothing on it.
 */
package kr.co.callalin.android.sns.facebook;

import android.app.Activity;

import kr.co.callalin.android.sns.NPAuthPlugin;

public class NPFacebook extends NPAuthPlugin {
    public NPFacebook(Activity activity) {
    }
}
