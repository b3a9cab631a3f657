/*
 * Stand-in for the Unity engine's message call: the engine is not rebuilt here, so each message
 * is written as one Log line naming the game object, the method and the message.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "UnityPlayer";

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Unity would call the named method on that game object with the message; nothing here
        // reaches any game object.
        Log.i(TAG, gameObject + "|" + method + "|" + message);
    }
}
