package com.galnenia;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galnenia.GalneniaActivity.GalneniaUnityPlayerNativeActivity;
import com.galnenia.GalneniaAuthPlugin.GalneniaAuthForUnity;
import com.galnenia.auth.GalneniaAccount;
import com.galnenia.auth.LoginResultType;
import com.galnenia.auth.RegisterResultType;

import gamesvc.SignInServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host for the tests: the sign-in server stand-in, the launched game activity, a Google
 * account on the device, and the plug-in as a game script initializes it. Messages to the game are
 * read from the log, one at a time.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHost {
    protected SignInServer server;
    protected Activity activity;
    protected GalneniaAuthForUnity auth;
    protected Account account;
    private final Map<String, Integer> consumed = new HashMap<>();
    /**
     * Shared by every test in the JVM and only ever increases.
     */
    private static int accounts = 0;

    @Before
    public void launch() throws Exception {
        server = SignInServer.start();
        activity = Robolectric.buildActivity(GalneniaUnityPlayerNativeActivity.class).setup().get();
        // A new Google account each test, so the server knows none of its tokens yet.
        account = new Account("player" + (++accounts) + "@example.com", "com.google");
        AccountManager accountManager = AccountManager.get(activity);
        shadowOf(accountManager).addAccount(account);
        // The "ah" token type is the one the sign-in reads from the account manager.
        accountManager.setAuthToken(account, "ah", "google-token-" + account.name);

        // Drops the singleton's saved login so a session from an earlier test does not carry over.
        GalneniaAccount.getInstance().authData.logout();
        auth = new GalneniaAuthForUnity();
        // Messages to the game name this object. sent() matches on the method name alone.
        auth.setCallbackTargetObjectName("AuthManager");
        auth.initialize(activity, "en", "http://portal.example/qa", "");
        auth.setContractUrl("http://portal.example/terms", "http://auth.gamesvc.example/agreement", "store");
        auth.setContactSiteUrl("http://portal.example/contact");
    }

    /** The Google sign-in as the user makes it: agree to the terms, choose the account. */
    protected void signIn() throws Exception {
        auth.login();
        idle();
        // Id 3 is the terms dialog's agree control, which opens the account chooser.
        ShadowDialog.getLatestDialog().findViewById(3).performClick();
        idle();
        chooseAccount(Activity.RESULT_OK);
        // The sign-in finishes on a background task, so this waits for its message.
        assertEquals("SUCCESS", waitFor("OnAuthFinish"));
    }

    protected String mail() {
        return "mail+" + account.name;
    }

    /** After a Google sign-in: registers the mail account and logs in with it, saving it. */
    protected void mailLogin() {
        GalneniaAccount galneniaAccount = GalneniaAccount.getInstance();
        assertEquals(RegisterResultType.SUCCESS, galneniaAccount.registerAccount(mail(), "pass1234", "pass1234"));
        // true saves the credentials.
        assertEquals(LoginResultType.SUCCESS, galneniaAccount.loginAccount(mail(), "pass1234", true));
    }

    protected void chooseAccount(int result) {
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // "authAccount" is AccountManager.KEY_ACCOUNT_NAME, the key the chooser answers with.
        shadowOf(activity).receiveResult(chooser, result, new Intent().putExtra("authAccount", account.name));
    }

    /** The payload of the next message to the game's method, waiting for it. */
    protected String waitFor(String method) throws InterruptedException {
        // Each call takes the next unread payload for the method. A second waitFor("X") returns
        // the second X payload, even if it was logged before the first call.
        int target = consumed.getOrDefault(method, 0) + 1;
        await(() -> sent(method).size() >= target);
        consumed.put(method, target);
        return sent(method).get(target - 1);
    }

    protected static List<String> sent(String method) {
        List<String> payloads = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            int at = item.msg.indexOf("." + method + "(");
            if (at >= 0) {
                // For "AuthManager.OnAuthFinish(SUCCESS)" this skips the '.', the name and '(' and
                // drops the closing ')', giving "SUCCESS".
                payloads.add(item.msg.substring(at + method.length() + 2, item.msg.length() - 1));
            }
        }
        return payloads;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles until the condition holds, as a background task finishes. */
    protected static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Gives background tasks up to 20 s, then fails the test through the assertion below.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            // Each poll runs the main-thread work that the background task posted.
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The dialog of this type shown last and still showing. */
    protected static <T extends Dialog> T showing(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Scans from the newest, so the latest showing dialog of the type wins.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                return type.cast(dialogs.get(i));
            }
        }
        return null;
    }

    /** The view showing this text in the dialog. */
    protected static TextView text(Dialog dialog, String text) {
        List<View> views = views(dialog.getWindow().getDecorView(), new ArrayList<>());
        for (View view : views) {
            // contentEquals compares the text even when getText returns a Spannable rather than a
            // String.
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
                return (TextView) view;
            }
        }
        throw new AssertionError("no view with text " + text);
    }

    protected static void click(Dialog dialog, String text) {
        text(dialog, text).performClick();
        idle();
    }

    /** Types into the dialog's input fields in their order. */
    protected static void type(Dialog dialog, String... texts) {
        int i = 0;
        for (View view : views(dialog.getWindow().getDecorView(), new ArrayList<>())) {
            // Fields are filled in depth-first view order. Fields past the last text are left
            // untouched.
            if (view instanceof EditText && i < texts.length) {
                // The user's touch focuses the field first.
                if (view.getOnFocusChangeListener() != null) {
                    view.getOnFocusChangeListener().onFocusChange(view, true);
                }
                ((EditText) view).setText(texts[i++]);
            }
        }
    }

    private static List<View> views(View view, List<View> found) {
        // Pre-order: a parent is listed before its children.
        found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }
}
