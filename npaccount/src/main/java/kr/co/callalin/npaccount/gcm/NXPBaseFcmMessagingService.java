/*
 * Receives Firebase Cloud Messaging data messages, filters them and either posts an Android
 * notification or passes them to a subclass hook. onMessageReceived copies the payload into a
 * Bundle and initializes the push and session singletons if that has not happened yet. It keeps
 * only messages that carry a sender key and whose msgType is zero or less or equals the manifest's
 * group value. For those it calls notify (engine subclasses in the foreground), calls
 * sendNotification, or does nothing. sendNotification builds each notification from an
 * NXNotification, which reads the payload and the manifest meta-data, and then keeps a group
 * summary under the reserved ID 1 in step with the active notifications. Notification IDs come
 * from the shared static counter NOTIFICATION_ID, and the channel ID is built once from manifest
 * meta-data and cached in the static serviceId.
 */
package kr.co.callalin.npaccount.gcm;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.callalin.core.log.NXLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXStringUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.util.NXApplicationUtil;
import kr.co.callalin.npaccount.NXPActivityLifecycleCallbackManager;
import kr.co.callalin.npaccount.push.NXPPush;
import kr.co.callalin.npaccount.push.NXPPushLog;

import org.json.JSONException;
import org.json.JSONObject;

public class NXPBaseFcmMessagingService extends FirebaseMessagingService {

	private final static int AID_APP = 10000;
	private final static int AID_USER = 100000;

	/**
	 * Keys read from the incoming data payload; force and openStore are looked up inside the JSON
	 * stored under meta, not in the payload itself.
	 */
	public static final String KEY_META = "meta";
	public static final String KEY_TYPE = "msgType";
	public static final String KEY_SENDER = "senderNPSN";
	public static final String KEY_SUBJECT = "title";
	public static final String KEY_MESSAGE = "body";
	public static final String KEY_LOCAL_MESSAGE = "message";
	public static final String KEY_FORCE = "force";
	public static final String KEY_OPEN_STORE = "openStore";
	/**
	 * Application meta-data keys, read from AndroidManifest.xml through getApplicationMeta.
	 */
	public static final String KEY_STORE_URL = "com.callalin.nxgcmnoti.store.url";

	public static final String KEY_NOTIFICATION_SUMMARY_CONTENT = "com.callalin.nxgcmnoti.summary";
	public static final String KEY_NOTI_COLOR = "com.callalin.nxgcmnoti.color";
	public static final String KEY_NOTI_ICON = "com.callalin.nxgcmnoti.icon";
	public static final String KEY_NOTI_GROUP = "com.callalin.nxgcmnoti.group";
	/**
	 * Reserved ID for the group summary; per-notification IDs start above it, at NOTIFICATION_ID's
	 * initial value of 2.
	 */
	public static final int NOTIFICATION_GROUP_SUMMARY_ID = 1;

	/**
	 * Intent extra under which sendNotification attaches the whole remote payload Bundle for the
	 * activity that is launched.
	 */
	public static final String TOY_PUSH_CLICK_EVENT_EXTRA = "toy_push_click_event_extra";
	/**
	 * Appended to serviceId to form the channel ID; for example, service ID 2003 gives
	 * 2003_general_default.
	 */
	public static final String NOTIFICATION_CHANNEL_ID_POSTFIX = "_general_default";

	/**
	 * Shared counter that each posted notification increments; its value is also used as the
	 * PendingIntent request code.
	 */
	public static int NOTIFICATION_ID = 2;

	/**
	 * Set through the two-argument constructor; when true, foreground pushes go to notify instead
	 * of being posted or dropped.
	 */
	private boolean isEngine = false;
	/**
	 * Service ID cached from the manifest; it is loaded on the first channel setup and reused for
	 * the rest of the process.
	 */
	private static String serviceId;

	public NXPBaseFcmMessagingService() {
		NXPPushLog.d("NXFcmNoti : NXPBaseFcmMessagingService");
	}

	public NXPBaseFcmMessagingService(final String tag, boolean isEngine) {
		this.isEngine = isEngine;
		NXPPushLog.d("NXFcmNoti : " + tag + " / isEngine : " +  isEngine);
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		
		// Only the data map and the message ID are carried over; the notification fields of the
		// RemoteMessage are not read.
		Bundle messageData =getBundleFromRemoteMessage(remoteMessage);

		// A push can arrive before the app has run in this process, so the singletons are set up
		// here before NXPPush and the session code use them.
		if(!NXPPush.isIsInitialized())
		{
			NXPPush.initialize(this);
			NXToyRequestPostman.getInstance().initialize(this);
			NXToySessionManager.getInstance().initialize(this);
			NXToyCommonPreferenceController.getInstance().initialize(this);
			NXPActivityLifecycleCallbackManager.getInstance().registerToApplication(getApplication());
		}

		// Empty payloads, messages without senderNPSN and push service version 1 are ignored
		// completely, including the onPushReceive callback.
		if (!messageData.isEmpty() && messageData.containsKey(KEY_SENDER) && NXPPush.getPushServiceVersion() != 1) {
			NXNotification notification = new NXNotification(this, messageData);
			int type = notification.type;
			// An absent or non-numeric msgType parses to 0 and passes; otherwise it must equal
			// getNotiGroup. For example, msgType "3" with no manifest group value (so the default
			// 2 applies) is dropped.
			if ((type <= 0) || (getNotiGroup(this) == type)) {
				boolean isRunningForeground = isRunningForeground(this);
				if (isRunningForeground) {
					NXPPushLog.d("NXFcmNoti : Running Foreground");
					// In the foreground, an engine subclass decides what to do in notify; a native
					// app posts only force pushes and leaves the rest to onPushReceive.
					if (isEngine ) {
						NXPPushLog.d("NXFcmNoti : Engine sendNotification / isEngine : " + isEngine +  " messageData:"  +  messageData);
						notify(notification, messageData);
					}
					else {
						NXPPushLog.d("NXFcmNoti : Native App");
						if (notification.isForce) {
							sendNotification(this, notification, messageData, true);
						}
					}

				} else {
					NXPPushLog.d("NXFcmNoti : Background messageData: length" + messageData.keySet().size() + "  messageData:"  +  messageData);
					// In the background, every message that passes the filter is posted.
					sendNotification(this, notification, messageData, true);
				}
				// Reported for every message that passed the type filter, whether or not a
				// notification was posted.
				NXPPush.onPushReceive(this, messageData, isRunningForeground);

			}
		}

	}

	private Bundle getBundleFromRemoteMessage(RemoteMessage remoteMessage)
	{
		Bundle bundle = new Bundle();

		for(Map.Entry<String, String> entry : remoteMessage.getData().entrySet())
		{
			bundle.putString(entry.getKey(), entry.getValue());
		}

		// The message ID is added under google.message_id only when it is present.
		if(NXStringUtil.isNotNull(remoteMessage.getMessageId()))
		{
			bundle.putString("google.message_id", remoteMessage.getMessageId());
		}

		return bundle;
	}
	
	/**
	 * Posts one notification for a push. It chooses what a tap opens, attaches the payload for
	 * remote pushes, applies the manifest's color and icon, assigns a channel and then refreshes
	 * the group summary.
	 */
	@SuppressLint("NewApi")
	protected static void sendNotification(Context context, NXNotification notificationInfo, Bundle messageData, boolean isRemotePush) {
		NXPPushLog.d("Context :" + context + ", sendNotification notification:" + notificationInfo + ",  bundle:" + messageData + ", isRemotePush:" + isRemotePush);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = null;
		PendingIntent pendingIntent;
		// Each call takes a new ID; because the counter starts at 2, it stays clear of the
		// summary's ID 1.
		int newId = NOTIFICATION_ID++;
		
		try {
			// When openStore is set and the manifest has a store URL, a tap opens that URL. If the
			// URL is missing, or openStore is not set, a tap opens the launcher activity, loaded
			// by its class name.
			if (notificationInfo.doOpenStore ) {
				Uri storeUri = getStoreUri(context);
				if (storeUri != null) {
					intent = new Intent(Intent.ACTION_VIEW, storeUri);
				} else if (intent == null) {
					intent = new Intent(context, Class.forName(getMainActivity(context)));
					
				}
			} else {
				intent = new Intent(context, Class.forName(getMainActivity(context)));
			}
			
		} catch (ClassNotFoundException e) {
			// If the launcher class cannot be loaded, no notification is posted.
			e.printStackTrace();
			return;
		}
		

		// Only remote pushes carry the payload; a local push opens the activity without it.
		if (isRemotePush) {
			intent.putExtra(TOY_PUSH_CLICK_EVENT_EXTRA, messageData);
		}

		// Using the new ID as the request code keeps each PendingIntent distinct, so a later
		// notification does not reuse an earlier one's intent extras.
		pendingIntent = PendingIntent.getActivity(context, newId, intent, 0);
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, null)
				.setSmallIcon(notificationInfo.iconResource)
				.setLargeIcon(icon)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationInfo.message))
				.setAutoCancel(true)
				.setLights(notificationInfo.color,1000,1000)
				.setContentIntent(pendingIntent)
				.setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
				.setContentTitle(notificationInfo.subject)
				.setPriority(NotificationCompat.PRIORITY_HIGH)
				.setContentText(notificationInfo.message);

		// From API 20, every notification joins a group named after the package, which the summary
		// from updateNotificationSummary gathers.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			notificationBuilder.setGroup(context.getPackageName());
		}

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			// setCategory and setColor need API 21; with an older support library that lacks these
			// methods, the error is only logged.
			try{
				notificationBuilder.setCategory(Notification.CATEGORY_RECOMMENDATION).setColor(notificationInfo.color);
			} catch (NoSuchMethodError e){
				NXPPushLog.d("NXFcmNoti : current android-support-v4.jar is not included setColor Methods. upgrade v4 jar file.");
			}
		}
		// On Android O and later the builder needs a channel ID. An IllegalArgumentException from
		// loadServiceId propagates to the caller before notify runs.
		setChanneldIfNeed(notificationManager, notificationBuilder, context);

		notificationManager.notify(newId, notificationBuilder.build());

		try {
			// Any exception from the summary update is only logged; the notification just posted
			// stays.
			updateNotificationSummary(notificationManager, notificationInfo, context);
		} catch (Exception e) {
			NXPPushLog.d("NXFcmNoti : Current android SDK version is not included setGroupSummary Methods.");
		}
		
	}


	/**
	 * Hook for engine subclasses, called from onMessageReceived only when isEngine is true and the
	 * app is in the foreground. This version only logs, so nothing is shown.
	 */
	protected void notify(NXNotification notificationInfo, Bundle bundle) {
		NXPPushLog.d("NXFcmNoti : Call Engine sendNotification");
	}


	/**
	 * Local pushes are posted as notifications whether or not the app is in the foreground, with
	 * isRemotePush set to false so no click-event extra is attached.
	 */
	public static void onLocalPush(Context context, Bundle messageData) {
		NXNotification notification = new NXNotification(context, messageData);
		
		boolean isRunningForeground = isRunningForeground(context);
		if (isRunningForeground) {
			sendNotification(context, notification, messageData, false);
		} else {
			sendNotification(context, notification, messageData, false);
		}
	}

	/**
	 * Runs only on API 24 and later. It counts the active notifications other than the summary;
	 * with more than one it reposts the summary under ID 1 in the package group, and otherwise it
	 * cancels the summary. For example, two pushes plus the summary give 3 minus 1, which is 2, so
	 * the summary stays; after one push is dismissed the count is 1 and the summary is removed.
	 */
	protected static void updateNotificationSummary(NotificationManager notificationManager, NXNotification notificationInfo,  Context context) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			int notificationCount = validNotificationCount(notificationManager, NOTIFICATION_GROUP_SUMMARY_ID);

			if ( notificationCount > 1)
			{
				String content = getNotificationSummaryContent(context);
				NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, null)
						.setSmallIcon(notificationInfo.iconResource)
						.setStyle(new NotificationCompat.BigTextStyle().setSummaryText(content))
						.setGroup(context.getPackageName())
						.setGroupSummary(true);
				setChanneldIfNeed(notificationManager, notificationBuilder, context);

				notificationManager.notify(NOTIFICATION_GROUP_SUMMARY_ID, notificationBuilder.build());
			}
			else {
				notificationManager.cancel(NOTIFICATION_GROUP_SUMMARY_ID);
			}
		}
	}



	/**
	 * Does nothing before Android O. Otherwise it builds the channel ID from the cached serviceId
	 * and creates a high-importance channel with lights and vibration only if no channel with that
	 * ID exists yet. In both cases it then sets the ID on the builder.
	 */
	private static void setChanneldIfNeed(NotificationManager notificationManager, NotificationCompat.Builder notificationBuilder, Context context) {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}

		boolean isExist = false;

		if ( NXStringUtil.isNull(serviceId)) serviceId = loadServiceId(context);
		String id = serviceId + NOTIFICATION_CHANNEL_ID_POSTFIX;
		List<NotificationChannel> channels = notificationManager.getNotificationChannels();
		for (NotificationChannel channel : channels) {
			if (channel.getId().equals(id)) {
				isExist = true;
				break;
			}
		}
		if (!isExist) {
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel notificationChannel = new NotificationChannel(id, "General Notifications", importance);
			notificationChannel.setImportance(importance);
			notificationChannel.enableLights(true);
			notificationChannel.enableVibration(true);
			notificationManager.createNotificationChannel(notificationChannel);
		}
		notificationBuilder.setChannelId(id);
	}

	/**
	 * Returns the number of active notifications excluding the one with targetId, or -1 below API
	 * 24 or when the list is null. For example, active IDs 1, 2 and 3 with targetId 1 give 2.
	 */
	private static int validNotificationCount(NotificationManager notificationManager, int targetId){
		int	notificationCount = -1;
		StatusBarNotification[] statusList = null;

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			statusList = notificationManager.getActiveNotifications();
		}
		else {
			return notificationCount;
		}

		if(statusList != null){
			notificationCount = statusList.length;
			for (StatusBarNotification statusBarNotification : statusList) {
				if (statusBarNotification.getId() == targetId) {
					notificationCount--;
					break;
				}
			}
		}
		return  notificationCount;
	}

	/**
	 * Prefers com.callalin.platform.ServiceKey, which must have at least three dot-separated parts
	 * with a non-empty first part, and returns that first part (the example in the error message
	 * gives 2003). Otherwise it uses NPAServiceID with NPA_ removed, so NPA_2003 gives 2003. If
	 * neither key is set, or a check fails, it throws IllegalArgumentException.
	 */
	private static String loadServiceId(Context context) {

		String serviceId = "";

		String serviceKey = NXApplicationUtil.getAppMetaDataTypeString(context, "com.callalin.platform.ServiceKey");

		String npaServiceId = NXApplicationUtil.getAppMetaDataTypeString(context, "NPAServiceID");

		if ( NXStringUtil.isNotNull(serviceKey) ) {
			String[] split = serviceKey.split("\\.");
			if (split.length < 3)
				throw new IllegalArgumentException("Check the 'com.callalin.platform.ServiceKey' meta-data in AndroidManifest.xml. format ex) 2003.NDg1MaY5dDUz.toy");

			if (NXStringUtil.isNull(split[0]))
				throw new IllegalArgumentException("Check the 'com.callalin.platform.ServiceKey' meta-data in AndroidManifest.xml. format ex) 2003.NDg1MaY5dDUz.toy");

			serviceId = split[0];
		}
		else if (NXStringUtil.isNotNull(npaServiceId)) {

			npaServiceId = npaServiceId.replace("NPA_", "");

			if (NXStringUtil.isNull(npaServiceId))
				throw new IllegalArgumentException("Check the 'NPAServiceID' meta-data in AndroidManifest.xml. format ex) NPA_2003 ");

			serviceId = npaServiceId;
		}
		else {
			throw new IllegalArgumentException("Check the 'com.callalin.platform.ServiceKey' meta-data in AndroidManifest.xml. format ex) 2003.NDg1MaY5dDUz.toy");

		}
		return serviceId;
	}

	/**
	 * Cancels the summary once no other notification remains (a count of 0); below API 24 the
	 * count is -1, so nothing is cancelled.
	 */
	public static void verifyNotificationGroup(Context context) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		if(validNotificationCount(notificationManager, NOTIFICATION_GROUP_SUMMARY_ID) == 0){
			notificationManager.cancel(NOTIFICATION_GROUP_SUMMARY_ID);

		}
	}

	/**
	 * Returns the next counter value but skips the reserved summary ID if the counter lands on it.
	 */
	private int getNewNotificationId()
	{
		int id = NOTIFICATION_ID++;

		// the group summary ID is reserved
		if(id == NOTIFICATION_GROUP_SUMMARY_ID)
		{
			id = NOTIFICATION_ID++;
		}

		return id;
	}

	
	/**
	 * The app counts as foreground only when the screen is on and, on API 21 and later, a
	 * foreground-importance process lists this package. On older versions the top task's activity
	 * must be the launcher activity, so any other activity of the app counts as background.
	 */
	protected static boolean isRunningForeground (Context context) {
		
		boolean isInForeground = false;
		NXPPushLog.d("build version:" + Build.VERSION.SDK_INT);
		if ( !isScreenOn(context) ) return false;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			isInForeground = isRunningForegroundOverLolipop(context);
		}else {
			isInForeground = getMainActivity(context).equals(getTopActivity(context));
		}

		return isInForeground;
	}

	/**
	 * isInteractive is used from API 20; below that, the older isScreenOn is called.
	 */
	@SuppressLint("NewApi")
	public static boolean isScreenOn (Context context) {

		boolean isScreenOn = false;
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			isScreenOn = pm.isInteractive();
		} else {
			isScreenOn = pm.isScreenOn();
		}

		return isScreenOn;
	}

	/**
	 * Returns true as soon as any foreground-importance process lists this package; a null or
	 * empty process list gives false.
	 */
	public static boolean isRunningForegroundOverLolipop(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procInfo = am.getRunningAppProcesses();

		if (procInfo != null && procInfo.size() > 0) {

			for (ActivityManager.RunningAppProcessInfo runningProc : procInfo) {
				if (runningProc.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					String[] pkgList = runningProc.pkgList;
					for (String pkg : pkgList) {
						if (pkg.equals(context.getPackageName())) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * Returns the class name of the top activity in the most recent task, or an empty string when
	 * no task is listed or the call throws SecurityException.
	 */
	public static String getTopActivity(Context context) {
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		String result = "";
		try {
			List<ActivityManager.RunningTaskInfo> runningTaskInfo = mActivityManager.getRunningTasks(1);
			if (runningTaskInfo != null && runningTaskInfo.size() > 0) {
				ComponentName topComponent = runningTaskInfo.get(0).topActivity;
				result = topComponent.getClassName();
			}
		}catch (SecurityException e) {
			e.printStackTrace();
			result = "";
		}

		return result;

	}

	/**
	 * Reads the package's launch intent, so the app must declare a launcher activity.
	 */
	private static String getMainActivity(Context context) {
		String packageName = context.getPackageName();
		PackageManager pm = context.getPackageManager();
		Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
		return launchIntent.getComponent().getClassName();
	}


	/**
	 * Uses group 2 when the manifest has no group value; the meta-data value is cast to Integer.
	 */
	protected static int getNotiGroup(Context context) {
		int notiGroup = 2;

		Bundle meta = getApplicationMeta(context);
		if(meta != null) {
			Object value = meta.get(KEY_NOTI_GROUP);
			if(value != null) {
				notiGroup = (Integer)value;
			} else {
				NXPPushLog.d("NXFcmNoti : Missing " + KEY_NOTI_GROUP + " value in AndroidManifest.xml");
			} 
		}

		return notiGroup;
	}

	/**
	 * Falls back to the app's label when the manifest has no meta-data or no summary
	 * key.
	 */
	private static String getNotificationSummaryContent(Context context) {

		String content = "";
		Bundle meta = getApplicationMeta(context);
		if(meta != null) {
			Object contentContainer = meta.get(KEY_NOTIFICATION_SUMMARY_CONTENT);
			if (contentContainer != null) {
				content = (String) contentContainer;
			} else {
				NXPPushLog.d("NXFcmNoti : Missing " + KEY_NOTIFICATION_SUMMARY_CONTENT + " value in AndroidManifest.xml");
				content = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
			}
		}
		else {
			content = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		}

		return content;
	}


	/**
	 * Returns null when the manifest has no store URL, which makes sendNotification fall back to
	 * the launcher activity.
	 */
	private static Uri getStoreUri(Context context) {

		Uri returnUri = null;
		Bundle meta = getApplicationMeta(context);
		if(meta != null) {
			Object uriPath = meta.get(KEY_STORE_URL);
			if (uriPath != null) {
				String path = (String) uriPath;
				returnUri = Uri.parse(path);
			} else {
				NXPPushLog.d("NXFcmNoti : Missing " + KEY_STORE_URL + " value in AndroidManifest.xml");
			}
		}
		return returnUri;
	}


	/**
	 * Returns null when the package is not found or the application declares no meta-data; callers
	 * then use their defaults.
	 */
	private static Bundle getApplicationMeta(Context context)
	{
		Bundle meta = null;
		try
		{
			meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		return meta;
	}

	/**
	 * Reads the file at path and joins its lines with '\n', with no newline after the last line.
	 */
	private static String read(String path) throws IOException {
		StringBuilder builder = new StringBuilder();
		BufferedReader br = new BufferedReader(new FileReader(path));
		builder.append(br.readLine());

		String line = br.readLine();
		while (line != null) {
			builder.append('\n').append(line);
			line = br.readLine();
		}
		br.close();

		return builder.toString();
	}
	
	/**
	 * One push in parsed form: the meta JSON, the force and openStore flags, the title and body
	 * rendered from HTML, and the color and icon taken from the manifest.
	 */
	protected static class NXNotification
	{

		public int type = 0;
		public int color = 0;
		public Spanned message = null;
		public Spanned subject = null;
		public boolean isForce = false;
		public String metaString = "";
		public long sender = 0;
		public int iconResource = 0;
		public Map<String, Object> metaMap = null;
		public boolean doOpenStore = false;
		
		public NXNotification(Context context, Bundle messageData)
		{
			// metaString keeps the raw meta JSON, which engine subclasses forward. metaMap holds
			// its top-level keys and stays empty when meta is missing or malformed.
			metaString = messageData.getString(KEY_META);
			metaMap = new HashMap<String, Object>();
			if (NXStringUtil.isNotNull(metaString)) {
				try {
					JSONObject json = new JSONObject(metaString);
					Iterator<String> keyIter = json.keys();
					while(keyIter.hasNext()) {
						String key = keyIter.next();
						// A key whose value cannot be read is skipped, and the other keys are
						// kept.
						try {
							Object value = json.get(key);

							metaMap.put(key, value);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			color = getNotiColor(context);
			iconResource = getNotiIconResource(context);
			type = getIntFromString(messageData.getString(KEY_TYPE));
			// force and openStore count as true only when meta holds them as booleans set to true.
			Boolean value = (Boolean)metaMap.get(KEY_FORCE);
			isForce = (value != null && value.booleanValue());
			value = (Boolean)metaMap.get(KEY_OPEN_STORE);
			doOpenStore = (value != null && value.booleanValue() );

			// The title is rendered from HTML; when it is absent, the app label is used.
			String fcmSubject = messageData.getString(KEY_SUBJECT);
			if( NXStringUtil.isNotNull(fcmSubject) )
			{
				subject = fromHtml(fcmSubject);
			}
			else
			{
				subject = new SpannableString(context.getApplicationInfo().loadLabel(context.getPackageManager()));
			}

			String fcmMessage = "";
			// A push whose isLocalPush string is "true" (in any case) reads the message key and
			// leaves sender at 0. Other pushes read body and parse senderNPSN.
			if (Boolean.parseBoolean(messageData.getString("isLocalPush"))) {
				fcmMessage = messageData.getString(KEY_LOCAL_MESSAGE, "");
			} else {
				sender = getLongFromString(messageData.getString(KEY_SENDER));
				fcmMessage = messageData.getString(KEY_MESSAGE, "");
			}

			message = fromHtml(fcmMessage);
		}

		/**
		 * On API 24 and later, FROM_HTML_MODE_LEGACY is passed; older versions use the
		 * one-argument fromHtml.
		 */
		private Spanned fromHtml(String text) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
			}
			else {
				return Html.fromHtml(text);
			}
		}


		/**
		 * Uses the fixed default color when the manifest has no color value; the meta-data value
		 * is cast to Integer.
		 */
		private int getNotiColor(Context context) {
			int notiColor = Color.parseColor("#ff0aa0d2");

			Bundle meta = getApplicationMeta(context);
			if(meta != null) {
				Object value = meta.get(KEY_NOTI_COLOR);
				if(value != null) {
					notiColor = (Integer)value;
				} else {
					NXPPushLog.d("NXFcmNoti : Missing " + KEY_NOTI_COLOR + " value in AndroidManifest.xml");
				} 
			}

			return notiColor;
		}

		/**
		 * Uses the app icon when the manifest sets no notification icon.
		 */
		private int getNotiIconResource(Context context) {
			int resource = context.getApplicationInfo().icon;

			Bundle meta = getApplicationMeta(context);
			if(meta != null) {
				Object value = meta.get(KEY_NOTI_ICON);
				if(value != null) {
					resource = (Integer)value;
				} else {
					NXPPushLog.d("NXFcmNoti : Missing " + KEY_NOTI_ICON + " value in AndroidManifest.xml");
				} 
			}

			return resource;
		}

		/**
		 * Returns 0 for null, empty or non-numeric input; for example, "abc" gives 0 and "7" gives
		 * 7.
		 */
		private int getIntFromString(String data) {
			int value = 0;
			try {
				value = Integer.parseInt(data);
			} catch (Exception e) {
				NXLog.debug(e.getMessage());
			}
			return value;
		}

		/**
		 * Works like getIntFromString but for long values; a missing senderNPSN gives 0.
		 */
		private long getLongFromString(String data) {
			long value = 0;
			try {
				value = Long.parseLong(data);
			} catch (Exception e) {
				NXLog.debug(e.getMessage());
			}
			return value;
		}

	}
	
}
