/*
 * Builds the terms-of-use agreement popup inside the layout passed to buildContent. The terms text
 * sits at the top, with a button above the agree button that opens the terms page, and disagree
 * and agree buttons added through ActivityUtil's left and right placement helpers. Disagree closes
 * this dialog and shows dialog 13. Agree closes it, records the agreement time on the
 * GalneniaAccount singleton and then starts login. The rules button is positioned against view id
 * 3, which is given to the agree button only at the end of buildContent.
 */
package com.galnenia.auth.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnenia.auth.GalneniaAccount;

/** 規約同意ポップアップ... 利用規約に同意します/しない*/
class AgreementDialog extends BaseDialog {
    /**
     * Wraps the active bitmap and is used only by the agree button.
     */
    private BitmapDrawable agreeDrawable;

    AgreementDialog(Context context, AuthDialogManager manager,
            Bitmap backImage, Bitmap buttonCenterImage, Bitmap buttonActiveImage, Bitmap closeButtonImage) {
        super(context, manager, backImage, buttonCenterImage, buttonActiveImage, closeButtonImage);
        // buttonBackground is an inherited field. Here it wraps the center bitmap and is shared by
        // the rules and disagree buttons.
        this.buttonBackground = new BitmapDrawable(context.getResources(), buttonCenterImage);
        this.agreeDrawable = new BitmapDrawable(context.getResources(), buttonActiveImage);

    }

    @Override
    protected void buildContent(RelativeLayout dialogLayout) {
        TextView termsText = new TextView(
                getOwnerActivity()
                );
        termsText.setText(manager.getStrings().getString(MessageKey.MSG_RULEINFO));
        termsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, manager.toScaledPx(14));
        termsText.setTextColor(Color.BLACK);
        // The terms text spans the dialog.
        RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        dialogLayout.addView(termsText, layoutparams);

        // Opening the terms page does not dismiss this dialog, so the user can still agree or
        // decline afterwards.
        Button rule = ActivityUtil.createButton(
                MessageKey.MSG_RULE,
                buttonBackground,
                new OnClickListener() {
                    public void onClick(View view) {
                        manager.showTermsPage();
                    }
                }, manager,
                getOwnerActivity(),
                false);
        RelativeLayout.LayoutParams layoutparams2 = new RelativeLayout.LayoutParams(
                manager.toScaledPx(86),
                manager.toScaledPx(30));
        layoutparams2.alignWithParent = true;
        // ABOVE and ALIGN_RIGHT point at id 3, which the agree button only receives after both
        // buttons are added. RelativeLayout resolves anchors at layout time, so the late setId
        // still applies. alignWithParent makes the parent the anchor if no view with id 3 is
        // present.
        layoutparams2.addRule(RelativeLayout.ABOVE, 3);
        layoutparams2.addRule(RelativeLayout.ALIGN_RIGHT, 3);
        layoutparams2.setMargins(0, manager.toScaledPx(2), 0, 0);
        dialogLayout.addView(rule, layoutparams2);

        Button leftButton = ActivityUtil.createButton(
                MessageKey.MSG_DOUISHINAI,
                buttonBackground,
                new OnClickListener() {

                    // Declining dismisses this dialog first and then asks the manager for dialog
                    // 13.
                    public void onClick(View view) {
                        manager.dismissDialog();
                        manager.showDialog(13);
                    }
                }, manager,
                getOwnerActivity(),
                false);
        ActivityUtil.addLeftButton(dialogLayout, leftButton, manager);
        Button rightButton = ActivityUtil.createButton(
                MessageKey.MSG_DOUI,
                agreeDrawable,
                new OnClickListener() {

                    public void onClick(View view) {
                        // The agreement time is saved before loginProc is called, so the
                        // acceptance is stored before the login flow begins.
                        manager.dismissDialog();
                        GalneniaAccount.getInstance().saveAgreeTime();
                        GalneniaAccount.getInstance().loginProc();
                    }
                }, manager,
                getOwnerActivity(),
                true);
        ActivityUtil.addRightButton(dialogLayout, rightButton, manager);
        // This id is the anchor for the rules button's ABOVE and ALIGN_RIGHT rules.
        rightButton.setId(3);
    }

    /**
     * Returns false without calling super, so Dialog's own key-up handling, including the back-key
     * cancel, does not run through this method.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
