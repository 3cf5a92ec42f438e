package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's app set-up. Nothing is set up: there is no Firebase project here.
 */
public class FirebaseApp {
    private static FirebaseApp app;

    public static FirebaseApp initializeApp(Context context) {
        if (app == null) {
            app = new FirebaseApp();
        }
        return app;
    }
}
