/*
 * Base for push tests. Before each test it registers GameActivity with a MAIN/LAUNCHER filter,
 * installs meta as the app's meta-data, and initializes NXPPush. It also clears the engine's
 * received messages and puts the app in the background. Tests change settings by putting into meta
 * and read results through helpers over the active notifications, where id 1 is taken as the group
 * summary.
 */
package kr.co.callalin.npaccount.gcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.service.notification.StatusBarNotification;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import kr.co.callalin.npaccount.NPAForUnreal;
import kr.co.callalin.npaccount.push.NXPPush;

/**
 * Installs the app the way a game gives it to the push services: a launcher activity and the
 * manifest meta-data (service key, notification icon). The app starts in the background.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class NXPPushTestCase {
    /**
     * An empty activity that a push click is expected to open when no store URL is set.
     */
    public static class GameActivity extends Activity {
    }

    protected Application app;
    protected NotificationManager manager;
    /**
     * final and installed by reference in the package info, so later puts change the app's
     * meta-data in place.
     */
    protected final Bundle meta = new Bundle();

    @Before
    public void installApp() {
        app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        ComponentName launcher = new ComponentName(app, GameActivity.class);
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, main);
        meta.putString("com.callalin.platform.ServiceKey", "2003.NDg1MaY5dDUz.toy");
        meta.putInt("com.callalin.nxgcmnoti.icon", android.R.drawable.sym_def_app_icon);
        packageManager.getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        // Runs after the meta-data is installed. Tests that change the version call it again.
        NXPPush.initialize(app);
        manager = app.getSystemService(NotificationManager.class);
        // The list is static, so it is cleared for each test. Messages left from earlier tests
        // would otherwise break the list comparisons.
        NPAForUnreal.receivedMessages.clear();
        setForeground(false);
    }

    /** The screen off counts as background; on, the app's own process is in the foreground. */
    protected void setForeground(boolean foreground) {
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(foreground);
    }

    /** The latest push shown, the group summary aside. */
    protected Notification last() {
        StatusBarNotification latest = null;
        for (StatusBarNotification shown : manager.getActiveNotifications()) {
            // Id 1 is skipped as the summary, and the highest other id counts as the latest. If
            // only the summary is shown, latest stays null and getNotification throws a
            // NullPointerException.
            if (shown.getId() != 1 && (latest == null || shown.getId() > latest.getId())) {
                latest = shown;
            }
        }
        return latest.getNotification();
    }

    /**
     * Checks the latest push: "Big sale" / "Hello there" on the service id's channel, not handed to
     * the engine, its click opening the launcher. Returns the push bundle the click carries.
     */
    protected Bundle pushShownInTheBackground() {
        Notification shown = last();
        assertEquals("Big sale", title(shown));
        assertEquals("Hello there", text(shown));
        assertEquals("2003_general_default", shown.getChannelId());
        Intent click = click(shown);
        assertEquals(GameActivity.class.getName(), click.getComponent().getClassName());
        // No engine message is expected, because a background push is shown and not forwarded.
        assertEquals(0, NPAForUnreal.receivedMessages.size());
        // This returns null when the click carries no such extra.
        return click.getBundleExtra("toy_push_click_event_extra");
    }

    /** Cancels every push shown, as a user clearing them would, and leaves the group summary. */
    protected void cancelPushes() {
        for (StatusBarNotification shown : manager.getActiveNotifications()) {
            if (shown.getId() != 1) {
                manager.cancel(shown.getId());
            }
        }
    }

    protected int count() {
        // The group summary is counted too, so two grouped pushes give 3.
        return manager.getActiveNotifications().length;
    }

    protected static String title(Notification notification) {
        // String.valueOf gives the plain characters of styled text, which is why "Big sale" is
        // compared. If the extra is missing, the result is "null".
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    protected static String text(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    protected static Intent click(Notification notification) {
        // The saved intent is the one the PendingIntent was created with, read through
        // Robolectric's shadow.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }
}
