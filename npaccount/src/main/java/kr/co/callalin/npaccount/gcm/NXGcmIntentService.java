/*
 * Handles incoming pushes for an Unreal engine build: notify hands the push's meta string to the
 * native engine through NPAForUnreal and posts a system notification instead when that call
 * throws. A push marked force is always posted as well. onLocalPush makes the same
 * engine-or-notification choice by checking whether the app is in the foreground.
 */
package kr.co.callalin.npaccount.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.callalin.core.log.NXLog;

import kr.co.callalin.npaccount.NPAForUnreal;

public class NXGcmIntentService extends NXBaseGcmIntentService {

	public NXGcmIntentService() {
		super("NXGcmIntentService", true);
		NXLog.debug("NXGcmNoti : " + "NXGcmIntentService");
	}
	
	@Override
	protected void onHandleWork(Intent intent) {
		super.onHandleWork(intent);
		NXLog.debug("NXGcmNoti : " + "Unreal onHandleWork");
	}

	@Override
	protected void notify(NXBaseGcmIntentService.NXNotification notification, Bundle messageData)
	{
		NXLog.debug("NXGcmNoti : " + "Unreal sendNotification"); 
		
		boolean isForce = notification.isForce;

		{
			// If the native call throws a link error or any other exception, a non-force push is
			// posted as a notification instead. A force push is skipped here because the block
			// below posts it, so a force push gets exactly one notification whether or not the
			// engine call succeeds.
			try
			{
				NXLog.debug("NXGcmNoti : " + "Unreal sendMessage");
				NPAForUnreal.sendMessageToUnreal(notification.metaString);
			}
			catch(UnsatisfiedLinkError e)
			{
				 e.printStackTrace();
				 
				 if( !isForce )
				 {
					 sendNotification(this, notification, messageData, true);
				 }
			}
			catch(Exception e)
			{
				 e.printStackTrace();
				 
				 if( !isForce )
				 {
					 sendNotification(this, notification, messageData, true);
				 }
			}
		}
		
		if( isForce )
		{
			sendNotification(this, notification, messageData, true);
		}
	}	
	
	/**
	 * A local push goes to the engine while the app is in the foreground; otherwise it is posted
	 * as a notification with isRemotePush set to false.
	 */
	public static void onLocalPush(Context context, Bundle messageData)
	{
		NXLog.debug("NXGcmNoti : " + "Unreal onLocalPush");
		
		NXNotification notification = new NXNotification(context, messageData);
		
		if( isRunningForeground(context) )
		{
			NXLog.debug("NXGcmNoti : " + "Unreal sendMessage");
			NPAForUnreal.sendMessageToUnreal(notification.metaString);
		}
		else
		{	
			sendNotification(context, notification, messageData, false);
		}
	}
}
