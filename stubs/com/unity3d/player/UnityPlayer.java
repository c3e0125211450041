// Stand-in for Unity's player, which the Unity engine supplies at run time: not rebuilt, only the
// member that the plug-in reads. The host (or a test) sets currentActivity to the game's Activity.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer
{
    public static Activity currentActivity;
}
