/*
 * Common frame for the auth dialogs: a borderless, transparent, full-screen window placed near the
 * top center, holding a scaled background panel and an optional corner close button. Subclasses
 * fill the panel in buildContent, which runs inside show, so any flag such as hideCloseButton has
 * to be set before show. All sizes go through the manager's toScaledPx. Closing by button or back
 * key goes through manager.dismissDialog plus GalneniaAccount.onCloseMenu.
 */
package com.galnenia.auth.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.galnenia.auth.GalneniaAccount;
import com.galnenia.auth.util.ButtonStyler;
import com.galnenia.auth.util.HttpUtil;

public abstract class BaseDialog extends Dialog {
	protected AuthDialogManager manager;
	BitmapDrawable backgroundDrawable;
	
	BitmapDrawable closeButtonDrawable;
	/**
	 * Null here; subclasses such as AccountSettingsDialog assign it in their constructors before
	 * show.
	 */
	protected BitmapDrawable buttonBackground = null;
	/**
	 * Read once in show; when false, no close button is added.
	 */
	private Boolean closeButtonEnabled = true;

	/**
	 * The dialogs' view click listener, under the name that Dialog's DialogInterface.OnClickListener
	 * would otherwise take in the subclasses.
	 */
	interface OnClickListener extends View.OnClickListener {
	}
    
	public BaseDialog(Context context, AuthDialogManager manager,
			Bitmap backImage, Bitmap buttonCenterImage, Bitmap buttonActiveImage, Bitmap closeButtonImage) {
		super(context);
		this.manager = manager;
    	
    	// The context must be an Activity, otherwise this cast fails.
    	setOwnerActivity((Activity)context);
    	
    	// Window features must be requested before any content is set, which is why this happens
    	// in the constructor and the views are added only in show.
    	getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    	
    	this.backgroundDrawable = new BitmapDrawable(this.getOwnerActivity().getResources(), backImage);
        this.closeButtonDrawable = new BitmapDrawable(this.getOwnerActivity().getResources(), closeButtonImage);
	}
	
	public void hideCloseButton(){
		closeButtonEnabled = false;
	}
		
	abstract void buildContent(RelativeLayout layout);
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back closes the dialog the same way as the close button and consumes the event; other
		// keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.manager.dismissDialog();
			GalneniaAccount.getInstance().onCloseMenu();
			return true;
		}
		return false;
	}
	
	@Override
	public void show(){
		super.show();
		//ウィンドウを画面上部中央に配置
		WindowManager.LayoutParams winParam = getWindow().getAttributes();
		// Top center, pushed down by 15 scaled units from the top edge.
		winParam.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		winParam.y += manager.toScaledPx(15);
		getWindow().setAttributes(winParam);
        
        RelativeLayout rootLayer = new RelativeLayout(getOwnerActivity());
        RelativeLayout.LayoutParams rootLayerLayoutParams = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Outer frame of 330×180 units with 15 units of padding; clipping is off so the close
        // button's negative margins can draw past the padding.
        rootLayerLayoutParams.height = manager.toScaledPx(180);
        rootLayerLayoutParams.width = manager.toScaledPx(330);
        rootLayer.setPadding(manager.toScaledPx(15), manager.toScaledPx(15), manager.toScaledPx(15), manager.toScaledPx(15));
        rootLayer.setClipChildren(false);
        rootLayer.setClipToPadding(false);
		setContentView(rootLayer, rootLayerLayoutParams);    	

		RelativeLayout contentLayer = new RelativeLayout(getOwnerActivity());
        RelativeLayout.LayoutParams contentLayerLayoutParams = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Inner panel of 300×150 units, the outer frame minus its 15-unit padding on each side,
        // carrying the background image.
        contentLayerLayoutParams.height = manager.toScaledPx(150);
        contentLayerLayoutParams.width = manager.toScaledPx(300);
        contentLayer.setPadding(manager.toScaledPx(15), manager.toScaledPx(5), manager.toScaledPx(15), 0);
        ButtonStyler.applyBackground(contentLayer, backgroundDrawable);
        rootLayer.addView(contentLayer, contentLayerLayoutParams);
                
        buildContent(contentLayer);
        
        if(!closeButtonEnabled){
        	return;
        }
        
        //閉じるボタン
        Button closeButton = new Button(getOwnerActivity());
        closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
	        	HttpUtil.log("CloseBottunClicked");
				manager.dismissDialog();
				GalneniaAccount.getInstance().onCloseMenu();
			}
		});
        ButtonStyler.applyBackground(closeButton, this.closeButtonDrawable);
        RelativeLayout.LayoutParams closeButtonParam_right = new RelativeLayout.LayoutParams(
        		manager.toScaledPx(30), manager.toScaledPx(30));
        // Negative margins move the 30×30 button up and to the right so it overlaps the panel's
        // top-right corner.
        closeButtonParam_right.setMargins(manager.toScaledPx(-10), manager.toScaledPx(-15), manager.toScaledPx(-15), manager.toScaledPx(-15));
        closeButtonParam_right.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rootLayer.addView(closeButton, closeButtonParam_right);
	}
}
