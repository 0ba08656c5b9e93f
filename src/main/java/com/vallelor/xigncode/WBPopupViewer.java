package com.vallelor.xigncode;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Shows a hack report as an alert with its code and message; posted on the UI thread.
 */
public class WBPopupViewer implements Runnable {
	private final Activity activity;
	private final int code;
	private final String message;

	public WBPopupViewer(Activity activity, int code, String message) {
		this.activity = activity;
		this.code = code;
		this.message = message;
	}

	@Override
	public void run() {
		// Must run on the UI thread. The title shows the code as eight uppercase hex digits, for
		// example 255 gives 0x000000FF.
		new AlertDialog.Builder(activity)
				.setTitle(String.format("XIGNCODE (0x%08X)", code))
				.setMessage(message)
				.setPositiveButton("OK", null)
				.show();
	}
}
