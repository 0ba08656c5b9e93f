package com.galnenia.auth;

/** Result of a password reset request. */
public enum PasswordResetResultType {
	SUCCESS,
	NETWORK_ERROR,
	ERROR_MAIL,
	ERROR_MAILSERVERTIMEOUT_20001,
	ERROR_NOACCOUNT_20002,
	/**
	 * ErrorDialogs gives this value and NETWORK_ERROR their own messages. The other failures share
	 * one message.
	 */
	ERROR_MAIL_COUNT_40003,
}
