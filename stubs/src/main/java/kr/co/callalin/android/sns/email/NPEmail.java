/*
 * Stand-in for the e-mail sign-in plugin, which can't be had here:
 * the provider manager only builds it and calls nothing on it.
 */
package kr.co.callalin.android.sns.email;

import android.app.Activity;

import kr.co.callalin.android.sns.NPAuthPlugin;

public class NPEmail extends NPAuthPlugin {
    public NPEmail(Activity activity) {
    }
}
