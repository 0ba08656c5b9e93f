package com.galnenia.auth;

/** Result of the Google sign-in (AuthTask), reported through GalneniaAuthListener.onAuthFinish. */
public enum ResultCode {
	SUCCESS,
	INTENT_ACCESS_PERMISSION,
	ERROR_NETWORK,
	ERROR_GALNENIA_TOKEN,
	ERROR_GALNENIA_ID,
	ERROR_PERMISSION_CANCELLED,
	ERROR_ACCOUNT_DELETED,
	ERROR_AUTH_UNKNOWN,
	ERROR_CANT_FIND_GOOGLE_ACCOUNT,
	/**
	 * For this value, ErrorDialogs offers the official site instead of a retry.
	 */
	MAINTENANCE,
}
