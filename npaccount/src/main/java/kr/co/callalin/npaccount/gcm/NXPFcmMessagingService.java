/*
 * Engine subclass of the FCM service. Passing true for isEngine makes foreground pushes reach
 * notify, which forwards the raw meta JSON to the native engine through NPAForUnreal. A
 * notification is posted instead when that call fails, or in addition when the push is marked
 * force.
 */
package kr.co.callalin.npaccount.gcm;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.callalin.core.log.NXLog;

import kr.co.callalin.npaccount.NPAForUnreal;

public class NXPFcmMessagingService extends NXPBaseFcmMessagingService {

	public NXPFcmMessagingService() {
		super("NXPFcmMessagingService", true);
		NXLog.debug("NXFcmNoti : " + "NXPFcmMessagingService");
	}
	
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		// All filtering, initialization and posting run in the base class before this log line.
		super.onMessageReceived(remoteMessage);
		NXLog.debug("NXFcmNoti : " + "Unity onMessageReceived");
	}

	@Override
	protected void notify(NXPBaseFcmMessagingService.NXNotification notification, Bundle messageData)
	{
		NXLog.debug("NXFcmNoti : " + "Unity sendNotification");
		
		boolean isForce = notification.isForce;

		{
			// If the native call throws a link error or any other exception, a non-force push is
			// posted instead. A force push is always posted by the block below, so it gets exactly
			// one notification whether or not the call succeeds.
			try
			{
				NXLog.debug("NXFcmNoti : " + "Unity sendMessage");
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
	 * with isRemotePush set to false, so no click-event extra is attached.
	 */
	public static void onLocalPush(Context context, Bundle messageData)
	{
		NXLog.debug("NXFcmNoti : " + "Unity onLocalPush");
		
		NXNotification notification = new NXNotification(context, messageData);
		
		if( isRunningForeground(context) )
		{
			NXLog.debug("NXFcmNoti : " + "Unity sendMessage");
			NPAForUnreal.sendMessageToUnreal(notification.metaString);
		}
		else
		{	
			sendNotification(context, notification, messageData, false);
		}
	}
}
