/*
 * Stand-in for the Unity engine's UnityPlayer, which the game hands this library at run time.
 * It holds the current activity and only logs each message sent to Unity (tag "Unity").
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + ": " + message);
    }
}
