/*
 * Maps each request result to a localized message key and shows it as a non-cancelable alert over
 * the given activity. Every alert starts in builder, which adds a contact button for errors when
 * the manager has a contact URL. alert then adds an OK button that can release the manager's lock.
 * The sign-in variant adds retry or official-site and cancel buttons that hand control back to
 * GalneniaAccount. The login-success variant closes the menu and reports the finished login before
 * its message appears.
 */
package com.galnenia.auth.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galnenia.auth.GalneniaAccount;
import com.galnenia.auth.LoginResultType;
import com.galnenia.auth.MailAccountReviseResultType;
import com.galnenia.auth.PasswordResetResultType;
import com.galnenia.auth.RegisterResultType;
import com.galnenia.auth.ResultCode;
import com.galnenia.auth.dialog.ActivityUtil;
import com.galnenia.auth.dialog.AuthDialogManager;
import com.galnenia.auth.dialog.MessageKey;

/**
 * The alerts that report a request's result, each with the text of the message that fits it.
 */
public class ErrorDialogs {

	/**
	 * The Google sign-in failed: retry logs in again, closing reports the result to the game, and
	 * maintenance offers the official site instead of a retry.
	 */
	public static AlertDialog show(final ResultCode resultCode, final AuthDialogManager manager, Activity activity) {
		MessageKey key;
		// Maintenance and network errors have texts of their own, and token and ID failures share
		// the auth-server text. Every other code, including a cancelled permission or an unknown
		// error, falls back to the Google account text.
		switch (resultCode) {
			case MAINTENANCE:
				key = MessageKey.MSG_MAINTENANCE;
				break;
			case ERROR_NETWORK:
				key = MessageKey.MSG_NETWORK_ERROR;
				break;
			case ERROR_GALNENIA_TOKEN:
			case ERROR_GALNENIA_ID:
				key = MessageKey.MSG_AUTHSERVER_ERROR;
				break;
			default:
				key = MessageKey.MSG_GOOGLEAACCOUNT_ERROR;
				break;
		}
		// Passing the result code lets the contact button report it to the game, as cancel does.
		// unlock is false, so no button here touches the lock.
		AlertDialog.Builder builder = builder(manager, activity, text(manager, key), false, true, resultCode);
		if (resultCode == ResultCode.MAINTENANCE) {
			builder.setPositiveButton(text(manager, MessageKey.MSG_OFFICIALSITE), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					GalneniaAccount.getInstance().openOfficialSite();
				}
			});
		} else {
			builder.setPositiveButton(text(manager, MessageKey.MSG_NETWORK_RETRY), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Retry reports no result and starts the login over.
					GalneniaAccount.getInstance().login();
				}
			});
		}
		builder.setNegativeButton(text(manager, MessageKey.MSG_CANCEL), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Cancel is the button that hands the failed code to the game.
				GalneniaAccount.getInstance().onAuthFinish(resultCode);
			}
		});
		return builder.show();
	}

	/**
	 * The login with saved credentials failed.
	 */
	public static AlertDialog show(LoginResultType result, AuthDialogManager manager, Activity activity) {
		// unlock is false, so unlike the create variants, this alert leaves the manager's lock as
		// it is.
		return alert(manager, activity, text(manager, loginKey(result)), false, true);
	}

	public static AlertDialog createLoginDialog(LoginResultType result, AuthDialogManager manager, Activity activity) {
		// On success the menu closes and the game is told before the message appears, so OK only
		// releases the lock; error is false, so there is no contact button.
		if (result == LoginResultType.SUCCESS) {
			ActivityUtil.closeMenu(activity);
			GalneniaAccount.getInstance().onLoginFinish();
			return alert(manager, activity, text(manager, MessageKey.MSG_LOGIN_SUCCESS), true, false);
		}
		return alert(manager, activity, text(manager, loginKey(result)), true, true);
	}

	public static AlertDialog createRegisterDialog(RegisterResultType result, AuthDialogManager manager, Activity activity) {
		MessageKey key;
		// Only the network, already-registered and same-ID codes have texts of their own; any
		// other code reads as a failed registration.
		switch (result) {
			case NETWORK_ERROR:
				key = MessageKey.MSG_NETWORK_ERROR;
				break;
			case ERROR_REGISTERED_40001:
				key = MessageKey.MSG_REGISTERD_ALEADY;
				break;
			case ERROR_SAME_ID_40002:
				key = MessageKey.MSG_MAIL_ALEADY;
				break;
			default:
				key = MessageKey.MSG_REGISTER_FAILED;
				break;
		}
		return alert(manager, activity, text(manager, key), true, true);
	}

	public static AlertDialog createPasswordResetSuccessDialog(String addr, AuthDialogManager manager, Activity activity) {
		// MSG_RESET_CONFIRM is used as a format string, and addr is its argument.
		return alert(manager, activity, String.format(text(manager, MessageKey.MSG_RESET_CONFIRM), addr), true, false);
	}

	public static AlertDialog createPasswordResetDialog(PasswordResetResultType result, AuthDialogManager manager, Activity activity) {
		MessageKey key;
		// The mail-count limit has a text of its own; every other failure shares the first
		// reset-failure text.
		switch (result) {
			case NETWORK_ERROR:
				key = MessageKey.MSG_NETWORK_ERROR;
				break;
			case ERROR_MAIL_COUNT_40003:
				key = MessageKey.MSG_RESET_FAILED2;
				break;
			default:
				key = MessageKey.MSG_RESET_FAILED1;
				break;
		}
		return alert(manager, activity, text(manager, key), true, true);
	}

	public static AlertDialog createMailChangeSuccessDialog(AuthDialogManager manager, Activity activity) {
		return alert(manager, activity, text(manager, MessageKey.MSG_CONFIRM_UPDATE_MAIL), true, false);
	}

	public static AlertDialog createMailChangeDialog(MailAccountReviseResultType result, AuthDialogManager manager, Activity activity) {
		MessageKey key;
		// Not being logged in and an already-registered mail have texts of their own; any other
		// failure shares the first mail-update error text.
		switch (result) {
			case NETWORK_ERROR:
				key = MessageKey.MSG_NETWORK_ERROR;
				break;
			case ERROR_NOLOGIN:
				key = MessageKey.MSG_UPDATE_MAIL_ERROR2;
				break;
			case ERROR_REGISTERED_40001:
				key = MessageKey.MSG_REGISTERD_ALEADY;
				break;
			default:
				key = MessageKey.MSG_UPDATE_MAIL_ERROR1;
				break;
		}
		return alert(manager, activity, text(manager, key), true, true);
	}

	private static MessageKey loginKey(LoginResultType result) {
		// ERROR_CANNOT_OTHERLOGIN maps to MSG_IOS_ACCOUNT, and every other code gives the
		// login-failed text.
		switch (result) {
			case ERROR_NETWORK:
				return MessageKey.MSG_NETWORK_ERROR;
			case ERROR_CANNOT_OTHERLOGIN:
				return MessageKey.MSG_IOS_ACCOUNT;
			default:
				return MessageKey.MSG_LOGIN_FAILED;
		}
	}

	private static String text(AuthDialogManager manager, MessageKey key) {
		return manager.getStrings().getString(key);
	}

	private static AlertDialog alert(final AuthDialogManager manager, Activity activity, String message,
			final boolean unlock, boolean error) {
		AlertDialog.Builder builder = builder(manager, activity, message, unlock, error, null);
		// unlock is captured here, so closing the alert releases the lock only when the caller
		// asked for it.
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (unlock) {
					manager.setLocked(false);
				}
			}
		});
		return builder.show();
	}

	// unlock: the task that asked for the alert left the manager locked, and closing it releases the lock;
	// report: the sign-in result that the contact button reports to the game, as closing does.
	private static AlertDialog.Builder builder(final AuthDialogManager manager, Activity activity, String message,
			final boolean unlock, boolean error, final ResultCode report) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message).setCancelable(false);
		// The contact button appears only for errors, and only when a contact URL is set. It
		// releases the lock first if asked, then opens the contact page, then reports the sign-in
		// result when one was given.
		if (error && manager.hasContactUrl()) {
			builder.setNeutralButton(text(manager, MessageKey.MSG_CONTACT), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (unlock) {
						manager.setLocked(false);
					}
					manager.showContactPage();
					if (report != null) {
						GalneniaAccount.getInstance().onAuthFinish(report);
					}
				}
			});
		}
		return builder;
	}
}
