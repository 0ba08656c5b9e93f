/*
 * Builds the password-reset request popup. It shows an explanation text at the top and one
 * mail-address input row in a table placed above the bottom edge. Cancel returns to dialog 9, and
 * send passes the typed address to manager.resetPassword2. The shared buttonBackground holds the
 * active bitmap here, so the send button uses it, and a separate drawable built from the center
 * bitmap serves cancel.
 */
package com.galnenia.auth.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.galnenia.auth.util.HttpUtil;

public class MailAddressDialog extends BaseDialog {
    /**
     * Wraps the center bitmap for the cancel button.
     */
    private BitmapDrawable cancelDrawable;

    MailAddressDialog(Context context, AuthDialogManager manager, Bitmap backImage,
            Bitmap buttonCenterImage, Bitmap buttonActiveImage, Bitmap closeButtonImage) {
        super(context, manager, backImage, buttonCenterImage, buttonActiveImage, closeButtonImage);
        // In this dialog the shared buttonBackground uses the active bitmap and belongs to the send
        // button, while cancel uses the center button bitmap.
        this.buttonBackground = new BitmapDrawable(context.getResources(), buttonActiveImage);
        this.cancelDrawable = new BitmapDrawable(context.getResources(), buttonCenterImage);
    }
    
    /**
     * Recreated on each build. The send handler reads whichever instance is current when it is
     * clicked.
     */
    private EditText mailField;

    @Override
    protected void buildContent(RelativeLayout dialogLayout) {
        TextView textView = new TextView(getOwnerActivity());
        textView.setText(manager.getStrings().getString(MessageKey.MSG_RESET_INFO));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, manager.toScaledPx(Dimens.buttonTextSize));
        textView.setTextColor(Color.BLACK);

        // The height is fixed at 60 scaled px instead of wrapping, so the text block takes the
        // same space whatever its length.
        RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, manager.toScaledPx(60));
        layoutparams.topMargin = manager.toScaledPx(10);
        layoutparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        dialogLayout.addView(textView, layoutparams);

        TableLayout targetView = new TableLayout(getOwnerActivity());
        RelativeLayout.LayoutParams layoutparams1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        layoutparams1.alignWithParent = true;
        // The table is anchored to the parent's bottom edge and raised 65 scaled px by the margin,
        // rather than being placed relative to the text view.
        layoutparams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutparams1.bottomMargin = manager.toScaledPx(65);
        dialogLayout.addView(targetView, layoutparams1);
        targetView.setId(1);

        mailField = new EditText(getOwnerActivity());
        // The mail-address key is both the row's label and its hint.
        View tablerow = ActivityUtil.createInputRow(
                MessageKey.MSG_MAILADDRESS, MessageKey.MSG_MAILADDRESS,
                mailField, manager,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE,
                getOwnerActivity());
        targetView.addView(tablerow);

        Button cancelButton = ActivityUtil.createButton(
                MessageKey.MSG_CANCEL,
                cancelDrawable,
                new OnClickListener() {
                    public void onClick(View view) {
                        HttpUtil.log("SubmitBottunClicked");
                        // Cancel asks for dialog 9 and does not dismiss this dialog itself.
                        manager.showDialog(9);
                    }
                    
                }, manager,
                getOwnerActivity(),
                false);
        ActivityUtil.addLeftButton(dialogLayout,cancelButton, manager);
        Button sendButton = ActivityUtil.createButton(
                MessageKey.MSG_SEND,
                buttonBackground,
                new OnClickListener() {

                    public void onClick(View view) {
                        // The raw text, including an empty string, goes to the manager unchecked;
                        // any validation happens there.
                        manager.resetPassword2(
                                mailField.getText().toString()
                                );
                    }
                }, manager,
                getOwnerActivity(),
                true);
        ActivityUtil.addRightButton(dialogLayout, sendButton, manager);
    }
}
