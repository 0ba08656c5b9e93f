/*
 * Bridges Unity to the GalneniaAccount singleton: static getters read the ID, token and
 * authentication fields, and instance methods forward configuration and login calls. initialize
 * registers a listener that turns each account event into a UnitySendMessage call, using the event
 * name as the method and a string as the argument. The call goes to the object named through
 * setCallbackTargetObjectName. That name is read when each event fires, so it can be set after
 * initialize, but until then messages are addressed to an empty object name.
 */
package com.galnenia.GalneniaAuthPlugin;

import android.app.Activity;

import com.galnenia.auth.GalneniaAccount;
import com.galnenia.auth.GalneniaAuthListener;
import com.galnenia.auth.ResultCode;
import com.unity3d.player.UnityPlayer;

public class GalneniaAuthForUnity {

    public static final String TAG = "AccountTest";
    public static final String PREFERENCE_KEY = "GALNENIA_ID_SAMPLE";

    /**
     * Name of the Unity GameObject that receives listener callbacks; empty until
     * setCallbackTargetObjectName is called.
     */
    private String m_pUnityCallBackTarget = "";

    public static String getGalneniaID() {
        return GalneniaAccount.getInstance().getGalneniaID();
    }

    public static String getGalneniaToken()
    {
        return GalneniaAccount.getInstance().getGalneniaToken();
    }

    /**
     * Both authentication getters read the singleton's authData fields directly rather than
     * through a method.
     */
    public static String getAuthenticationState() {
        return GalneniaAccount.getInstance().authData.authState;
    }

    public static String getAuthenticationType() {
        return GalneniaAccount.getInstance().authData.authPlatform;
    }

    public void showMenu() {
        GalneniaAccount.getInstance().showMenu();
    }

    public void setCallbackTargetObjectName( String objectName )
    {
        m_pUnityCallBackTarget = objectName;
    }

    public void enableDebugOutput()
    {
        GalneniaAccount.getInstance().enableDebugOutput();
    }

    public void setTestServer()
    {
        GalneniaAccount.getInstance().setTestServer();
    }

    public void enableCrossPlatform()
    {
        GalneniaAccount.getInstance().enableCrossPlatform();
    }

    public void initialize( Activity activity, String lang, String qaUrl, String resourceUrl )
    {
        // Booleans are sent as the strings true or false, the auth result as its enum constant
        // name, and events without data send an empty string.
        GalneniaAccount.getInstance().init( activity, new GalneniaAuthListener() {
            @Override
            public void onCheckToken(boolean isCorrect) {
                UnityPlayer.UnitySendMessage(m_pUnityCallBackTarget,"OnCheckToken",String.valueOf(isCorrect));
            }

            @Override
            public void onLoginFinish() {
                UnityPlayer.UnitySendMessage(m_pUnityCallBackTarget,"OnLoginFinish","");
            }

            @Override
            public void onAuthFinish(ResultCode result) {
                UnityPlayer.UnitySendMessage(m_pUnityCallBackTarget,"OnAuthFinish",result.name());
            }

            @Override
            public void onRefreshToken(boolean isSuccess) {
                UnityPlayer.UnitySendMessage(m_pUnityCallBackTarget,"OnRefreshToken",String.valueOf(isSuccess));
            }

            @Override
            public void onCloseMenu() {
                UnityPlayer.UnitySendMessage(m_pUnityCallBackTarget,"OnCloseMenu","");
            }

            @Override
            public void onOtherEvent(String event) {
                UnityPlayer.UnitySendMessage(m_pUnityCallBackTarget,"OnOtherEvent",event);
            }

        }, lang, qaUrl, resourceUrl );

    }

    public void setOfficialSiteUrl( String url )
    {
        GalneniaAccount.getInstance().setOfficialSiteUrl(url);
    }

    public void setContactSiteUrl( String url )
    {
        GalneniaAccount.getInstance().setContactSiteUrl(url);
    }

    public void setContractUrl( String termsUrl, String agreementTermsApi, String distributionCode )
    {
        GalneniaAccount.getInstance().setContractUrl(termsUrl, agreementTermsApi, distributionCode);
    }

    public void enableGalneniaAuthErrorDialog()
    {
        GalneniaAccount.getInstance().enableGalneniaAuthErrorDialog();
    }

    public void login()
    {
        GalneniaAccount.getInstance().login();
    }

    public void checkToken()
    {
        GalneniaAccount.getInstance().checkToken();
    }

    public void refreshToken()
    {
        GalneniaAccount.getInstance().refreshToken();
    }

    /**
     * Points the account singleton at a different activity from the one passed to initialize.
     */
    public void reSetActivity( Activity newActivity )
    {
        GalneniaAccount.getInstance().reSetActivity(newActivity);
    }

    public void forceCloseMenu()
    {
        GalneniaAccount.getInstance().forceCloseMenu();
    }

}
