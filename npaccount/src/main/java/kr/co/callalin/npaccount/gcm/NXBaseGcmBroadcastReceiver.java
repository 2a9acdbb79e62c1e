/*
 * Only logs each broadcast and enqueues the same intent, unchanged, to the service named at
 * construction. The ComponentName is built from the context's package and that class name, so the
 * name must be the fully qualified name of a service class in the app.
 */
package kr.co.callalin.npaccount.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import kr.co.callalin.npaccount.push.NXPPushLog;

/**
 * Receives GCM intents and hands each one to the JobIntentService whose class name it was built
 * with.
 */
public class NXBaseGcmBroadcastReceiver extends BroadcastReceiver {

    private final String serviceClassName;

    public NXBaseGcmBroadcastReceiver(String serviceClassName) {
        this.serviceClassName = serviceClassName;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NXPPushLog.d("NXGcmBroadcast : onReceive, enqueue to " + serviceClassName);
        NXBaseGcmIntentService.enqueueWork(context, new ComponentName(context, serviceClassName), intent);
    }
}
