/*
 * Drives FcmService directly, with no activity, by creating it and handing it RemoteMessages built
 * from Bundles. Tests read back from the shadowed NotificationManager the channels made in create
 * and the notification posted for each message. They pin the channel, title and text chosen by
 * message type, the id taken from the order id, and the activity a tap opens.
 */
package rs.cheers.pos.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import rs.cheers.pos.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class FcmServiceTest {
    private FcmService service;
    private NotificationManager notifications;

    @Before
    public void create() {
        service = Robolectric.buildService(FcmService.class).create().get();
        notifications = service.getSystemService(NotificationManager.class);
    }

    /** A message as FCM delivers it: "from" plus the data fields as string extras. */
    private void deliver(String... data) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "/topics/kds-tenant-example");
        // Arguments come as key, value pairs; an odd count would index past the end and throw.
        for (int i = 0; i < data.length; i += 2) {
            bundle.putString(data[i], data[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage(bundle));
    }

    private List<Notification> posted() {
        return shadowOf(notifications).getAllNotifications();
    }

    private static String text(Notification n, String extra) {
        // String.valueOf turns a missing extra into the text "null", so an absent title fails the
        // comparison instead of throwing.
        return String.valueOf(n.extras.getCharSequence(extra));
    }

    @Test
    public void createMakesBothAlertChannels() {
        assertEquals("Kuhinja - Spremno", notifications.getNotificationChannel("kitchen_alerts").getName());
        assertEquals("Kuvar zove konobara", notifications.getNotificationChannel("call_waiter_alerts").getName());
    }

    @Test
    public void dataMessagesPostNotificationsByType() {
        // Three order ids give three notifications: a call-waiter alert, a message with no type
        // that falls back to the kitchen-ready text, and a kitchen-ready message with its own
        // title and body.
        deliver("type", "call_waiter", "tableName", "5", "orderId", "a");
        deliver("tableName", "5", "orderId", "b");
        deliver("type", "kitchen_ready", "tableName", "5", "orderId", "c", "title", "Desert", "body", "Sto 5 - torta");

        // Each notification is looked up by orderId.hashCode(), the id the service posts it under.
        Notification callWaiter = shadowOf(notifications).getNotification("a".hashCode());
        assertEquals("call_waiter_alerts", callWaiter.getChannelId());
        assertEquals("Kuvar te zove!", text(callWaiter, Notification.EXTRA_TITLE));
        assertEquals("Sto 5 - kuvar trazi pomoc", text(callWaiter, Notification.EXTRA_TEXT));
        Notification ready = shadowOf(notifications).getNotification("b".hashCode());
        assertEquals("kitchen_alerts", ready.getChannelId());
        assertEquals("Narudzbina spremna", text(ready, Notification.EXTRA_TITLE));
        assertEquals("Sto 5 - Spremno!", text(ready, Notification.EXTRA_TEXT));
        Notification custom = shadowOf(notifications).getNotification("c".hashCode());
        assertEquals("Desert", text(custom, Notification.EXTRA_TITLE));
        assertEquals("Sto 5 - torta", text(custom, Notification.EXTRA_TEXT));
        // Tapping the notification opens MainActivity as an activity intent.
        assertEquals(MainActivity.class.getName(),
            shadowOf(ready.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(ready.contentIntent).isActivityIntent());
    }

    @Test
    public void oneOrderKeepsOneNotificationAndAMessageWithoutDataShowsNothing() {
        deliver();
        assertEquals(0, posted().size());

        // Both messages carry order id 42 and so share one notification id; the later call-waiter
        // post replaces the earlier one, which leaves one notification on that channel.
        deliver("tableName", "5", "orderId", "42");
        deliver("type", "call_waiter", "tableName", "5", "orderId", "42");

        assertEquals(1, posted().size());
        assertEquals("call_waiter_alerts", posted().get(0).getChannelId());
    }
}
