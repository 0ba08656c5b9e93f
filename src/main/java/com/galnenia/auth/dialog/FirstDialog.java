/*
 * Builds the first popup: a prompt text at the top and three buttons placed by ActivityUtil's
 * left, right and center helpers. The left button opens the Q&A page, the right (register) button
 * asks the manager for dialog 2, and the center (login) button asks for dialog 4. None of these
 * handlers dismiss this dialog themselves. The constructor also sets the inherited
 * backgroundDrawable from the back image, and onCreate logs through HttpUtil.
 */
package com.galnenia.auth.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnenia.auth.util.HttpUtil;

/** 最初のポップアップ*/
public class FirstDialog extends BaseDialog {
    /**
     * Wraps the center bitmap, like buttonBackground, but as its own drawable instance for the
     * login button.
     */
    private BitmapDrawable loginDrawable;
    /**
     * Wraps the active bitmap for the register button.
     */
    private BitmapDrawable registDrawable;

    FirstDialog(Context context, AuthDialogManager manager,
            Bitmap backImage, Bitmap buttonCenterImage, Bitmap buttonActiveImage, Bitmap closeButtonImage) {
        super(context, manager, backImage, buttonCenterImage, buttonActiveImage, closeButtonImage);
        // Used for the Q&A button. It and loginDrawable are two BitmapDrawables over the same
        // center bitmap, so the Q&A and login buttons share a look without sharing one drawable
        // object.
        this.buttonBackground = new BitmapDrawable(context.getResources(), buttonCenterImage);
        
        this.registDrawable = new BitmapDrawable(context.getResources(), buttonActiveImage);
        this.loginDrawable = new BitmapDrawable(context.getResources(), buttonCenterImage);
        // backgroundDrawable is inherited; here it is filled from backImage.
        this.backgroundDrawable = new BitmapDrawable(context.getResources(), backImage);
    }

    @Override
    protected void buildContent(RelativeLayout dialogLayout) {
        TextView yobikake = new TextView(getOwnerActivity());
        yobikake.setText(manager.getStrings().getString(MessageKey.MSG_FIRST));
        yobikake.setTextSize(TypedValue.COMPLEX_UNIT_PX, manager.toScaledPx(Dimens.buttonTextSize));
        yobikake.setTextColor(Color.BLACK);

        RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The prompt starts 15 scaled px below the top edge.
        layoutparams.topMargin = manager.toScaledPx(15);
        layoutparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        dialogLayout.addView(yobikake, layoutparams);

        Button qaButton = ActivityUtil.createButton(
                MessageKey.MSG_QA,
                buttonBackground,
                new OnClickListener() {

                    public void onClick(View view) {
                        // Opens the Q&A page while this dialog stays open.
                        manager.showQaPage();
                    }
                }, manager,
                getOwnerActivity(),
                false);
        ActivityUtil.addLeftButton(dialogLayout, qaButton, manager);

        // Only the register button is created with the last flag true and the active drawable,
        // marking it as the primary action.
        Button registButton = ActivityUtil.createButton(
                MessageKey.MSG_REGIST,
                registDrawable,
                new OnClickListener() {

                    public void onClick(View view) {
                        // Registration is dialog 2 in the manager's numbering.
                        manager.showDialog(2);
                    }
                }, manager,
                getOwnerActivity(),
                true);
        ActivityUtil.addRightButton(dialogLayout, registButton, manager);

        Button loginButton = ActivityUtil.createButton(
                MessageKey.MSG_LOGIN,
                loginDrawable,
                new OnClickListener() {

                    public void onClick(View view) {
                        // Login is dialog 4 in the manager's numbering.
                        manager.showDialog(4);
                    }
                }, manager,
                getOwnerActivity(),
                false);
        ActivityUtil.addCenterButton(dialogLayout, loginButton, manager);

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs after the base onCreate has run.
        HttpUtil.log("onCreate dialog");
    }

}
