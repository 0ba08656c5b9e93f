package com.galnenia;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.galnenia.GalneniaActivity.GalneniaUnityPlayerNativeActivity;
import com.galnenia.GalneniaAuthPlugin.GalneniaAuthForUnity;

import gamesvc.SignInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays the host's part. The system launches the game activity, the device has a
 * Google account, and a game script signs in through the plug-in and opens its menu. The log
 * shows each message the plug-in sends to the game ("Unity" lines).
 */
@RunWith(RobolectricTestRunner.class)
public class GameHostExample {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        SignInServer.start();
        Activity activity = Robolectric.buildActivity(GalneniaUnityPlayerNativeActivity.class).setup().get();

        Account account = new Account("player@example.com", "com.google");
        AccountManager accountManager = AccountManager.get(activity);
        shadowOf(accountManager).addAccount(account);
        accountManager.setAuthToken(account, "ah", "google-token-of-player");

        // What a game script does.
        GalneniaAuthForUnity auth = new GalneniaAuthForUnity();
        auth.setCallbackTargetObjectName("AuthManager");
        auth.initialize(activity, "en", "http://portal.example/qa", "");
        auth.setContractUrl("http://portal.example/terms", "http://auth.gamesvc.example/agreement", "store");
        auth.login();
        idle();

        // The user agrees to the terms and chooses the account.
        ShadowDialog.getLatestDialog().findViewById(3).performClick();
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("authAccount", account.name));
        long deadline = System.currentTimeMillis() + 20000;
        while (!sent("OnAuthFinish") && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            idle();
        }
        System.out.println("galnenia id: " + GalneniaAuthForUnity.getGalneniaID() + ", state: "
                + GalneniaAuthForUnity.getAuthenticationState());

        auth.showMenu();
        idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        System.out.println("menu open: " + menu.getClass().getSimpleName());
        SignInServer.stop();
    }

    private static boolean sent(String method) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.contains("." + method + "(")) {
                return true;
            }
        }
        return false;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
