/*
 * Exercises the plug-in's sign-in flows against the local SignInServer held in server, through the
 * Unity-facing static getters and the account and integration classes. Most tests start with
 * signIn, which leaves a Google-backed session. They then drive login, token checks, refreshes or
 * deletion, and read the outcome from the message sent to the game (waitFor) or from the form the
 * server last received. Tests that stop the server restart it in a finally block and reassign
 * server, so later tests find a live one.
 */
package com.galnenia.auth;

import android.app.AlertDialog;

import com.galnenia.GameHost;
import com.galnenia.GalneniaAuthPlugin.GalneniaAuthForUnity;

import gamesvc.SignInServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends GameHost {

    @Test
    public void googleSignInGivesTheServersIdAndPostsTheAgreement() throws Exception {
        // An afternoon hour, where a 12-hour clock would differ.
        TimeZone zone = TimeZone.getDefault();
        // Shifts the default zone so the local hour is 15. If the GMT hour is 3, offset is 12 and
        // GMT+12 reads 15. If the GMT hour is 0, offset is 15, which wraps to -9, and GMT-9 reads
        // 15 of the previous day.
        int offset = 15 - Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY);
        // Offsets range from -9 to +14, and %+d always writes the sign, giving IDs such as GMT+12
        // or GMT-9.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 14 ? offset - 24 : offset)));
        SimpleDateFormat hour = new SimpleDateFormat("yyyy-MM-dd HH");
        // The hour is captured before signing in, so a save that lands just after the hour turns
        // still matches one of the two values.
        String before = hour.format(new Date());
        try {
            signIn();
        } finally {
            // Only signIn runs under the shifted zone. The hour formatter keeps the zone it was
            // built with, so its later call below still prints the shifted afternoon hour.
            TimeZone.setDefault(zone);
        }

        String id = GalneniaAuthForUnity.getGalneniaID();
        assertTrue(id.startsWith("GN"));
        assertEquals(32, GalneniaAuthForUnity.getGalneniaToken().length());
        assertEquals("Mobile", GalneniaAuthForUnity.getAuthenticationState());
        assertEquals("android", GalneniaAuthForUnity.getAuthenticationType());
        assertEquals(id, server.lastForms.get("/agreement").get("galnenia_id"));
        assertEquals(GalneniaAuthForUnity.getGalneniaToken(), server.lastForms.get("/agreement").get("galnenia_token"));
        // Saved on agreeing, on a 24-hour clock.
        String saved = server.lastForms.get("/agreement").get("agreement_dt");
        // With HH, the afternoon hour prints as 15, where a 12-hour clock would print 03. The
        // saved value doubles as the failure message.
        assertTrue(saved, saved.startsWith(before) || saved.startsWith(hour.format(new Date())));
    }

    @Test
    public void loginWithSavedMailCredentials() throws Exception {
        signIn();
        mailLogin();

        auth.login();
        assertEquals("", waitFor("OnLoginFinish"));
        assertEquals("GalneniaAccount", GalneniaAuthForUnity.getAuthenticationState());

        // Overwriting the stored password makes the next saved-credential login fail on the
        // server.
        activity.getSharedPreferences("GALNENIA_ACCOUNT", 0).edit().putString("PASSWORD_KEY", "0000").commit();
        auth.login();
        // This failure surfaces as an alert rather than a game message, so the test polls until
        // the alert exists.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Login failed. Check the mail address and the password.", shadowOf(alert).getMessage().toString());
    }

    @Test
    public void checkTokenAsksTheServer() throws Exception {
        signIn();
        auth.checkToken();
        assertEquals("true", waitFor("OnCheckToken"));

        // With its tokens dropped, the server reports the same still-held token as invalid.
        server.forgetTokens();
        auth.checkToken();
        assertEquals("false", waitFor("OnCheckToken"));
    }

    @Test
    public void refreshTokenOfMobileAndMailSessions() throws Exception {
        signIn();
        String token = GalneniaAuthForUnity.getGalneniaToken();
        auth.refreshToken();
        assertEquals("true", waitFor("OnRefreshToken"));
        assertNotEquals(token, GalneniaAuthForUnity.getGalneniaToken());

        mailLogin();
        token = GalneniaAuthForUnity.getGalneniaToken();
        auth.refreshToken();
        assertEquals("true", waitFor("OnRefreshToken"));
        assertNotEquals(token, GalneniaAuthForUnity.getGalneniaToken());
    }

    @Test
    public void afterDeleteTokenTheNextLoginAsksForANewToken() throws Exception {
        signIn();
        // tokensCreated counts tokens the server has issued, so one more after the login means the
        // deleted token was replaced with a fresh one.
        int created = server.tokensCreated.get();

        GalneniaAccount.getInstance().deleteToken();
        auth.login();
        assertEquals("SUCCESS", waitFor("OnAuthFinish"));
        assertEquals(created + 1, server.tokensCreated.get());
    }

    @Test
    public void facebookCallsOfIntegrationApi() throws Exception {
        signIn();
        String id = GalneniaAuthForUnity.getGalneniaID();
        String facebookToken = "facebook-" + id;
        IntegrationApi api = new IntegrationApi();

        // Before registering, this Facebook token has no account. Registering it with the current
        // Galnenia token and id links it, and afterwards the same lookup succeeds and maps back to
        // the id.
        assertEquals(IntegrationAuthResultType.ERROR_NOACCOUNT,
                api.getIntegrationAuthWithFacebook(facebookToken, "app", false, false).getResultType());
        IntegrationAuthResult registered = api.getIntegrationAuthWithFacebookRegister(facebookToken, "app",
                GalneniaAuthForUnity.getGalneniaToken(), id, false, false);
        assertEquals(IntegrationAuthResultType.SUCCESS, registered.getResultType());
        assertEquals("android", registered.getPlatform());
        assertEquals(IntegrationAuthResultType.SUCCESS,
                api.getIntegrationAuthWithFacebook(facebookToken, "app", false, false).getResultType());
        assertEquals(id, api.getIntegrationId(facebookToken));
        assertTrue(api.checkIntegrationAuth(registered.getMasterToken()));
        assertFalse(api.checkIntegrationAuth("not-issued"));

        // With the server down, the check answers false and the id lookup null, rather than
        // throwing.
        SignInServer.stop();
        try {
            assertFalse(api.checkIntegrationAuth(registered.getMasterToken()));
            assertNull(api.getIntegrationId(facebookToken));
        } finally {
            server = SignInServer.start();
        }
    }

    @Test
    public void loginErrors() throws Exception {
        GalneniaAccount account = GalneniaAccount.getInstance();
        // Errors are expected in this order: a malformed address, then an unknown address, then no
        // server at all.
        assertEquals(LoginResultType.ERROR_MAILADRESS, account.loginAccount("not-a-mail", "pass1234", true));
        assertEquals(LoginResultType.ERROR_NOACCOUNT, account.loginAccount(mail(), "pass1234", true));

        SignInServer.stop();
        try {
            assertEquals(LoginResultType.ERROR_NETWORK, account.loginAccount(mail(), "pass1234", true));
        } finally {
            server = SignInServer.start();
        }

        // With HTTPS blocked while plain HTTP answers, no server is chosen over HTTP.
        SSLSocketFactory secure = HttpsURLConnection.getDefaultSSLSocketFactory();
        // A trust manager built from an empty key store rejects every certificate, so every HTTPS
        // request made through HttpsURLConnection fails the handshake.
        TrustManagerFactory trustNone = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        KeyStore noCertificates = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null stream and password creates an empty key store.
        noCertificates.load(null, null);
        trustNone.init(noCertificates);
        SSLContext blocked = SSLContext.getInstance("TLS");
        blocked.init(null, trustNone.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(blocked.getSocketFactory());
        try {
            // Login must still report a network error, showing it does not fall back to the plain
            // HTTP server.
            assertEquals(LoginResultType.ERROR_NETWORK, account.loginAccount(mail(), "pass1234", true));
        } finally {
            // The default factory is static, so it is restored for later tests.
            HttpsURLConnection.setDefaultSSLSocketFactory(secure);
        }
    }
}
