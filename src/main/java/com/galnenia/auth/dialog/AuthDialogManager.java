/*
 * Drives the authentication dialog flow on one Activity: it owns the single current BaseDialog,
 * one optional WebDialog and the last alert, loads the shared bitmaps and converts layout units to
 * pixels with a screen-width scale. initialize must run first, then loadImages, before showDialog,
 * since sizes need the density and dialogs receive the loaded bitmaps. The locked flag serializes
 * work: each start method sets it and launches an AsyncTask whose call goes through
 * GalneniaAccount, and onPostExecute either clears it and opens the next dialog or hands the
 * result to ErrorDialogs. Web pages hold the same lock until dismissWebDialog.
 */
package com.galnenia.auth.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.Toast;

import com.galnenia.auth.GalneniaAccount;
import com.galnenia.auth.LoginResultType;
import com.galnenia.auth.MailAccountReviseResultType;
import com.galnenia.auth.PasswordResetResultType;
import com.galnenia.auth.RegisterResultType;
import com.galnenia.auth.util.ButtonStyler;
import com.galnenia.auth.util.ErrorDialogs;
import com.galnenia.auth.util.HttpUtil;

import java.io.IOException;
import java.io.InputStream;

public class AuthDialogManager {
	private Activity activity;	
	private LocalizedStrings strings;
	
	private BaseDialog currentDialog = null;
	private WebDialog webDialog = null;
	private AlertDialog alertDialog = null;

	/**
	 * Set in startRegister only when a registration task is actually launched; stays "" until
	 * then.
	 */
	private String registeredMail = "";
	
    /**
     * Gate checked by showDialog, the start methods and the show*Page methods; while it is true
     * they all return without doing anything.
     */
    private boolean locked;
    private float density;
    /**
     * Factor from updateScale relative to a 330-unit layout width; it is 0 until updateScale first
     * runs, and toScaledPx then returns 0.
     */
    private float scale;
	private Bitmap containerImage = null;
	private Bitmap buttonCenterImage = null;
	private Bitmap buttonActiveImage = null;
	private Bitmap longButtonCenterImage = null;
	private Bitmap longButtonActiveImage = null;
	private Bitmap closeButtonImage = null;
	private Bitmap turnImage = null;
	private Bitmap checkboxImage = null;
	private Bitmap checkboxOffImage = null;
	
	private String qaUrl = "http://portal.example/";
	private String termsUrl = null ;
	private String contactUrl = null;
	
	/**
	 * Only cases 4 and 7 of showDialog write it; reopenLast shows it again, and case 12 hides the
	 * close button when it is 7. Starts at 4.
	 */
	private int lastDialogType = 4;
	
	public String getRegisteredMail(){
		return registeredMail;
	}
	
	//密度をもとにpxをdpへ変換
	private int pxToDp(int px) {
		return (int)((float)px / this.density);
	}
	
    //ロック済みか
    private boolean isLocked() {
        return locked;
    }
	
	//画面の向きと幅からスケールを更新
	private void updateScale() {
        Configuration config = activity.getResources().getConfiguration();
        int size = pxToDp(ButtonStyler.getDisplaySize(activity).x);
        if(config.orientation ==  Configuration.ORIENTATION_PORTRAIT){
        	scale = ((float)size) / 330;
        }
        else{
        	scale = size / 2.f / 330 * 1.5f;
        }
	}
	
    /**
     * Clears only the BaseDialog slot; the web and alert dialogs are closed by dismissWebDialog
     * and dismissAll. Does not touch the lock.
     */
    public void dismissDialog() {
        if (this.currentDialog == null) {
            return;
        }
        this.currentDialog.dismiss();

        this.currentDialog = null;
    }

    public void showDialog(int dialogType) {
        if (locked) {
            return;
        }
        // Close previous dialog
        if (this.currentDialog != null) {
        	this.currentDialog.dismiss();
        }
        
        // Recomputed on every show so that an orientation change since the last dialog is
        // reflected in toScaledPx.
        this.updateScale();
        
        // showing new
        switch (dialogType) {
        case 1:
        	this.currentDialog = new FirstDialog(activity, this, containerImage, buttonCenterImage, buttonActiveImage, closeButtonImage);
            break;
        case 2:
            this.currentDialog = new RegisterDialog(activity, this, containerImage, buttonCenterImage, buttonActiveImage, closeButtonImage);
            break;
        case 3:
            this.currentDialog = new ConfirmMailDialog(activity, this, containerImage, buttonCenterImage, buttonActiveImage, closeButtonImage);
            break;
        case 4:
            // Logout is offered when authState equals "GalneniaAccount" and login otherwise, so
            // exactly one of the two is shown.
            this.currentDialog = new LoginDialog(activity, this, containerImage, buttonCenterImage, buttonActiveImage, closeButtonImage, checkboxImage, checkboxOffImage);
            lastDialogType = 4;
            ((LoginDialog) this.currentDialog).setShowLogout(GalneniaAccount.getInstance().authData.authState.equals("GalneniaAccount"));
            ((LoginDialog) this.currentDialog).setShowLogin(!GalneniaAccount.getInstance().authData.authState.equals("GalneniaAccount"));
            break;
        case 6:
            this.currentDialog = new MailAddressDialog(activity, this, containerImage, buttonCenterImage, buttonActiveImage, closeButtonImage);
            this.currentDialog.hideCloseButton();
            break;
        case 7:
            // Type 7 is the reset variant: markReset, both login and logout shown, no close
            // button, and it becomes the target of reopenLast.
            this.currentDialog = new LoginDialog(activity, this, containerImage, buttonCenterImage, buttonActiveImage, closeButtonImage, checkboxImage, checkboxOffImage);
            this.currentDialog.hideCloseButton();
            ((LoginDialog) this.currentDialog).markReset();
            ((LoginDialog) this.currentDialog).setShowLogout(true);
            ((LoginDialog) this.currentDialog).setShowLogin(true);
            lastDialogType = 7;
            break;
        case 9:
            // Uses the long button bitmaps, and alternate mode enables the mail-change path when
            // authState equals "GalneniaAccount".
            this.currentDialog = new AccountSettingsDialog(activity, this, containerImage, longButtonCenterImage, longButtonActiveImage, closeButtonImage);
            ((AccountSettingsDialog)this.currentDialog).setAlternateMode(GalneniaAccount.getInstance().authData.authState.equals("GalneniaAccount"));
            this.currentDialog.hideCloseButton();
            break;
        case 10:
            this.currentDialog = new UpdateMailDialog(activity, this, containerImage, buttonCenterImage, buttonActiveImage, closeButtonImage);
            this.currentDialog.hideCloseButton();
            break;
        case 12:
            // Type 12, opened after a successful mail change or password reset, is the reset login
            // without updating lastDialogType; it keeps the close button unless the flow came from
            // type 7.
            this.currentDialog = new LoginDialog(activity, this, containerImage, buttonCenterImage, buttonActiveImage, closeButtonImage, checkboxImage, checkboxOffImage);
            if(lastDialogType == 7){
            	this.currentDialog.hideCloseButton();
            }
            ((LoginDialog) this.currentDialog).markReset();
            ((LoginDialog) this.currentDialog).setShowLogout(true);
            ((LoginDialog) this.currentDialog).setShowLogin(true);
        	break;
        case 13:
            this.currentDialog = new AgreementDialog(activity, this, containerImage, buttonCenterImage, buttonActiveImage, closeButtonImage);
            this.currentDialog.hideCloseButton();
            break;
        }

        
        // Cancel is disabled, so closing goes through the manager's paths, such as the close
        // button or BaseDialog.onKeyUp, which keep currentDialog in step.
        this.currentDialog.setCancelable(false);
        // BaseDialog.show builds the layout here, so setters such as hideCloseButton above must
        // run before this call.
        this.currentDialog.show();
    }

    /**
     * Replaces the activity only; density and strings keep the values set by initialize.
     */
    public void setActivity(Activity activity){
        this.activity = activity;
    }

	/**
	 * Must be called before loadImages and showDialog; it also clears the lock.
	 */
	public void initialize(Activity activity, LocalizedStrings strings) {
		this.activity = activity;
		this.strings = strings;
		this.density = activity.getResources().getDisplayMetrics().density;

		this.locked = false;
	}
    
	//各種必要な画像の読み込みを行う
	public void loadImages(String assetPath){

		// Scale must be current here because the checkbox bitmaps below are resized with
		// toScaledPx.
		this.updateScale();
		
		AssetManager assets = activity.getAssets();
		InputStream inputStream = null;

		try {
	        // Each asset has its own try, so one unreadable file leaves only that field unchanged
	        // (null on the first load) and loading continues.
	        try {
	        	inputStream = assets.open(assetPath + "asoauth_container.png");
				containerImage = BitmapFactory.decodeStream(inputStream);
			} catch (IOException e) {
				e.printStackTrace();
			} finally{
				// If open fails, inputStream is still null or the previous, already closed stream.
				if (inputStream != null) inputStream.close();
			}
	        
	        try {
	        	inputStream = assets.open(assetPath + "asoauth_button_c.png");
				buttonCenterImage = BitmapFactory.decodeStream(inputStream);
			} catch (IOException e) {
				e.printStackTrace();
			} finally{
				if (inputStream != null) inputStream.close();
			}
	        
	        try {
	        	inputStream = assets.open(assetPath + "asoauth_button_a.png");
				buttonActiveImage = BitmapFactory.decodeStream(inputStream);
			} catch (IOException e) {
				e.printStackTrace();
			} finally{
				if (inputStream != null) inputStream.close();
			}
	        
	        try {
	        	inputStream = assets.open(assetPath + "asoauth_buttonlong_c.png");
				longButtonCenterImage = BitmapFactory.decodeStream(inputStream);
			} catch (IOException e) {
				e.printStackTrace();
			} finally{
				if (inputStream != null) inputStream.close();
			}
	        
	        try {
	        	inputStream = assets.open(assetPath + "asoauth_buttonlong_a.png");
				longButtonActiveImage = BitmapFactory.decodeStream(inputStream);
			} catch (IOException e) {
				e.printStackTrace();
			} finally{
				if (inputStream != null) inputStream.close();
			}
	        
	        try {
	        	inputStream = assets.open(assetPath + "asoauth_closebutton.png");
				closeButtonImage = BitmapFactory.decodeStream(inputStream);
			} catch (IOException e) {
				e.printStackTrace();
			} finally{
				if (inputStream != null) inputStream.close();
			}

	        try {
	        	inputStream = assets.open(assetPath + "asoauth_turn.png");
				turnImage = BitmapFactory.decodeStream(inputStream);
			} catch (IOException e) {
				e.printStackTrace();
			} finally{
				if (inputStream != null) inputStream.close();
			}

	        try {
	        	inputStream = assets.open(assetPath + "asoauth_checkbox_off.png");
				checkboxOffImage = BitmapFactory.decodeStream(inputStream);
			} catch (IOException e) {
				e.printStackTrace();
			} finally{
				if (inputStream != null) inputStream.close();
			}
	        // Stays null if the asset could not be read.
	        if (checkboxOffImage != null) checkboxOffImage = Bitmap.createScaledBitmap(checkboxOffImage, this.toScaledPx(40), toScaledPx(40), true);

	        try {
	        	inputStream = assets.open(assetPath + "asoauth_checkbox.png");
	        	checkboxImage = BitmapFactory.decodeStream(inputStream);
			} catch (IOException e) {
				e.printStackTrace();
			} finally{
				if (inputStream != null) inputStream.close();
			}
	        if (checkboxImage != null) checkboxImage = Bitmap.createScaledBitmap(checkboxImage, this.toScaledPx(40), toScaledPx(40), true);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
		
	/**
	 * Returns silently when locked; otherwise the lock is held until MailChangeTask finishes.
	 */
	public void changeMail(String addr, String password) {
        if (this.isLocked()) {
            return;
        }

        setLocked(true);
        new MailChangeTask(addr, password).execute();
        return ;
	}

	/**
	 * The mail is logged before the lock check, so it appears even for ignored calls, while
	 * registeredMail is set only once the task is launched.
	 */
	void startRegister(String addr, String password, String password2) {
		HttpUtil.log("Resister Mail=" + addr);
		
        if (this.isLocked()) {
            return;
        }

        setLocked(true);
        registeredMail = addr;
        new RegisterTask(addr, password, password2).execute();
	}
	
	/**
	 * isHash is passed to GalneniaAccount.loginAccount unchanged.
	 */
	void startLogin(String addr, String password, boolean isHash) {
        HttpUtil.log("TryLogin Mail=" + addr);
        
        if (this.isLocked()) {
            return;
        }
        
        setLocked(true);
        new LoginTask(addr, password, isHash).execute();
	}
	
		/**
		 * Every change of the flag is logged through GalneniaAccount.DebugOutput.
		 */
		public void setLocked(boolean lock) {
			GalneniaAccount.getInstance().DebugOutput("setLock:" + lock);
	        this.locked = lock;
		}

	/**
	 * Converts layout units to pixels as px × density × scale, truncated; toScaledPx(30) at
	 * density 3 and scale ≈ 1.09 gives 98.
	 */
	public int toScaledPx(int px) {
		return (int)(px * density * scale);
	}

    /**
     * Runs changeMailaddress off the UI thread, with the progress indicator shown before and
     * hidden after.
     */
    public class MailChangeTask extends AsyncTask<Void, Void, MailAccountReviseResultType> {
        private String addr;
        private String password;
        
        MailChangeTask(String addr, String password) {
            this.addr = addr;
            this.password = password;
        }

        @Override
        protected MailAccountReviseResultType doInBackground(Void... arg0) {
            return GalneniaAccount.getInstance().changeMailaddress(addr, password);
        }

        @Override
        protected void onPreExecute() {
            ActivityUtil.showProgress(activity);
        }

        @Override
        protected void onPostExecute(MailAccountReviseResultType result) {
            ActivityUtil.hideProgress(activity);

            // The lock is cleared before showDialog(12) because showDialog returns at once while
            // locked, and the success alert is created after the new dialog. On failure the lock
            // is not touched here and the result goes to ErrorDialogs.
            if (result == MailAccountReviseResultType.SUCCESS) {
                setLocked(false);
                showDialog(12);
                alertDialog = ErrorDialogs.createMailChangeSuccessDialog(AuthDialogManager.this, activity);
            } else {
                alertDialog = ErrorDialogs.createMailChangeDialog(result, AuthDialogManager.this, activity);
            }
        }
    }

    private class RegisterTask extends AsyncTask<Void, Void, RegisterResultType> {
        private String addr;
        private String password;
        private String password2;

        RegisterTask(String addr, String password, String password2) {
            this.addr = addr;
            this.password = password;
            this.password2 = password2;
        }

        @Override
        protected RegisterResultType doInBackground(Void... arg0) {
            return GalneniaAccount.getInstance().registerAccount(addr, password, password2);
        }

        @Override
        protected void onPreExecute() {
            ActivityUtil.showProgress(activity);
        }

        @Override
        protected void onPostExecute(RegisterResultType res) {
        	ActivityUtil.hideProgress(activity);
            
        	// Same unlock-then-show order as MailChangeTask; type 3 is ConfirmMailDialog.
        	if (res== RegisterResultType.SUCCESS) {
            	setLocked(false);
        		showDialog(3);
            } else {
            	alertDialog = ErrorDialogs.createRegisterDialog(res, AuthDialogManager.this, activity);
            }
        }
    }

    private class LoginTask extends AsyncTask<Void, Void, LoginResultType> {
        private String addr;
        private String password;
        private boolean isHash;

        LoginTask(String addr, String password, boolean isHash) {
            this.addr = addr;
            this.password = password;
            this.isHash = isHash;
        }

        @Override
        protected LoginResultType doInBackground(Void... arg0) {
            return GalneniaAccount.getInstance().loginAccount(addr, password, isHash);
        }

        @Override
        protected void onPreExecute() {
            ActivityUtil.showProgress(activity);
        }

        @Override
        protected void onPostExecute(LoginResultType res) {
            HttpUtil.log("login2 result="+ res.toString());
            ActivityUtil.hideProgress(activity);
            // Every result, success included, goes to ErrorDialogs.createLoginDialog; this method
            // does not change the lock itself.
            alertDialog = ErrorDialogs.createLoginDialog(res, AuthDialogManager.this, activity);
            // Development builds also toast the version and Galnenia id.
            if(GalneniaAccount.getInstance().isDevelop()){
            	Toast.makeText(activity, "debugauth:Account,version:" + GalneniaAccount.getInstance().getVersion() + ",galneniaId:" + GalneniaAccount.getInstance().getGalneniaID(),Toast.LENGTH_LONG).show();
            }
        }
    }
    
    private class LogoutTask extends AsyncTask<Void, Void, Void> {
    	LogoutTask() {
        }

        @Override
        protected Void doInBackground(Void... arg0) {
        	return null;
        }

        /**
         * logoutAccount runs here on the UI thread and doInBackground does nothing, so
         * onPostExecute follows right after to release the lock and close the current dialog.
         */
        @Override
        protected void onPreExecute() {
            ActivityUtil.showProgress(activity);
            GalneniaAccount.getInstance().logoutAccount();
        }

        @Override
        protected void onPostExecute(Void x) {
            ActivityUtil.hideProgress(activity);
            setLocked(false);
            dismissDialog();
        }
    }
    

    private class PasswordResetTask extends AsyncTask<Void, Void, PasswordResetResultType> {
        private String addr;

        PasswordResetTask(String addr) {
            this.addr = addr;
        }

        @Override
        protected PasswordResetResultType doInBackground(Void... arg0) {
            return GalneniaAccount.getInstance().resetPassword(addr);
        }

        @Override
        protected void onPreExecute() {
            ActivityUtil.showProgress(activity);
        }

        @Override
        protected void onPostExecute(PasswordResetResultType result) {
            ActivityUtil.hideProgress(activity);

            // Same unlock-then-show order as MailChangeTask; the success alert also receives the
            // address.
            if (result == PasswordResetResultType.SUCCESS) {
                setLocked(false);
                showDialog(12);
                alertDialog = ErrorDialogs.createPasswordResetSuccessDialog(addr, AuthDialogManager.this, activity);
            } else {
                alertDialog =  ErrorDialogs.createPasswordResetDialog(result, AuthDialogManager.this, activity);
            }
        }
    }
    
    /**
     * Returns silently when locked; otherwise the lock is held until PasswordResetTask completes.
     */
    public void resetPassword2(String addr) {
        if (this.isLocked()) {
            return;
        }

        setLocked(true);
        new PasswordResetTask(addr).execute();
        return;
    }

	/**
	 * The only place that releases the lock taken by the show*Page methods; does nothing when no
	 * web dialog is open.
	 */
	void dismissWebDialog() {
        if (webDialog == null) {
            return;
        }
        webDialog.dismiss();
        webDialog = null;
        setLocked(false);
	}
	/**
	 * Ignored while a web page is open or the manager is locked; otherwise it locks until
	 * dismissWebDialog. termsUrl stays null unless setTermsUrl was called.
	 */
	void showTermsPage() {
		if(webDialog != null){
            return;
		}

        if (locked) {
            return;
        }
        setLocked(true);
        webDialog = new WebDialog(activity, this, containerImage, null, null, closeButtonImage, turnImage, this.termsUrl);
        webDialog.show();
	}

	/**
	 * お問い合わせ用URLを設定します。
	 * 既定値無し。
	 * @param url
	 */
	public void setContactUrl(String url) {
		this.contactUrl = url;
	}

	/**
	 * Same guards and locking as showTermsPage but with contactUrl; hasContactUrl tells callers
	 * whether one was set.
	 */
	public void showContactPage() {
		HttpUtil.log("createWebViewContact");
		if (webDialog != null) {
			return;
		}

		if (locked) {
			return;
		}
		setLocked(true);
		webDialog = new WebDialog(activity, this, containerImage, null, null, closeButtonImage, turnImage, this.contactUrl);
		webDialog.show();
	}

	/**
	 * 利用規約・プライバシーポリシー用のURLを設定します。
	 * 既定値無し。
	 * @param url
	 */
	public void setTermsUrl(String url) {
		this.termsUrl = url;
	}

	
	/**
	 * Same guards and locking as showTermsPage but with qaUrl, which starts with a preset value.
	 */
	public void showQaPage() {
		HttpUtil.log("createWebViewQandA");
		if(webDialog != null){
            return;
		}

        if (locked) {
            return;
        }
        setLocked(true);
        webDialog = new WebDialog(activity, this, containerImage, null, null, closeButtonImage, turnImage, this.qaUrl);
        webDialog.show();
	}

	/**
	 * Q&A用のURLを設定します。
	 * @param qaUrl
	 */
	public void setQaUrl(String qaUrl) {
		this.qaUrl = qaUrl;
	}

	/**
	 * Closes all three dialog slots; through dismissWebDialog this also releases the lock when a
	 * web page was open.
	 */
	public void dismissAll() {
		this.dismissDialog();
		this.dismissWebDialog();
		if(alertDialog == null){
            return;
		}
        alertDialog.dismiss();
        alertDialog = null;
	}

	BaseDialog getCurrentDialog() {
		return currentDialog;
	}

	public LocalizedStrings getStrings() {
		return strings;
	}

	public boolean hasContactUrl() {
		return this.contactUrl != null;
	}

	/**
	 * Shows type 4 or 7, whichever showDialog last recorded.
	 */
	public void reopenLast() {
		this.showDialog(lastDialogType);
	}

	/**
	 * Stored in alertDialog so that dismissAll can close it.
	 */
	public void showNoLoginError() {
		this.alertDialog = ErrorDialogs.createMailChangeDialog(MailAccountReviseResultType.ERROR_NOLOGIN, this, activity);
	}

	/**
	 * Locks, then LogoutTask releases the lock and closes the current dialog.
	 */
	void startLogout() {
        if (this.isLocked()) {
            return;
        }

        setLocked(true);
        new LogoutTask().execute();
        return;
	}
}
