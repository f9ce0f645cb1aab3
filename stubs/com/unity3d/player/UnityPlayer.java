// Stand-in for Unity's com.unity3d.player.UnityPlayer (the Unity engine is not rebuilt): the game's current
// activity, and UnitySendMessage, which records each message and prints it instead of calling into C#.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    /**
     * Null until assigned; Unity's player sets it itself.
     */
    public static Activity currentActivity;

    /** Every message sent to the game, as "object.method(message)", oldest first. */
    public static final List<String> sentMessages = new ArrayList<String>();

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        String line = gameObject + "." + methodName + "(" + message + ")";
        synchronized (sentMessages) {
            sentMessages.add(line);
        }
        System.out.println("UnitySendMessage " + line);
    }
}
