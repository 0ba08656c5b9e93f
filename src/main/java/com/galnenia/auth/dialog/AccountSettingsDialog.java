/*
 * Account settings panel with three stacked buttons: change mail address, change password and
 * cancel. The manager builds it in showDialog case 9 with the long button images, sets alternate
 * mode from the account's auth state and hides the close button. BaseDialog.show then calls
 * buildContent, which places the buttons around the password button's view id. Each click only
 * routes back to the manager, as a dialog type number for showDialog, a reopenLast call, or the
 * no-login error.
 */
package com.galnenia.auth.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.galnenia.auth.util.ButtonStyler;

class AccountSettingsDialog extends BaseDialog {
	private BitmapDrawable cancelBackground;
	private boolean alternateMode;
	AccountSettingsDialog(Context context, AuthDialogManager manager,
			Bitmap backImage, Bitmap buttonCenterImage, Bitmap buttonActiveImage, Bitmap closeButtonImage) {
		super(context, manager, backImage, buttonCenterImage, buttonActiveImage, closeButtonImage);
		// The inherited buttonBackground takes the active image and is used by the mail and
		// password buttons, while the cancel button gets the center image and is drawn with black
		// text instead of white.
		this.buttonBackground = new BitmapDrawable(context.getResources(), buttonActiveImage);
        this.cancelBackground = new BitmapDrawable(context.getResources(), buttonCenterImage);
	}

	@Override
	protected void buildContent(RelativeLayout contentLayer) {
		//メール変更ボタン
		Button mailButton = new Button(getOwnerActivity());
		mailButton.setText(manager.getStrings().getString(MessageKey.MSG_UPDATE_MAIL));
		mailButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, manager.toScaledPx(Dimens.buttonTextSize));
		mailButton.setTextColor(Color.WHITE);
		mailButton.setPadding(0, 0, 0, 0);
		RelativeLayout.LayoutParams mailButtonParam = new RelativeLayout.LayoutParams(
				manager.toScaledPx(250), manager.toScaledPx(30));
		mailButtonParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mailButtonParam.bottomMargin = manager.toScaledPx(15);
		// Id 1 is assigned to the password button further down. RelativeLayout resolves this rule
		// at layout time, so the later setId still links them, and mail sits 15 scaled units above
		// the centered password button.
		mailButtonParam.addRule(RelativeLayout.ABOVE, 1);
		ButtonStyler.applyBackground(mailButton, this.buttonBackground);
		contentLayer.addView(mailButton, mailButtonParam);
		mailButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// alternateMode stays false unless setAlternateMode(true) ran before the click. In
				// that case the manager's ERROR_NOLOGIN mail-change alert is shown instead of
				// dialog type 10.
				if(!alternateMode){
					manager.showNoLoginError();
				}else{
					manager.showDialog(10);
				}
			}
		});

		//パスワード変更ボタン
		Button passwordButton = new Button(getOwnerActivity());
		passwordButton.setText(manager.getStrings().getString(MessageKey.MSG_UPDATE_PASSWORD));
		passwordButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, manager.toScaledPx(Dimens.buttonTextSize));
		passwordButton.setTextColor(Color.WHITE);
		passwordButton.setPadding(0, 0, 0, 0);
		RelativeLayout.LayoutParams passwordButtonParam = new RelativeLayout.LayoutParams(
				manager.toScaledPx(250), manager.toScaledPx(30));
		passwordButtonParam.addRule(RelativeLayout.CENTER_VERTICAL);
		passwordButtonParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ButtonStyler.applyBackground(passwordButton, this.buttonBackground);
		contentLayer.addView(passwordButton, passwordButtonParam);
		// Anchor id shared by the ABOVE rule on the mail button and the BELOW rule on the cancel
		// button, so changing it means changing both rules.
		passwordButton.setId(1);
		passwordButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				manager.showDialog(6);				
			}
		});

		//キャンセルボタン
		Button cancelButton = new Button(getOwnerActivity());
		cancelButton.setText(manager.getStrings().getString(MessageKey.MSG_CANCEL));
		cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, manager.toScaledPx(Dimens.buttonTextSize));
		cancelButton.setTextColor(Color.BLACK);
		cancelButton.setPadding(0, 0, 0, 0);
		RelativeLayout.LayoutParams cancelButtonParam = new RelativeLayout.LayoutParams(
				manager.toScaledPx(250), manager.toScaledPx(30));
		cancelButtonParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		cancelButtonParam.topMargin = manager.toScaledPx(15);
		
		cancelButtonParam.addRule(RelativeLayout.BELOW, 1);
		ButtonStyler.applyBackground(cancelButton, this.cancelBackground);
		contentLayer.addView(cancelButton, cancelButtonParam);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Goes back to dialog type 4 or 7, whichever showDialog last recorded in
				// lastDialogType.
				manager.reopenLast();
			}
		});
	}
	/**
	 * Read only when the mail button is clicked, so it can be set any time before that; the
	 * manager passes true when authState equals "GalneniaAccount".
	 */
	public void setAlternateMode(boolean alter){
		alternateMode = alter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
