package com.galnenia.auth.util;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Display size and view backgrounds for the auth dialogs.
 */
public class ButtonStyler {

	/**
	 * The display size in px.
	 */
	public static Point getDisplaySize(Activity activity) {
		// The values follow the current orientation, so width and height swap on rotation.
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}

	public static void applyBackground(View view, Drawable drawable) {
		// View.setBackground needs API level 16 or later.
		view.setBackground(drawable);
	}
}
