/*
 * Calls the Fcm plugin's topic methods through the bridge and checks how each call settles.
 * Without a started FirebaseApp, a topic call resolves with success false and a reason. Once
 * Firebase is started, the call resolves or rejects from the Firebase task. An empty or missing
 * topic is rejected in either state.
 */
package rs.cheers.pos.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.cheers.pos.MainActivity;
import rs.cheers.pos.TestApp;

@RunWith(RobolectricTestRunner.class)
public class FcmPluginTest {
    private MainActivity activity;

    @Before
    public void launch() {
        TestApp.nyxPrinter();
        activity = TestApp.launch().get();
    }

    /**
     * The default FirebaseApp outlives a single test, so deleting it keeps the not-initialized
     * case true for whichever test runs next; the catch covers tests that never started it.
     */
    @After
    public void stopFirebase() {
        try {
            FirebaseApp.getInstance().delete();
        } catch (IllegalStateException notStarted) {
            // this test never started it
        }
    }

    private PluginCall topicCall(String method, String topic) throws InterruptedException {
        JSObject data = new JSObject();
        // A null topic leaves the key out entirely, so a missing field is tested as well as an
        // empty one.
        if (topic != null) {
            data.put("topic", topic);
        }
        return TestApp.call(activity, "Fcm", method, data);
    }

    @Test
    public void topicCallsAreNoOpsWhileFirebaseIsNotInitialized() throws Exception {
        for (String method : new String[] {"subscribeTopic", "unsubscribeTopic"}) {
            JSObject result = topicCall(method, "kds-tenant-example").getResolved();
            assertFalse(result.getBoolean("success"));
            assertEquals("firebase_not_initialized", result.getString("reason"));
            assertEquals("Topic is required", topicCall(method, null).getErrorMessage());
            assertEquals("Topic is required", topicCall(method, "").getErrorMessage());
        }
    }

    @Test
    public void subscribeTopicSettlesWithFirebasesAnswer() throws Exception {
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());

        assertTrue(topicCall("subscribeTopic", "kds-tenant-example").getResolved().getBoolean("success"));
        // The space and the exclamation mark fall outside FCM's topic-name characters, so the
        // Firebase task fails and the plugin rejects with this prefix.
        assertTrue(topicCall("subscribeTopic", "bad topic!").getErrorMessage().startsWith("Failed to subscribe: "));
    }

    @Test
    public void unsubscribeTopicSettlesWithFirebasesAnswer() throws Exception {
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());

        assertTrue(topicCall("unsubscribeTopic", "kds-tenant-example").getResolved().getBoolean("success"));
        assertTrue(topicCall("unsubscribeTopic", "bad topic!").getErrorMessage().startsWith("Failed to unsubscribe: "));
    }
}
