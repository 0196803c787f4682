/*
 * Turns incoming Firebase data messages into local notifications on one of two channels. onCreate
 * registers both channels before any message is handled. onMessageReceived picks the channel,
 * title and body from the data map and hands them to showNotification, which builds the
 * notification with a tap intent back to MainActivity. Messages with an empty data map produce no
 * notification here, and token refreshes are only logged.
 */
package rs.cheers.pos.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import rs.cheers.pos.MainActivity;
import rs.cheers.pos.R;

/**
 * FCM service koji prima poruke sa servera i prikazuje notifikacije korisniku.
 *
 * Razlikuje po `data.type`:
 *   - "call_waiter" → kuvar zove konobara — jak alarm
 *   - inače         → "Narudzbina spremna" — srednji alarm
 *
 * Koristi data polja: type, tableName, orderId, title, body.
 */
public class FcmService extends FirebaseMessagingService {

    private static final String TAG = "FcmService";
    /**
     * These ids are passed both to NotificationChannel and to NotificationCompat.Builder, and the
     * two must match or notifications target a channel that was never created.
     */
    private static final String CHANNEL_KITCHEN_READY = "kitchen_alerts";
    private static final String CHANNEL_KITCHEN_READY_NAME = "Kuhinja - Spremno";
    private static final String CHANNEL_CALL_WAITER = "call_waiter_alerts";
    private static final String CHANNEL_CALL_WAITER_NAME = "Kuvar zove konobara";

    @Override
    public void onCreate() {
        super.onCreate();
        createNotificationChannels();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "Message received from: " + remoteMessage.getFrom());

        // Only the data map is read, so a message carrying just a notification payload shows
        // nothing from this method.
        if (remoteMessage.getData().size() > 0) {
            String type = remoteMessage.getData().get("type");
            String tableName = remoteMessage.getData().get("tableName");
            String orderId = remoteMessage.getData().get("orderId");
            String customTitle = remoteMessage.getData().get("title");
            String customBody = remoteMessage.getData().get("body");

            // A missing type is mapped to kitchen_ready, so only the exact string call_waiter
            // reaches the urgent branch; any other or absent type falls into the ready branch.
            if ("call_waiter".equals(type == null ? "kitchen_ready" : type)) {
                String title = customTitle != null ? customTitle : "Kuvar te zove!";
                String body = customBody;
                if (body == null) {
                    // The default body depends on tableName: with tableName 5 and no body field
                    // the text becomes "Sto 5 - kuvar trazi pomoc".
                    body = tableName != null ? "Sto " + tableName + " - kuvar trazi pomoc" : "Kuvar trazi pomoc";
                }
                showNotification(CHANNEL_CALL_WAITER, title, body, orderId, /* critical */ true);
            } else {
                String title = customTitle != null ? customTitle : "Narudzbina spremna";
                String body = customBody;
                if (body == null) {
                    body = tableName != null ? "Sto " + tableName + " - Spremno!" : "Narudzbina je spremna";
                }
                showNotification(CHANNEL_KITCHEN_READY, title, body, orderId, /* critical */ false);
            }
        }
    }

    /**
     * The new token is neither stored nor sent anywhere; only the refresh is logged.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "FCM token refreshed");
    }

    private void showNotification(
        String channelId,
        String title,
        String body,
        String orderId,
        boolean critical
    ) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 means every notification shares one PendingIntent slot, which stays valid
        // for every tap; FLAG_IMMUTABLE is required on Android 12+.
        PendingIntent pendingIntent = PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // Using the orderId hash means a later message for the same order replaces the earlier
        // notification, even across the two channels; without an orderId the current time
        // truncated to int gives a new id each time.
        int notifId = orderId != null ? orderId.hashCode() : (int) System.currentTimeMillis();

        // Vibration arrays start with a delay and then alternate on and off durations in
        // milliseconds: critical gives three 800 ms pulses, otherwise two 500 ms pulses, matching
        // the patterns set on the two channels.
        long[] pattern = critical
            ? new long[]{0, 800, 200, 800, 200, 800}
            : new long[]{0, 500, 200, 500};

        // On Android 8 and later the channel's settings govern sound, vibration and importance, so
        // the sound, vibration and priority set here take effect mainly on older versions.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setSound(RingtoneManager.getDefaultUri(critical ? RingtoneManager.TYPE_ALARM : RingtoneManager.TYPE_NOTIFICATION))
            .setVibrate(pattern)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(notifId, builder.build());
        }
    }

    private void createNotificationChannels() {
        // Channels exist only from Android 8; on older versions the builder ignores the channel
        // id.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        if (notificationManager == null) return;

        NotificationChannel kitchen = new NotificationChannel(
            CHANNEL_KITCHEN_READY,
            CHANNEL_KITCHEN_READY_NAME,
            NotificationManager.IMPORTANCE_HIGH
        );
        kitchen.setDescription("Obaveštenja kada je narudžbina spremna u kuhinji");
        kitchen.enableVibration(true);
        kitchen.setVibrationPattern(new long[]{0, 500, 200, 500});
        // Creating a channel whose id already exists does not reset settings the user changed, so
        // running this on every service start is allowed.
        notificationManager.createNotificationChannel(kitchen);

        NotificationChannel callWaiter = new NotificationChannel(
            CHANNEL_CALL_WAITER,
            CHANNEL_CALL_WAITER_NAME,
            NotificationManager.IMPORTANCE_HIGH
        );
        callWaiter.setDescription("Hitan poziv kada kuvar trazi konobara");
        callWaiter.enableVibration(true);
        callWaiter.setVibrationPattern(new long[]{0, 800, 200, 800, 200, 800});
        notificationManager.createNotificationChannel(callWaiter);
    }
}
