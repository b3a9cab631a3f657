/*
 * Drives GCM registration for push. requestRegistGCM and requestUnregistGCM start a request in the
 * Google services package, and GCM's answer later arrives in onReceive as a broadcast. onReceive
 * records the outcome through PreferenceSaver and tells the single static callback.
 * setOnReceiveRegistrationCb must therefore run before the answer arrives, or the game never hears
 * of it. Unregistering clears the stored id without any callback.
 */
package com.ralnomex.zomnight;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Sends GCM's register and unregister requests and receives GCM's answers, which the manifest
 * routes here. A new registration id is stored and the callback told true; an error tells it
 * false; "unregistered" clears the stored id.
 */
public class GCMReceiver extends BroadcastReceiver {
    public interface onReceiveRegistrationCb {
        void onReceiveRegistration(boolean isReg);
    }

    public static final String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";
    public static final String ACTION_UNREGISTER = "com.google.android.c2dm.intent.UNREGISTER";
    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    private static final String GSF_PACKAGE = "com.google.android.gsf";
    private static final String TAG = "Unity.ZombieNight.Push";

    /**
     * Holds one callback at a time; a later set replaces it. When it is null, onReceive still
     * stores the id and simply skips the call.
     */
    private static onReceiveRegistrationCb registrationCb;

    public static void setOnReceiveRegistrationCb(onReceiveRegistrationCb cb) {
        registrationCb = cb;
    }

    public static void requestRegistGCM(Context context, String senderId) {
        context.startService(request(context, ACTION_REGISTER).putExtra("sender", senderId));
    }

    public static void requestUnregistGCM(Context context) {
        context.startService(request(context, ACTION_UNREGISTER));
    }

    /**
     * Both requests are built here. setPackage limits the intent to the GSF package, so only a
     * service in that package can be started by it.
     */
    private static Intent request(Context context, String action) {
        Intent intent = new Intent(action).setPackage(GSF_PACKAGE);
        // GCM learns from "app" which application is asking.
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String registrationId = intent.getStringExtra("registration_id");
        // registration_id is checked first, so an answer that carries both it and "unregistered"
        // counts as a registration.
        if (registrationId != null) {
            Log.d(TAG, "registered");
            PreferenceSaver.writePushRegistrationId(context, registrationId);
            if (registrationCb != null) {
                registrationCb.onReceiveRegistration(true);
            }
        } else if (intent.getStringExtra("unregistered") != null) {
            Log.d(TAG, "unregistered");
            // Stored as the empty string, which readPushRegistrationId also returns when nothing
            // was ever stored, so a cleared id and a missing id read the same.
            PreferenceSaver.writePushRegistrationId(context, "");
        } else {
            // Any answer with neither extra lands here; when the error extra is absent the log
            // shows "null".
            Log.e(TAG, "registration error: " + intent.getStringExtra("error"));
            if (registrationCb != null) {
                registrationCb.onReceiveRegistration(false);
            }
        }
    }
}
