/*
 * Signs a user in through one shared instance, either by exchanging a Google account token from
 * AccountManager for a server token and id (AuthTask, getToken), or by mail and hashed password
 * (LoginTask, loginAccount), and later refreshes or checks that token (RefreshTokenTask,
 * CheckTokenTask). Cached tokens, ids, credentials, the chosen account name and the agreement time
 * live in one private SharedPreferences file under keys that setTestServer can suffix. init must
 * run first because nearly every method reads the stored activity. Network work runs in AsyncTask
 * background methods, and results reach the listener from onPostExecute on the UI thread, mostly
 * through notifyAuthResult.
 */
package com.galnenia.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.galnenia.auth.util.ErrorDialogs;
import com.galnenia.auth.util.HttpUtil;
import com.galnenia.auth.dialog.ActivityUtil;
import com.galnenia.auth.dialog.AuthDialogManager;
import com.galnenia.auth.dialog.LocalizedStrings;
import com.galnenia.auth.dialog.MessageKey;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;

public class GalneniaAccount {
	/**
	 * Filled by getAccountsAndShowDialog and replaced by a one-element array after the chooser
	 * intent; the account dialog's click handler indexes it by the clicked position, so it must
	 * stay parallel to the names shown.
	 */
	private Account[] accounts;

	public static final String TAG = "GalneniaAccount";

	public static final String SDK_VERSION = "3.7.0";

	public static int REQUESTCODE_GET_ACCOUNTS = 1000; 

	private static GalneniaAccount instance;
	/**
	 * Created lazily by hashWithSalt; toHexSha256 resets and reuses this one static instance, so
	 * hashWithSalt must have run before toHexSha256 is called.
	 */
	private static MessageDigest digest = null;

	/**
	 * SharedPreference から読み出すキー名
	 */
	private static String galneniaIdKey = "ASOBIMOID_KEY";
	/**
	 * These keys are not final because setTestServer appends "_TEST" to each, so test-server
	 * values sit beside production values in the same preferences file; the id and token keys get
	 * the Google account name appended as well, giving one cached pair per account.
	 */
	private static String galneniaTokenKey = "ASOBIMOTOKEN_KEY";
	private static String mailAddressKey = "MAILADDRESS_KEY";
	private static String passwordKey = "PASSWORD_KEY";
	private static String passwordNumKey = "PASSWORDNUM_KEY";
	private static String accountKey = "ACCOUNT_KEY";
	private static String agreeTimeKey = "AGREETIME_KEY";
	private static String selectedPlatformKey = "SELECTED_PLATFORM_KEY";
	private static String saveKey = "SAVE_KEY";

	/**
	 * contractAgree posts only while this is non-null; setContractUrl is the only setter.
	 */
	private String agreementUrl = null;

	/**
	 * 配信案件
	 */
	private String distributionCode = null;

	/**
	 * デフォルトのSharedPreferences ファイル名
	 */
	private String prefsName = "GALNENIA_ACCOUNT";

	private String officialSiteUrl;

	/**
	 * Replaced by init's lang argument and then sent with agreement, registration, password-reset
	 * and mail-change requests.
	 */
	private String countryCode = "en";

	/**
	 * Set from the saved name in loginProc, from the dialog click or from the chooser result;
	 * AuthTask, getToken and the access-permission helpers read it, so it must be set before an
	 * AuthTask starts.
	 */
	private Account selectedAccount = null;

	/**
	 * Passed to every getIntegrationAuth call; only enableCrossPlatform turns it on.
	 */
	private boolean crossPlatform = false;

	/**
	 * Activityから取得
	 */
	private Activity activity;

	/**
	 * Holds the last error or account dialog shown so forceCloseMenu can dismiss it and clear the
	 * reference.
	 */
	private AlertDialog dialog = null;

	/**
	 * エラー発生時にエラーダイアログを表示するならtrue
	 */
	private boolean initAuthGui = false;

	/**
	 * デバッグ出力を有効にするか
	 */
	public boolean debugOutput = false;

	/**
	 * 取得した認証情報
	 */
	public GalneniaAccountData authData;

	// 内部処理用
	private IntegrationApi integrationApi;
	private AuthDialogManager viewManager;

	/**
	 * Some callbacks check it for null, but onAuthFinish and openOfficialSite call it directly, so
	 * init must have supplied a listener before those run.
	 */
	private GalneniaAuthListener listener;
	/**
	 * Assigned from AccountManager.get in loginProc, getAccountsAndShowDialog and
	 * launchChooseAccountIntent; getToken and the access-permission helpers dereference it, so one
	 * of those paths must run first.
	 */
	private AccountManager accountManager;

	/**
	 * 接続先サーバーのURL
	 */
	ServerSelector serverUrls;

	/**
	 * Kitkat問題を回避するならtrue
	 */
	private boolean kitkatBugAvoided = false;
	private boolean lolipopBugAvoided = false;
	/**
	 * Both permission request codes default to 1001, while chooseAccountRequestCode defaults to
	 * 1002, so the chooser result can be told apart from a permission result in the host's
	 * onActivityResult.
	 */
	private int lolipopRequestCode = 1001;
	private int kitkatRequestCode = 1001;

	private int chooseAccountRequestCode = 1002;

	/**
	 * トークン同じ物を同時に取得しないためのロック
	 */
	private String tokenLock;

	// Prevent multiple instances. 
	private GalneniaAccount() {
		authData = new GalneniaAccountData();

		tokenLock = "";

		viewManager = new AuthDialogManager();
		serverUrls = new ServerSelector();
		officialSiteUrl = "";

		integrationApi = new IntegrationApi();
	}

	// Double-Check Singleton
	public static GalneniaAccount getInstance() {
		// The outer check skips locking once the instance exists; the inner check inside the class
		// lock keeps two threads that both saw null from each building an instance.
		if (instance == null) {
			synchronized (GalneniaAccount.class) {
				if (instance == null) {
					instance = new GalneniaAccount();
				}
			}
		}
		return instance;
	}

	/**
	 * 選択されたGoogleアカウントで認証を行う
	 */
	private class AuthTask extends AsyncTask<Void, Void, ResultCode> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected ResultCode doInBackground(Void... arg0) {
			try
			{
                DebugOutput("AuthAsyncTask doInBackground");
                // Picks the server before any URL from serverUrls is read below.
                serverUrls.selectServer();

				// -------------------------------------------------
				// 各種ID及びTokenの取得
				// -------------------------------------------------
                SharedPreferences prefs = activity.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
                // An empty default means nothing is cached for this account; the id and token are
                // looked up separately, so either can be missing on its own.
                String galneniaId = prefs.getString(galneniaIdKey + selectedAccount.name, "");
                String galneniaToken = prefs.getString(galneniaTokenKey + selectedAccount.name, "");
				DebugOutput("Preferenses galneniaId:"+galneniaId+" , galneniaToken:"+maskSecret(galneniaToken));

                // A cached token is reused only if it is non-empty and /checkAuth answers exactly
                // "true". Otherwise a permission intent may be launched first, and the task stops
                // with INTENT_ACCESS_PERMISSION; the result later comes back through
                // onActivityResultAuthForAvoidLolipopBug, which calls login again.
                if (galneniaToken.length() == 0 || !checkAuthToken(galneniaToken)) {

                    if (tryLolipopAccessPermission()) {
                        return ResultCode.INTENT_ACCESS_PERMISSION;
                    } else if (tryKitkatAccessPermission()) {
                        return ResultCode.INTENT_ACCESS_PERMISSION;
                    }

					DebugOutput("get galneniaToken Start");
                    galneniaToken = getToken("auth");
					DebugOutput("get galneniaToken:"+maskSecret(galneniaToken));

					// If the first "auth" fetch yields nothing, one retry is made under the
					// "reAuth" lock name before giving up with ERROR_GALNENIA_TOKEN.
					if (galneniaToken == null || galneniaToken.length() == 0) {
						galneniaToken = getToken("reAuth");
					}
				}

				// getToken returns null when the exchange fails, so this check covers both the
				// first fetch and the retry.
				if (galneniaToken == null || galneniaToken.length() == 0) {
					return ResultCode.ERROR_GALNENIA_TOKEN;
				}

				// The id is fetched from the server only when none was cached for this account. A
				// null or empty reply ends the task with ERROR_GALNENIA_ID.
				if (galneniaId.length() == 0) {
					galneniaId = getGalneniaIdByMobileToken(galneniaToken, "android");
				}
				if (galneniaId == null || galneniaId.length() == 0) {
					return ResultCode.ERROR_GALNENIA_ID;
				}

                // The cache is written only after both token and id are in hand, so a failed run
                // leaves the previous cached values untouched.
                authData.loginWithMobile(galneniaToken, galneniaId);
                SharedPreferences.Editor editor = prefs.edit();
				editor.putString(galneniaTokenKey + selectedAccount.name, galneniaToken);
				editor.putString(galneniaIdKey + selectedAccount.name, galneniaId);
                editor.apply();

				DebugOutput("GalneniaID=" + galneniaId);
				DebugOutput("GalneniaToken=" + maskSecret(galneniaToken));
			} catch (OperationCanceledException e) {
                return ResultCode.ERROR_PERMISSION_CANCELLED;
            } catch (AuthenticatorException e) {
				DebugOutput("AuthenticatorException:" + e);

				// アカウントがすでに削除されている(Account Deleted)
				if (e.toString().contains("AccountDeleted")) {
					return ResultCode.ERROR_ACCOUNT_DELETED;
				}

                return ResultCode.ERROR_AUTH_UNKNOWN;
            } catch (Exception e) {
                // Every other exception, including runtime failures from the HTTP helpers, is
                // reported as ERROR_NETWORK.
                DebugOutput("AuthAsyncTaskError"+e);
                return ResultCode.ERROR_NETWORK;
			}

            // Reached only on success, and still on the background thread, so the agreement post
            // does not run on the UI thread.
            contractAgree();

            return ResultCode.SUCCESS;
		}

        @Override
		protected void onPostExecute(final ResultCode resultCode) {
			notifyAuthResult(resultCode);
		}
	}

	/**
	 * 認証方式に応じてトークンを再取得する
	 */
	private class RefreshTokenTask extends AsyncTask<Void, Void, Boolean> {
		private RefreshTokenTask() {
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			DebugOutput("RefreshTokenAsyncTask doInBackground");
			serverUrls.selectServer();

			if (authData.isUseGetLegacyAuth()) {
				// At most three rounds. NOPARAM and UPDATE_MISS simply retry, and an integration
				// result of ERROR_NOTOKEN_TIME stores the returned tokens and loops again. For
				// example, three rounds of 10003 followed by NOTOKEN_TIME each use up the loop and
				// end in false.
				for (int i = 0; i < 3; ++i) {
					try {
						LegacyAuthResultType legacyAuthResult = integrationApi.getlegacyAuth(authData.masterToken, authData.authPlatform);
						DebugOutput("legacyAuthResult1 = " + legacyAuthResult.toString());
						if (legacyAuthResult == LegacyAuthResultType.ERROR_UNNECESSARY_20003) {
							return true;
						} else if (legacyAuthResult == LegacyAuthResultType.ERROR_MASTERTOKEN_EXPIRATION_10003) {
							IntegrationAuthResult integrationAuthResult = requestIntegrationAuth();
							if (integrationAuthResult.getResultType() == IntegrationAuthResultType.SUCCESS) {
								authData.masterToken = integrationAuthResult.getMasterToken();
								authData.mobileGalneniaToken = integrationAuthResult.getPlatformToken();
								return true;
							} else if (integrationAuthResult.getResultType() == IntegrationAuthResultType.ERROR_NOTOKEN_TIME){
								authData.masterToken = integrationAuthResult.getMasterToken();
								authData.mobileGalneniaToken = integrationAuthResult.getPlatformToken();
							} else {
								return false;
							}
						} else if (legacyAuthResult == LegacyAuthResultType.ERROR_NOPARAM_10002
								|| legacyAuthResult == LegacyAuthResultType.ERROR_UPDATE_MISS_20002) {
							continue;
						} else if (legacyAuthResult == LegacyAuthResultType.SUCCESS) {
							IntegrationAuthResult integrationAuthResult = requestIntegrationAuth();
							if (integrationAuthResult.getResultType() == IntegrationAuthResultType.SUCCESS) {
								authData.masterToken = integrationAuthResult.getMasterToken();
								authData.mobileGalneniaToken = integrationAuthResult.getPlatformToken();
								return true;
							} else {
								return false;
							}
						} else {
							return false;
						}
					} catch (JSONException e) {
						return false;
					}
				}
				return false;
			} else if (authData.authPlatform.equals("master")) {
				IntegrationAuthResult integrationAuthResult = null;

				try {
                    integrationAuthResult = requestIntegrationAuth();
                } catch (JSONException e) {
					return false;
				}

				if (integrationAuthResult.getResultType() == IntegrationAuthResultType.SUCCESS) {
					authData.masterToken = integrationAuthResult.getMasterToken();
					authData.mobileGalneniaToken = integrationAuthResult.getMasterToken();
				} else {
					return false;
				}
            } else if (authData.authState.equals("Mobile")) {
                try {
                    String galneniaToken = getToken("refresh");

                    // The refreshed token must pass the same 32-single-byte-character test that
                    // getToken applies; anything else leaves the old token in place and reports
                    // false.
                    if (isValidGalneniaToken(galneniaToken)) {
                        authData.mobileGalneniaToken = galneniaToken;
                    } else {
                        return false;
                    }

				} catch (OperationCanceledException e) {
                    DebugOutput("RefreshTokenAsyncTask err "+e);
					return false;
				} catch (AuthenticatorException e) {
                    DebugOutput("RefreshTokenAsyncTask err "+e);

					// アカウントがすでに削除されている(Account Deleted)
					if (e.toString().contains("AccountDeleted")) {
						DebugOutput("MSG_ERROR_110=[\u8a8d\u8a3c\u5931\u6557]\u9078\u629e\u3057\u305fGoogle\u30a2\u30ab\u30a6\u30f3\u30c8\u306f\u3059\u3067\u306b\u524a\u9664\u3055\u308c\u3066\u3044\u307e\u3059\u3002\u5225\u306eGoogle\u30a2\u30ab\u30a6\u30f3\u30c8\u3092\u9078\u629e\u3059\u308b\u304b\u3001\u65b0\u305f\u306bGoogle\u30a2\u30ab\u30a6\u30f3\u30c8\u3092\u4f5c\u6210\u3057\u3066\u304f\u3060\u3055\u3044\u3002(code:110)");
					} else {
						DebugOutput("MSG_ERROR_111=[\u8a8d\u8a3c\u5931\u6557]\u9078\u629e\u3057\u305fGoogle\u30a2\u30ab\u30a6\u30f3\u30c8\u3067\u306e\u8a8d\u8a3c\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002Google\u30a2\u30ab\u30a6\u30f3\u30c8\u306e\u72b6\u614b\u3092\u3054\u78ba\u8a8d\u304f\u3060\u3055\u3044\u3002(code:111)");
					}
					return false;
				} catch (Exception e) {
                    DebugOutput("RefreshTokenAsyncTask err "+e);
                    return false;
				}
            } else {
                DebugOutput("RefreshTokenAsyncTask illigal state");
                return false;
            }
			// Only the "master" and "Mobile" branches fall through to here after success; the
			// legacy branch always returns inside its own block.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (listener != null) {
                listener.onRefreshToken(result);
			}
		}
	}

	/**
	 * アソビモトークンを確認する
	 */
	private class CheckTokenTask extends AsyncTask<Void, Void, Boolean> {
		private CheckTokenTask() {
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result = false;

			if (authData.authPlatform.equals("ios")) {
				result = isAuthValid(authData.getGalneniaToken());
			} else if (authData.authPlatform.equals("android")) {
				result = checkAuthToken(authData.getGalneniaToken());
			} else if (authData.authPlatform.equals("master")) {
				result = integrationApi.checkIntegrationAuth(authData.getGalneniaToken());
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (listener != null) {
				listener.onCheckToken(result);
			}
		}
	}

	/**
	 * 保存済みのメールアドレス・パスワードでログインする
	 */
	private class LoginTask extends AsyncTask<Void, Void, LoginResultType> {
		private String accountId;
		private String password;

		/**
		 * コンストラクタ
		 * @param accountId 取得したアカウントID
		 * @param password 取得したPW
		 */
		public LoginTask(String accountId, String password) {
			this.accountId = accountId;
			this.password = password;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected LoginResultType doInBackground(Void... params) {
			return loginAccount(accountId, password, false);
		}

		@Override
		protected void onPostExecute(final LoginResultType result) {

			// On success the listener hears onLoginFinish through the singleton, plus a debug
			// toast on test setups; any failure code selects an error dialog instead.
			DebugOutput("LoginResult = " + result.toString());
			if (result == LoginResultType.SUCCESS) {
				GalneniaAccount.getInstance().onLoginFinish();
				if (isDevelop()) {
					Toast.makeText(activity, "debugauth:authAccount,version:"+getVersion()+",galneniaId:"+getGalneniaID(), Toast.LENGTH_LONG).show();
				}
			} else {
				dialog = ErrorDialogs.show(result, viewManager, activity);
			}
		}
	}

	/**
	 * The order matters. The menu is closed first, and MAINTENANCE always shows a dialog even with
	 * no listener. A missing listener drops every other result. Success marks authState "Mobile"
	 * before the listener is told. With error dialogs disabled, every failure goes straight to the
	 * listener; with them enabled, only INTENT_ACCESS_PERMISSION reaches it and the rest show a
	 * dialog.
	 */
	private void notifyAuthResult(final ResultCode resultCode) {
		DebugOutput("callOnFinish result=" + resultCode.name() + ",isInitAuthGUI=" + initAuthGui);
		if (ActivityUtil.isMenuShowing(activity)) {
			onCloseMenu();
		}

		if (resultCode == ResultCode.MAINTENANCE) {
			dialog = ErrorDialogs.show(resultCode, viewManager, activity);
			return;
		}

		if (listener == null) {
			DebugOutput("noListener");
			return;
		}

		if (resultCode == ResultCode.SUCCESS) {
            authData.authState = "Mobile";
			listener.onAuthFinish(resultCode);
            if (isDevelop()) {
                Toast.makeText(activity, "debugauth:gae,version:"+getVersion()+",galneniaId:"+getGalneniaID(), Toast.LENGTH_LONG).show();
            }
        } else {
			if (!initAuthGui) {
				listener.onAuthFinish(resultCode);
				return;
			}

			if (resultCode == ResultCode.ERROR_CANT_FIND_GOOGLE_ACCOUNT) {
				// Googleアカウントの選択が行われなかった
				dialog = ErrorDialogs.show(resultCode, viewManager, activity);
				return;
			} else if (resultCode == ResultCode.INTENT_ACCESS_PERMISSION) {
				listener.onAuthFinish(resultCode);
				return;
			} else {
				// それ以外のエラーの場合（エラーダイアログ表示）
				dialog = ErrorDialogs.show(resultCode, viewManager, activity);
				return;
			}
		}
	}

	private boolean checkAuthToken(String token) {
		// The reply must equal "true" exactly; any other body, such as "false" or an error page,
		// counts as invalid.
		return HttpUtil.get(serverUrls.selectedApiUrl + "/checkAuth?at=" + token).equals("true");
	}

	/**
	 * The platform picks the lookup path; a platform other than "android" or "ios" returns null,
	 * which callers treat as a missing id.
	 */
	private String getGalneniaIdByMobileToken(String token, String platform) {
		if (platform.equals("android")) {
			return HttpUtil.get(serverUrls.selectedApiUrl + "/getAsoid?at=" + token);
		}
		if (platform.equals("ios")) {
			return HttpUtil.get(serverUrls.selectedApiUrl + "/iphone/getAsoid?at=" + token);
		}
		DebugOutput("error getGalneniaIDbyMobileGalneniaToken:" + platform);
		return null;
	}

	private boolean isAuthValid(String token) {
		return HttpUtil.get(serverUrls.selectedApiUrl + "/auth_check?at=" + token).equals("true");
	}

	/**
	 * Each call adds a fresh magic value to the query and sends the ACSID value as a cookie; the
	 * reply body is taken as the candidate token.
	 */
	private String fetchAuthCreate(String acsid)
	{
		return HttpUtil.getWithCookie(serverUrls.selectedGaeUrl + "/authcreate?magic=" + generateMagicString(), acsid);
	}

	/**
	 * アプリのバージョンコードを取得します。取得できない場合は0
	 */
	private long getAppVersionCode() {
		int versionCode;
		try {
			if (Build.VERSION.SDK_INT >= 28) {
				return activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA).getLongVersionCode();
			}
			versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			DebugOutput("error:" + e.toString());
			return 0L;
		}
		return versionCode;
	}

	/**
	 * Installs a new process-wide default CookieManager on each call, then makes one request with
	 * redirects turned off so the first response's Set-Cookie headers can be read. Each cookie is
	 * split on ';' and the value of the first SACSID or ACSID part is returned. No match or any
	 * exception gives null.
	 */
	private String fetchAcsidCookie(String auth) {
		String ret = null;
		HttpURLConnection conn = null;
		try {
			CookieManager manager = new CookieManager();
			CookieHandler.setDefault(manager);

			// The continue parameter points back at this server's /authcreate, and the account
			// token is appended unencoded as auth.
			String strUrl = serverUrls.selectedGaeUrl
					+ String.format("/_ah/login?continue=%s/authcreate&auth=",
							serverUrls.selectedGaeUrl);
			strUrl += auth;
			HttpUtil.log("uri=" + strUrl);
			URL url = new URL(strUrl);

			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(AuthConst.TIMEOUT_VALUE);
			conn.setReadTimeout(AuthConst.TIMEOUT_VALUE);
			conn.setInstanceFollowRedirects(false);
			conn.setRequestProperty("User-Agent", HttpUtil.getUserAgent());

			conn.connect();

	  		Map<String, List<String>> headerFields = conn.getHeaderFields();

	 		List<String> cookies = headerFields.get("Set-Cookie");
	
			if (cookies != null) {
				for (String cookie : cookies) {
					DebugOutput("Cookie:"+maskSecret(cookie));
					String[] params = cookie.split(";");
					for (String param : params){
						if (param.startsWith("SACSID=")) {
							return param.replace("SACSID=", "");
						}else if (param.startsWith("ACSID=")) {
							return param.replace("ACSID=", "");
						}
					}
				}
			}
		} catch (Exception e) {
			if (getInstance().debugOutput) {
				e.printStackTrace();
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
				conn = null;
			}
		}

		return ret;
	}

	/**
	 * AsoToken再取得用のMagicコードを生成します。
	 * @return MagicCode（UUIDの先頭10文字＋現在時刻のミリ秒）
	 */
	private String generateMagicString()
	{
		// For example, a UUID starting "1b4e28ba-2fa1" gives "1b4e28ba-2", and a 13-digit
		// millisecond clock such as 1234567890123 makes "1b4e28ba-21234567890123", 23 characters
		// in all.
		String uuid = UUID.randomUUID().toString();
		long timeStamp = System.currentTimeMillis();

		String ret = uuid.substring(0, 10) + timeStamp;
		DebugOutput("magicString"+ret);
		return ret;
	}

    /*
     * GoogleアカウントのトークンからAsobimoTokenを取得
     *
     * @param tokenLock キャッシャーロック用の識別子
     * @return GalneniaToken
     */
	private String getToken(String tokenLock) throws AuthenticatorException, OperationCanceledException {
        DebugOutput("getToken");

        String ret = null;

        try {
            Account selectedAccount = this.selectedAccount;

            AccountManagerFuture<Bundle> future = accountManager.getAuthToken(selectedAccount, "ah", null, activity, null, null);

            Bundle accountManagerBundle = future.getResult();

            String accountManagerToken = accountManagerBundle.getString("authtoken");

            // The token swap is serialized on this account; tokenLock records which fetch holds it.
            synchronized (this) {
                this.tokenLock = tokenLock;

                String acsid = fetchAcsidCookie(accountManagerToken);
                DebugOutput("ACSID =" + maskSecret(acsid));

                String token = fetchAuthCreate(acsid);

                if (isValidGalneniaToken(token)) {
                    ret = token;
                } else {
                    accountManager.invalidateAuthToken("com.google", accountManagerToken);
                    HttpUtil.clearSession();
                    DebugOutput("invalidateAuthToken");
				}
            } 

        } catch (IOException e) {
            DebugOutput("getToken IOException:"+e);
        }

        return ret;
    }

	/**
	 * galneniaTokenは有効な文字コードですか？
	 * @param token
	 * @return
	 */
	private boolean isValidGalneniaToken(String token)
	{
		if (token == null)
		{
			return false;
		}
		if (token.length() != 32)
		{
			return false;
		}

		byte[] bytesToken = token.getBytes();
		return token.length() == bytesToken.length;
	}

	/**
	 * 必要な情報を初期化します<br>
	 * @param activity アクティビティ
	 * @param listener コールバック受け取り用のリスナー
	 * @param lang 言語コード
	 * @param qaUrl 問い合わせ用のURL
	 * @param resourceUrl リソース取得用のURL
	 */
	public void init(Activity activity, GalneniaAuthListener listener, String lang, String qaUrl, String resourceUrl) {
		Log.i(TAG, "GalneniaAuth Version="+SDK_VERSION);
		this.activity = activity;
		this.listener = listener;
		this.countryCode = lang;
		// 国コードを指定してテキスト取得初期化
		LocalizedStrings strings = new LocalizedStrings(activity, resourceUrl, lang); 

		viewManager.initialize(activity, strings);
		
		// viewManager初期化してから有効にする
		viewManager.loadImages(resourceUrl);
		viewManager.setQaUrl(qaUrl);

		long version = getAppVersionCode();

		HttpUtil.setAppInfo(activity.getPackageName(), version);
	}

	/**
	 * 端末をEnd-Userか評価テスト用途か判定する。
	 * @return
	 */
	public boolean isDevelop() {
		// True when test servers are selected or debug output is on; it gates the debug toasts
		// after login.
		return serverUrls.useTestServers | debugOutput;
	}

	/**
	 * ログイン処理を開始します。
	 */
	public void login() {
		// Login goes ahead only after saveAgreeTime has stored a time; until then dialog 13 is
		// shown on the UI thread and nothing else happens.
		if (getAgreeTime().length() == 0) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					viewManager.showDialog(13);
				}
			});
			return;
		}
		loginProc();
	}

	/**
	 * 保存済みのメールアドレス・パスワードがあればログインします。<br>
	 * 無い場合は保存済みのGoogleアカウント、またはアカウント選択から<br>
	 * AuthTask を実行します。
	 */
	public void loginProc() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
			    String idStr = getAccountID();
				String passStr = getAccountPassword();

				DebugOutput("cached mail=" + idStr);
				DebugOutput("cached pass=" + maskSecret(passStr));
				if (idStr.length() > 0 && passStr.length() > 0) {
					LoginTask loginTask = new LoginTask(idStr, passStr);
                    loginTask.execute();
				} else {
					// アカウント選択ダイアログ表示
					SharedPreferences prefs = activity.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
					String preferredAccount = prefs.getString(accountKey, "");

					accountManager = AccountManager.get(activity);

					if (preferredAccount != null && !preferredAccount.equals("")) {
						selectedAccount = new Account(preferredAccount, "com.google");
						AuthTask authTask = new AuthTask();

						// The thread-pool executor lets this AuthTask run without queuing behind
						// tasks started with plain execute(), which share the serial executor.
						authTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						if (useChooseAccountIntent()) {
							launchChooseAccountIntent();
						} else {
							getAccountsAndShowDialog();
						}
					}
				}
			}
		});

	}
	
	private boolean useChooseAccountIntent() {
		// アカウント取得のIntent方式
		return true; 
	}

	/**
	 * 端末のGoogleアカウント一覧を取得して、選択ダイアログを表示
	 */
	private void getAccountsAndShowDialog() {
		DebugOutput("GetAccount");

        // AccountManager経由で、ゲーム実行端末にあるGoogleアカウントを取得
        accountManager = AccountManager.get(activity);
        accounts = accountManager.getAccountsByType("com.google");

        final int accountCount = accounts.length;
        final String[] accountNames = new String[accountCount];
        for (int i = 0; i < accountCount; i++) {
            accountNames[i] = accounts[i].name;
        }
        if (accountCount > 0){
            DebugOutput("showAccountSelectDialog");
            showAccountSelectDialog(accountNames);
        } else {
            DebugOutput("noAccount");
            // Googleアカウントが一つも未登録のため、認証失敗とする。
            notifyAuthResult(ResultCode.ERROR_CANT_FIND_GOOGLE_ACCOUNT);
        }
	}

	// Googleアカウント選択Intent用
	private void launchChooseAccountIntent() {
		accountManager = AccountManager.get(activity);

		Intent intent = AccountManager.newChooseAccountIntent
				(
						null,
						null,
						new String[] { "com.google" },
						"",
						"",
						null,
						null
				);

		if (intent != null) {
			activity.startActivityForResult(intent, chooseAccountRequestCode);
		}
	}

	/**
	 * 有効なGoogleアカウントを選択させる
	 * @param accountNames
	 */
	private void showAccountSelectDialog(String[] accountNames) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(viewManager.getStrings().getString(MessageKey.MSG_ACCOUNT_SELECT));
        builder.setItems(accountNames, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The 'which' argument contains the index position
				// of the selected item
                selectedAccount = accounts[which];
                DebugOutput("Selected Account=" + selectedAccount.name);
                SharedPreferences prefs = activity.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(accountKey, selectedAccount.name);
                editor.apply();

                // AuthTask呼び出し
                AuthTask authTask = new AuthTask();

                authTask.execute();
            }
        });
        builder.setCancelable(false);
        builder.create();

        dialog = builder.show();
    }

	/**
	 * Kitkat用の問題の回避を有効にします
	 * @param requestCode 回避用インテントのrequestCode
	 */
	public void enableAvoidKitkatBug(int requestCode) {
		kitkatBugAvoided = true;
		kitkatRequestCode = requestCode;
	}

	/**
	 * ロリポ用の問題に対処する場合に呼び出します。
	 * @param requestCode パーミッション付与を成功させるときのrequestCodeがgameActivity#onActivityResultに戻されます。
	 */
	public void enableAvoidLolipopBug(int requestCode) {
		lolipopRequestCode = requestCode;
		lolipopBugAvoided = true;
	}


	/**
	 * Values are formatted straight into a form body, so a null distributionCode is sent as the
	 * text "null". The call is skipped entirely until setContractUrl has supplied an endpoint.
	 */
	public void contractAgree() {
		if (agreementUrl != null) {
			String data = String.format("platform_code=android&galnenia_id=%s&galnenia_token=%s&distribution_code=%s&country_code=%s&agreement_dt=%s",
					getGalneniaID(), getGalneniaToken(), distributionCode, countryCode, getAgreeTime());
			HttpUtil.post(agreementUrl, data);
		}
	}

	/**
	 * 現在保存されているAsobimoTokenを削除します。
	 */
	public void deleteToken() {
		try {
			String savedAccount = getSavedAccountName();
			selectedAccount = new Account(savedAccount, "com.google");

	        SharedPreferences prefs = activity.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
	        SharedPreferences.Editor editor = prefs.edit();
	        String key = galneniaTokenKey + selectedAccount.name;
	        editor.putString(key, "");
	        editor.apply();
		} catch (Exception e) {
			DebugOutput("deleteToken Error:"+e);
		}
	}

	public void enableDebugOutput() {
		debugOutput = true;
	}

	/**
	 * エラーダイアログの表示を有効にします
	 */
	public void enableGalneniaAuthErrorDialog() {
		initAuthGui = true;
	}

	/**
	 * メールアドレスとパスワードでログインします<br>
	 * 成功した場合、メールアドレスとパスワードを保存します。
	 * @param idStr メールアドレス
	 * @param passStr パスワード
	 * @param isHash true の場合、パスワードをハッシュ化してから送信
	 */
	public LoginResultType loginAccount(final String idStr, final String passStr, final boolean isHash) {
		LoginResultType ret = LoginResultType.ERROR_OTHER;
		try {
            DebugOutput("loginAccount");

            serverUrls.selectServer();

			String password = passStr;

			int passwordLength = -1;

			if (!isValidMailAddress(idStr)) {
				return LoginResultType.ERROR_MAILADRESS;
			}

			if (isHash) {
				password = hashWithSalt(idStr, passStr);
				passwordLength = passStr.length();
			} else {
				passwordLength = getAccountPasswordNum();
			}

			// Up to three rounds. ERROR_NOTOKEN_TIME runs legacy auth and, on the listed results,
			// tries again. For example, NOTOKEN_TIME with legacy SUCCESS and then SUCCESS logs in
			// on round two, while three NOTOKEN_TIME rounds fall out of the loop and leave
			// ERROR_OTHER.
			for (int i = 0; i < 3; ++i) {
				IntegrationAuthResult integrationAuthResult = integrationApi.getIntegrationAuth(idStr, password, crossPlatform);

				if (integrationAuthResult.getResultType() == IntegrationAuthResultType.ERROR_NETWORK) {
					//通信エラー
					ret = LoginResultType.ERROR_NETWORK;
					break;
				} else if (integrationAuthResult.getResultType() == IntegrationAuthResultType.ERROR_NOACCOUNT) {
					// アカウントが存在しない
					ret = LoginResultType.ERROR_NOACCOUNT;
					break;
				} else if (integrationAuthResult.getResultType() == IntegrationAuthResultType.ERROR_BAN) {
					//BANされた
					ret = LoginResultType.ERROR_BAN;
					break;
				} else if (integrationAuthResult.getResultType() == IntegrationAuthResultType.ERROR_CANNOT_OTHERLOGIN) {
					// 他でログイン済みで新しくログインできない
					ret = LoginResultType.ERROR_CANNOT_OTHERLOGIN;
					break;
				} else if (integrationAuthResult.getResultType() == IntegrationAuthResultType.ERROR_NOTOKEN_TIME) {

					LegacyAuthResultType legacyAuthResult = integrationApi.getlegacyAuth(integrationAuthResult.getMasterToken(), integrationAuthResult.getPlatform());

					DebugOutput("legacyAuthResult1 = " + legacyAuthResult.toString());
					if (legacyAuthResult == LegacyAuthResultType.ERROR_MASTERTOKEN_EXPIRATION_10003
							|| legacyAuthResult == LegacyAuthResultType.ERROR_UPDATE_MISS_20002
							|| legacyAuthResult == LegacyAuthResultType.SUCCESS
							|| legacyAuthResult == LegacyAuthResultType.ERROR_UNNECESSARY_20003) {
						continue;
					} else if (legacyAuthResult == LegacyAuthResultType.ERROR_NETWORK) {
						ret = LoginResultType.ERROR_NETWORK;
						break;
					} else {
						ret = LoginResultType.ERROR_OTHER;
						break;
					}
				} else if (integrationAuthResult.getResultType() == IntegrationAuthResultType.SUCCESS) {
					// ログインに成功
					authData.loginWithAssobimoAccount(
							integrationAuthResult.getPlatformToken(), 
							getGalneniaIdByMobileToken(
									integrationAuthResult.getPlatformToken(), 
									integrationAuthResult.getPlatform()), 
									integrationAuthResult.getMasterToken(), 
									integrationAuthResult.getPlatform());
					// A login with no usable galnenia id is rolled back and reported as a network
					// error, and credentials are saved only if the id is usable.
					if (authData.isErrorGalneniaId()) {
						authData.logout();
						ret = LoginResultType.ERROR_NETWORK;
					} else {
						//変換に成功したパスワードをsharedへ保存
						savePreferences(integrationAuthResult.getPlatform(), idStr, password, passwordLength);
						// 同意済の処理
						contractAgree();
						ret =  LoginResultType.SUCCESS;
					}
					break;
				}
			}
		} catch (Exception e) {
			ret = LoginResultType.ERROR_OTHER;
			if (debugOutput) {
				e.printStackTrace();
			}
		}

		return ret;
	}
	
	/**
	 * ログイン情報を保存する。
	 * @param platform プラットフォーム
	 * @param mailAddress メールアドレス
	 * @param password パスワード
	 * @param passwordLength パスワード文字数（変換前の文字数)
	 */
	private void savePreferences (String platform, String mailAddress, String password, int passwordLength) {
        SharedPreferences prefs = activity.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(mailAddressKey, mailAddress);
        editor.putString(passwordKey, password);
        editor.putInt(passwordNumKey, passwordLength);
        editor.putString(selectedPlatformKey, platform);
        editor.apply();

	}

	/**
	 * 新しいアカウントの作成を行います
	 *
	 * @param idStr
	 * @param passStr
	 * @param passConfStr
	 * @return
	 */
	public RegisterResultType registerAccount(final String idStr,
							   final String passStr,
							   final String passConfStr) {
		RegisterResultType ret = RegisterResultType.NETWORK_ERROR;

		// 新規アカウント登録
		try {
			DebugOutput("registerAccount");
			String password = passStr;

			// パスワード一致判定
			if (!password.equals(passConfStr)) {
				return RegisterResultType.ERROR_PASSWORD_NOSAME;
			}

			if (!isValidMailAddress(idStr)) {
				DebugOutput("mailAddressCheck\u3000Err");
				return RegisterResultType.ERROR_CHECKMAILERROR;
			}
			
			if (!checkPasswordComplexity(password)) {
				DebugOutput("digitAlphabetCheckComplex　Err");
				return RegisterResultType.ERROR_PASSWORD_CHARS;
			}

			if (!isValidPasswordLength(password)) {
				DebugOutput("stringLengthCheck(pass, 4, 32）　Err");
				return RegisterResultType.ERROR_PASSWORD_CHARCOUNT;
			}

			password = hashWithSalt(idStr, passStr);

			return integrationApi.registrationPrepareMail(idStr, password, authData.getGalneniaId(), authData.getGalneniaToken(), countryCode);
		} catch (Exception e) {
			if (debugOutput) {
				e.printStackTrace();
			}
		}

		return ret;
	}


	/**
	 * APIテスト用（処理なし）
     */
	public void ApiTest() {

		new Thread(new Runnable() {
			   public void run() {
			   }
		}).start();
	
	}

	/**
	 * アクティビティを再設定します<br>
	 * {@link AuthDialogManager}にも再設定します
	 * 
	 * @param activity
	 */
	public void reSetActivity(Activity activity) {
		DebugOutput("resetActivity");
		this.activity = activity;
		viewManager.setActivity(activity);
	}
	

	/**
	 * Googleアカウント選択Intentの結果を受け取ります
	 * 
	 * @param requestCode リクエストコード
	 * @param resultCode 結果コード
	 * @param data 選択されたアカウントを含むIntent
	 */
	public void onActivityResultNewChooseAccountIntent(int requestCode, int resultCode, Intent data) {
		if (requestCode != chooseAccountRequestCode) {
			// アカウント選択のリクエストではない
			return;
		}

		if (resultCode == Activity.RESULT_CANCELED) {
			// アカウント選択がキャンセルされた。
			DebugOutput("resultCode == Activity.RESULT_CANCELED");

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					notifyAuthResult(ResultCode.ERROR_CANT_FIND_GOOGLE_ACCOUNT);
				}
			});
			return;
		}

		try {

			String accountName = data.getStringExtra("authAccount");
			selectedAccount = new Account(accountName, "com.google");
			accounts = new Account[] { selectedAccount }; // Replace in-place

			DebugOutput("Selected Account=" + selectedAccount.name);
			SharedPreferences prefs = activity.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(accountKey, selectedAccount.name);
			editor.apply();


			// AuthTask呼び出し
			AuthTask authTask = new AuthTask();
			authTask.execute();

		} catch (RuntimeException e) {
			DebugOutput("onActivityResultNewChooseAccountIntent err:"+e);
		}
	}

	/**
	 * Kitkat問題回避用のパーミッション要求の結果を受け取ります
	 * 
	 * @param requestCode リクエストコード
     * @param resultCode 結果コード
	 * @param data 未使用
	 */
	public void onActivityResultAuthForAvoidKitkatBug(int requestCode, int resultCode, Intent data) {
		DebugOutput("onActivityResultAuthKitkat");
		if (!isKitkatBugCheckEnabled()) {
			return;
		}
		if (requestCode != kitkatRequestCode) {
			// 通信用パーミッションリクエストではない
			return;
		}

		// RESULT_CANCELED and RESULT_OK are checked separately; any other result code does
		// nothing.
		if (resultCode == Activity.RESULT_CANCELED) {
			// アカウント選択がキャンセルされた。
			DebugOutput("onActivityResultAuthKitkat Activity.RESULT_CANCELED");
			notifyAuthResult(ResultCode.ERROR_PERMISSION_CANCELLED);
		}

		if (resultCode == Activity.RESULT_OK) {
			DebugOutput("onActivityResultAuthKitkat Activity.RESULT_OK");
			login();
		}
	}

	/**
	 * On RESULT_OK, login() runs the whole flow again. With access now granted, AccountManager
	 * returns no intent, so tryLolipopAccessPermission returns false and AuthTask goes on to fetch
	 * the token.
	 */
	public void onActivityResultAuthForAvoidLolipopBug(int requestCode, int resultCode, Intent data) {
		DebugOutput("onActivityResultAuthLolipop"+(data!=null? ",intent:"+data.toString() : ",intent: NULL"));
		if (!isLolipopBugCheckEnabled()) {
			return;
		}
		if (requestCode != lolipopRequestCode) {
			// 通信用パーミッションリクエストではない
			return;
		}

		if (resultCode == Activity.RESULT_CANCELED) {
			// アカウント選択がキャンセルされた。
			DebugOutput("onActivityResultAuthLolipop Activity.RESULT_CANCELED");
			notifyAuthResult(ResultCode.ERROR_PERMISSION_CANCELLED);
		}

		if (resultCode == Activity.RESULT_OK) {
			DebugOutput("onActivityResultAuthLolipop Activity.RESULT_OK");
			login();
		}
	}

	/**
	 * Calls the listener without a null check, unlike the neighbouring callbacks.
	 */
	public void onAuthFinish(ResultCode resultCode) {
		listener.onAuthFinish(resultCode);
	}

	public void onCloseMenu() {
		if (listener != null) {
			listener.onCloseMenu();
		}
	}

	public void onLoginFinish() {
		if (listener != null) {
			listener.onLoginFinish();
		}
	}

	/**
	 * トークンの有効性を確認します<br>
	 * 結果はリスナーの onCheckToken へ返されます。
	 */
	public void checkToken() {
		CheckTokenTask checkTokenTask = new CheckTokenTask();
		checkTokenTask.execute();
	}

	/**
	 * 保存されているメールアドレスを返します
	 */
	public String getAccountID() {
		return activity.getSharedPreferences(prefsName, Activity.MODE_PRIVATE).getString(mailAddressKey, "");
	}
	/**
	 * @return 保存されているパスワード
	 */
	public String getAccountPassword() {
		return activity.getSharedPreferences(prefsName, Activity.MODE_PRIVATE).getString(passwordKey, "");
	}
	
	/**
	 * 0 when nothing is saved; loginAccount stores this back as the length whenever it replays a
	 * saved hash.
	 */
	public int getAccountPasswordNum(){
		return activity.getSharedPreferences(prefsName, Activity.MODE_PRIVATE).getInt(passwordNumKey, 0);
	}

	public void enableCrossPlatform(){
		crossPlatform = true;
	}

	/**
	 * Clears saved credentials, platform and account name, but keeps the per-account cached tokens
	 * and ids and the agreement time. The login() that follows therefore passes the agreement
	 * check, finds nothing saved, and opens the account chooser.
	 */
	public void logoutAccount() {
		authData.logout();
        SharedPreferences prefs = activity.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.remove(mailAddressKey);
        editor.remove(passwordKey);
        editor.remove(passwordNumKey);
        editor.remove(selectedPlatformKey);
        editor.remove(accountKey);
		editor.apply();
        ActivityUtil.closeMenu(activity);

        login();
	}

	/**
	 * 表示中のダイアログを強制的に閉じます
	 */
	public void forceCloseMenu() {
		
		// Dialogs must be dismissed on the UI thread, so both the manager's dialogs and the stored
		// one are closed inside runOnUiThread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				viewManager.dismissAll();
				
				if (dialog == null) {
					return;
				}
				dialog.dismiss();
				dialog = null;
			}
		});
	}

	public void showMenu() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					String idStr = getAccountID();
					String passStr = getAccountPassword();

					// Saved mail and password choose dialog 4; otherwise dialog 1 is shown.
					if (idStr.length() > 0 && passStr.length() > 0) {
						// ログイン済みメニュー表示
						viewManager.showDialog(4);

					} else {
						//ログインメニュー表記
						viewManager.showDialog(1);
					}
				} catch (Exception e) {
					if (debugOutput){
						e.printStackTrace();
					}
				}
			}
		});

	}

	public String getVersion() {
		return SDK_VERSION;
	}

	/**
	 * Contactsiteurlの設定
	 *
	 * @param contacturl コンタクトサイトURL
	 */
	public void setContactSiteUrl(String contacturl) {
		viewManager.setContactUrl(contacturl);
	}

	public void setContractUrl(String termsUrl, String agreementTermsApi, String distributionCode) {
		DebugOutput(String.format("termsUrl=%s,agreementTermsApi=%s,distributionCode=%s", termsUrl, agreementTermsApi, distributionCode));
		// The terms URL always gets "?is_webview=1" appended before it is handed to the dialog
		// manager.
		viewManager.setTermsUrl(termsUrl + "?is_webview=1");
		agreementUrl = agreementTermsApi;
		this.distributionCode = distributionCode;
	}

	public void setNewChooseAccountIntentResultCode(int requestCode) {
		chooseAccountRequestCode = requestCode;
	}

	public void setOfficialSiteUrl(String officialSiteUrl) {
		this.officialSiteUrl = officialSiteUrl;
	}

	/**
	 * @return galnenia_id
	 */
	public String getGalneniaID() {
		return authData.getGalneniaId();
	}

	/**
	 * @return galnenia_token
	 */
	public String getGalneniaToken() {
		return authData.getGalneniaToken();
	}

	/**
	 * @return パッケージ名
	 */
	public String getPackageName() {
		return activity.getPackageName();
	}

	private String getAgreeTime() {
		return activity.getSharedPreferences(prefsName, Activity.MODE_PRIVATE).getString(agreeTimeKey, "");
	}

	/**
	 * パスワードリセットを要求します<br>
	 * 
	 * @see {@link PasswordResetResultType}
	 * @param mailStr アカウントのメールアドレス
	 * @return PasswordResetResultType
	 */
	public PasswordResetResultType resetPassword(String mailStr) {
		PasswordResetResultType ret = PasswordResetResultType.NETWORK_ERROR;
		try {
            DebugOutput("ResetPassword");

			if (!isValidMailAddress(mailStr)) {
				return PasswordResetResultType.ERROR_MAIL;
			}

			ret = integrationApi.requestPasswordReset(mailStr, countryCode, authData.getGalneniaId());
		} catch (Exception e) {
			if (debugOutput) {
				e.printStackTrace();
			}

		}
		return ret;
	}

	/**
	 * トークンを再取得します<br>
	 * 結果はリスナーの onRefreshToken へ返されます。
	 */
	public void refreshToken() {
		RefreshTokenTask refreshTokenTask = new RefreshTokenTask();
		refreshTokenTask.execute();
	}

	/**
	 * パスワードが英数字のみで、数字と英字を両方含むか判定します
	 */
	private boolean checkPasswordComplexity(String s) {
		boolean hasDigits = false;
		boolean hasCaps = false;
		
		for (int i = 0; i < s.length(); ++i) {
			char c = s.charAt(i);
			if ((c < '0' || c  > '9') && (c < 'a' || c > 'z')
			&& (c < 'A' || c > 'Z')) {
				return false;
			}
			if (c <= '9') {
				hasDigits = true;
			} else if (c >= 'A') {
				hasCaps = true;
			} 
		}
		return hasDigits & hasCaps;
	}

	/**
	 * 引数がメールアドレスのフォーマットに正しいか否かを判定します
	 * @param text 判定するメールアドレス文字列
	 * @return 正しい場合はtrue  
	 */
	private boolean isValidMailAddress(String text) {
		boolean hasAtsign = false;
		boolean hasDot = false;
		boolean otherCharacter = true;
		 
		for (int i = 0; i < text.length(); ++i) {
			char c = text.charAt(i);

			if (c == '@') {
				hasAtsign = true;
			}
			if (c == '.') {
				hasDot = true;
			}
			if (c < 0x20) {
				// ASCIIコントロール文字禁止
				otherCharacter = false;
			}
			if (c > 0x7e) {
				// ASCII文字外のものを禁止
				otherCharacter = false;
			}
		}
		return hasAtsign & hasDot & otherCharacter;
	}

	/**
	 * 引数のパスワードが有効か判定します
	 * @param text
	 * @return textが4バイト以上32バイト以下の場合はtrue
	 */
	private boolean isValidPasswordLength(String text) {
		// Counts bytes in the default charset; registerAccount checks the character set first, so
		// there bytes equal characters and "abc1" at 4 is the shortest length accepted.
		final int text_length = text.getBytes().length;
		return text_length >= 4 && text_length <= 32;
	}

	/**
	 * 規約同意時刻を保存します
	 */
	public void saveAgreeTime() {

		// Uses the device's default time zone; Locale.JAPAN only affects formatting symbols, and
		// the pattern always yields 19 characters, later sent as agreement_dt.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN);
		Date date = new Date(System.currentTimeMillis());

		SharedPreferences prefs = activity.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		String agreeTime = sdf.format(date);

		editor.putString(agreeTimeKey, agreeTime);
        editor.apply();
        DebugOutput("同意時刻：" + agreeTime);
	}

	/**
	 * 選択されたプラットフォームを保存します
	 * @param platformCode プラットフォーム
	 */
	public void onPlatformSelected(String platformCode) {
        SharedPreferences prefs = activity.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(selectedPlatformKey, platformCode);
		editor.apply();
	}

	/**
	 * メールアドレスの変更を行います<br>
	 * <h2>MailAccountReviseApi実行</h2>
	 * @param newMail 新しく変更するmailアドレス
	 * @param password pass
	 * @return MailAccountReviseResultType
	 */
	public MailAccountReviseResultType changeMailaddress(final String newMail,  final String password){

		try {
            DebugOutput("updateMailaddress");

            if (!isValidMailAddress(newMail)) {
                return MailAccountReviseResultType.ERROR_MAIL;
            }

            String mailStr = getAccountID();      //現在のアドレス

            String mailHash = hashWithSalt(mailStr, password);        //現在のアドレスのハッシュ
            String newMailHash = hashWithSalt(newMail, password);  //新しく登録するアドレスのハッシュ

            String platformCode = !getSelectedPlatform().equals("ios") ? "android" : "ios";

            return integrationApi.requestMailAccountRevise(authData.getGalneniaId(), countryCode, newMail, mailStr, mailHash, newMailHash, platformCode);

		} catch (Exception e) {
            if (debugOutput) {
                e.printStackTrace();
            }
		}
		return MailAccountReviseResultType.ERROR_MAIL;
	}

	/**
	 * メールアドレスとパスワードを保存するか否かを設定します。
	 * @param setSaveFlag 保存フラグ
	 */
	public void setSaveFlag (boolean setSaveFlag){
		SharedPreferences prefs = activity.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(saveKey, setSaveFlag);
		editor.apply();
	}
	
	/**
	 * メールアドレス、パスワードを保存するか否かを返す。<br>
	 * @return saveFlag 保存フラグ（未設定の場合はtrue）
	 */
	public boolean getSaveFlag() {
		// Defaults to true when the flag was never set.
		return activity.getSharedPreferences(prefsName, Activity.MODE_PRIVATE).getBoolean(saveKey, true);
	}


	/**
	 * 保存されているプラットフォーム名を返します
	 * @return プラットフォーム名
	 */        
	private String getSelectedPlatform(){
		return activity.getSharedPreferences(prefsName, Activity.MODE_PRIVATE).getString(selectedPlatformKey, "");
    }

	/**
	 * 選択されているプラットフォームを解除します。
	 */
	public void clearSelectedPlatform(){
        DebugOutput("clearSelectedPlatform");
        SharedPreferences prefs = activity.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.remove(selectedPlatformKey);
		editor.apply();
    }

	/**
	 * 保存されているGoogleアカウント名を返します
	 * @return アカウント名
	 */ 
	private String getSavedAccountName(){
		return activity.getSharedPreferences(prefsName, Activity.MODE_PRIVATE).getString(accountKey, "");
    }

	/**
	 * Only a mail/password session (authState "GalneniaAccount") replays the saved mail and stored
	 * hash; any other state gets an ERROR_OTHER result without a request.
	 */
	private IntegrationAuthResult requestIntegrationAuth() throws JSONException {
		if (authData.authState.equals("GalneniaAccount")) {
			return integrationApi.getIntegrationAuth(getAccountID(), getAccountPassword(), crossPlatform);
		}
		return new IntegrationAuthResult(IntegrationAuthResultType.ERROR_OTHER);
	}


	/**
	 * Open official site.
	 */
	public void openOfficialSite() {
		// The listener hears the event before the browser intent is started, using whatever
		// officialSiteUrl was last set.
		listener.onOtherEvent("WebSiteOpened:official");

		Uri uri = Uri.parse(officialSiteUrl);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(intent);
	}

	/**
	 * テストサーバーを使用し、保存キーに接尾辞を付加します
	 */
	public void setTestServer() {
		// 設定値の変更（キーへの接尾辞付加）
		serverUrls.useTestServers = true;

		galneniaIdKey = galneniaIdKey + "_TEST";
		galneniaTokenKey = galneniaTokenKey + "_TEST";
		mailAddressKey = mailAddressKey + "_TEST";
		passwordKey = passwordKey + "_TEST";
		passwordNumKey = passwordNumKey + "_TEST";
		accountKey = accountKey + "_TEST";

		selectedPlatformKey = selectedPlatformKey + "_TEST";
		saveKey = saveKey + "_TEST";
		agreeTimeKey = agreeTimeKey + "_TEST";

		DebugOutput("setTestServer");
	}


	/**
	 * デバッグ出力が有効な場合にログを出力します
	 * @param msg ログメッセージ
	 */
	public void DebugOutput(String msg) {
		if (debugOutput) {
			Log.d(TAG, msg);
		}
	}



	/**
	 * デバッグ出力が有効な場合にログを出力します
	 * @param msg ログメッセージ
	 * @param err 例外
	 */
	public void DebugOutput(String msg, Exception err) {
		if (debugOutput) {
			Log.d(TAG, msg, err);
		}
	}

	/**
	 * ログに出力しないよう秘密の値を伏せます
	 */
	private static String maskSecret(String value) {
		if (value == null || value.length() == 0) {
			return String.valueOf(value);
		}
		return "***";
	}


	private boolean isKitkatBugCheckEnabled() {
		// Kitkat問題の回避処理は常に無効
		return false;
	}

	private boolean isLolipopBugCheckEnabled() {
		if (!lolipopBugAvoided) {
			DebugOutput("tryIntentAccessPermision cannceled by isEnableAvoidLolipopBug == false");
			return false;
		}
		return true;
	}

	/**
	 * Returns false at its first check while isKitkatBugCheckEnabled returns false.
	 */
	private boolean tryKitkatAccessPermission() {
		DebugOutput("tryIntentAccessPermissionForAvoidKitKatBug");
		if (!isKitkatBugCheckEnabled()) {
			return false;
		}
		// 通信用Activityを立てる
		AccountManagerFuture<Bundle> future = accountManager.getAuthToken(selectedAccount, "ah", null, /* notifyAuthFailure = */false, null, null);

        Bundle accountManagerBundle;
        String message = "tryIntentAccessPermission IOException";
        try {
            accountManagerBundle = future.getResult();
        } catch (OperationCanceledException e1) {
            message = "tryIntentAccessPermission OperationCanceledException";
            DebugOutput(message);
            return false;
        } catch (AuthenticatorException e1) {
            message = "tryIntentAccessPermission AuthenticatorException cancel & retry";
            DebugOutput(message);
            return false;
        } catch (IOException e1) {
            DebugOutput(message);
			return false;
        }

        Intent intent = (Intent) accountManagerBundle.get(AccountManager.KEY_INTENT);
        if (intent != null) {
			intent.setFlags(0);
			DebugOutput("Intent for kitkatbug:"+intent.getFlags());
			activity.startActivityForResult(intent, kitkatRequestCode);
			return true;
		}
		return false;
	}

	/**
	 * Blocks on AccountManager from AuthTask's background thread. A KEY_INTENT in the bundle means
	 * the user must grant access, so it is launched for result and true stops the task. Each
	 * exception, and a bundle with no intent, returns false so AuthTask goes on to getToken.
	 */
	private boolean tryLolipopAccessPermission(){
		DebugOutput("tryIntentAccessPermissionForAvoidLolipopBug");
		if (!isLolipopBugCheckEnabled()) {
			return false;
		}

		// 通信用Activityを立てる
		DebugOutput("googleAccount:"+selectedAccount.name+" , type:"+selectedAccount.type+" , manager "+(accountManager!=null));
		AccountManagerFuture<Bundle> future = accountManager.getAuthToken(selectedAccount, "ah", null, /* notifyAuthFailure = */false, null, null);

		Bundle accountManagerBundle;
        String message = "tryIntentAccessPermission IOException";
		try {
			accountManagerBundle = future.getResult();
		} catch (OperationCanceledException e1) {
            message = "tryIntentAccessPermission OperationCanceledException";
            DebugOutput(message);
			return false;
		} catch (AuthenticatorException e1) {
            message = "tryIntentAccessPermission AuthenticatorException";
            DebugOutput(message);
            return false;
		} catch (IOException e1) {
			DebugOutput(message);
			return false;
		}

		Intent intent = (Intent) accountManagerBundle.get(AccountManager.KEY_INTENT);
		if (intent != null) {
			activity.startActivityForResult(intent, lolipopRequestCode);
			return true;
		}
		return false;
	}

	/**
	 * {@link AuthDialogManager}取得
	 *
	 * @return viewManager
	 */
	public AuthDialogManager testGetViewManager () {
		return viewManager;
	}

	/**
	 * 固定ソルトとパスワードを用いてSHA-256で繰り返しハッシュ化します
	 */
    private String hashWithSalt(String target, String salt) {
        if (digest == null) {
            try {
                digest = MessageDigest.getInstance("SHA-256");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
        }

        String tmp = toHexSha256(target + "YOUR_HASH_SALT");

		int stretchCount = 999;

        String ret = toHexSha256(salt + tmp);
		for(int i=0; i<stretchCount; i++) {
			ret = toHexSha256(ret + salt + tmp);
		}

        return ret;
	}

    /**
     * Encodes with the default charset and writes each of the 32 digest bytes as two hex digits,
     * so leading zeros are kept and the result is always 64 characters.
     */
    private static String toHexSha256(String text) {
        digest.reset();
        digest.update(text.getBytes());
        byte[] hash = digest.digest();
        StringBuffer hexString = new StringBuffer();

        for(int i = 0; i < hash.length;++i) {
            // The shift and mask take the high nibble without sign trouble; a byte of -1 (0xff)
            // gives 15 for each half and prints "ff", and 0x0a prints "0a".
            hexString.append(Integer.toHexString((hash[i] >> 4) & 0x0f));
            hexString.append(Integer.toHexString(hash[i] & 0x0f));
        }

        return hexString.toString();
    }
}
