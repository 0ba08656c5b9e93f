/*
 * Stand-in for Firebase messaging's forwarding service
 * (com.google.firebase.messaging.MessageForwardingService): enqueueWork hands the intent on to the
 * service it names.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class MessageForwardingService extends Service {

    public static void enqueueWork(Context context, Intent intent) {
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
