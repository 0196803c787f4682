/*
 * Exposes subscribeTopic and unsubscribeTopic to the web layer, which forward a topic name from
 * the call to Firebase Messaging. Both methods follow the same path. They reject when the topic is
 * missing or empty, and resolve with success false and a reason when no default FirebaseApp
 * exists. Otherwise they resolve or reject from the asynchronous Firebase task listeners. Callers
 * must read the success field, because an unavailable Firebase resolves rather than rejects.
 */
package rs.cheers.pos.fcm;

import android.util.Log;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Capacitor plugin za FCM topic subscription operacije.
 *
 * JS use:
 *   import { registerPlugin } from '@capacitor/core';
 *   const Fcm = registerPlugin('Fcm');
 *   await Fcm.subscribeTopic({ topic: 'kds-tenant-example' });
 */
@CapacitorPlugin(name = "Fcm")
public class FcmPlugin extends Plugin {

    private static final String TAG = "FcmPlugin";

    /**
     * Probes the default FirebaseApp; getInstance throws IllegalStateException when none was
     * initialized, and this turns that into false and a warning instead of a crash.
     */
    private boolean isFirebaseAvailable() {
        try {
            FirebaseApp.getInstance();
            return true;
        } catch (IllegalStateException e) {
            Log.w(TAG, "FirebaseApp not initialized (KDS/Customer flavor ili nedostaje google-services); FCM no-op");
            return false;
        }
    }

    @PluginMethod
    public void subscribeTopic(PluginCall call) {
        String topic = call.getString("topic");
        if (topic == null || topic.isEmpty()) {
            call.reject("Topic is required");
            return;
        }

        // Resolving with success false lets the same web code run on builds that carry no Firebase
        // configuration.
        if (!isFirebaseAvailable()) {
            JSObject ret = new JSObject();
            ret.put("success", false);
            ret.put("reason", "firebase_not_initialized");
            call.resolve(ret);
            return;
        }

        // The call stays pending until one of the two listeners fires; on failure the task's error
        // message is passed through in the rejection text.
        FirebaseMessaging.getInstance().subscribeToTopic(topic)
            .addOnSuccessListener(aVoid -> {
                Log.d(TAG, "Subscribed to topic: " + topic);
                JSObject ret = new JSObject();
                ret.put("success", true);
                call.resolve(ret);
            })
            .addOnFailureListener(e -> {
                Log.e(TAG, "Failed to subscribe to topic: " + topic, e);
                call.reject("Failed to subscribe: " + e.getMessage());
            });
    }

    @PluginMethod
    public void unsubscribeTopic(PluginCall call) {
        String topic = call.getString("topic");
        if (topic == null || topic.isEmpty()) {
            call.reject("Topic is required");
            return;
        }

        // Same no-op resolution as subscribeTopic, so both methods report the same result shape on
        // builds without Firebase.
        if (!isFirebaseAvailable()) {
            JSObject ret = new JSObject();
            ret.put("success", false);
            ret.put("reason", "firebase_not_initialized");
            call.resolve(ret);
            return;
        }

        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
            .addOnSuccessListener(aVoid -> {
                Log.d(TAG, "Unsubscribed from topic: " + topic);
                JSObject ret = new JSObject();
                ret.put("success", true);
                call.resolve(ret);
            })
            .addOnFailureListener(e -> {
                Log.e(TAG, "Failed to unsubscribe from topic: " + topic, e);
                call.reject("Failed to unsubscribe: " + e.getMessage());
            });
    }
}
