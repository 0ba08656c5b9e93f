/*
 * Robolectric tests of the game activity, each run on the fixture that GameHost sets up before it.
 * One test checks that a refused anti-cheat licence leaves the anti-cheat disabled and returns a
 * fixed cookie code. Another checks that each permission answer sends one Allow, Deny or
 * never-ask-again message to the game. A third checks that tapVibration starts and cancels the
 * vibrator. The last checks that a tapped notification's intent is forwarded, with its extras, to
 * the Firebase messaging service.
 */
package com.galnenia.GalneniaActivity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.galnenia.GameHost;
import com.google.firebase.messaging.MessageForwardingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GameActivityTest extends GameHost {

    @Test
    public void launchWithTheAntiCheatLicenceRefused() {
        // A second activity is built here, and its launch must log a line ending in InitFail.
        // After that, the anti-cheat reports itself disabled and the cookie call returns
        // DEVELOPER.
        ActivityController<GalneniaUnityPlayerNativeActivity> controller =
                Robolectric.buildActivity(GalneniaUnityPlayerNativeActivity.class).setup();
        assertTrue(ShadowLog.getLogsForTag("GalneniaUnityPlayerNativeActivity").stream()
                .anyMatch(item -> item.msg.endsWith("InitFail")));
        assertFalse(GalneniaUnityPlayerNativeActivity.IsEnableXIGNCODE());
        assertEquals("DEVELOPER", GalneniaUnityPlayerNativeActivity.Xigncode_GetCookieCode2("seed"));
        // SetUserInfo must still be callable while the anti-cheat is disabled; the test passes if
        // it throws nothing.
        GalneniaUnityPlayerNativeActivity.Xigncode_SetUserInfo("player");
        // Drives the extra activity through pause, stop and destroy so its lifecycle is finished
        // within this test.
        controller.pause().stop().destroy();
    }

    @Test
    public void permissionRequestsAndTheSystemsAnswers() {
        String[] camera = {Manifest.permission.CAMERA};
        PermissionManager.requestPermission(camera);
        // Request code 0 is the code the answers below reuse.
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(PermissionManager.hasPermission(Manifest.permission.CAMERA));
        // hasPermission reads the grant made through the shadow application, not the answer passed
        // to onRequestPermissionsResult.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(PermissionManager.hasPermission(Manifest.permission.CAMERA));

        activity.onRequestPermissionsResult(0, camera, new int[] {PackageManager.PERMISSION_GRANTED});
        // The same denial counts as Deny while a rationale may still be shown, and as
        // never-ask-again once it may not.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(camera[0], true);
        activity.onRequestPermissionsResult(0, camera, new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(camera[0], false);
        activity.onRequestPermissionsResult(0, camera, new int[] {PackageManager.PERMISSION_DENIED});
        // Each of the three answers produced exactly one message to the game.
        assertEquals(1, sent("OnAllow").size());
        assertEquals(1, sent("OnDeny").size());
        assertEquals(1, sent("OnDenyAndNeverAskAgain").size());
        // An interrupted request comes back with no results.
        activity.onRequestPermissionsResult(0, new String[0], new int[0]);

        // The answer to the accounts permission starts the login, at the terms.
        activity.onRequestPermissionsResult(1000, new String[] {Manifest.permission.GET_ACCOUNTS},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // Idling the main looper lets the posted login show its first dialog.
        idle();
        assertEquals("AgreementDialog", ShadowDialog.getLatestDialog().getClass().getSimpleName());
    }

    @Test
    public void tapVibration() {
        // Marks the device as having a vibrator before the first call.
        shadowOf(GalneniaUnityPlayerNativeActivity.vibrator).setHasVibrator(true);
        GalneniaUnityPlayerNativeActivity.tapVibration(300);
        assertTrue(shadowOf(GalneniaUnityPlayerNativeActivity.vibrator).isVibrating());
        assertEquals(300, shadowOf(GalneniaUnityPlayerNativeActivity.vibrator).getMilliseconds());
        // A duration of 0 cancels the vibration instead of starting one.
        GalneniaUnityPlayerNativeActivity.tapVibration(0);
        assertTrue(shadowOf(GalneniaUnityPlayerNativeActivity.vibrator).isCancelled());
    }

    @Test
    public void aTappedNotificationIsForwarded() {
        Intent tap = new Intent().putExtra("asbPush_style", "Rich");
        // Delivering the tapped intent to an already running activity is what triggers the
        // forward.
        Robolectric.buildActivity(GalneniaUnityPlayerNativeActivity.class).setup().newIntent(tap);
        // The new activity shares the application of the fixture's activity, so the started
        // service is read from there.
        Intent forwarded = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.RECEIVE", forwarded.getAction());
        assertEquals(MessageForwardingService.class.getName(), forwarded.getComponent().getClassName());
        assertEquals("Rich", forwarded.getStringExtra("asbPush_style"));
    }
}
