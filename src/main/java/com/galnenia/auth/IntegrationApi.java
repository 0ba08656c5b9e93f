/*
 * Builds form-style parameter strings, posts them through HttpUtil.requestJson to endpoints under
 * the integration URL held by the GalneniaAccount singleton, and turns each JSON reply into an
 * enum, a flag or a string. In every method a null reply means a network failure. Mail login,
 * Facebook login and Facebook registration share requestAuth, which checks the status, ban and
 * master flags in that order and then chooses the android, ios or master platform. The other calls
 * compare a string result_code against known codes and return the method's starting value for any
 * code not listed. Most methods let a JSONException from a missing key reach the caller.
 */
package com.galnenia.auth;

import com.galnenia.auth.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

//統合API//
//中身はJsonでresultやresult_codeを読む//


public class IntegrationApi{

	/**
	 * This path is shared by the three login requests that go through requestAuth.
	 */
	private String authPath = "/getIntegrationAuth";

	//ログイン処理//
	private IntegrationAuthResult requestAuth(String aBaseUrl, String aParameter, boolean aIsIosAvailable,
											  boolean aIsOtherLoginAvailable) throws JSONException {
		JSONObject lJson = HttpUtil.requestJson(aBaseUrl, aParameter);

		//ネットワークエラー//
		if(lJson == null) {
			return new IntegrationAuthResult(IntegrationAuthResultType.ERROR_NETWORK);
		}

		//Json用成功判定//
		if (!lJson.getBoolean("status")) {
			//アカウント無し//
			return new IntegrationAuthResult(IntegrationAuthResultType.ERROR_NOACCOUNT);
		}

		// Ban is read only after the top-level status is true, so an account that is missing is
		// reported before a ban. getBoolean throws if "ban" is absent.
		if (lJson.getBoolean("ban")) {
			return new IntegrationAuthResult(IntegrationAuthResultType.ERROR_BAN);
		}

		String masterToken;
		JSONObject tmpObj;

		String platform = "master";

		// If the "master" object is missing, getJSONObject throws and the JSONException leaves
		// this method.
		tmpObj = lJson.getJSONObject("master");
		if (!tmpObj.getBoolean("status")) {
			return new IntegrationAuthResult(IntegrationAuthResultType.ERROR_NOACCOUNT);
		}

		//mastertoken//
		masterToken = tmpObj.getString("token");
		// The master remaining_time is only logged, yet getInt still throws if it is missing, so
		// the reply must contain it.
		HttpUtil.debugLog("loginAccount masterTime = " + tmpObj.getInt("remaining_time"));

		// Android is tested first, so it wins when both platforms are enabled, and ios counts only
		// when aIsIosAvailable is set. For example, android false, ios true, iosAvailable false
		// and otherLogin true leaves the platform as "master".
		if(hasEnabledStatus(lJson, "android")){
			platform = "android";
		}else if(aIsIosAvailable && hasEnabledStatus(lJson, "ios")) {
			platform = "ios";
		}else if (aIsOtherLoginAvailable)
		{
			//失敗しても続けてよい機能が有効の場合//
		}
		else{
			//android・iosのどちらも使えない場合は失敗//
			return new IntegrationAuthResult(IntegrationAuthResultType.ERROR_CANNOT_OTHERLOGIN);
		}

		//masterとそれ以外を区別//
		if (platform.equals(GalneniaAccountData.INTEGRATIONPLATFORM_ANDROID) || platform.equals(GalneniaAccountData.INTEGRATIONPLATFORM_IOS)) {
			
			//android,iosの場合//
			tmpObj = lJson.getJSONObject(platform);
			String platformToken = tmpObj.getString("token");
			
			// A remaining time of zero or less gives ERROR_NOTOKEN_TIME, but the result still
			// carries both tokens and the platform.
			if(tmpObj.getInt("remaining_time") <= 0) {
				return new IntegrationAuthResult(IntegrationAuthResultType.ERROR_NOTOKEN_TIME ,masterToken, platform, platformToken);	
			}

			return new IntegrationAuthResult(IntegrationAuthResultType.SUCCESS ,masterToken, platform, platformToken);
		}
		
		//masterの場合//
		return new IntegrationAuthResult(IntegrationAuthResultType.SUCCESS ,masterToken, platform, null);
	}


	//有効フラグ判定関数//
	private boolean hasEnabledStatus(JSONObject aBaseJson, String aSubJsonKey){
		//成功判定//
		boolean lval = false;
		// A missing key, or a value that is not an object with a boolean status, gives false here
		// instead of throwing as the reads in requestAuth do.
		if(aBaseJson.has(aSubJsonKey)) {
			try {
			
				JSONObject tmpObj = aBaseJson.getJSONObject(aSubJsonKey);
				lval = tmpObj.getBoolean("status");
			}catch (JSONException e) {
				HttpUtil.debugLog("checkJSONStatus exception");
			}
		}

		return lval;
	}
	
	
	//Facebookログイン・サインインチェック用//
	public boolean checkIntegrationAuth(String facebookToken){
		GalneniaAccount lacc = GalneniaAccount.getInstance();
		String baseUrl =lacc.serverUrls.selectedIntegrationUrl + "/checkIntegrationAuth";
		// The platform code is fixed to android, and the token is added to the string as it is.
		String lParameter = "token=" + facebookToken + "&auth_type_code=facebook&platform_code=android";

		JSONObject lobj = HttpUtil.requestJson(baseUrl, lParameter);

		//帰ってきたJsonでステータスチェック//

		boolean lbl = false;
		try
		{
			// The null check comes first, so a missing reply gives false without a
			// NullPointerException; a missing or non-boolean status also ends as false through the
			// catch.
			lbl = lobj != null && lobj.getBoolean("status");
		}catch (JSONException e)
		{
			//解析できない場合はfalse//
		}

		return lbl;
	}
	
	
	//メールログインリクエスト//
	public IntegrationAuthResult getIntegrationAuth(String aAccountId, String aPassword, boolean aIsIosAvailable)
			throws JSONException {
		// The account and the password are encoded, while version and platform are fixed. Passing
		// false for other logins means a mail login with neither android nor ios enabled ends as
		// ERROR_CANNOT_OTHERLOGIN.
		String lParameter = "account=" + HttpUtil.encode(aAccountId) + "&password=" + HttpUtil.encode(aPassword) + "&auth_type_code=mail&version=1.0.0&platform_code=android";
		GalneniaAccount lacc = GalneniaAccount.getInstance();
		String lBaseUrl = lacc.serverUrls.selectedIntegrationUrl + authPath;
		return requestAuth(lBaseUrl, lParameter, aIsIosAvailable, false);
	}

	//Facebookログインリクエスト//
	public IntegrationAuthResult getIntegrationAuthWithFacebook(String aAccessToken, String aAppId, boolean aIsIosAvailable,
																boolean aIsOtherLoginAvailable)
			throws JSONException {
		String lParameter = "auth_type_code=facebook&platform_code=android&access_token=" + aAccessToken + "&app_id=" + aAppId;
		GalneniaAccount lacc = GalneniaAccount.getInstance();
		String lBaseUrl =lacc.serverUrls.selectedIntegrationUrl + authPath;
		// The caller's aIsOtherLoginAvailable is passed on, so a Facebook login may settle on the
		// master platform when no mobile platform is enabled.
		return requestAuth(lBaseUrl, lParameter, aIsIosAvailable, aIsOtherLoginAvailable);
	}


	//Facebook新規登録ログインリクエスト//
	public IntegrationAuthResult getIntegrationAuthWithFacebookRegister(String aAccessToken, String aAppId, String aGalnenia_token, String aGalnenia_id,
																		boolean aIsIosAvailable, boolean aIsOtherLoginAvailable)
			throws JSONException {
		// Registration uses the same endpoint as Facebook login and adds the galnenia token and
		// id, not encoded.
		String lParameter = "auth_type_code=facebook&platform_code=android&access_token=" + aAccessToken + "&app_id=" + aAppId + "&galnenia_token=" + aGalnenia_token + "&galnenia_id=" + aGalnenia_id;
		GalneniaAccount lacc = GalneniaAccount.getInstance();
		String lBaseUrl =lacc.serverUrls.selectedIntegrationUrl + authPath;
		return requestAuth(lBaseUrl, lParameter, aIsIosAvailable, aIsOtherLoginAvailable);
	}


	//Facebook連携ユーザーID取得//
	public String  getIntegrationId(String aAccessToken) {
		try {
			// This request alone sends "facebook" as its platform code.
			String lParameter = "auth_type_code=facebook&token=" + aAccessToken + "&platform_code=facebook";
			GalneniaAccount lacc = GalneniaAccount.getInstance();
			String lBaseUrl = lacc.serverUrls.selectedIntegrationUrl + "/getIntegrationId";

			JSONObject lJson = HttpUtil.requestJson(lBaseUrl, lParameter);

			//ネットワークエラー//
			if (lJson == null) {
				// A network failure and a JSON error both end as null, so callers cannot tell the
				// two apart.
				return null;
			}

			//インテグレーションIDは文字列で返る//
			return lJson.getString("integration_id");
		} catch (JSONException lex) {
			GalneniaAccount.getInstance().DebugOutput("JsonError:getIntegrationId");
		}
		return null;
	}

	//レガシーログイン//
	//エラーコードがあるため、結果処理は別//
	public LegacyAuthResultType getlegacyAuth(String aToken, String aPlatformCode) throws JSONException {
		// The token and the platform code are appended without encoding.
		String lParameter = "token=" + aToken + "&platform_code=" + aPlatformCode;
		GalneniaAccount lacc = GalneniaAccount.getInstance();
		String baseUrl = lacc.serverUrls.selectedIntegrationUrl + "/getLegacyAuth";

		//レガシーログインをかけます//
		JSONObject l_obj = HttpUtil.requestJson(baseUrl, lParameter);

		//レガシーログインが失敗したケース//
		if (l_obj == null) {
			return LegacyAuthResultType.ERROR_NETWORK;
		}


		// エラーコード読み込み
		String resultCode = l_obj.getString("result_code");

		// Codes are compared as strings. Any code not listed, such as "99999", maps to
		// ERROR_DEFAULT_10001, the same value as "10001".
		if (resultCode.equals("00000")) {
			return LegacyAuthResultType.SUCCESS;
		} else if (resultCode.equals("10001")) {
			return LegacyAuthResultType.ERROR_DEFAULT_10001;
		} else if (resultCode.equals("10002")) {
			return LegacyAuthResultType.ERROR_NOPARAM_10002;
		} else if (resultCode.equals("10003")) {
			return LegacyAuthResultType.ERROR_MASTERTOKEN_EXPIRATION_10003;
		} else if (resultCode.equals("20001")) {
			return LegacyAuthResultType.ERROR_NOUSER_20001;
		} else if (resultCode.equals("20002")) {
			return LegacyAuthResultType.ERROR_UPDATE_MISS_20002;
		} else if (resultCode.equals("20003")) {
			return LegacyAuthResultType.ERROR_UNNECESSARY_20003;
		} else {
			return LegacyAuthResultType.ERROR_DEFAULT_10001;
		}
	}


	//メール登録仮//
	public RegisterResultType registrationPrepareMail(String amailAddress, String apassword,
			String aasobimoId, String aasobimoToken, String aLangCode) throws JSONException {
		// This starting value is returned both for a null reply and for any code not listed below,
		// such as "20001".
		RegisterResultType lresult = RegisterResultType.NETWORK_ERROR;

		String lParameter = "mail_address=" + HttpUtil.encode(amailAddress) + "&password=" + HttpUtil.encode(apassword) + "&galnenia_id=" + aasobimoId
				+ "&galnenia_token=" + aasobimoToken + "&platform_code=android&lang_code=" + aLangCode;
		GalneniaAccount lacc = GalneniaAccount.getInstance();
		String baseUrl = lacc.serverUrls.selectedIntegrationUrl + "/registrationPrepareMail";

		JSONObject lJson = HttpUtil.requestJson(baseUrl, lParameter);

		if (lJson == null) {
			return lresult;
		}

		//成功コードチェック//
		boolean lstatus = lJson.getBoolean("result");

		HttpUtil.debugLog("registerAccount　result:" + lstatus);

		//リザルトコード//
		String resultCode = lJson.getString("result_code");

		if (resultCode.equals("00000")) {
			//登録成功//
			lresult = RegisterResultType.SUCCESS;
		} else if (resultCode.equals("10001")) {
			//パラメータエラー//
			lresult = RegisterResultType.ERROR_PARAM_10001;
		} else if (resultCode.equals("40001")) {
			//登録済みエラー//
			lresult = RegisterResultType.ERROR_REGISTERED_40001;
		} else if (resultCode.equals("40002")) {
			//galnenia_id一致エラー//
			lresult = RegisterResultType.ERROR_SAME_ID_40002;
		} else if (resultCode.equals("40003")) {
			//メール送信エラー//
			lresult = RegisterResultType.ERROR_MAIL_40003;
		}

		return lresult;
	}


	//メールアドレス変更リクエスト//
	public MailAccountReviseResultType requestMailAccountRevise(String aasobimoId, String aLangCode, String aafter_mail_address,
																String amailAddress, String apassword, String aafter_password,
																String aPlatformCode) throws JSONException {
		// ERROR_MAIL is returned for any result code not listed below; only a null reply switches
		// the result to NETWORK_ERROR.
		MailAccountReviseResultType lRetcode = MailAccountReviseResultType.ERROR_MAIL;

		// The four address and password values are encoded; the id, platform code and language
		// code are not.
		String lParameter = "after_mail_address=" + HttpUtil.encode(aafter_mail_address) + "&after_password=" + HttpUtil.encode(aafter_password)
				+ "&mail_address=" + HttpUtil.encode(amailAddress) + "&password=" + HttpUtil.encode(apassword)
				+ "&galnenia_id=" + aasobimoId
				+ "&platform_code="+aPlatformCode+"&lang_code="+aLangCode;
		GalneniaAccount lacc = GalneniaAccount.getInstance();
		String baseUrl =lacc.serverUrls.selectedIntegrationUrl + "/requestMailAccountRevise";

		JSONObject lJson = HttpUtil.requestJson(baseUrl, lParameter);

		//ネットワークエラー//
		if(lJson == null){
			lRetcode = MailAccountReviseResultType.NETWORK_ERROR;
			return lRetcode;
		}

		String resultCode = lJson.getString("result_code");

		if (resultCode.equals("00000")) {
			//登録成功//
			lRetcode = MailAccountReviseResultType.SUCCESS;
		} else if (resultCode.equals("10001")) {
			//パラメータエラー//
			lRetcode = MailAccountReviseResultType.ERROR_NOPARAM_10001;
		} else if (resultCode.equals("20001")) {
			//マッチエラー//
			lRetcode = MailAccountReviseResultType.ERROR_NOACCOUNT_20001;
		} else if (resultCode.equals("20002")) {
			//認証用メール送信エラー//
			lRetcode = MailAccountReviseResultType.ERROR_SENDMAIL_20002;
		} else if (resultCode.equals("40001")) {
			//登録済みエラー//
			lRetcode = MailAccountReviseResultType.ERROR_REGISTERED_40001;
		} else if (resultCode.equals("40002")) {
			//galnenia_id一致エラー//
			lRetcode = MailAccountReviseResultType.ERROR_SAME_ID_40002;
		} else if (resultCode.equals("40003")) {
			//メール送信エラー//
			lRetcode = MailAccountReviseResultType.ERROR_SENDMAIL4_40003;
		} else if (resultCode.equals("40004")) {
			// galnenia_idが必須
			lRetcode = MailAccountReviseResultType.ERROR_NOASSOBIMOID_40004;
		} else if (resultCode.equals("40005")) {
			// パスワードが8文字以上
			lRetcode = MailAccountReviseResultType.ERROR_PASSWORD_40005;
		}

		//「result」語の意味に注意//
		HttpUtil.debugLog("updateMailaddress resultCode=" + resultCode);

		return lRetcode;
	}


	//パスワードリセット//
	public PasswordResetResultType requestPasswordReset(String anAccount ,String aLangCode ,String anGalneniaId) throws JSONException {
		// NETWORK_ERROR is returned both for a null reply and for any code not listed, such as
		// "10001".
		PasswordResetResultType lRetcode = PasswordResetResultType.NETWORK_ERROR;

		String lParameter  = "account="+HttpUtil.encode(anAccount)+ "&lang_code="+aLangCode+ "&galnenia_id="+anGalneniaId;

		GalneniaAccount lacc = GalneniaAccount.getInstance();
		String baseUrl = lacc.serverUrls.selectedIntegrationUrl + "/requestPasswordReset";
		JSONObject lJson = HttpUtil.requestJson(baseUrl, lParameter);

		if(lJson == null){
			return lRetcode ;
		}

		String lresultcode = lJson.getString("result_code");

		if (lresultcode.equals("00000")) {
			// 成功
			lRetcode = PasswordResetResultType.SUCCESS;
		} else if (lresultcode.equals("20001")) {
			// メールサーバータイムアウトエラー
			lRetcode = PasswordResetResultType.ERROR_MAILSERVERTIMEOUT_20001;
		} else if (lresultcode.equals("20002")) {
			// アカウント無しエラー
			lRetcode = PasswordResetResultType.ERROR_NOACCOUNT_20002;
		} else if (lresultcode.equals("40003")) {
			// 送信メール回数エラー
			lRetcode = PasswordResetResultType.ERROR_MAIL_COUNT_40003;
		}
		
		//"result"語の意味に注意//
		HttpUtil.debugLog("requestPasswordReset ret = "+lRetcode.toString());

		return (lRetcode);
	}


}
