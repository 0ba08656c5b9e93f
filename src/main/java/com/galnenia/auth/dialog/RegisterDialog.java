/*
 * Builds the registration form. A table holds three input rows, for the mail address, the password
 * and the repeated password, with spacer rows between them, and sits above a Q&A button on the
 * left and a register button on the right. On register, the three typed strings are read at click
 * time and passed to manager.startRegister in that order. No comparison or validation of the two
 * passwords happens in this class.
 */
package com.galnenia.auth.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.galnenia.auth.util.HttpUtil;

class RegisterDialog extends BaseDialog {

    private EditText mailField;
    private EditText passwordField;
    private EditText repasswordField;
    /**
     * Wraps the active bitmap for the register button; buttonBackground, from the center bitmap,
     * is used for Q&A.
     */
    private BitmapDrawable registDrawable;

    RegisterDialog(Context context, AuthDialogManager manager, Bitmap backImage,
            Bitmap buttonCenterImage, Bitmap buttonActiveImage, Bitmap closeButtonImage) {
        super(context, manager, backImage, buttonCenterImage, buttonActiveImage, closeButtonImage);
        this.buttonBackground = new BitmapDrawable(context.getResources(), buttonCenterImage);
        this.registDrawable = new BitmapDrawable(context.getResources(), buttonActiveImage);
    }

    protected void buildContent(RelativeLayout dialogLayout) {
        mailField = new EditText(
                getOwnerActivity()
                );
        passwordField = new EditText(
                getOwnerActivity()
                );
        // Rows are added in display order: mail, spacer, password, spacer, repeat.
        TableLayout tableLayout = new TableLayout(
                getOwnerActivity());

        View tableRowMailAdd = ActivityUtil.createInputRow(
                MessageKey.MSG_MAILADDRESS,
                MessageKey.MSG_MAILADDRESS, mailField, manager,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE,
                getOwnerActivity());
        tableLayout.addView(tableRowMailAdd);

        // Spacer rows hold no views; their minimum height of 8 scaled px provides the gap between
        // input rows.
        TableRow spacer1 = new TableRow(getOwnerActivity());
        tableLayout.addView(spacer1);
        spacer1.setMinimumHeight(manager.toScaledPx(8));

        // Both password rows use MSG_KETA as their hint.
        View tableRowPassword = ActivityUtil.createInputRow(
                MessageKey.MSG_PASSWORD, MessageKey.MSG_KETA,
                passwordField, manager,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                getOwnerActivity());
        tableLayout.addView(tableRowPassword);

        TableRow spacer2 = new TableRow(getOwnerActivity());
        tableLayout.addView(spacer2);
        spacer2.setMinimumHeight(manager.toScaledPx(8));

        // The repeat-password row has its own label key and the same input type as the password
        // row.
        repasswordField = new EditText(
                getOwnerActivity()
                );

        TableRow tableRowRe = ActivityUtil.createInputRow(
                MessageKey.MSG_REPASSWORD, MessageKey.MSG_KETA,
                repasswordField,
                manager,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                getOwnerActivity());
        tableLayout.addView(tableRowRe);

        // Added without layout params, so RelativeLayout's defaults apply: wrap content at the
        // top-left.
        dialogLayout.addView(tableLayout);
        tableLayout.setPadding(0, manager.toScaledPx(5), 0, 0);

        Button qaButton = ActivityUtil.createButton(
                MessageKey.MSG_QA,
                buttonBackground,
                new OnClickListener() {
                    public void onClick(View view) {
                        manager.showQaPage();
                    }
                }, manager,
                getOwnerActivity(),
                false);
        ActivityUtil.addLeftButton(dialogLayout, qaButton, manager);

        Button registButton = ActivityUtil.createButton(
                MessageKey.MSG_REGIST,
                registDrawable,
                new OnClickListener() {
                    public void onClick(View view) {
                        HttpUtil.log("SubmitBottunClicked");
                        // The fields are read at click time. Empty strings are passed as they are.
                        manager.startRegister(
                                mailField.getText().toString(),
                                passwordField.getText().toString(),
                                repasswordField.getText().toString());
                    }
                }, manager,
                getOwnerActivity(),
                true);
        ActivityUtil.addRightButton(dialogLayout, registButton, manager);

    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }
}
