/*
 * Stand-in for the sign-in plugins' callback (sign-in services can't be had here): the games
 * service stand-in answers through it with a code (0 for success), a text and, where it has data,
 * a bundle.
 */
package kr.co.callalin.android.sns;

import android.os.Bundle;

public interface NPAuthListener {
    void onResult(int errorCode, String errorDetail, Bundle bundle);
}
