/*
 * Builds the widgets the auth dialogs share and holds the single progress indicator. A dialog
 * makes a button with createButton, then pins it to the panel's bottom edge with the left, center
 * or right helper. createAccountTable stacks two labelled input rows, one for the mail address and
 * one for the password. Every size goes through the manager's toScaledPx, so the layouts scale
 * with the panel. showProgress and hideProgress share one static field, and the menu checks read
 * the current dialog from GalneniaAccount's view manager.
 */
package com.galnenia.auth.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galnenia.auth.GalneniaAccount;
import com.galnenia.auth.util.ButtonStyler;

/**
 * Builds the buttons and input rows of the auth dialogs, and tracks the menu and the progress
 * indicator.
 */
public class ActivityUtil {
	/**
	 * Static and shared by all callers, so showProgress replaces the indicator and hideProgress
	 * clears it, whichever activity showed it.
	 */
	private static ProgressDialog progress = null;

	/**
	 * White text for the primary button, which sits on the active image; black otherwise.
	 */
	static Button createButton(MessageKey key, Drawable drawable, OnClickListener listener,
			AuthDialogManager manager, Activity activity, boolean primary) {
		Button button = new Button(activity);
		button.setPadding(0, 0, 0, 0);
		button.setText(manager.getStrings().getString(key));
		// The value is already scaled to px, so the unit must be COMPLEX_UNIT_PX; the default sp
		// unit would scale it a second time.
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, manager.toScaledPx(Dimens.buttonTextSize));
		button.setTextColor(primary ? Color.WHITE : Color.BLACK);
		ButtonStyler.applyBackground(button, drawable);
		button.setOnClickListener(listener);
		return button;
	}

	static void addLeftButton(RelativeLayout layout, Button button, AuthDialogManager manager) {
		addBottomButton(layout, button, manager, RelativeLayout.ALIGN_PARENT_LEFT);
	}

	static void addCenterButton(RelativeLayout layout, Button button, AuthDialogManager manager) {
		addBottomButton(layout, button, manager, RelativeLayout.CENTER_HORIZONTAL);
	}

	static void addRightButton(RelativeLayout layout, Button button, AuthDialogManager manager) {
		addBottomButton(layout, button, manager, RelativeLayout.ALIGN_PARENT_RIGHT);
	}

	// An 86x30 button at the bottom of the panel, as ConfirmMailDialog places its OK.
	private static void addBottomButton(RelativeLayout layout, Button button, AuthDialogManager manager, int rule) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(manager.toScaledPx(86), manager.toScaledPx(30));
		// Bottom alignment plus the caller's horizontal rule places the button, so all three
		// helpers line up on one bottom row, and the scaled 5-unit margin lifts it off the edge.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(rule);
		params.bottomMargin = manager.toScaledPx(5);
		layout.addView(button, params);
	}

	/**
	 * Gives a label cell and a single-line field 170 scaled units wide. The caller's EditText is
	 * set up in place, so the caller keeps it as the handle for reading the input.
	 */
	static TableRow createInputRow(MessageKey labelKey, MessageKey hintKey, EditText field,
			AuthDialogManager manager, int inputType, Activity activity) {
		TableRow row = new TableRow(activity);
		TextView label = new TextView(activity);
		label.setText(manager.getStrings().getString(labelKey));
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, manager.toScaledPx(Dimens.buttonTextSize));
		label.setTextColor(Color.BLACK);
		row.addView(label);

		field.setHint(manager.getStrings().getString(hintKey));
		field.setInputType(inputType);
		field.setSingleLine(true);
		field.setTextSize(TypedValue.COMPLEX_UNIT_PX, manager.toScaledPx(Dimens.secondaryTextSize));
		row.addView(field, new TableRow.LayoutParams(manager.toScaledPx(170), TableRow.LayoutParams.WRAP_CONTENT));
		return row;
	}

	static TableLayout createAccountTable(EditText accountField, EditText passwordField,
			AuthDialogManager manager, Activity activity) {
		TableLayout table = new TableLayout(activity);
		// The mail row shows its label text again as the hint. The password row takes its hint
		// from MSG_KETA, and its input type masks the text.
		table.addView(createInputRow(MessageKey.MSG_MAILADDRESS, MessageKey.MSG_MAILADDRESS, accountField, manager,
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE, activity));
		table.addView(createInputRow(MessageKey.MSG_PASSWORD, MessageKey.MSG_KETA, passwordField, manager,
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, activity));
		return table;
	}

	static void showProgress(Activity activity) {
		// Dismisses any earlier indicator first, so a second call cannot leave one on screen that
		// no field refers to any more.
		hideProgress(activity);
		progress = new ProgressDialog(activity);
		// Not cancelable, so only hideProgress removes it.
		progress.setCancelable(false);
		progress.show();
	}

	static void hideProgress(Activity activity) {
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
	}

	/**
	 * Whether an auth dialog is on screen over this activity.
	 */
	public static boolean isMenuShowing(Activity activity) {
		BaseDialog dialog = GalneniaAccount.getInstance().testGetViewManager().getCurrentDialog();
		// The owner check means a dialog showing over another activity does not count as this
		// activity's menu.
		return dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity;
	}

	public static void closeMenu(Activity activity) {
		// Dismisses through the view manager, and only when the menu belongs to this activity.
		if (isMenuShowing(activity)) {
			GalneniaAccount.getInstance().testGetViewManager().dismissDialog();
		}
	}
}
