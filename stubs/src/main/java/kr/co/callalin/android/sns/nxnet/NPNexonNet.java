/*
 * Stand-in for the LoginTypeNXNet sign-in plugin, which can't be had here:
 * the provider manager only builds it and calls nothing on it.
 */
package kr.co.callalin.android.sns.nxnet;

import android.app.Activity;

import kr.co.callalin.android.sns.NPAuthPlugin;

public class NPNexonNet extends NPAuthPlugin {
    public NPNexonNet(Activity activity) {
    }
}
