package com.galnenia.auth;

/** Result of a mail account login. */
public enum LoginResultType {
	SUCCESS,
	ERROR_MAILADRESS,
	ERROR_NETWORK,
	ERROR_NOACCOUNT,
	ERROR_BAN,
	/**
	 * ErrorDialogs gives this value and ERROR_NETWORK their own messages. Every other failure
	 * shares one message.
	 */
	ERROR_CANNOT_OTHERLOGIN,
	ERROR_OTHER,
}
