/*
 * Runs MainActivity under Robolectric and drives it through four helpers. start builds the
 * activity and answers its first device requests, and call invokes a MainActivity method by name.
 * answerDevice answers sign-in and GCM requests until none remain, and sent reads back the
 * messages logged under UnityPlayer.TAG. The run test strings these together from the "account"
 * and "calls" system properties, answering the device after each call.
 */
package com.ralnomex.zomnight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.kakao.api.Kakao;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The start example: it plays the Unity engine's part and no more. It builds MainActivity as the
 * engine does, calls MainActivity's methods by name as the game's scripts do, and answers the
 * Kakao sign-in screen and GCM's requests as the device would. Every Log line is printed.
 *
 *   mvn -q test -Dtest=UnityHost -Daccount='{"user_id":1234}' -Dcalls="login;localUser;purchase 101 gold_100"
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    @Test
    public void run() throws Exception {
        // Prints Robolectric's captured log lines to standard output as well.
        ShadowLog.stream = System.out;
        Kakao.setAccount(new JSONObject(System.getProperty("account", "{}")));
        MainActivity activity = start().get();
        // Calls are separated by semicolons and words by whitespace, so "purchase 101 gold_100"
        // calls purchase with "101" and "gold_100"; blank entries are skipped.
        for (String call : System.getProperty("calls", "").split(";")) {
            if (!call.trim().isEmpty()) {
                call(activity, call.trim().split("\\s+"));
                answerDevice(activity);
            }
        }
    }

    /** MainActivity created, started and resumed, with the device's answers given. */
    static ActivityController<MainActivity> start() {
        // setup() creates, starts and resumes the activity and makes it visible. The answer that
        // follows lets start-up's own requests finish.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        answerDevice(controller.get());
        return controller;
    }

    /** Calls MainActivity's method named words[0] with the other words as its arguments. */
    static void call(MainActivity activity, String... words) throws Exception {
        for (Method method : MainActivity.class.getDeclaredMethods()) {
            Class<?>[] types = method.getParameterTypes();
            // Methods match by name and parameter count only. getDeclaredMethods has no fixed
            // order, so with two overloads of the same size either may be chosen.
            if (method.getName().equals(words[0]) && types.length == words.length - 1) {
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    String word = words[i + 1];
                    // long, float and boolean parameters are parsed from the word, so "101"
                    // reaches a long as 101. Every other parameter type receives the word as a
                    // String.
                    args[i] = types[i] == long.class ? Long.parseLong(word)
                            : types[i] == float.class ? Float.parseFloat(word)
                            : types[i] == boolean.class ? Boolean.parseBoolean(word) : word;
                }
                method.setAccessible(true);
                method.invoke(activity, args);
                // Running the main looper's queued tasks lets work the method posted finish before
                // the caller checks results.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new IllegalArgumentException("MainActivity has no method for: " + String.join(" ", words));
    }

    /**
     * Answers what MainActivity asked of the device until nothing is left: the sign-in screen with
     * RESULT_OK, GCM's register request with a new registration id and its unregister request with
     * "unregistered", each as GCM's REGISTRATION broadcast.
     */
    static void answerDevice(MainActivity activity) {
        ShadowActivity screen = shadowOf(activity);
        // Each answer can cause new requests, so the loop goes on until a pass finds neither a
        // sign-in screen nor a started service.
        for (;;) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult signIn = screen.getNextStartedActivityForResult();
            Intent gcm = shadowOf(activity.getApplication()).getNextStartedService();
            if (signIn != null) {
                // The sign-in screen is answered before any pending GCM request, with an empty
                // result Intent.
                screen.receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
            } else if (gcm != null) {
                // Addressed by action, with the app's package as its category. A REGISTER gets a
                // random id, and any other request is answered as an unregister.
                Intent answer = new Intent(GCMReceiver.ACTION_REGISTRATION).addCategory(activity.getPackageName());
                if (GCMReceiver.ACTION_REGISTER.equals(gcm.getAction())) {
                    answer.putExtra("registration_id", UUID.randomUUID().toString());
                } else {
                    answer.putExtra("unregistered", activity.getPackageName());
                }
                activity.sendBroadcast(answer);
            } else {
                return;
            }
        }
    }

    /** Each message sent to Unity's object and method, e.g. "[Singleton] Kakao|OnCompleteLogin". */
    static List<JSONObject> sent(String objectAndMethod) throws Exception {
        List<JSONObject> messages = new ArrayList<JSONObject>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            // Only INFO lines count. For "[Singleton] Kakao|OnCompleteLogin", the text after that
            // prefix and its "|" is parsed as the JSON message.
            if (item.type == Log.INFO && item.msg.startsWith(objectAndMethod + "|")) {
                messages.add(new JSONObject(item.msg.substring(objectAndMethod.length() + 1)));
            }
        }
        return messages;
    }
}
