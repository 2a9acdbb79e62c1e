/*
 * Stand-in for the LoginTypeNXCom sign-in plugin, which can't be had here:
 * the provider manager only builds it and calls nothing on it.
 */
package kr.co.callalin.android.sns.nxcom;

import android.app.Activity;

import kr.co.callalin.android.sns.NPAuthPlugin;

public class NPNexonCom extends NPAuthPlugin {
    public NPNexonCom(Activity activity) {
    }
}
