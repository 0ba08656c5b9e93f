/*
 * Builds the login form in buildContent. It contains an account/password table, a "save password"
 * checkbox with its label, Q&A and account-update buttons, and a right-hand logout and/or login
 * button chosen by flags. The flags from setShowLogin, setShowLogout and markReset are read only
 * while buildContent runs, so they must be set before the content is built. When the account has a
 * saved-credentials flag, the account ID is prefilled and the password field shows one 'x' per
 * stored character. On submit, the stored password is used unless the password field was focused
 * or nothing was saved.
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
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.galnenia.auth.GalneniaAccount;
import com.galnenia.auth.util.HttpUtil;

public class LoginDialog extends BaseDialog {

    private BitmapDrawable loginDrawable;
    private CheckBox saveCheckBox;
    private EditText accountField;
    private EditText passwordField;
    /**
     * Decides where the login handler takes the password. When true, it reads the field and passes
     * repass=true; otherwise it uses the stored password.
     */
    private boolean passwordEdited = false;
    /**
     * Set by markReset; makes buildContent blank both fields after any prefill.
     */
    private boolean resetFlag = false;
    /**
     * When true, buildContent adds a logout button on the right.
     */
    private boolean showLogout = false;
    /**
     * When true, buildContent adds a login button on the right. If both flags are false, no
     * right-hand button is built.
     */
    private boolean showLogin = false;

    /**
     * The checkbox bitmaps are accepted but not drawn; the close button bitmap goes to the super
     * constructor.
     */
    LoginDialog(Context context, AuthDialogManager manager, Bitmap backImage,
            Bitmap buttonCenterImage, Bitmap buttonActiveImage, Bitmap closeButtonImage,
            Bitmap checkboxImage, Bitmap checkboxOffImage) {
        super(context, manager, backImage, buttonCenterImage, buttonActiveImage, closeButtonImage);
        this.buttonBackground = new BitmapDrawable(context.getResources(), buttonCenterImage);

        this.loginDrawable = new BitmapDrawable(context.getResources(), buttonActiveImage);

    }

    protected void buildContent(RelativeLayout dialogLayout) {
        // Read once per build; it drives the prefill, the mask and the checkbox's initial state.
        boolean saveFlag = GalneniaAccount.getInstance().getSaveFlag();
        // Without saved credentials there is no mask in the field, so whatever is typed is treated
        // as the password.
        if (saveFlag == false) {
            passwordEdited = true;
        }
        accountField = new EditText(
                getOwnerActivity()
                );
        passwordField = new EditText(
                getOwnerActivity()
                );
        accountField.clearFocus();
        TableLayout tablelayout = ActivityUtil.createAccountTable(
                accountField,
                passwordField,
                manager,
                getOwnerActivity()
                );

        // Focusing the password field wipes the 'x' mask and switches to the typed password.
        // Example: a stored length of 6 shows "xxxxxx", and the first tap empties it and sets
        // passwordEdited.
        passwordField.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View view, boolean focused) {
                if (focused) {
                    passwordEdited = true;
                    passwordField.setText("");
                }
            }
        });

        // Only the password's length comes from storage; the real password is never placed in the
        // field.
        if (saveFlag) {
            accountField.setText(GalneniaAccount.getInstance().getAccountID());
            StringBuilder passwordBuilder = new StringBuilder();
            int passNum = GalneniaAccount.getInstance().getAccountPasswordNum(); 
            for (int i = 0; i < passNum; i++) {
                passwordBuilder.append('x');
            }
            passwordField.setText(passwordBuilder.toString());
        }
        // Runs after the prefill so it overrides it. passwordEdited is left unchanged, so with
        // saveFlag true, a login made without focusing the password field still sends the stored
        // password.
        if (resetFlag) {
            accountField.setText("");
            passwordField.setText("");
        }

        dialogLayout.addView(tablelayout);
        // Id 1 is the anchor for the checkbox's BELOW and ALIGN_LEFT rules.
        tablelayout.setId(1);
        tablelayout.setPadding(0, manager.toScaledPx(10), 0, 0);

        saveCheckBox = new CheckBox(getOwnerActivity());
        // Id 2 is the anchor for the label's RIGHT_OF and ALIGN_BASELINE rules.
        saveCheckBox.setId(2);
        RelativeLayout.LayoutParams layoutparams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutparams1.setMargins(0, manager.toScaledPx(5), 0, 0);
        layoutparams1.addRule(RelativeLayout.BELOW, 1);
        layoutparams1.addRule(RelativeLayout.ALIGN_LEFT, 1);
        // The checkbox starts out mirroring the stored save flag.
        if (saveFlag) {
            saveCheckBox.setChecked(true);
        } else {
            saveCheckBox.setChecked(false);
        }
        dialogLayout.addView(saveCheckBox, layoutparams1);

        TextView passwordText = new TextView(getOwnerActivity());
        passwordText.setText(manager.getStrings().getString(MessageKey.MSG_SAVE_PASSWORD));
        passwordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, manager.toScaledPx(Dimens.buttonTextSize));
        passwordText.setTextColor(Color.BLACK);
        RelativeLayout.LayoutParams layoutparams2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutparams2.addRule(RelativeLayout.RIGHT_OF, 2);
        layoutparams2.addRule(RelativeLayout.ALIGN_BASELINE, 2);
        dialogLayout.addView(passwordText, layoutparams2);

        Button qaButton = ActivityUtil.createButton(MessageKey.MSG_QA, buttonBackground,
                new OnClickListener() {
                    public void onClick(View view) {
                        manager.showQaPage();
                    }
                }, manager,
                getOwnerActivity(),
                false);
        ActivityUtil.addLeftButton(dialogLayout,qaButton, manager);
        Button resetPasswordButton = ActivityUtil.createButton(MessageKey.MSG_UPDATE_ACCOUNT, buttonBackground,
                new OnClickListener() {
                    public void onClick(View view) {
                        // Dialog 9 is also where the cancel buttons of the mail-address and
                        // mail-update dialogs lead.
                        manager.showDialog(9);
                    }
                },
                manager,
                getOwnerActivity(),
                false);
        ActivityUtil.addCenterButton(dialogLayout, resetPasswordButton, manager);

        if (showLogout) {
            Button logoutButton = ActivityUtil.createButton(
                    MessageKey.MSG_LOGOUT,
                    loginDrawable,
                    new OnClickListener() {
                        public void onClick(View view) {
                            HttpUtil.log("SubmitBottunClicked manager.tryLogout();");
                            // Logout is handed entirely to the manager; no fields are read.
                            manager.startLogout();
                        }
                    }, manager, getOwnerActivity(), true);
            ActivityUtil.addRightButton(dialogLayout, logoutButton, manager);
        }

        if (showLogin) {
            Button loginButton = ActivityUtil.createButton(
                    MessageKey.MSG_LOGIN,
                    loginDrawable,
                    new OnClickListener() {
                        public void onClick(View view) {
                            HttpUtil.log("SubmitBottunClicked manager.tryLogin");
                            // The checkbox state is stored on the account before startLogin is
                            // called.
                            GalneniaAccount.getInstance().setSaveFlag(saveCheckBox.isChecked());
                            String accountId = accountField.getText().toString();
                            // The selected platform is cleared before each login attempt from this
                            // form.
                            GalneniaAccount.getInstance().clearSelectedPlatform();
                            String pass;
                            boolean repass = false;
                            // repass tells the manager the password was typed in this form rather
                            // than taken from storage.
                            if (passwordEdited) {
                                pass = passwordField.getText().toString();
                                repass = true;
                            } else {
                                pass = GalneniaAccount.getInstance().getAccountPassword();
                            }
                            manager.startLogin(accountId, pass, repass);
                        }
                    }, manager,
                    getOwnerActivity(),
                    true);
            ActivityUtil.addRightButton(dialogLayout, loginButton, manager);
            loginButton.setId(3);
        }
    }

    /**
     * Takes effect only on the next buildContent.
     */
    public void setShowLogout(boolean showLogout) {
        this.showLogout = showLogout;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Takes effect only on the next buildContent.
     */
    public void setShowLogin(boolean showLogin) {
        this.showLogin = showLogin;
    }

    /**
     * Nothing here clears the flag again, so every later build also blanks the fields.
     */
    public void markReset() {
        resetFlag = true;
    }
}
