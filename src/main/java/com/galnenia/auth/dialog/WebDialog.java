/*
 * A panel dialog that loads one URL in a WebView beneath a row of two 30x30 buttons. The base
 * class's close button is hidden, and this dialog adds its own. buildContent places the turn
 * button at the left and the close button at the right, fills the rest of the panel with the
 * WebView anchored below id 1, and then starts the load. Both the close button and the Back key
 * leave through manager.dismissWebDialog rather than dismissing the dialog directly.
 */
package com.galnenia.auth.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.galnenia.auth.util.ButtonStyler;

/**
 * Shows a page (Q&A, terms, contact) in the panel. The turn button goes back a page; the close
 * button and Back close it through the manager, which releases the lock.
 */
class WebDialog extends BaseDialog {
	private final BitmapDrawable turnDrawable;
	private final String url;
	private WebView webView;

	WebDialog(Activity activity, AuthDialogManager manager, Bitmap backImage, Bitmap buttonCenterImage,
			Bitmap buttonActiveImage, Bitmap closeButtonImage, Bitmap turnImage, String url) {
		super(activity, manager, backImage, buttonCenterImage, buttonActiveImage, closeButtonImage);
		this.turnDrawable = new BitmapDrawable(activity.getResources(), turnImage);
		this.url = url;
		// The base close button ends the menu; this dialog has its own.
		hideCloseButton();
		// Not cancelable, so the default cancel on Back or on an outside touch cannot close it
		// without the manager; onKeyUp handles Back instead.
		setCancelable(false);
	}

	@Override
	void buildContent(RelativeLayout layout) {
		Button turnButton = new Button(getOwnerActivity());
		ButtonStyler.applyBackground(turnButton, turnDrawable);
		// Id 1 is the anchor that the WebView's BELOW rule refers to, so changing one means
		// changing the other.
		turnButton.setId(1);
		turnButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// On the first page there is no history, so a tap there does nothing.
				if (webView.canGoBack()) {
					webView.goBack();
				}
			}
		});
		RelativeLayout.LayoutParams turnParams = new RelativeLayout.LayoutParams(manager.toScaledPx(30), manager.toScaledPx(30));
		turnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layout.addView(turnButton, turnParams);

		Button closeButton = new Button(getOwnerActivity());
		ButtonStyler.applyBackground(closeButton, closeButtonDrawable);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				manager.dismissWebDialog();
			}
		});
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(manager.toScaledPx(30), manager.toScaledPx(30));
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layout.addView(closeButton, closeParams);

		webView = new WebView(getOwnerActivity());
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an outside browser.
		webView.setWebViewClient(new WebViewClient());
		RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		webParams.addRule(RelativeLayout.BELOW, 1);
		layout.addView(webView, webParams);
		webView.loadUrl(url);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back closes the whole dialog rather than stepping back through history. Any other key
		// returns false and goes on to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			manager.dismissWebDialog();
			return true;
		}
		return false;
	}
}
