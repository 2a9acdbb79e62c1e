/*
 * Turns cloud-messaging push payloads and local push bundles into status-bar notifications.
 * onHandleWork first makes sure the push, request, session and preference singletons are
 * initialized. It then wraps the extras in an NXNotification and drops pushes whose type does not
 * match the manifest notification group. Finally it posts a notification, hands the push to the
 * engine hook notify, or posts nothing, depending on foreground state, isEngine and isForce.
 * sendNotification builds the notification with a click intent and, on Android O and later,
 * attaches a channel named from the manifest service id. It then refreshes a group summary kept
 * under a fixed id. Notification ids come from the shared static counter NOTIFICATION_ID, and the
 * service id is cached in a static field after its first load.
 */
package kr.co.callalin.npaccount.gcm;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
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
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXStringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kr.co.callalin.mdev.android.util.NXApplicationUtil;
import kr.co.callalin.npaccount.NXPActivityLifecycleCallbackManager;
import kr.co.callalin.npaccount.push.NXPPush;
import kr.co.callalin.npaccount.push.NXPPushLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JobIntentService subclass; work reaches onHandleWork through the static enqueueWork helper,
 * which always uses JOB_ID.
 */
public class NXBaseGcmIntentService extends JobIntentService {

    /**
     * Keys read from the push bundle or from the JSON in its meta field; V1 payloads use
     * subject/message/msgType, V2 payloads use title/body.
     */
    public static final String KEY_TYPE = "msgType";
    public static final String KEY_V2_SUBJECT = "title";
    public static final String KEY_SUBJECT = "subject";
    public static final String KEY_V2_MESSAGE = "body";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_OPEN_STORE = "openStore";
    public static final String KEY_FORCE = "force";
    public static final String KEY_META = "meta";
    public static final String KEY_SENDER = "senderNPSN";
    /**
     * Keys read from the application's manifest meta-data rather than from the push payload.
     */
    public static final String KEY_NOTI_GROUP = "com.callalin.nxgcmnoti.group";
    public static final String KEY_NOTI_COLOR = "com.callalin.nxgcmnoti.color";
    public static final String KEY_NOTI_ICON = "com.callalin.nxgcmnoti.icon";
    public static final String KEY_NOTIFICATION_SUMMARY_CONTENT = "com.callalin.nxgcmnoti.summary";
    public static final String KEY_STORE_URL= "com.callalin.nxgcmnoti.store.url";

    public static final String Version = "1.2.1";

    /**
     * Every enqueue for this service goes through the same job id, as JobIntentService expects one
     * id per service class.
     */
    static final int JOB_ID = 1000;

    /**
     * Appended to the service id to form the channel id, e.g. service id "123" gives channel
     * "123_general_default".
     */
    public static final String NOTIFICATION_CHANNEL_ID_POSTFIX = "_general_default";
    /**
     * Filled lazily by setChanneldIfNeed and then reused by every later notification in this
     * process.
     */
    private static String serviceId;

    private static final int AID_APP       = 10000;
    private static final int AID_USER      = 100000;

    /**
     * Starts at 2 so posted ids never start at the summary id 1; each sendNotification call takes
     * the current value and increments it. Being static, it restarts at 2 in a new process.
     */
    public static int NOTIFICATION_ID = 2;
    /**
     * Fixed id shared by the group summary; validNotificationCount leaves it out when counting
     * real notifications.
     */
    public final static  int NOTIFICATION_GROUP_SUMMARY_ID = 1;

    /**
     * Intent extra key under which the original push bundle rides on the click intent, set only
     * for remote pushes.
     */
    public static final String TOY_PUSH_CLICK_EVENT_EXTRA = "toy_push_click_event_extra";

    /**
     * Controls foreground handling: true routes foreground pushes to notify(), false shows them
     * only when isForce is set.
     */
    private boolean isEngine = false;

    /**
     * Default constructor leaves isEngine false, so the service behaves as the native-app variant.
     */
    public NXBaseGcmIntentService(){
        NXPPushLog.d("NXGcmNoti : NXBaseGcmIntentService");
    }

    /**
     * Used by subclasses to give a log name and to switch on engine handling.
     */
    public NXBaseGcmIntentService(String name, boolean isEngine) {
        this.isEngine = isEngine;
        NXPPushLog.d("NXGcmNoti : "+name+" / isEngine : "+isEngine);
    }

    /**
     * Convenience wrapper that fixes the job id so callers only supply the component and the work
     * intent.
     */
    public static void enqueueWork(Context context, ComponentName component, Intent work) {
        enqueueWork(context, component, JOB_ID, work);
    }

    /**
     * Handles one queued push intent; the work runs on JobIntentService's background thread, so
     * the blocking calls below do not touch the main thread.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        Bundle extras = intent.getExtras();
        // Initialization must precede NXNotification, which asks NXPPush for the push service
        // version to choose V1 or V2 parsing.
        if(!NXPPush.isIsInitialized()){
            NXPPush.initialize(this);
            NXToyRequestPostman.getInstance().initialize(this);
            NXToySessionManager.getInstance().initialize(this);
            NXToyCommonPreferenceController.getInstance().initialize(this);
            NXPActivityLifecycleCallbackManager.getInstance().registerToApplication(this.getApplication());
        }
        NXPPushLog.d("NXGcmNoti : Native onHandleWork extras:"+extras);
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);
        // Only non-empty payloads that GoogleCloudMessaging reports as type "gcm" are processed;
        // other message types fall through without any notification or callback.
        if (!extras.isEmpty() && "gcm".equals(messageType)) {
            NXNotification nxNoti = new NXNotification(this, extras);
            //본 어플(NPA) 외의 푸시는 수신하지 않도록 한다.
            if (nxNoti.type > 0 && getNotiGroup(this) != nxNoti.type) {
                // Type 0 always passes, which covers V2 payloads because only V1 parsing sets
                // type. For example, msgType "3" with the default group 2 returns here, skipping
                // both posting and onPushReceive.
                return;
            }
            // Screen-off counts as background, so a push arriving while the device is locked is
            // always posted below.
            boolean isRunningForeground = isRunningForeground(this);
            if (isRunningForeground) {
                NXPPushLog.d("NXGcmNoti : Running Foreground");
                // Engine builds delegate to notify(), whose base version only logs; non-engine
                // builds post only forced messages while in the foreground.
                if (isEngine) {
                    NXPPushLog.d("NXGcmNoti : Engine sendNotification / isEngine : " + isEngine + " extras:" + extras);
                    notify(nxNoti, extras);
                } else {
                    NXPPushLog.d("NXGcmNoti : Native App");
                    if (nxNoti.isForce)
                        sendNotification(this, nxNoti, extras, true);
                }
            } else {
                NXPPushLog.d("NXGcmNoti : Background extras: length"+ extras.keySet().size() + "  extras:" + extras);
                // Background pushes are always posted, with the bundle attached to the click
                // intent.
                sendNotification(this, nxNoti, extras, true);
            }
            // Reached for every push that passed the group filter, whether or not a notification
            // was posted, with the foreground flag computed above.
            NXPPush.onPushReceive(this, extras, isRunningForeground);
        }
    }

    /**
     * 게임 엔진의 백그라운드 푸쉬 처리를 위해 엔진에 오버라이드 하여 사용한다.
     * isRunningForeground함수가 엔진마다 다르게 구현 되어있기 때문에 앱 종료상태시 백그라운드 푸쉬를 구현할 수 있도록 한다.
     */
    protected void notify(NXNotification notification, Bundle extras) {
        // The base implementation posts nothing, so an engine subclass must override this to show
        // foreground pushes.
        NXPPushLog.d("NXGcmNoti : Call Engine sendNotification");
    }

    /**
     * Retained for local notifications
     * @param context
     * @param bundle
     */
    public static void onLocalPush(Context context, Bundle bundle){
        // isRemotePush is false, so the click intent carries no bundle. NXNotification parses the
        // bundle with V1 keys only when its "isLocalPush" string parses as true; otherwise it
        // follows the push service version.
        NXNotification nxNoti = new NXNotification(context, bundle);
        sendNotification(context, nxNoti, bundle, false);
    }

    /**
     * Builds and posts one notification, then refreshes the group summary. The id is consumed
     * before the intent is built, so an early return on ClassNotFoundException still advances the
     * counter.
     */
    @SuppressLint("NewApi")
    protected static void sendNotification(Context context, NXNotification notification, Bundle bundle, boolean isRemotePush) {
        NXPPushLog.d("Context :"+context+", sendNotification notification:" + notification+",  bundle:" + bundle+", isRemotePush:"+isRemotePush);

        Intent nIntent;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The same id serves as the PendingIntent request code; with flags 0, distinct request
        // codes keep each push's PendingIntent, and its extras, separate instead of reusing an
        // earlier one.
        int id = NOTIFICATION_ID++;
        try {
            // With doOpenStore and a store URL in the manifest, tapping opens that URI; with no
            // URL it falls back to the launch activity.
            if (notification.doOpenStore) {
                Uri uri = getStoreUri(context);
                if (uri != null)
                    nIntent = new Intent(Intent.ACTION_VIEW, uri);
                else
                    nIntent = new Intent(context, Class.forName(getMainActivity(context)));

            } else
                nIntent = new Intent(context, Class.forName(getMainActivity(context)));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }

        if(isRemotePush){
            nIntent.putExtra(TOY_PUSH_CLICK_EVENT_EXTRA, bundle);
        }

        PendingIntent intent = PendingIntent.getActivity(context, id, nIntent, 0);

        // The large icon always comes from the application icon, while the small icon uses the
        // manifest override when present.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon);

        // The builder starts without a channel; setChanneldIfNeed adds one on O and later before
        // build().
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,null)
                .setSmallIcon(notification.iconResource)
                .setLargeIcon(bitmap)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notification.message))
                .setAutoCancel(true)
                .setLights(notification.color, 1000, 1000)
                .setContentIntent(intent)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setContentTitle(notification.subject)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentText(notification.message);

        // Grouping by package name makes this notification part of the same group as the summary
        // posted in updateNotificationSummary.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            builder.setGroup(context.getPackageName());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // NoSuchMethodError is caught because an older support library may not provide the
                // color setter; the notification is still posted without it.
                builder.setCategory(NotificationCompat.CATEGORY_RECOMMENDATION).setColor(notification.color);
            }catch(NoSuchMethodError e){
                NXPPushLog.d("NXGcmNoti : current android-support-v4.jar is not included setColor Methods. upgrade v4 jar file.");
            }
        }

        // The channel must be on the builder before build(). An IllegalArgumentException from
        // loadServiceId is not caught here.
        setChanneldIfNeed(mNotificationManager, builder, context);
        mNotificationManager.notify(id, builder.build());
        // Failures while updating the summary are only logged, since the notification itself is
        // already posted.
        try {
            updateNotificationSummary(mNotificationManager, notification, context);
        } catch (Exception e){
            NXPPushLog.d("NXGcmNoti : Current android SDK version is not included setGroupSummary Methods.");
        }
    }

    /**
     * On N and later, posts a summary when more than one non-summary notification is active and
     * cancels it otherwise. For example, active ids {1,2,3} count as 2 and the summary is
     * reposted; {1,2} count as 1 and it is cancelled.
     */
    protected static void updateNotificationSummary(NotificationManager manager, NXNotification notification, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (validNotificationCount(manager, NOTIFICATION_GROUP_SUMMARY_ID) > 1) {
                // Uses the manifest summary text or the app label; the summary reuses the
                // triggering notification's small icon.
                String summaryTxt = getNotificationSummaryContent(context);
                NotificationCompat.Builder notiSummaryBuilder = new NotificationCompat.Builder(context,null)
                        .setSmallIcon(notification.iconResource)
                        .setStyle(new NotificationCompat.BigTextStyle().setSummaryText(summaryTxt))
                        .setGroup(context.getPackageName())
                        .setGroupSummary(true);
                setChanneldIfNeed(manager, notiSummaryBuilder, context);
                manager.notify(NOTIFICATION_GROUP_SUMMARY_ID, notiSummaryBuilder.build());
            } else {
                manager.cancel(NOTIFICATION_GROUP_SUMMARY_ID);
            }
        }
    }

    /**
     * Does nothing below O. Otherwise it creates the general channel only when no channel with
     * that id exists, so an existing channel and any settings the user changed on it stay as they
     * are.
     */
    private static void  setChanneldIfNeed(NotificationManager manager, NotificationCompat.Builder builder, Context context){

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        // The service id is loaded once; if loading throws, the field stays empty and the next
        // call tries again.
        if(NXStringUtil.isNull(serviceId))
            serviceId = loadServiceId(context);

        String channelId = serviceId+NOTIFICATION_CHANNEL_ID_POSTFIX;
        boolean existedChannel = false;
        // Linear scan of this app's channels for an exact id match.
        List<NotificationChannel> notificationChannels = manager.getNotificationChannels();
        for(NotificationChannel c  : notificationChannels){
            if(c.getId().equals(channelId)){
                existedChannel = true;
                break;
            }
        }
        if(!existedChannel){
            final String CHANNEL_NAME = "General Notifications";
            final int IMPORTANCE = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel generalNotis = new NotificationChannel(channelId, CHANNEL_NAME, IMPORTANCE);

            generalNotis.setImportance(NotificationManager.IMPORTANCE_HIGH);
            generalNotis.enableLights(true);
            generalNotis.enableVibration(true);

            manager.createNotificationChannel(generalNotis);
        }

        builder.setChannelId(channelId);

    }

    /**
     * Returns -1 on M and earlier, where active notifications are not read. On later versions it
     * returns the active count, minus one if a notification with excludeNotificationId is among
     * them; only the id is compared, not the tag.
     */
    private static int validNotificationCount(NotificationManager manager, int excludeNotificationId) {
        int total = -1;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            StatusBarNotification[] notifications = manager.getActiveNotifications();
            if (notifications != null) {
                total = notifications.length;
                for (StatusBarNotification noti : notifications) {
                    if (noti.getId() == excludeNotificationId) {
                        return total - 1;
                    }
                }
            }
        }
        return total;
    }

    /**
     * The ServiceKey meta-data wins when present: it must split on dots into at least 3 parts, and
     * the first part becomes the id, so "123.abc.xyz" gives "123". Otherwise NPAServiceID is used
     * with every "NPA_" removed, so "NPA_123" gives "123". Missing or empty results throw
     * IllegalArgumentException.
     */
    private static String loadServiceId(Context context){
        String key = NXApplicationUtil.getAppMetaDataTypeString(context, "com.callalin.platform.ServiceKey");
        String serviceId = NXApplicationUtil.getAppMetaDataTypeString(context, "NPAServiceID");
        if(NXStringUtil.isNotNull(key)){
            String[] splits = key.split("\\.");
            if(splits.length < 3){
                throw new IllegalArgumentException("Check the 'com.callalin.platform.ServiceKey' meta-data in AndroidManifest.xml. format ex)" + " 2003.NDg1MaY5dDUz.toy");
            }
            serviceId = splits[0];
            // A key starting with a dot, such as ".abc.xyz", passes the part count but yields an
            // empty first part and is rejected here.
            if(NXStringUtil.isNull(serviceId)){
                throw new IllegalArgumentException("Check the 'com.callalin.platform.ServiceKey' meta-data in AndroidManifest.xml. format ex)" + " 2003.NDg1MaY5dDUz.toy");
            }
        }
        else if(NXStringUtil.isNotNull(serviceId)){
            serviceId = serviceId.replace("NPA_","");
            if(NXStringUtil.isNull(serviceId)) {
                throw new IllegalArgumentException("Check the 'NPAServiceID' meta-data in AndroidManifest.xml. format ex)" + " NPA_2003 ");
            }
        }else {
            throw new IllegalArgumentException("Check the 'com.callalin.platform.ServiceKey' meta-data in AndroidManifest.xml. format ex)" + " 2003.NDg1MaY5dDUz.toy");
        }
        return serviceId;
    }

    /**
     * Cancels the summary when no other notification remains, e.g. after the user dismisses the
     * last one. Below N the count is -1, so nothing is cancelled.
     */
    public static void verifyNotificationGroup(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int count = validNotificationCount(manager, NOTIFICATION_GROUP_SUMMARY_ID);
        if (count == 0)
            manager.cancel(NOTIFICATION_GROUP_SUMMARY_ID);
    }

    private int getNewNotificationId() {
        int id = NOTIFICATION_ID++;
        if (id == NOTIFICATION_GROUP_SUMMARY_ID) {
            id = NOTIFICATION_ID++;
        }
        return id;
    }

    /**
     * The screen check comes first, so an off or non-interactive screen always reports background.
     * Before Lollipop the app counts as foreground only when its launch activity is the top
     * activity, so another of its activities on top reads as background.
     */
    protected static boolean isRunningForeground(Context context) {
        NXPPushLog.d("build version:"+Build.VERSION.SDK_INT);
        if(!isScreenOn(context)) return false;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            return isRunningForegroundOverLolipop(context);
        }

        return getMainActivity(context).equals(getTopActivity(context));

    }

    @SuppressLint("NewApi")
    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = ((PowerManager)context.getSystemService(Context.POWER_SERVICE));
        // isInteractive is used from API 20 onward; older devices fall back to isScreenOn.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? powerManager.isInteractive() : powerManager.isScreenOn();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isRunningForegroundOverLolipop(Context context){
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo app : processList) {
            if (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for(String pkg : app.pkgList){
                    if(pkg.equals(context.getPackageName())) return true;
                }
            }
        }
        return false;
    }
    /**
     * Interface class
     * @param context
     * @return class name of top most activity
     */
    public static String getTopActivity(Context context) {

        // Holds the top activity's class name rather than a package name; it stays empty when no
        // task is returned or the call throws SecurityException, which never equals a launch
        // activity name.
        String packageName = "";
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);

        // The first in the list of RunningTasks is always the foreground task.
        try {
            List<ActivityManager.RunningTaskInfo> task = am.getRunningTasks(1);
            if (task != null && task.size() > 0) {
                ActivityManager.RunningTaskInfo foregroundTaskInfo = task.get(0);
                packageName = foregroundTaskInfo.topActivity.getClassName();
            }
        } catch (SecurityException se) {
            se.printStackTrace();
            packageName = "";
        }

        return packageName;
    }
    /**
     * Interface class
     * @param context
     * @return class name of the application's launch activity
     */
    private static String getMainActivity(Context context){
        // The launch activity class name serves both as the click target in sendNotification and
        // for the pre-Lollipop foreground comparison.
        String packageName = context.getPackageName();
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        String className = launchIntent.getComponent().getClassName();

        return className;
    }

    /**
     * Default group is 2; a manifest value must be an integer meta-data entry for the cast to
     * succeed. With group 5, pushes of type 5 or 0 are accepted.
     */
    protected static int getNotiGroup(Context context) {
        int norifyGroup = 2;
        Bundle meta = getApplicationMeta(context);
        if (meta != null) {
            Object value = meta.get(KEY_NOTI_GROUP);
            if (value != null)
                norifyGroup = (Integer) value;
            else
                NXPPushLog.d("NXGcmNoti : Missing " + KEY_NOTI_GROUP + " value in AndroidManifest.xml");

        }
        return norifyGroup;
    }

    /**
     * Uses the manifest summary text when present, otherwise the app's label.
     */
    private static String getNotificationSummaryContent(Context context) {
        // A present value must be string meta-data for the cast to succeed.
        Bundle meta = getApplicationMeta(context);
        String summary = null;
        if (meta != null) {
            Object value = meta.get(KEY_NOTIFICATION_SUMMARY_CONTENT);
            if (value != null)
                summary = (String) value;
            else
                NXPPushLog.d("NXGcmNoti : Missing " + KEY_NOTIFICATION_SUMMARY_CONTENT + " value in AndroidManifest.xml");

        }
        return summary != null ? summary : context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Returns null when meta-data or the store URL key is absent, which makes sendNotification
     * open the launch activity instead.
     */
    private static Uri getStoreUri(Context context) {
        Bundle meta = getApplicationMeta(context);
        Uri storeUri = null;
        if (meta != null) {
            Object value = meta.get(KEY_STORE_URL);
            if (value != null)
                storeUri = Uri.parse((String)value);
            else
                NXPPushLog.d("NXGcmNoti : Missing " + KEY_STORE_URL + " value in AndroidManifest.xml");

        }
        return storeUri;
    }

    /**
     * Returns null when the package lookup fails or the app declares no meta-data; every caller
     * then keeps its default.
     */
    private static Bundle getApplicationMeta(Context context) {
        Bundle bundle = null;
        try {
            bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return bundle;
    }

    private static String getForegroundApp() {
        File[] files = new File("/proc").listFiles();
        int lowestOomScore = Integer.MAX_VALUE;
        String foregroundProcess = null;

        for (File file : files) {
            if (!file.isDirectory()) {
                continue;
            }

            int pid;
            try {
                pid = Integer.parseInt(file.getName());
            } catch (NumberFormatException e) {
                continue;
            }

            try {
                String cgroup = read(String.format("/proc/%d/cgroup", pid));

                String[] lines = cgroup.split("\n");

                if (lines.length != 2) {
                    continue;
                }

                String cpuSubsystem = lines[0];
                String cpuaccctSubsystem = lines[1];

                if (!cpuaccctSubsystem.endsWith(Integer.toString(pid))) {
                    // not an application process
                    continue;
                }

                if (cpuSubsystem.endsWith("bg_non_interactive")) {
                    // background policy
                    continue;
                }

                String cmdline = read(String.format("/proc/%d/cmdline", pid));

                if (cmdline.contains("com.android.systemui")) {
                    continue;
                }

                int uid = Integer.parseInt(
                        cpuaccctSubsystem.split(":")[2].split("/")[1].replace("uid_", ""));
                if (uid >= 1000 && uid <= 1038) {
                    // system process
                    continue;
                }

                int appId = uid - AID_APP;
                int userId = 0;
                // loop until we get the correct user id.
                // 100000 is the offset for each user.
                while (appId > AID_USER) {
                    appId -= AID_USER;
                    userId++;
                }

                if (appId < 0) {
                    continue;
                }

                File oomScoreAdj = new File(String.format("/proc/%d/oom_score_adj", pid));
                if (oomScoreAdj.canRead()) {
                    int oomAdj = Integer.parseInt(read(oomScoreAdj.getAbsolutePath()));
                    if (oomAdj != 0) {
                        continue;
                    }
                }

                int oomscore = Integer.parseInt(read(String.format("/proc/%d/oom_score", pid)));
                if (oomscore < lowestOomScore) {
                    lowestOomScore = oomscore;
                    foregroundProcess = cmdline;
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return foregroundProcess;
    }

    private static String read(String path) throws IOException {
        StringBuilder output = new StringBuilder();
        BufferedReader reader = new BufferedReader(new FileReader(path));

        output.append(reader.readLine());

        for(String line = reader.readLine(); line != null; line = reader.readLine())
            output.append('\n').append(line);

        reader.close();

        return output.toString();
    }

    private static boolean isMyProcessInTheForeground() {

        try {
            int pid = android.os.Process.myPid();
            String cgroup = read(String.format(Locale.getDefault(), "/proc/%d/cgroup", pid));
            NXPPushLog.d("cGroup:"+cgroup);
            String[] lines = cgroup.split("\n");

            for (String line : lines) {

                if (line.endsWith("bg_non_interactive")) {
                    // background policy
                    return false;
                }
            } } catch(Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Parsed view of one push or local-push bundle; fields keep their defaults when a parsing path
     * does not set them.
     */
    protected static class NXNotification {

        /**
         * Stays 0 under V2 parsing, which lets V2 pushes pass the group filter in onHandleWork.
         */
        public int type = 0;
        public int color = 0;
        public Spanned message = null;
        public Spanned subject  = null;
        public boolean isForce = false;
        public String metaString = "";
        public long sender = 0;
        public int iconResource = 0;
        public HashMap<String, Object> metaMap = null;
        public boolean doOpenStore = false;

        public NXNotification(Context context, Bundle msg) {
            // extras: {message=11111, msgType=1, meta={"key1":"val1","key2":"val2"}, senderNPSN=1234, collapse_key=do_not_collapse, from=<sender id>}
            metaString = msg.getString(KEY_META);
            // senderNPSN may arrive as a String, which is parsed, or as a Long; any other non-null
            // type fails the cast.
            sender = getLongFromMetaObj(msg.get(KEY_SENDER));
            metaMap = new HashMap<String, Object>();
            // The meta JSON is flattened into metaMap; malformed JSON is only logged and leaves
            // the map empty, so force and openStore default to false.
            if (NXStringUtil.isNotNull(metaString)) {
                try {
                    JSONObject metaJson = new JSONObject(metaString);
                    Iterator<String> keys = metaJson.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        Object obj;
                        try {
                            obj = metaJson.get(key);
                            metaMap.put(key, obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Color and icon come from the manifest, not the payload, so they are set the same way
            // for V1 and V2.
            color = getNotiColor(context);
            iconResource = getNotiIconResource(context);
            // Boolean.parseBoolean accepts "true" in any case; a missing key gives false and falls
            // to the version check.
            if(Boolean.parseBoolean(msg.getString("isLocalPush"))) {
                selectiveInitializeV1(context, msg);
            }else{
                // Only version 2 selects title/body parsing; any other value, including an
                // undetermined one, uses V1.
                int version = NXPPush.getPushServiceVersion();
                NXPPushLog.d("push version:"+version);
                if(version == 2)
                    selectiveInitializeV2(context, msg);
                else
                    //still version 1 when version undetermined
                    selectiveInitializeV1(context, msg);
            }
        }

        @SuppressWarnings("deprecation")
        private Spanned fromHtml(String src) {
            // Uses FROM_HTML_MODE_LEGACY on N and later and the single-argument form before, so
            // markup renders the same way on both.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(src, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(src);
        }

        /**
         * Reads message and msgType from the bundle and force, openStore and subject from meta.
         * For example meta {"force":true,"subject":"<b>Hi</b>"} gives isForce true and a bold "Hi"
         * title. Flags must be JSON booleans for the Boolean cast to succeed, and a missing
         * subject falls back to the app label.
         */
        private void selectiveInitializeV1(Context context , Bundle msg){
            String message = msg.getString(KEY_MESSAGE);
            this.message = fromHtml(message == null ? "" : message);
            type = getIntFromMetaObj(msg.get(KEY_TYPE));
            Boolean hasValue = (Boolean)metaMap.get(KEY_FORCE);
            isForce = hasValue == null ? false : hasValue.booleanValue();

            hasValue = (Boolean)metaMap.get(KEY_OPEN_STORE);

            doOpenStore = hasValue == null ? false : hasValue.booleanValue();

            if (metaMap.containsKey(KEY_SUBJECT)) {
                subject = fromHtml((String)metaMap.get(KEY_SUBJECT));
            } else
                subject = new SpannableString(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        }

        /**
         * Reads body and title directly from the bundle; type, isForce and doOpenStore keep their
         * defaults of 0 and false.
         */
        private void selectiveInitializeV2(Context context , Bundle msg){
            String message = msg.getString(KEY_V2_MESSAGE);
            this.message = fromHtml(message == null ? "" : message);
            if (msg.containsKey(KEY_V2_SUBJECT)) {
                subject = fromHtml(msg.getString(KEY_V2_SUBJECT));
            } else
                subject = new SpannableString(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        }

        /**
         * A manifest color must be integer meta-data; otherwise the hard-coded ARGB default is
         * used.
         */
        private int getNotiColor(Context context) {
            int notiColor = Color.parseColor("#ff0aa0d2");
            Bundle meta = getApplicationMeta(context);
            if (meta != null) {
                Object value = meta.get(KEY_NOTI_COLOR);
                if (value != null)
                    notiColor = (Integer) value;
                else
                    NXPPushLog.d("NXGcmNoti : Missing " + KEY_NOTI_COLOR + " value in AndroidManifest.xml");

            }
            return notiColor;
        }

        /**
         * Starts from the application icon and replaces it with the manifest resource id when
         * present.
         */
        private int getNotiIconResource(Context context) {
            int icon = context.getApplicationInfo().icon;
            Bundle meta = getApplicationMeta(context);
            if (meta != null) {
                Object value = meta.get(KEY_NOTI_ICON);
                if (value != null)
                    icon = (Integer) value;
                else
                    NXPPushLog.d("NXGcmNoti : Missing " + KEY_NOTI_ICON + " value in AndroidManifest.xml");
            }

            return icon;
        }

        /**
         * A String is parsed, so "1" gives 1 and a non-numeric string throws
         * NumberFormatException; an Integer is used as is; null or any other type gives 0.
         */
        private int getIntFromMetaObj(Object obj) {
            int rtn = 0;
            if (obj != null) {
                if (obj.getClass().equals(String.class)) {
                    rtn = Integer.parseInt((String) obj);
                } else if (obj.getClass().equals(Integer.class)) {
                    rtn = (Integer) obj;
                }
            }
            return rtn;
        }

        /**
         * A String is parsed with Long.parseLong and any other non-null object is cast to Long;
         * null gives 0.
         */
        private long getLongFromMetaObj(Object obj) {
            long rtn = 0;
            if (obj != null) {
                if (obj.getClass().equals(String.class)) {
                    rtn = Long.parseLong((String) obj);
                } else {
                    rtn = (Long) obj;
                }
            }
            return rtn;
        }

    }

}
