/*
 * Tests the FCM path, where a RemoteMessage's data (title, body, senderNPSN, msgType and meta)
 * becomes a notification. The cases match the GCM tests and add checks of the sender and the
 * version.
 */
package kr.co.callalin.npaccount.gcm;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import kr.co.callalin.npaccount.NPAForUnreal;
import kr.co.callalin.npaccount.push.NXPPush;

public class NXPFcmMessagingServiceTest extends NXPPushTestCase {
    private static final String FORCED = "{\"force\":true}";

    private static Bundle data(String sender, String msgType, String meta) {
        Bundle data = new Bundle();
        data.putString("title", "Big <i>sale</i>");
        data.putString("body", "Hello <b>there</b>");
        if (sender != null) {
            data.putString("senderNPSN", sender);
        }
        data.putString("msgType", msgType);
        data.putString("meta", meta);
        return data;
    }

    private static void receive(Class<? extends NXPBaseFcmMessagingService> service, Bundle data) {
        // Each RemoteMessage is built straight from the Bundle and given to a newly created
        // service, so each message is handled on its own.
        Robolectric.buildService(service).create().get().onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void messageInTheBackgroundShowsANotification() {
        receive(NXPFcmMessagingService.class, data("1234", "2", "{}"));

        // The sender set by data comes back in the bundle that the notification's click carries.
        assertEquals("1234", pushShownInTheBackground().getString("senderNPSN"));
    }

    @Test
    public void summaryFollowsTheGroupAndOtherMessagesAreDropped() {
        receive(NXPBaseFcmMessagingService.class, data("1", "2", "{}"));
        assertEquals(1, count());
        receive(NXPBaseFcmMessagingService.class, data("1", "x", "{}"));
        // Unlike GCM, msgType "x" is shown here, together with the group summary, which gives 3.
        assertEquals(3, count());
        receive(NXPBaseFcmMessagingService.class, data("1", "7", "{}"));
        receive(NXPBaseFcmMessagingService.class, data(null, "2", "{}"));
        meta.putInt("com.callalin.nxgcmnoti.version", 1);
        NXPPush.initialize(app);
        receive(NXPBaseFcmMessagingService.class, data("1", "2", "{}"));
        // The count stays at 3 through msgType 7, a message with no senderNPSN, and a message
        // received after version 1 is set and initialize is run again.
        assertEquals(3, count());

        cancelPushes();
        // Once the pushes are cancelled, the leftover summary is removed as well.
        NXPBaseFcmMessagingService.verifyNotificationGroup(app);
        assertEquals(0, count());
    }

    @Test
    public void inTheForegroundOnlyForcedMessagesShowAndTheEngineGetsTheMeta() {
        setForeground(true);
        receive(NXPBaseFcmMessagingService.class, data("1", "2", "{\"force\":false}"));
        assertEquals(0, count());
        receive(NXPBaseFcmMessagingService.class, data("1", "2", FORCED));
        assertEquals(1, count());

        receive(NXPFcmMessagingService.class, data("1", "2", "{\"n\":1}"));
        // The subclass passes an unforced message's meta to the engine without showing it. A
        // forced message is shown together with the summary, which gives 3.
        assertEquals(1, count());
        receive(NXPFcmMessagingService.class, data("1", "2", FORCED));
        assertEquals(3, count());
        assertEquals(asList("{\"n\":1}", FORCED), NPAForUnreal.receivedMessages);
    }

    @Test
    public void storeUrlAndLocalPushes() {
        receive(NXPBaseFcmMessagingService.class, data("1", "2", "{\"openStore\":true}"));
        assertEquals(GameActivity.class.getName(), click(last()).getComponent().getClassName());
        meta.putString("com.callalin.nxgcmnoti.store.url", "market://details?id=game");
        receive(NXPBaseFcmMessagingService.class, data("1", "2", "{\"openStore\":true}"));
        // The store URL put into meta applies at once because meta is the installed Bundle itself.
        assertEquals("market://details?id=game", click(last()).getDataString());

        Bundle local = data(null, "2", "{\"n\":2}");
        local.putString("isLocalPush", "true");
        local.putString("message", "Local");
        NXPBaseFcmMessagingService.onLocalPush(app, local);
        // For a local push the message extra becomes the text, and its click carries no push-click
        // extra.
        assertEquals("Local", text(last()));
        assertFalse(click(last()).hasExtra("toy_push_click_event_extra"));

        setForeground(true);
        int shown = count();
        NXPFcmMessagingService.onLocalPush(app, local);
        // In the foreground the local push is not shown and only its meta reaches the engine.
        assertEquals(shown, count());
        assertEquals(asList("{\"n\":2}"), NPAForUnreal.receivedMessages);
    }
}
