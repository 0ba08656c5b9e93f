/*
 * Shows a message built from the MSG_CONFIRM_MAIL string with the manager's registered mail
 * address filled in. A single OK button sits at the bottom center. OK dismisses the dialog and
 * then calls onCloseMenu on the GalneniaAccount singleton. The button is assembled by hand and
 * styled through ButtonStyler rather than through ActivityUtil.createButton.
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
import android.widget.TextView;

import com.galnenia.auth.GalneniaAccount;
import com.galnenia.auth.util.ButtonStyler;

class ConfirmMailDialog extends BaseDialog {
    ConfirmMailDialog(Context context, AuthDialogManager manager, Bitmap backImage,
            Bitmap buttonCenterImage, Bitmap buttonActiveImage, Bitmap closeButtonImage) {
        super(context, manager, backImage, buttonCenterImage, buttonActiveImage, closeButtonImage);
        // Only buttonBackground is set. No drawable is made from the active bitmap in this dialog.
        this.buttonBackground = new BitmapDrawable(context.getResources(), buttonCenterImage);
    }

    @Override
    protected void buildContent(RelativeLayout dialogLayout) {
        TextView text = new TextView(
                getOwnerActivity()
                );
        text.setTextColor(Color.BLACK);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, manager.toScaledPx(Dimens.buttonTextSize));
        // String.format places the registered address into the localized message's format
        // specifier. If that string has no specifier, the address does not appear.
        text.setText(String.format(manager.getStrings().getString(MessageKey.MSG_CONFIRM_MAIL), manager.getRegisteredMail()));
        RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutparams.topMargin = manager.toScaledPx(10);
        dialogLayout.addView(text, layoutparams);
        
        Button button = new Button(
                getOwnerActivity()
                );
        // The label is a literal, not a value looked up through manager.getStrings().
        button.setText("OK");
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, manager.toScaledPx(Dimens.buttonTextSize));
        button.setTextColor(Color.WHITE);
        
        ButtonStyler.applyBackground(button, buttonBackground);
        
        button.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view) {
                // The dialog is dismissed before onCloseMenu runs.
                manager.dismissDialog();
                GalneniaAccount.getInstance().onCloseMenu();
            }
        });

        // The button is 86 by 30 scaled px, centered horizontally and lifted 5 scaled px off the
        // bottom edge.
        RelativeLayout.LayoutParams layoutparams1 = new RelativeLayout.LayoutParams(manager.toScaledPx(86), manager.toScaledPx(30));
        layoutparams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutparams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutparams1.bottomMargin = manager.toScaledPx(5);
        dialogLayout.addView(button, layoutparams1);
        
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
