package com.galnenia.auth;

/** Result of /getIntegrationAuth, read by IntegrationApi. */
public enum IntegrationAuthResultType {
	SUCCESS,
	ERROR_NOTOKEN_TIME,
	ERROR_NETWORK,
	ERROR_NOACCOUNT,
	ERROR_BAN,
	ERROR_CANNOT_OTHERLOGIN,
	ERROR_OTHER,
}
