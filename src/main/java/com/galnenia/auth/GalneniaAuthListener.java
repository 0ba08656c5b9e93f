/*
 * Callbacks that report token checks, logins, sign-in results, token refreshes, menu closing and
 * other events.
 */
package com.galnenia.auth;

/**
 * Receives the results of GalneniaAccount's requests.
 */
public interface GalneniaAuthListener {
	void onCheckToken(boolean isCorrect);

	void onLoginFinish();

	void onAuthFinish(ResultCode result);

	void onRefreshToken(boolean isSuccess);

	void onCloseMenu();

	void onOtherEvent(String event);
}
