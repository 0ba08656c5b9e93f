/*
 * Static helpers Unity calls to check permissions and to request them on the current Unity
 * activity with request code 0, which the player activity reports back to Unity.
 */
package com.galnenia.GalneniaActivity;

import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;

public class PermissionManager {

    public static void requestPermission(String[] permissions) {
        UnityPlayer.currentActivity.requestPermissions(permissions, 0);
    }

    public static boolean hasPermission(String permission) {
        return UnityPlayer.currentActivity.getApplicationContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

}
