/*
 * Stand-in for the Daum sign-in plugin, which can't be had here:
 * the provider manager only builds it and calls nothing on it.
 */
package kr.co.callalin.android.sns.daum;

import android.app.Activity;

import kr.co.callalin.android.sns.NPAuthPlugin;

public class NPDaum extends NPAuthPlugin {
    public NPDaum(Activity activity) {
    }
}
