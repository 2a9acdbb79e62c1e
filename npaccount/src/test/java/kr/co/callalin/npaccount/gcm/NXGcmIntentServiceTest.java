/*
 * Tests the GCM push path. NXGcmBroadcastReceiver schedules NXGcmIntentService, and onHandleWork
 * turns an intent's message, msgType and meta extras into notifications. The cases cover grouping
 * and dropped types, foreground suppression with the force flag, engine delivery, the store link,
 * and the version 2 layout against local pushes. gcm builds each intent, handle runs it, and
 * results are read through the NXPPushTestCase helpers.
 */
package kr.co.callalin.npaccount.gcm;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.robolectric.Robolectric;

import kr.co.callalin.npaccount.NPAForUnreal;
import kr.co.callalin.npaccount.push.NXPPush;

public class NXGcmIntentServiceTest extends NXPPushTestCase {
    private static final String FORCED = "{\"force\":true}";

    private static Intent gcm(String msgType, String meta) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtra("message", "Hello <b>there</b>");
        intent.putExtra("msgType", msgType);
        intent.putExtra("meta", meta);
        return intent;
    }

    private static void handle(Class<? extends NXBaseGcmIntentService> service, Intent intent) {
        // Each call creates a new service and calls onHandleWork directly on the test thread,
        // without the job scheduler, so counts can be checked right after.
        Robolectric.buildService(service).create().get().onHandleWork(intent);
    }

    @Test
    public void receiverStartsTheServiceWhichShowsTheBackgroundPush() {
        Intent intent = gcm("2", "{\"subject\":\"Big <i>sale</i>\"}");
        new NXGcmBroadcastReceiver().onReceive(app, intent);
        assertEquals(NXGcmIntentService.class.getName(),
                app.getSystemService(JobScheduler.class).getPendingJob(1000).getService().getClassName());

        handle(NXGcmIntentService.class, intent);

        assertEquals("Hello <b>there</b>", pushShownInTheBackground().getString("message"));
    }

    @Test
    public void summaryFollowsTheGroupAndOtherMessagesAreDropped() {
        handle(NXBaseGcmIntentService.class, gcm("2", "{}"));
        assertEquals(1, count());
        handle(NXBaseGcmIntentService.class, gcm("0", "{}"));
        // The count goes from 1 to 3: the second push plus the group summary.
        assertEquals(3, count());
        handle(NXBaseGcmIntentService.class, gcm("7", "{}"));
        Intent deleted = gcm("2", "{}").putExtra("message_type", "deleted_messages");
        handle(NXBaseGcmIntentService.class, deleted);
        // msgType 7 and a deleted_messages intent both leave the count at 3.
        assertEquals(3, count());
        // meta is the installed meta-data Bundle itself, so naming group 7 here takes effect at
        // once, and the same message now shows, which gives 4.
        meta.putInt("com.callalin.nxgcmnoti.group", 7);
        handle(NXBaseGcmIntentService.class, gcm("7", "{}"));
        assertEquals(4, count());

        cancelPushes();
        // With only the summary left, verifyNotificationGroup removes it as well.
        NXBaseGcmIntentService.verifyNotificationGroup(app);
        assertEquals(0, count());
    }

    @Test
    public void inTheForegroundOnlyForcedPushesShowAndTheEngineGetsTheMeta() {
        setForeground(true);
        handle(NXBaseGcmIntentService.class, gcm("2", "{\"force\":false}"));
        // In the foreground a push with force false is not shown.
        assertEquals(0, count());
        handle(NXBaseGcmIntentService.class, gcm("2", FORCED));
        assertEquals(1, count());

        handle(NXGcmIntentService.class, gcm("2", "{\"n\":1}"));
        // NXGcmIntentService hands an unforced push's meta to the engine instead of showing it. A
        // forced one is both shown and handed over, which adds the push and the summary.
        assertEquals(1, count());
        handle(NXGcmIntentService.class, gcm("2", FORCED));
        assertEquals(3, count());
        assertEquals(asList("{\"n\":1}", FORCED), NPAForUnreal.receivedMessages);
    }

    @Test
    public void openStoreOpensTheStoreUrlOnlyWhenTheAppGivesIt() {
        handle(NXBaseGcmIntentService.class, gcm("2", "{\"openStore\":true}"));
        // With no store URL in the meta-data, openStore still opens the launcher.
        assertEquals(GameActivity.class.getName(), click(last()).getComponent().getClassName());

        meta.putString("com.callalin.nxgcmnoti.store.url", "market://details?id=game");
        handle(NXBaseGcmIntentService.class, gcm("2", "{\"openStore\":true}"));
        assertEquals(Intent.ACTION_VIEW, click(last()).getAction());
        assertEquals("market://details?id=game", click(last()).getDataString());
    }

    @Test
    public void version2UsesTitleAndBodyButLocalPushesKeepTheV1Layout() {
        meta.putInt("com.callalin.nxgcmnoti.version", 2);
        // initialize runs again so the version set just above takes effect.
        NXPPush.initialize(app);
        Intent intent = gcm("2", FORCED).putExtra("title", "Title").putExtra("body", "Body");
        handle(NXBaseGcmIntentService.class, intent);
        assertEquals("Title", title(last()));
        assertEquals("Body", text(last()));

        Bundle local = intent.getExtras();
        local.putString("isLocalPush", "true");
        local.putString("meta", "{\"subject\":\"Local\"}");
        // A local push takes its title from the meta subject, not from the title extra, and its
        // click carries no push-click extra.
        NXBaseGcmIntentService.onLocalPush(app, local);
        assertEquals("Local", title(last()));
        assertFalse(click(last()).hasExtra("toy_push_click_event_extra"));

        setForeground(true);
        int shown = count();
        // In the foreground the local push is not shown, and its meta goes to the engine.
        NXGcmIntentService.onLocalPush(app, local);
        assertEquals(shown, count());
        assertEquals(asList("{\"subject\":\"Local\"}"), NPAForUnreal.receivedMessages);
    }
}
