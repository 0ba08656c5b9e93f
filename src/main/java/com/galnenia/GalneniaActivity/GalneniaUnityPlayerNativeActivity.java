/*
 * Hosts the Unity player and connects the game's Android lifecycle to the account library and the
 * XIGNCODE3 client. onCreate sets the account library's workaround request code, initializes the
 * client and picks a system vibrator. The static isEnableXigncode flag it sets gates every later
 * client call, both from the lifecycle methods and from the static methods Unity calls. Activity
 * and permission results go either to the account library or back to Unity through
 * UnitySendMessage. New intents are passed to the Firebase message forwarding service.
 */
package com.galnenia.GalneniaActivity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.util.Log;

import com.galnenia.auth.GalneniaAccount;
import com.google.firebase.messaging.MessageForwardingService;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.vallelor.xigncode.XigncodeClient;
import com.vallelor.xigncode.XigncodeClientSystem;

public class GalneniaUnityPlayerNativeActivity extends UnityPlayerActivity implements XigncodeClientSystem.Callback {

    private static String DEBUG_LOG_TAG = "GalneniaUnityPlayerNativeActivity";
    /**
     * Set only when initialize returns 0. Because it is static, the static entry points Unity
     * calls share it, and it keeps its value if the activity is re-created in the same process.
     */
    private	static boolean isEnableXigncode = false;
    /**
     * Static so tapVibration can use it without an activity instance; it is assigned only in
     * onCreate and stays null below API 26.
     */
    static Vibrator vibrator = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        // Ensure the Unity player instance is destroyed if it still exists when
        // this Activity is re-created.
        if (mUnityPlayer != null) {
            mUnityPlayer.destroy();
            mUnityPlayer = null;
        }
        super.onCreate(savedInstanceState);


        // The same request code is passed to both account library workarounds.
        final int GalneniaAuthActivityResultCode = 1001;
        // KitKat・Lollipopでのアカウント取得時の不具合回避を有効にする
        GalneniaAccount.getInstance().enableAvoidKitkatBug(GalneniaAuthActivityResultCode);
        GalneniaAccount.getInstance().enableAvoidLolipopBug(GalneniaAuthActivityResultCode);

	    /* XIGNCODE3 SETTING */
        int result = XigncodeClient.getInstance().initialize(this, "YOUR_XIGNCODE_LICENSE_KEY", "", this);
        // A non-zero result means the client did not start: it is reported through OnHackDetected
        // with the message InitFail, the flag stays false, and later client calls are skipped.
        if( result != 0 )
        {
            OnHackDetected(result, "InitFail");
        }
        else
        {
            isEnableXigncode = true;
            Log.d(DEBUG_LOG_TAG, "Xigncode initialize success");
        }

        // API 31 and up get the default vibrator through VibratorManager, API 26 to 30 use the
        // older vibrator service, and below 26 the field is left unset.
        if (Build.VERSION.SDK_INT >= 31) {
            VibratorManager vibratorManager = (VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
            vibrator = vibratorManager.getDefaultVibrator();
        } else if (Build.VERSION.SDK_INT >= 26) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    	
	    /* XIGNCODE3 SETTING */
        if( isEnableXigncode ) XigncodeClient.getInstance().onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
    	
	    /* XIGNCODE3 SETTING */
        if( isEnableXigncode ) XigncodeClient.getInstance().onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    	
	    /* XIGNCODE3 SETTING */
       if( isEnableXigncode) XigncodeClient.getInstance().cleanup();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("GalneniaAccountUnity", "onActivityResult:" + requestCode + "," + resultCode);

        // KitKat・Lollipopでのアカウント取得時の不具合回避の結果処理
        GalneniaAccount.getInstance().onActivityResultAuthForAvoidLolipopBug(requestCode,resultCode,data);
        // Each of the three handlers receives every result, whatever its request code.
        GalneniaAccount.getInstance().onActivityResultAuthForAvoidKitkatBug(requestCode,resultCode,data);
        // アカウント選択インテントの結果処理
        GalneniaAccount.getInstance().onActivityResultNewChooseAccountIntent(requestCode,resultCode,data);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == GalneniaAccount.REQUESTCODE_GET_ACCOUNTS) {
            // ここでASOBIMO IDによるログインが許可されたか確認できる
            // 実装上では無視して先に進めておく
            if (grantResults.length > 0) {
                int result = grantResults[0];
            }

            // login runs whatever the grant result, even when grantResults is empty.
            GalneniaAccount.getInstance().login();
        } else {
            // その他のリクエストは親クラスの処理に委ねる
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            // Request code 0 is the code PermissionManager.requestPermission uses; only the first
            // permission is checked, and an empty result array sends nothing to Unity.
            if(requestCode == 0 && grantResults.length > 0)
            {
                // 要求時の引数に使用した数値を使用する
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SendRequestResultToUnity("OnAllow");
                }
                else {
                    // 理由の説明を表示すべきでない場合は「今後表示しない」が選ばれている
                    boolean shouldShowRationale = shouldShowRequestPermissionRationale(permissions[0]);
                    if(shouldShowRationale)
                    {
                        SendRequestResultToUnity("OnDeny");
                    }
                    else
                    {
                        SendRequestResultToUnity("OnDenyAndNeverAskAgain");
                    }
                }
            }
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Rebuilds the incoming intent as a message-receive intent, copying its extras and data,
        // and queues it on MessageForwardingService so Firebase messaging processes it.
        Intent pushServiceIntent = new Intent(this, MessageForwardingService.class);
        pushServiceIntent.setAction("com.google.android.c2dm.intent.RECEIVE");
        pushServiceIntent.putExtras(intent);
        pushServiceIntent.setData(intent.getData());
        MessageForwardingService.enqueueWork(this, pushServiceIntent);
    }

    /**
     * Vibrates for time milliseconds at the default amplitude, or cancels vibration when time is
     * 0; for example, tapVibration(50) on API 33 plays one 50 ms effect. On API 31 and up nothing
     * happens without a vibrator, and below API 26 nothing happens at all.
     */
    public static void tapVibration(int time)
    {
        if (Build.VERSION.SDK_INT >= 31) {
            if (vibrator != null && vibrator.hasVibrator() )
            {
                if (time == 0) {
                    vibrator.cancel();
                } else {
                    VibrationEffect vibrationEffect = VibrationEffect.createOneShot(time, VibrationEffect.DEFAULT_AMPLITUDE);
                    vibrator.vibrate(vibrationEffect);
                }
            }
        } else if (Build.VERSION.SDK_INT >= 26) {
            if (time == 0) {
                vibrator.cancel();
            } else {
                vibrator.vibrate(time);
            }
        }
    }

    /**
     * Returns the client's cookie for the given value when the client started, otherwise the fixed
     * string DEVELOPER, so callers always receive a string.
     */
    public static String Xigncode_GetCookieCode2(final String auth2)
    {
        if(isEnableXigncode) return XigncodeClient.getInstance().getCookie2(auth2);
        else return "DEVELOPER";
    }

    /**
     * Forwards user information only when the client started; otherwise the call is ignored.
     */
    public static void Xigncode_SetUserInfo(final String userInfo)
    {
        if(isEnableXigncode) XigncodeClient.getInstance().setUserInfo(userInfo);
    }

    @Override
    public int SendPacket(byte[] buffer)
    {
        return 0;
    }

    /**
     * Called from onCreate when initialization fails, as well as by the client callback; it logs
     * only the message, not the number.
     */
    @Override
    public void OnHackDetected(int errorNumber, String errorMessage)
    {
        Log.d(DEBUG_LOG_TAG, "OnHackDetected() : code = " + errorMessage);
    }

    @Override
    public void OnLog(String message){}

    //XigncodeClientを初期化できたかのbool値
    public static boolean IsEnableXIGNCODE(){
        return isEnableXigncode;
    }


    /**
     * Calls the Unity object named PermissionCheck, using the result string as the method name and
     * an empty argument.
     */
    private void SendRequestResultToUnity(String resultMessage)
    {
        UnityPlayer.UnitySendMessage("PermissionCheck", resultMessage, "");
    }
}
