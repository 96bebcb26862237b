// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (no version built on
// android.support is served). Written from the app's callers: a Service whose
// onMessageReceived hook the push host calls with the message.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
