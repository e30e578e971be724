// Stand-in for the Unity engine's player, which cannot run here: each message sent to the game
// is logged under the tag "Unity" as object.method(message).
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static final String LOG_TAG = "Unity";

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(LOG_TAG, gameObject + "." + method + "(" + message + ")");
    }
}
