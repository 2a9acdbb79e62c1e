/*
 * Stand-in for the Naver sign-in plugin, which can't be had here:
 * the provider manager only builds it and calls nothing on it.
 */
package kr.co.callalin.android.sns.naver;

import android.app.Activity;

import kr.co.callalin.android.sns.NPAuthPlugin;

public class NPNaverChannel extends NPAuthPlugin {
    public NPNaverChannel(Activity activity) {
    }
}
