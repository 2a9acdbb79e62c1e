/*
 * Base click handler that drops clicks repeated too quickly.
 */
package kr.co.callalin.mdev.android.view.listener;

import android.os.SystemClock;
import android.view.View;

import com.callalin.core.log.NXLog;

/**
 * Hands clicks to onSwallowClick and swallows a click that follows the one before too closely,
 * such as the second tap of a double tap.
 */
public abstract class NXClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL_MILLIS = 500;
    /**
     * Starts 500 ms in the past, so even a first click at elapsed time 0 passes.
     */
    private long lastClickTime = -MIN_CLICK_INTERVAL_MILLIS;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // A swallowed click does not move lastClickTime: clicks at 1000, 1300 and 1600 ms run the
        // first and the third.
        if (now - lastClickTime < MIN_CLICK_INTERVAL_MILLIS) {
            NXLog.debug("repeated click swallowed");
            return;
        }
        lastClickTime = now;
        onSwallowClick(v);
    }

    protected abstract void onSwallowClick(View v);
}
