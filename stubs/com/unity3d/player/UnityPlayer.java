// Stand-in for Unity's UnityPlayer, which the game brings: only the member that this plug-in uses.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
