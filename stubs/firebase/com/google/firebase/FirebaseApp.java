// Stand-in for Firebase (see README): the default app, present once initializeApp has run, as the
// SDK does at start-up for an app that ships google-services config.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static volatile FirebaseApp instance;

    private FirebaseApp() {
    }

    public static FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            // Never null, unlike the SDK without google-services options.
            instance = new FirebaseApp();
        }
        return instance;
    }

    public static FirebaseApp getInstance() {
        FirebaseApp app = instance;
        if (app == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return app;
    }

    public void delete() {
        if (instance == this) {
            instance = null;
        }
    }
}
