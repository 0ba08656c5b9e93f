/*
 * Keeps the login state of one session: a mobile id and token, a master id and token, optional
 * Facebook parameters, and two string fields naming the login state and the platform. The login
 * methods fill these fields. The getters then pick the mobile or the master values from
 * authPlatform, so callers need not know which pair applies. logout puts every field back to its
 * starting value.
 */
package com.galnenia.auth;

//mobile和master表關係//
//mobile和master都有登入的情況作為登入中狀態
public class GalneniaAccountData {

	/**
	 * The ids and tokens start as empty strings, and logout resets them to empty rather than to
	 * null.
	 */
	public String mobileGalneniaId = "";
	public String mobileGalneniaToken = "";
	public String masterId = "";
	public String masterToken = "";

	public String facebookAccesstoken = null;
	public String facebookAppId = null;

	//ログインしていない:"None"//
	//ログイン中:"Mobile""GalneniaAccount" ,
	public String authState = AUTHSTATE_NONE;

	//mastertokenとmobiletokenのどちらを使うのかの識別//
	//どれを使用すべきか自動で対応して外部から扱いやすく//
	//ログインしていない:"none"//
	//ログイン中:"android",iosなど,"master"
	public String authPlatform = INTEGRATIONPLATFORM_NONE;

	public static final String AUTHSTATE_NONE = "None";
	public static final String AUTHSTATE_MOBILE = "Mobile";
	public static final String AUTHSTATE_ACOUNT = "GalneniaAccount";

	public static final String INTEGRATIONPLATFORM_NONE = "none";
	public static final String INTEGRATIONPLATFORM_ANDROID = "android";
	public static final String INTEGRATIONPLATFORM_IOS = "ios";
	public static final String INTEGRATIONPLATFORM_MASTER = "master";

	//GalneniaID取得//
	public String getGalneniaId() {
		// Only "android" and "ios" pick the mobile id; "none", "master" and any other value fall
		// through to masterId.
		if(authPlatform.equals(INTEGRATIONPLATFORM_ANDROID) || authPlatform.equals(INTEGRATIONPLATFORM_IOS)) {
			return mobileGalneniaId;
		}else{
			return masterId;
		}
	}

	//Asobimotoken//
	public String getGalneniaToken() {
		if(authPlatform.equals(INTEGRATIONPLATFORM_ANDROID) || authPlatform.equals(INTEGRATIONPLATFORM_IOS)) {
			return mobileGalneniaToken;
		}else{
			return masterToken;
		}
	}

	//GalneniaIDが不正か(未設定または10文字未満)//
	public boolean isErrorGalneniaId() {
		// Only the mobile id is checked, whatever the platform. A length of 9 or less fails:
		// "123456789" is an error, while "1234567890" passes.
		if (mobileGalneniaId == null || mobileGalneniaId.length() <= 9) {
			return true;	
		}
		return false;
	}

	//レガシー認証を試みるか//
	public boolean isUseGetLegacyAuth() {
		//mobileだと話は別//
		if(authState.equals(AUTHSTATE_MOBILE)) {
			// This early return is needed because loginWithMobile always sets the platform to
			// android, which the check below would otherwise accept.
			return false;
		}

		if(authPlatform.equals(INTEGRATIONPLATFORM_ANDROID) || authPlatform.equals(INTEGRATIONPLATFORM_IOS)) {
			return true;	
		}
		return false;
	}

	//アソビモアカウントログイン//
	public void loginWithAssobimoAccount(String tmobileGalneniaToken, String tmobileGalneniaId ,String tmasterToken ,String tauthPlatform) {
		authState = AUTHSTATE_ACOUNT;
		mobileGalneniaToken = tmobileGalneniaToken;
		mobileGalneniaId = tmobileGalneniaId;
		masterToken = tmasterToken;
		authPlatform = tauthPlatform;
	}

	//モバイルログイン(android)//
	public void loginWithMobile(String tmobileGalneniaToken ,String tmobileGalneniaId ) {
		authState = AUTHSTATE_MOBILE;
		mobileGalneniaToken = tmobileGalneniaToken;
		mobileGalneniaId = tmobileGalneniaId;
		// A mobile login fixes the platform to android and leaves the master fields as they were.
		authPlatform = INTEGRATIONPLATFORM_ANDROID;
	}

	//ログアウト//
	public void logout() {
		mobileGalneniaId = "";
		mobileGalneniaToken = "";
		masterId = "";
		masterToken = "";

		// With state and platform at their NONE values, both getters fall back to the master
		// fields, which are now empty.
		authState = AUTHSTATE_NONE;
		authPlatform = INTEGRATIONPLATFORM_NONE;

		// The Facebook fields return to null, their starting value, not to empty strings.
		facebookAccesstoken = null;
		facebookAppId = null;
	}

	//facebook用ログイング用パラメータセット//
	public void setFacebookLoginParam(String taccesstoken ,String tappid) {
		facebookAccesstoken = taccesstoken;
		facebookAppId = tappid;
	}
}
