/*
 * Builds the mail-change popup. It shows an instruction text, then a two-field table from
 * ActivityUtil.createAccountTable that is filled with a new-mail field and a confirmation field.
 * Send passes both raw strings to manager.changeMail, and cancel returns to dialog 9. Both buttons
 * are built by hand with ButtonStyler rather than ActivityUtil.createButton, so their padding,
 * label, text size and colors are all set here.
 */
package com.galnenia.auth.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.galnenia.auth.util.ButtonStyler;

public class UpdateMailDialog extends BaseDialog {
    /**
     * Wraps the center bitmap for the cancel button; buttonBackground, from the active bitmap,
     * goes to send.
     */
    private BitmapDrawable cancelDrawable;
    UpdateMailDialog(Context context, AuthDialogManager manager, Bitmap backImage,
            Bitmap buttonCenterImage, Bitmap buttonActiveImage, Bitmap closeButtonImage)
    {
        super(context, manager, backImage, buttonCenterImage, buttonActiveImage, closeButtonImage);
        // Here buttonBackground uses the active bitmap for the send button, and the center bitmap is
        // used for cancel.
        this.buttonBackground = new BitmapDrawable(context.getResources(), buttonActiveImage);
        this.cancelDrawable = new BitmapDrawable(context.getResources(), buttonCenterImage);
    }

    /**
     * Receives the new address typed by the user.
     */
    private EditText newMailField;
    /**
     * Receives the repeated address typed by the user.
     */
    private EditText confirmMailField;

    @Override
    protected void buildContent(RelativeLayout dialogLayout) {
        TextView textView = new TextView(
                getOwnerActivity()
                );
        textView.setText(manager.getStrings().getString(MessageKey.MSG_UPDATE_MAIL_MSG));
        // The text size is one unit below buttonTextSize, applied before scaling.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, manager.toScaledPx(Dimens.buttonTextSize - 1));
        textView.setTextColor(Color.BLACK);

        // The text gets a fixed 65 scaled px height with a 5 scaled px top margin.
        RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, manager.toScaledPx(65));
        layoutparams.topMargin = manager.toScaledPx(5);
        layoutparams.leftMargin = manager.toScaledPx(0);
        layoutparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        dialogLayout.addView(textView, layoutparams);

        newMailField = new EditText(getOwnerActivity());
        confirmMailField = new EditText(getOwnerActivity());

        // The same table helper builds the account/password table in LoginDialog. Here it is fed
        // two mail fields, so row labels and input types are whatever that helper applies.
        TableLayout tableLayout = ActivityUtil.createAccountTable(
                newMailField,
                confirmMailField,
                manager,
                getOwnerActivity());
        // Focusing the confirmation field empties it, so the address is retyped each time the
        // field regains focus.
        confirmMailField.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View view, boolean focused) {
                if (focused) {
                    confirmMailField.setText("");
                }
            }
        });

        RelativeLayout.LayoutParams layoutparams1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The 85 scaled px top margin starts the table below the text block, which ends at 5 + 65
        // = 70 scaled px. That leaves a 15 scaled px gap.
        layoutparams1.topMargin = manager.toScaledPx(85);
        layoutparams1.addRule(RelativeLayout.CENTER_VERTICAL);
        dialogLayout.addView(tableLayout, layoutparams1);
        tableLayout.setId(1);

        Button sendButton = new Button(getOwnerActivity());
        // Padding is set to zero so the label has the button's full area.
        sendButton.setPadding(0, 0, 0, 0);
        sendButton.setText(manager.getStrings().getString(MessageKey.MSG_SEND));
        sendButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, manager.toScaledPx(Dimens.buttonTextSize));
        sendButton.setTextColor(Color.WHITE);

        ButtonStyler.applyBackground(sendButton, buttonBackground);
        sendButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view) {
                // Both strings are passed unchecked; comparing the two addresses is left to the
                // manager.
                manager.changeMail(
                        newMailField.getText().toString(),
                        confirmMailField.getText().toString()
                        );
            }
        });

        ActivityUtil.addRightButton(dialogLayout, sendButton, manager);

        Button cancelButton = new Button(getOwnerActivity());
        cancelButton.setPadding(0, 0, 0, 0);
        cancelButton.setText(manager.getStrings().getString(MessageKey.MSG_CANCEL));
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, manager.toScaledPx(Dimens.buttonTextSize));

        cancelButton.setTextColor(Color.BLACK);
        ButtonStyler.applyBackground(cancelButton, cancelDrawable);

        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view) {
                // Cancel asks for dialog 9 without dismissing this dialog itself.
                manager.showDialog(9);
            }
        });
        ActivityUtil.addLeftButton(dialogLayout, cancelButton, manager);
    }
}
