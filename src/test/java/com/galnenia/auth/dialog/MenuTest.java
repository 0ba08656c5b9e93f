/*
 * Drives the plug-in's menu dialogs the way a player would: opening the menu through the auth
 * object, clicking labelled buttons, typing into fields and answering the alerts that requests end
 * with. It then checks which dialogs show, which messages reach the game and which forms the
 * server received. The helpers find views by position: the content view's first child holds the
 * panel and then the close button, and a web dialog's panel holds the turn button, the close
 * button and the page, in that order. Each step runs the looper or awaits before reading, since
 * results arrive asynchronously.
 */
package com.galnenia.auth.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galnenia.GameHost;
import com.galnenia.GalneniaAuthPlugin.GalneniaAuthForUnity;
import com.galnenia.auth.GalneniaAccount;
import com.galnenia.auth.LoginResultType;
import com.galnenia.auth.RegisterResultType;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends GameHost {

    /**
     * Which dialog the menu opens depends on the login state: FirstDialog before a mail login,
     * LoginDialog after one. The assertion fails if the requested type is not showing.
     */
    private <T extends BaseDialog> T menu(Class<T> type) {
        auth.showMenu();
        idle();
        T dialog = showing(type);
        assertNotNull(dialog);
        return dialog;
    }

    /** The alert that the request ends with, its message, and its button pressed. */
    private String alert(int button) throws InterruptedException {
        // A ProgressDialog is itself an AlertDialog, so it is excluded. This way the wait ends on
        // the request's final alert, not its spinner.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The message is read before the click, because pressing the button dismisses the alert.
        String message = shadowOf(alert).getMessage().toString();
        alert.getButton(button).performClick();
        idle();
        return message;
    }

    /** The dialog's root: the panel, then the close button. */
    private static ViewGroup root(BaseDialog dialog) {
        // android.R.id.content is the framework's content frame, and its first child is the
        // dialog's own root.
        return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void close(BaseDialog dialog) {
        // The root's second child is the close button.
        root(dialog).getChildAt(1).performClick();
        idle();
    }

    @Test
    public void menuOpensByLoginStateAndCloses() throws Exception {
        FirstDialog first = menu(FirstDialog.class);
        close(first);
        assertFalse(first.isShowing());
        // Closing the first menu sends OnCloseMenu to the game with empty data.
        assertEquals("", waitFor("OnCloseMenu"));

        signIn();
        mailLogin();
        // After a mail login, the menu opens at LoginDialog, which offers Logout.
        LoginDialog login = menu(LoginDialog.class);
        assertNotNull(text(login, "Logout"));
        // forceCloseMenu closes the showing dialog without any click.
        auth.forceCloseMenu();
        idle();
        assertFalse(login.isShowing());

        // A resource path without the dialog images still opens the menu.
        auth.initialize(activity, "en", "http://portal.example/qa", "missing/");
        // Even after this re-initialization, the menu is expected to open.
        menu(LoginDialog.class);
    }

    @Test
    public void registerAMailAccount() throws Exception {
        signIn();
        click(menu(FirstDialog.class), "Register");
        RegisterDialog register = showing(RegisterDialog.class);
        // Fields are filled in order: mail, password, confirmation. The confirmation here differs,
        // so registration fails.
        type(register, mail(), "pass1234", "pass9999");
        click(register, "Register");
        assertEquals("Registration failed. Check the mail address and the password.", alert(DialogInterface.BUTTON_POSITIVE));

        // The alert released the lock, so the form takes the corrected passwords.
        type(register, mail(), "pass1234", "pass1234");
        click(register, "Register");
        await(() -> showing(ConfirmMailDialog.class) != null);
        // A successful form posts the address as mail_address to /registrationPrepareMail.
        assertEquals(mail(), server.lastForms.get("/registrationPrepareMail").get("mail_address"));
        assertNotNull(text(showing(ConfirmMailDialog.class), "A confirmation mail was sent to " + mail()
                + ". Open the link in it to finish the registration."));
    }

    @Test
    public void loginFromTheLoginDialog() throws Exception {
        signIn();
        // The account is registered directly, so only the login path goes through the dialogs.
        assertEquals(RegisterResultType.SUCCESS, GalneniaAccount.getInstance().registerAccount(mail(), "pass1234", "pass1234"));
        click(menu(FirstDialog.class), "Login");
        LoginDialog login = showing(LoginDialog.class);

        type(login, mail(), "wrong999");
        click(login, "Login");
        assertEquals("Login failed. Check the mail address and the password.", alert(DialogInterface.BUTTON_POSITIVE));

        type(login, mail(), "pass1234");
        click(login, "Login");
        assertEquals("You are logged in.", alert(DialogInterface.BUTTON_POSITIVE));
        // A successful login posts the mail address as account to /getIntegrationAuth.
        assertEquals(mail(), server.lastForms.get("/getIntegrationAuth").get("account"));
        assertEquals("", waitFor("OnLoginFinish"));
        assertFalse(login.isShowing());
        assertEquals("GalneniaAccount", GalneniaAuthForUnity.getAuthenticationState());
    }

    @Test
    public void passwordResetAndMailChangeFromSettings() throws Exception {
        signIn();
        click(menu(FirstDialog.class), "Login");
        click(showing(LoginDialog.class), "Settings");
        click(showing(AccountSettingsDialog.class), "Change mail address");
        // Without a mail login, changing the address is refused with an alert.
        assertEquals("Log in with your mail address first.", alert(DialogInterface.BUTTON_POSITIVE));

        mailLogin();
        // The settings dialog stays open behind the alert, so it can be used again once logged in.
        click(showing(AccountSettingsDialog.class), "Reset password");
        MailAddressDialog reset = showing(MailAddressDialog.class);
        type(reset, mail());
        click(reset, "Send");
        assertEquals("A mail to reset your password was sent to " + mail() + ".", alert(DialogInterface.BUTTON_POSITIVE));
        assertEquals(mail(), server.lastForms.get("/requestPasswordReset").get("account"));

        // Now that a mail login exists, the menu opens at LoginDialog.
        click(menu(LoginDialog.class), "Settings");
        click(showing(AccountSettingsDialog.class), "Change mail address");
        UpdateMailDialog update = showing(UpdateMailDialog.class);
        type(update, "new-" + mail(), "pass1234");
        click(update, "Send");
        assertEquals("A confirmation mail was sent to the new address.", alert(DialogInterface.BUTTON_POSITIVE));
        assertEquals("new-" + mail(), server.lastForms.get("/requestMailAccountRevise").get("after_mail_address"));
        // The changed address works for login right away with the same password.
        assertEquals(LoginResultType.SUCCESS, GalneniaAccount.getInstance().loginAccount("new-" + mail(), "pass1234", true));
    }

    @Test
    public void logoutForgetsTheMailLogin() throws Exception {
        signIn();
        mailLogin();
        // Takes any earlier started activity off the queue, so the check after logout sees only
        // the one that logout starts.
        shadowOf(activity).getNextStartedActivityForResult();
        click(menu(LoginDialog.class), "Logout");

        assertEquals("None", GalneniaAuthForUnity.getAuthenticationState());
        assertEquals("", GalneniaAccount.getInstance().getAccountID());
        assertNull(showing(LoginDialog.class));
        // Login starts again, at the account chooser.
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void webPagesOpenAndClose() throws Exception {
        click(menu(FirstDialog.class), "Q and A");
        WebDialog qa = showing(WebDialog.class);
        // The Q and A page loads the qa url given to the plug-in.
        assertEquals("http://portal.example/qa", shadowOf(webView(qa)).getLastLoadedUrl());
        close(qa);
        assertFalse(qa.isShowing());

        // Logging in before agreeing shows AgreementDialog, whose Terms page gets is_webview=1
        // appended.
        auth.login();
        idle();
        click(showing(AgreementDialog.class), "Terms");
        WebDialog terms = showing(WebDialog.class);
        assertEquals("http://portal.example/terms?is_webview=1", shadowOf(webView(terms)).getLastLoadedUrl());
        // The back key alone closes a web page.
        terms.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(terms.isShowing());

        // An error alert offers the contact page.
        click(menu(FirstDialog.class), "Login");
        click(showing(LoginDialog.class), "Settings");
        click(showing(AccountSettingsDialog.class), "Change mail address");
        // The error alert's neutral button opens the contact page.
        alert(DialogInterface.BUTTON_NEUTRAL);
        WebDialog contact = showing(WebDialog.class);
        assertEquals("http://portal.example/contact", shadowOf(webView(contact)).getLastLoadedUrl());
        close(contact);
        assertFalse(contact.isShowing());
    }

    /** The web page's panel holds the turn button, the close button and the page. */
    private static WebView webView(WebDialog dialog) {
        // Child 2 of the panel is the WebView.
        return (WebView) ((ViewGroup) root(dialog).getChildAt(0)).getChildAt(2);
    }

    private static void close(WebDialog dialog) {
        ((ViewGroup) root(dialog).getChildAt(0)).getChildAt(1).performClick();
        idle();
    }

    @Test
    public void authErrorAlertRetriesOrReports() throws Exception {
        // With error dialogs enabled, a failed Google sign-in shows an alert offering retry, give
        // up and contact.
        auth.enableGalneniaAuthErrorDialog();
        auth.login();
        idle();
        showing(AgreementDialog.class).findViewById(3).performClick();
        idle();
        // A cancelled chooser result is reported as a failed Google sign-in.
        chooseAccount(Activity.RESULT_CANCELED);
        assertEquals("Sign-in with the Google account failed.", alert(DialogInterface.BUTTON_POSITIVE));

        // Retry opened the chooser again.
        chooseAccount(Activity.RESULT_CANCELED);
        // The negative button gives up, and the game receives ERROR_CANT_FIND_GOOGLE_ACCOUNT
        // through OnAuthFinish.
        alert(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("ERROR_CANT_FIND_GOOGLE_ACCOUNT", waitFor("OnAuthFinish"));

        // Contact opens the contact page and reports the result too.
        auth.login();
        idle();
        // This login goes straight to the chooser without an agreement click, since the agreement
        // was already accepted above.
        chooseAccount(Activity.RESULT_CANCELED);
        alert(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("http://portal.example/contact", shadowOf(webView(showing(WebDialog.class))).getLastLoadedUrl());
        assertEquals("ERROR_CANT_FIND_GOOGLE_ACCOUNT", waitFor("OnAuthFinish"));
    }
}
