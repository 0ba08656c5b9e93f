package com.galnenia;

import com.galnenia.GalneniaAuthPlugin.GalneniaAuthForUnity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the host's part (see GameHost). The system launches the game activity, the
 * device has a Google account, and a game script signs in through the plug-in, the user agreeing
 * to the terms and choosing the account, then opens its menu. The log shows each message the
 * plug-in sends to the game ("Unity" lines).
 */
public class GameHostExample extends GameHost {

    @Override
    public void launch() throws Exception {
        // Sending Robolectric's log to standard output before the launch shows the plug-in's
        // "Unity" lines from the first message on.
        ShadowLog.stream = System.out;
        super.launch();
    }

    @Test
    public void run() throws Exception {
        signIn();
        System.out.println("galnenia id: " + GalneniaAuthForUnity.getGalneniaID() + ", state: "
                + GalneniaAuthForUnity.getAuthenticationState());

        auth.showMenu();
        // The menu is read only after idle(), so the dialog it shows is the latest one when its
        // class is printed.
        idle();
        System.out.println("menu open: " + ShadowDialog.getLatestDialog().getClass().getSimpleName());
    }
}
