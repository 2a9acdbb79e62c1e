/*
 * Broadcast receiver that hands NXGcmIntentService's class name to its base receiver and, for each
 * broadcast, runs the base onReceive before logging.
 */
package kr.co.callalin.npaccount.gcm;

import android.content.Context;
import android.content.Intent;

import com.callalin.core.log.NXLog;

public class NXGcmBroadcastReceiver extends NXBaseGcmBroadcastReceiver {

    public NXGcmBroadcastReceiver() {
        super(NXGcmIntentService.class.getName());
        NXLog.debug("NXGcmBroadcast : NXGcmBroadcastReceiver");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        NXLog.debug("NXGcmBroadcast : Unreal onReceive");
    }
}
