/*
 * Reads and writes two string values in the app-private "push" preferences file. The methods keep
 * no state of their own, so each call opens the file again through the Context it is given.
 */
package com.ralnomex.zomnight;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Push settings kept in SharedPreferences: GCM's registration id and whether push alarms are on.
 */
public class PreferenceSaver {
    private static final String PREFERENCES = "push";
    private static final String REGISTRATION_ID = "registration_id";
    private static final String ALARM = "alarm";

    /**
     * The stored GCM registration id; an empty string, never null, until one is stored.
     */
    public static String readPushRegistrationId(Context context) {
        return preferences(context).getString(REGISTRATION_ID, "");
    }

    public static void writePushRegistrationId(Context context, String registrationId) {
        // apply() changes the in-memory copy at once and writes to disk in the background, so a
        // read straight after this sees the new id.
        preferences(context).edit().putString(REGISTRATION_ID, registrationId).apply();
    }

    /**
     * "true" or "false" as last written; "false" until push is first turned on.
     */
    public static String readAlarm(Context context) {
        return preferences(context).getString(ALARM, "false");
    }

    /**
     * Stores the text as given, without checking that it is "true" or "false".
     */
    public static void writeAlarm(Context context, String alarmOn) {
        preferences(context).edit().putString(ALARM, alarmOn).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
