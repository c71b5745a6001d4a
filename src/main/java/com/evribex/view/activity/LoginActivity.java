/*
 * Runs the sign-in screen. It refuses to start a second instance and asks for the external-storage
 * permission; once that is granted, onResume builds either the username/password form or the
 * single-sign-on form from values held in AppConfiguration. A login click can first offer a
 * datastore restore, then goes through login() and loginAndGetForms(), which decide from the
 * stored credentials and the last-login time whether a full login or only a form load is needed.
 * Either way showProgress() starts the progress activity, and its result comes back through
 * onActivityResult, which may chain into SSO sign-in, a forgot-password prompt, a trial-expiry
 * dialog or another loginAndGetForms call.
 */
package com.evribex.view.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.evribex.R;
import com.evribex.helper.DataStoreHelper;
import com.evribex.helper.EvriBexDialogHelper;
import com.evribex.helper.EvriBexHelper;
import com.evribex.helper.ImageHelper;
import com.evribex.helper.MoreHelper;
import com.evribex.model.AppEnvironment;
import com.evribex.model.CanvasSSO;
import com.evribex.model.Expired;
import com.evribex.model.Toolkit;
import com.evribex.network.HTTPHelper;
import com.evribex.network.ILogin;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.CanvasMetrics;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.DataStoreManager;
import com.evribex.utils.Logger;
import com.evribex.utils.UsernameParser;
import com.evribex.view.fragment.PasswordResetFragment;
import com.evribex.view.fragment.ProcessDialogFragment;
import com.evribex.view.fragment.ProgressDialogFragment;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.List;
import java.util.UUID;
import com.evribex.CanvasConstants;

/**
 * Implements View.OnClickListener to take a picked email from the popup,
 * DialogInterface.OnClickListener to finish the activity, and ILogin so that launchLogin and
 * launchLoadForms can reach showProgress through the interface.
 */
@SuppressWarnings("deprecation")
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, DialogInterface.OnClickListener,
		ILogin {

	/**
	 * Used both as the log tag and as the tag under which the password-reset fragment is shown.
	 */
	private static final String TAG_NAME = LoginActivity.class.getSimpleName();

	/**
	 * Logged when onCreate finishes early because a launcher relaunch reached a task this activity
	 * is not the root of.
	 */
	private static final String ACTIVITY_NOT_ROOT_STR = "Main Activity is not the root.  " +
			"Finishing Main Activity instead of launching.";
	/**
	 * Logged when onCreate finishes early because the shared AppIsRunning flag shows an instance
	 * is already live.
	 */
	private static final String APPLICATION_IS_RUNNING_STR = "Application is already running.  " +
			"Finishing Main Activity instead of launching.";

	/**
	 * Editable username entry, shown only when there are no saved responses; disabledUsernameField
	 * holds a read-only copy of the same value, and the code writes both together.
	 */
	private EditText userNameField;
	private EditText password;
	private TextView disabledUsernameField;
	/**
	 * Its enabled state is recomputed by enableLogin after every edit to either field and after
	 * every switch between password and SSO mode.
	 */
	private Button m_btnLogin;
	View parentLayout;
	/**
	 * Makes sure the Login_Displayed event is sent only once for each activity instance, however
	 * many times it resumes.
	 */
	private boolean sentShowedLoginMetric = false;

	/**
	 * The dialog last built by onCreateDialog, kept so it can be dismissed before a new one
	 * replaces it.
	 */
	private FullScreenProgressDialog m_oCurrentDialog = null;

	/**
	 * Dismissed and cleared both when an email is picked in onClick(View) and when back is
	 * pressed.
	 */
	private PopupWindow m_popUp = null;

	/**
	 * Created lazily by getPwdResetFrag; use that getter rather than this field when the instance
	 * may not exist yet.
	 */
	private PasswordResetFragment pwdResetFrag = null;
	/**
	 * Cleared when a login request starts, so repeat clicks are ignored. It is set again in
	 * onCreate, onResume, initElements, and whenever no data connection exists.
	 */
	private boolean canClickLogin = true;

	/**
	 * The SSO and password toggle views are looked up in setLoginView. showSSOLogin and
	 * showPasswordLogin expect them non-null, and only _separator is null-checked.
	 */
	private TextView _signInSSO = null;
	private TextView _signInPassword = null;
	private LinearLayout _passwordLayout = null;
	private TextView _forgotPassword = null;
	private TextView _separator = null;

	/**
	 * A relaunch into the existing instance reloads the username, and the password when it is
	 * remembered, from configuration with force set.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.updateUsernamePasswordValues(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Crashlytics is set up before the custom key is written, so the key lands on the
		// initialized instance.
		EvriBexHelper.initializeCrashlytics(this);
		FirebaseCrashlytics.getInstance().setCustomKey("Last screen", this.getClass().getSimpleName());

		setContentView(R.layout.act_login);

		// With exactly one toolkit in toolkit-only mode, the logo becomes that toolkit's banner;
		// if no image is found, the layout's logo stays.
		if (AppConfiguration.getToolkitOnly() && AppEnvironment.getToolKitCount() == 1) {
			ImageView logo = (ImageView) findViewById(R.id.logo);
			Bitmap toolkitImage = ImageHelper.getImage(AppEnvironment.getToolKits().get(0).getBanerId(), false);
			if (toolkitImage != null) {
				logo.setImageBitmap(toolkitImage);
			}
		}
		// Must run before any code below that touches the username, password or login-button
		// fields.
		initRefsToUsernamePassword();
		ActionBar ab = getSupportActionBar();
		// ColorDrawable(0) is fully transparent, so the action bar shows the screen's own
		// background.
		ab.setBackgroundDrawable(new ColorDrawable(0));
		ab.setStackedBackgroundDrawable(new ColorDrawable(0));
		ab.setDisplayHomeAsUpEnabled(false);
		canClickLogin = true;
		/*
		 * Check whether the activity is in the task stack and is already running.
		 */
		if (!isTaskRoot()) {
			Intent intent = getIntent();
			String intentAction = intent.getAction();
			// A launcher tap with MAIN/LAUNCHER reaching a task this activity is not the root of
			// just closes it, and the existing task is left as it was.
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null
					&& intentAction.equals(Intent.ACTION_MAIN)) {
				Logger.logAlways(ACTIVITY_NOT_ROOT_STR, TAG_NAME);
				finish();
				return;
			}
		}
		// AppIsRunning works as a process-wide single-instance guard; onDestroy sets it back to 0.
		AppEnvironment app = AppEnvironment.getInstance();
		if (app.AppIsRunning == 1) {
			Logger.logAlways(APPLICATION_IS_RUNNING_STR, TAG_NAME);
			finish();
			return;
		}
		app.AppIsRunning = 1;
		String path = this.getFilesDir().getPath();
		app.setAppDirectory(path);
		app.setAppState(CanvasConstants.AppState.STARTED);
		// Runs only on a fresh creation. It records as the string "TRUE" or "FALSE" whether any
		// installed activity handles the "com.evribex.barcode.scan" action.
		if (savedInstanceState == null) {
			Intent intent = new Intent("com.evribex.barcode.scan");
			PackageManager manager = getPackageManager();
			List<ResolveInfo> receivers = manager.queryIntentActivities(intent,
					PackageManager.MATCH_DEFAULT_ONLY);
			AppConfiguration.setHasUtilPack(receivers.size() > 0 ? "TRUE" : "FALSE");
		}

		// Request code 0; the answer arrives in onRequestPermissionsResult, and the screen setup
		// in onResume waits until the permission is held.
		boolean hasStoragePermission = ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
		if (!hasStoragePermission) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 0);
		}
	}

	/**
	 * Binds the views that onCreate needs and attaches the login-button, text-watcher and sign-up
	 * listeners.
	 */
	private void initRefsToUsernamePassword() {
		parentLayout = findViewById(R.id.parentLayout);
		m_btnLogin = findViewById(R.id.loginButton);
		m_btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// restoreDatastore returns true when it has shown its prompt, and both prompt
				// buttons call login() themselves, so login is called here only when no prompt
				// appeared.
				if (!restoreDatastore(LoginActivity.this, AppConfiguration.getUsername())) {
					login();
				}
			}
		});

		userNameField = (EditText) findViewById(R.id.username);
		// Each edit in either field re-evaluates whether the login button may be enabled.
		userNameField.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				enableLogin();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

			}
		});
		password = (EditText) findViewById(R.id.password);
		password.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				enableLogin();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

			}
		});

		disabledUsernameField = (TextView) findViewById(R.id.disabledUsername);
		TextView signUpButton = (TextView) findViewById(R.id.signUpButton);
		signUpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Sign-up opens only when no saved responses exist; otherwise the user is first
				// asked to clear data, and the result of sign-up returns through the SIGNUP case
				// of onActivityResult.
				if (DataStoreHelper.hasNoSavedResponses()) {
					Intent signup = new Intent(LoginActivity.this, SignUpActivity.class);
					startActivityForResult(signup, CanvasConstants.Activity.SIGNUP);
				} else {
					clearDataPopup();
				}

			}
		});

	}

	/**
	 * On API 27 and below, shows the data-migration progress when legacy data is present. That is
	 * the case if the old external directory exists, or if the app files directory holds "wfdbdir"
	 * or an entry named like "form_12", "list_x", "dispatch_x", "error_x" or "photo.jpg". Newer
	 * API levels return at once.
	 */
	public void performDataMigrationUpgradeIfNecessary() {

		if (android.os.Build.VERSION.SDK_INT > 27) {

			return;
		}

		File oldExternalDir = new File(AppEnvironment.getInstance().getOLDExternalStorageDirectory());
		File appFilesDir = new File(this.getFilesDir().getPath());

		boolean showProgress = false;
		if (oldExternalDir.exists()) {

			showProgress = true;
		} else if (appFilesDir != null) {

			// File.list() returns null when the path is not a readable directory, so that case and
			// an empty directory both skip the scan.
			String[] files = appFilesDir.list();
			if (files != null && files.length > 0) {
				File[] list = appFilesDir.listFiles();
				for (File f : list) {
					String fname = f.getName();
					if (fname.equalsIgnoreCase("wfdbdir") || fname.startsWith("form_") || fname.startsWith("list_") ||
							fname.startsWith("dispatch_") || fname.startsWith("error_") || fname.endsWith(".jpg")) {
						showProgress = true;
						break;
					}
				}
			}
		}

		if (showProgress) {
			showProgress(CanvasConstants.Process.MIGRATE_DATA);
		}
	}

	/**
	 * The metric is sent for every answer. An empty result array, as from a cancelled request,
	 * counts as a denial, and the dialog's OK asks again, so the loop goes on until the permission
	 * is granted. A grant needs no action here because onResume does the setup.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		CanvasMetrics.sendPermissionRequestMetric(requestCode, permissions, grantResults);

		if (grantResults.length < 1 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
			EvriBexDialogHelper.showMessage(this, null, "FieldForms requires the storage permission to operate", "OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActivityCompat.requestPermissions(LoginActivity.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 0);
				}
			});
		}
	}

	/**
	 * mutate() gives this drawable its own state, so the colour filter does not spread to other
	 * uses of the same resource.
	 */
	public static Drawable getTintedIcon(int color, Resources res, int drawableResId) {
		Drawable drawable = res.getDrawable(drawableResId, null).mutate();
		drawable.setColorFilter(res.getColor(color), PorterDuff.Mode.SRC_ATOP);
		return drawable;
	}

	/**
	 * Offers to restore the datastore backup if one exists.
	 *
	 * @param username associated with the datastore restore file.
	 * @return if restore window was opened.
	 */
	private boolean restoreDatastore(final Context context, String username) {

		if (!DataStoreManager.backupExists()) {

			return false;
		}
		EvriBexDialogHelper.getPrompt(context, "Restore Files?", "Do you wish to restore the datastore found?", "Restore", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (DataStoreManager.restoreFile()) {
					Toast.makeText(context, "Restore successful!", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "Restore failed please tie your left shoe in a double knot and try again.",
							Toast.LENGTH_SHORT).show();
				}
				login();
			}
		}, "Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				login();
			}
		}).show();
		return true;
	}

	/**
	 * Called from onResume once storage access is held. It fills the fields from configuration,
	 * sets which username view is shown, wires the Enter key and the mode toggles, moves focus to
	 * the first empty input, and then applies the stored SSO mode.
	 */
	private void setLoginView() {

		AppEnvironment.getInstance();
		updateUsernamePasswordValues();
		updateVisibility();
		password.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// Enter on key-down in the password field logs in only when a username is
					// present, and returns true so the key goes no further.
					if (keyCode == KeyEvent.KEYCODE_ENTER && !TextUtils.isEmpty(userNameField.getText())) {
						login();
						return true;
					}
				}
				return false;
			}
		});

		String deviceID = AppConfiguration.getDeviceID();
		// A missing device ID, or the value "Emulator" in any case, is replaced by a random UUID
		// that is saved, so later launches reuse the same ID.
		if (TextUtils.isEmpty(deviceID) || "Emulator".equalsIgnoreCase(deviceID)) {
			deviceID = UUID.randomUUID().toString();
			AppConfiguration.setDeviceID(deviceID);
		}

		_forgotPassword = (TextView)findViewById(R.id.forgotPassword);
		_forgotPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPasswordResetFragment();
			}
		});

		_signInPassword = (TextView)findViewById(R.id.signInPassword);
		_signInPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPasswordLogin();
			}
		});

		_signInSSO = (TextView)findViewById(R.id.signInSSO);
		_signInSSO.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSSOLogin();

			}
		});

		_passwordLayout = (LinearLayout)findViewById(R.id.passwordLayout);

		_separator = (TextView)findViewById(R.id.separator);

		/*
	      This section sets the focus on the appropriate field and enables or
	      disables controls where needed.
		 */
		if (this.userNameField.getText().toString().trim().length() == 0) {
			//We don't have a username so the username field is displayed. Focus should go to the username field
			this.userNameField.requestFocus();
		} else if (this.password.getText().toString().trim().length() == 0) {
			//We've got the auto-fill username field filled out but no password. Focus on the password field.
			this.password.requestFocus();
		} else {
			//Both username and password were filled out. Focus on the login button.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.
					SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			// With both fields filled, the soft keyboard is kept hidden and focus goes to the
			// button, so a single tap logs in.
			this.m_btnLogin.requestFocus();
		}
		// showSSOLogin and showPasswordLogin each write the mode back to configuration, so this
		// choice holds on the next resume.
		if (CanvasSSO.getSSO() == CanvasSSO.SSO_CANVAS) {
			showSSOLogin();
		}
		else {
			showPasswordLogin();
		}
	}

	private void updateUsernamePasswordValues() {
		updateUsernamePasswordValues(false);
	}

	/**
	 * The stored password is copied in only if remembering is on and HIPAA is off, and only if it
	 * is non-empty or force is set; typed text is never overwritten. The username views are
	 * overwritten when empty or forced. tempPassword is reused to hold the username.
	 */
	private void updateUsernamePasswordValues(boolean force) {
		String tempPassword = AppConfiguration.getUserPassword().trim();
		if (AppConfiguration.getRememberPassword() && (!TextUtils.isEmpty(tempPassword) || force) && !AppConfiguration.getHIPAA()) {
			if (TextUtils.isEmpty(this.password.getText())) {
				password.setText(tempPassword);
				password.setSelection(tempPassword.length());
			}
		}
		if (TextUtils.isEmpty(userNameField.getText().toString()) || force) {
			tempPassword = AppConfiguration.getUsername().trim();
			userNameField.setText(tempPassword);
			disabledUsernameField.setText(tempPassword);
		}
		// Refilled separately because the read-only copy can be empty while the editable field
		// already has text.
		if (TextUtils.isEmpty(disabledUsernameField.getText().toString()) || force) {
			tempPassword = AppConfiguration.getUsername().trim();
			disabledUsernameField.setText(tempPassword);
		}
	}

	/**
	 * Enabled only if the username passes email validation and either the trimmed password has
	 * more than 5 characters or SSO is active. For example, "abc12" has 5 characters and leaves
	 * the button off unless SSO is on.
	 */
	private void enableLogin() {
		if (password != null && userNameField != null) {
			boolean enabled = password.getText().toString().trim().length() > 5 || CanvasSSO.getSSO() == CanvasSSO.SSO_CANVAS;
			enabled = enabled && CanvasUtils.validateEmailAddress(userNameField.getText().toString());
			m_btnLogin.setEnabled(enabled);
		}
	}

	/**
	 * DrawableCompat.wrap lets a ColorStateList tint work on older API levels, and mutate keeps
	 * the tint off other menu items that share the icon.
	 */
	public static void tintActionBarButton(final Context context, final Menu toolbarMenu, int itemId, int colorId) {
		MenuItem menuItem = toolbarMenu.findItem(itemId);
		Drawable normalDrawable = menuItem.getIcon();
		Drawable wrapDrawable = DrawableCompat.wrap(normalDrawable).mutate();

		DrawableCompat.setTintList(wrapDrawable, context.getResources().getColorStateList(colorId));
		menuItem.setIcon(wrapDrawable);
	}

	/**
	 * SSO mode goes straight to verifySSO without checking the fields. Otherwise both trimmed
	 * fields are required. A request starts only when no request is already in flight and the
	 * "don't keep activities" prompt did not appear; it then mirrors the username into the
	 * read-only view and keeps the screen on during the request.
	 */
	public void login() {
		String user = this.userNameField.getText().toString().trim();
		String pass = this.password.getText().toString().trim();

		if (CanvasSSO.getSSO() == CanvasSSO.SSO_CANVAS) {
			verifySSO();
		}
		else if (user.length() == 0 || pass.length() == 0) {
			AlertDialog dialog = new AlertDialog.Builder(m_btnLogin.getContext())
					.setTitle("Username and Password Required")
					.setMessage("You must enter a username and password to login.")
					.setCancelable(false)
					.setPositiveButton("OK", null)
					.create();
			dialog.show();
		} else {
			if (canClickLogin && !promptUserToDisableKillActivities(this)) {
				canClickLogin = false;
				disabledUsernameField.setText(user);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				loginAndGetForms(user, pass);
			}
		}
	}

	/**
	 * Handles dialog IDs 0 and 1. Any dialog still tracked is dismissed first, so at most one of
	 * these is kept in m_oCurrentDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int iDialogID) {
		FullScreenProgressDialog dialog;
		if (m_oCurrentDialog != null) {
			m_oCurrentDialog.dismiss();
			m_oCurrentDialog = null;
		}
		switch (iDialogID) {
			case 0:
				dialog = new FullScreenProgressDialog(this);
				dialog.setMessage("Authenticating credentials...");
				dialog.setCancelable(false);
				m_oCurrentDialog = dialog;
				return dialog;
			case 1:
				dialog = new FullScreenProgressDialog(this);
				dialog.setMessage("Loading Apps...");
				dialog.setCancelable(false);
				m_oCurrentDialog = dialog;
				return dialog;
			default:
				return super.onCreateDialog(iDialogID);
		}
	}

	/**
	 * Configuration is saved before each process except data migration. The process starts when it
	 * is the form load, which needs no connection here, or when a data connection exists;
	 * otherwise login is enabled again. The state is set to LOGGED_IN on launch, and failures
	 * reset it in onActivityResult.
	 */
	@Override
	public void showProgress(int progressType) {
		Logger.logDebug("showProgress", TAG_NAME);
		if (progressType != CanvasConstants.Process.MIGRATE_DATA) {
			AppConfiguration.saveConfiguration(this);
		}

		if (progressType == CanvasConstants.Process.LOADFORMS || HTTPHelper.DataConnectionExists(this)) {

			Intent intent = ProgressDialogFragment.getProgressDialogIntent(this);
			intent.putExtra("Username", userNameField.getText().toString().trim());
			// In SSO mode the password field is hidden and may have been cleared, so the stored
			// password is sent instead.
			if (CanvasSSO.getSSO() == CanvasSSO.SSO_CANVAS) {
				intent.putExtra("Password", AppConfiguration.getUserPassword());
			}
			else {
				intent.putExtra("Password", password.getText().toString().trim());
			}

			intent.putExtra("ProgressType", progressType);
			// Process type 28 returns under request code 301, whose result handler runs
			// loginAndGetForms again with the field values.
			if (progressType == 28) {
				startActivityForResult(intent, 301);
			}
			else {
				startActivityForResult(intent, CanvasConstants.Activity.PROCESS);
			}
			AppEnvironment.getInstance().setAppState(CanvasConstants.AppState.LOGGED_IN);
		} else {
			canClickLogin = true;
		}
	}

	@Override
	public void loginAndGetForms(String username, String password) {
		Logger.logDebug("loginAndGetForms", TAG_NAME);
		boolean forceNewLogin = !AppConfiguration.getUsername().equalsIgnoreCase(username);
		forceNewLogin = forceNewLogin || !AppConfiguration.getUserPassword().equals(password);
		forceNewLogin = forceNewLogin || AppConfiguration.getUserID().length() == 0;
		forceNewLogin = forceNewLogin || CanvasSSO.getSSO() == CanvasSSO.SSO_CANVAS;

		if (!forceNewLogin) {
			String lastLogin = AppConfiguration.getLastLogin();
			// An empty last-login value, which onActivityResult writes after a failed process,
			// always forces a full login.
			if (lastLogin.length() > 0) {
				long previouSeconds = Long.parseLong(lastLogin);
				long maxExpirationTime = AppConfiguration.getLoginHours();
				//Convert hours to seconds
				maxExpirationTime *= 60 * 60;

				// The stored value is treated as epoch milliseconds; dividing the difference by
				// 1000 makes it comparable with the limit in seconds.
				long secondsSinceLastLogin = (System.currentTimeMillis() - previouSeconds) / 1000;
				forceNewLogin = (secondsSinceLastLogin > maxExpirationTime);
			} else {
				forceNewLogin = true;
			}
		}

		//Put latest username and settings in crashlytics
		FirebaseCrashlytics.getInstance().setUserId(username);
		// The current username and settings go to Crashlytics before either path runs, so later
		// crash reports carry them.
		Logger.setSettingsInCrashlytics(this);

		//Launch
		if (forceNewLogin) {
			launchLogin(this);
		} else {
			// The cached-session path sets the metrics user and LOGGED_IN state and then loads
			// forms without contacting the login step.
			CanvasMetrics.setUser(AppConfiguration.getUserID(), AppConfiguration.getServerDomain());
			AppEnvironment.getInstance().setAppState(CanvasConstants.AppState.LOGGED_IN);
			launchLoadForms(this);
		}
	}

	/**
	 * Goes through the ILogin interface, which in this class resolves to showProgress with the
	 * form-load type.
	 */
	private void launchLoadForms(ILogin view) {
		Logger.logDebug("launchLoadForms", TAG_NAME);
		view.showProgress(CanvasConstants.Process.LOADFORMS);
	}

	/**
	 * The connection is checked before the login process starts; with none, login is enabled again
	 * so the user can retry.
	 */
	private void launchLogin(ILogin login) {
		Logger.logDebug("launchLogin", TAG_NAME);
		if (HTTPHelper.DataConnectionExists(this)) {
			login.showProgress(CanvasConstants.Process.LOGIN);
		} else {
			canClickLogin = true;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Logger.logDebug("onOptionsItemSelected", TAG_NAME);
		// Only the settings item is handled, by opening MoreActivity for a result; other items
		// return false and go to default handling.
		if (item.getItemId() == R.id.menuSettings) {
			Intent moreActivityIntent = new Intent(this, MoreActivity.class);
			startActivityForResult(moreActivityIntent, CanvasConstants.Activity.SETTINGS);
			return true;
		}
		return false;
	}

	/**
	 * Dispatches on which child activity returned: the process activity, the form list, sign-up,
	 * SSO sign-in, or the retry started by process type 28.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.logDebug("onActivityResult", TAG_NAME);
		Log.i("LoginActivity", "In onActivityResult() w/ requestCode: " + requestCode + " and resultCode: " + resultCode);

		switch (requestCode) {
			case CanvasConstants.Activity.PROCESS:
				if (resultCode == RESULT_OK) {
					int processCode = data.getExtras().getInt("ProcessID", 0);
					// verifySSO clears the first name and user ID before starting, so on process
					// code 25 these show what the verification stored. No user ID gives an error
					// dialog, and a user ID without a first name opens the SSO sign-in activity.
					if (processCode == 25 && AppConfiguration.getUserFirstName().length() == 0) {
						if (AppConfiguration.getUserID().length() == 0) {
							EvriBexDialogHelper.showMessage(this, "SSO Error", "Please contact your administrator or login with your email and password.", "OK", null);
						}
						else {
							signInSSO();
						}
					}
					else {
						// After any other successful process, the username views are refreshed
						// from configuration, and the password is cleared when HIPAA is on or
						// remembering is off.
						String username = AppConfiguration.getUsername();
						disabledUsernameField.setText(username);
						userNameField.setText(username);
						if (AppConfiguration.getHIPAA() || !AppConfiguration.getRememberPassword()) {
							password.setText("");
						}
					}
				} else if (resultCode == 405) {
					Log.i(TAG_NAME, "In onActivityResult, calling processFreemium()");

					processFreemium();
				}
				else if (resultCode == CanvasConstants.Result.PWD) {
					AppEnvironment.getInstance().setAppState(CanvasConstants.AppState.STARTED);
					showBuildForgotPwdDialog();
					CanvasMetrics.sendEvent("Login_Clicked_Error");
				} else {
					// On any other failure the last login is cleared, so the next attempt forces a
					// full login. An invalid SSO configuration error also switches the screen to
					// password mode.
					AppEnvironment.getInstance().setAppState(CanvasConstants.AppState.STARTED);
					AppConfiguration.setLastLogin("");
					AppEnvironment.getInstance().currentFolderName = "";
					if (data != null) {
						int errorCode = data.getIntExtra("ErrorCode", 0);
						if (errorCode == CanvasSSO.SSO_INVALID_CONFIG) {
							showPasswordLogin();
						}
					}
				}
				break;
			case CanvasConstants.Activity.FORM_LIST: {
				// A 404 process result leaves the app state and the password field as they are.
				if (data != null && data.getIntExtra("ProcessResult", 0) == 404) {
					return;
				}
				AppEnvironment.getInstance().setAppState(CanvasConstants.AppState.STARTED);
				if (AppConfiguration.getHIPAA() || !AppConfiguration.getRememberPassword()) {
					password.setText("");
				}
				break;
			}
			case CanvasConstants.Activity.SIGNUP:
				onIntroResult(data);
				break;
			case CanvasConstants.Activity.SSO:
				if (resultCode == RESULT_OK) {
					// SSO always forces a new login in loginAndGetForms, so this runs launchLogin
					// with the stored credentials.
					loginAndGetForms(AppConfiguration.getUsername(), AppConfiguration.getUserPassword());
				}
				break;
			case 301:
				if (resultCode == RESULT_OK) {
					// Retries with the values now in the fields after the process-type-28 step
					// succeeds.
					loginAndGetForms(userNameField.getText().toString().trim(), password.getText().toString().trim());
				}
				break;
		}
	}

	/**
	 * Fills both fields from configuration when a username is stored; otherwise, when there are no
	 * saved responses, it prefills the first email that EvriBexHelper finds. The result intent is
	 * not read.
	 */
	private void onIntroResult(Intent data) {

		AppEnvironment.getInstance();
		if (AppConfiguration.getUsername().length() > 0) {
			fillOutUsernamePassword();
		} else {
			if (DataStoreHelper.hasNoSavedResponses()) {
				this.userNameField.setText(EvriBexHelper.getFirstEmail(this));
			}
		}
	}

	/**
	 * Same password policy as elsewhere: the stored password is filled only if remembering is on,
	 * the password is non-empty and HIPAA is off, with the cursor placed at the end.
	 */
	private void fillOutUsernamePassword() {
		String username = AppConfiguration.getUsername();
		this.userNameField.setText(username);
		this.disabledUsernameField.setText(username);
		String password = AppConfiguration.getUserPassword();
		if (AppConfiguration.getRememberPassword() && !TextUtils.isEmpty(password)) {
			if (!AppConfiguration.getHIPAA()) {
				this.password.setText(password);
				this.password.setSelection(password.length());
			}
		}
	}

	/**
	 * If the userNameField is not visible, tries to populate it with the
	 * username found in the old file store.
	 */
	private void updateUserNameWithOldData() {
		// Acts only while the editable field is hidden; a found email is saved to configuration,
		// written to both views, and the visibility is recomputed.
		if (this.userNameField != null && this.userNameField.getVisibility() != View.VISIBLE) {
			String email = UsernameParser.extractUserName();
			if (!TextUtils.isEmpty(email)) {
				AppConfiguration.setUsername(email);
				this.userNameField.setText(email);
				this.disabledUsernameField.setText(email);
				updateVisibility();
			}
		}
	}

	private void clearDataPopup() {

		final Activity actContext = this;
		// On confirmation the user data is cleared with a reason string, and updateVisibility then
		// shows the editable username field again.
		MoreHelper.promptForClearData(actContext, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				DataStoreHelper.clearUserData("Manual clear data - Login screen");
				updateVisibility();
				dialog.dismiss();
				Toast.makeText(actContext, "Data cleared!",
						Toast.LENGTH_SHORT).show();

			}
		});
	}

	private void updateVisibility() {
		// clearData true means no saved responses exist, and then the editable email field is
		// shown. Without storage permission, or if the check throws, it assumes true.
		boolean clearData = true;
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

			try {
				clearData = DataStoreHelper.hasNoSavedResponses();
			} catch (Exception e) {
				clearData = true;
			}
		}
		View disabledEmailLayout = findViewById(R.id.disabledEmailLayout);

		// Looked up again if still null, since this can run before initRefsToUsernamePassword has
		// set the field; with no such view it stops.
		if (this.userNameField == null) {
			this.userNameField = (EditText) findViewById(R.id.username);
		}
		if (this.userNameField == null) {
			return;
		}
		if (clearData == false) {
			this.userNameField.setVisibility(View.GONE);
			disabledEmailLayout.setVisibility(View.VISIBLE);
			// While saved responses exist the email is locked, and tapping the locked email or the
			// info icon offers to clear data. The listener is attached only if the info icon
			// exists.
			View infoIcon = findViewById(R.id.infoIcon);
			if (infoIcon != null) {
				View.OnClickListener ocl = new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						AlertDialog dialog = new AlertDialog.Builder(LoginActivity.this)
								.setMessage("To change this email you must first clear your data.")
								.setTitle("Change Email?")
								.setPositiveButton("Clear Data", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

										dialog.dismiss();
										clearDataPopup();
									}
								})
								.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								})
								.create();
						dialog.setCanceledOnTouchOutside(true);
						dialog.setCancelable(true);
						dialog.show();

					}
				};
				disabledEmailLayout.setOnClickListener(ocl);
				infoIcon.setOnClickListener(ocl);
			}
		} else {
			this.userNameField.setVisibility(View.VISIBLE);
			this.userNameField.requestFocus();
			disabledEmailLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// All setup needs storage access; without it nothing is built here, and the permission
		// dialog loop continues until access is granted.
		super.onResume();
		boolean hasStorageAccess = ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
		if (hasStorageAccess) {
			setLoginView();

			// A stored username means this is not a first run, so the sign-up welcome animation is
			// turned off.
			if (!CanvasUtils.isEmpty(AppConfiguration.getUsername())) {
				//If this is not a fresh boot, don't display the animation when signing up.
				AppConfiguration.setNewSignupWelcome("Disable");
			}
			initElements();
			updateVisibility();
			canClickLogin = true;     //This get set to false after clicking login.
			promptUserToDisableKillActivities(this);
			boolean access = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
			if (access) {
				// Migration runs before the mode is set again and the username is recovered from
				// old data, so these steps see any migrated data.
				performDataMigrationUpgradeIfNecessary();
				updateVisibility();
				if (CanvasSSO.getSSO() == CanvasSSO.SSO_CANVAS) {
					showSSOLogin();
				}
				else {
					showPasswordLogin();
				}
				updateUserNameWithOldData();
			}
			promptUserToDisableKillActivities(this);
			AppEnvironment.getInstance().loadRemembers();
		}
	}

	/**
	 * The filename is cleared before the dialog is shown, so the notice appears only once.
	 */
	private void autoSaveOccuredPopup() {

		if (AppConfiguration.getAutoSaveFilename().length() > 0) {
			Logger.logAlways("Auto-save notice: " + AppConfiguration.getAutoSaveFilename(), TAG_NAME);
			AppConfiguration.setAutoSaveFilename("");
			AlertDialog dialog = new AlertDialog.Builder(m_btnLogin.getContext())
					.setTitle("Auto-Save Occurred")
					.setMessage("The last submission you were filling out was automatically saved when the " +
							"application ended. You can reload the saved response by selecting the " +
							"corresponding application and electing to load the saved response.")
					.setCancelable(false)
					.setPositiveButton("OK", null)
					.create();
			dialog.show();
		}
	}

	private void initElements() {

		// The flag keeps the displayed metric to one event for each instance.
		if (!sentShowedLoginMetric) {
			CanvasMetrics.sendEvent("Login_Displayed");
			sentShowedLoginMetric = true;
		}
		canClickLogin = true;
		View layout = null;
		layout = findViewById(View.generateViewId());
		if (layout != null && !DataStoreHelper.hasNoSavedResponses()) {
			((ViewGroup) layout.getParent()).removeView(layout);
		}
		updateVisibility();

		// HIPAA or remembering off clears the password on each resume; otherwise the stored
		// password is filled only into an empty field.
		if (AppConfiguration.getHIPAA() || !AppConfiguration.getRememberPassword()) {
			this.password.setText("");
		} else {
			if (TextUtils.isEmpty(this.password.getText().toString())) {
				String pass = AppConfiguration.getUserPassword();
				this.password.setText(pass);
			}
		}
		autoSaveOccuredPopup();
	}

	/**
	 * Reads the global developer setting that finishes every activity once it is left, with 0 as
	 * the default. When it is on, the method shows a prompt whose button opens developer settings
	 * and returns true, and login() treats that as a reason to block. The wording of the setting's
	 * label is adjusted for one manufacturer.
	 */
	public static boolean promptUserToDisableKillActivities(final Context context) {

		int val = Settings.Global.getInt(context.getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
		if (val > 0) {

			DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
					context.startActivity(intent);
				}
			};
			String option = "Don't keep activities";
			if (Build.MANUFACTURER.toLowerCase().contains("samsung")) {
				option = "Do not keep activities";
			}
			String content = "FieldForms noticed your device has the setting \"" + option +
					"\" enabled.  When this setting is enabled, FieldForms issues may occur.  Please disable" +
					" this setting before continuing.";

			EvriBexDialogHelper.getPrompt(context, "Disable Setting", content,
					"Settings", okListener, null, null).show();
			return true;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the single-instance guard that onCreate checks.
		AppEnvironment.getInstance().AppIsRunning = 0;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		boolean hasStorageAccess = ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
		// The username is saved into the bundle only when storage access is missing.
		if (!hasStorageAccess) {
			if (this.userNameField != null) {
				outState.putString("username", this.userNameField.getText().toString());
			}
		}
		super.onSaveInstanceState(outState);
	}

	//******************************************* onClickListener *******************************************************
	@Override
	public void onClick(View v) {
		// Assumes the clicked view is a TextView holding an email. It copies the text into both
		// username views and closes the popup, which must still be open, since m_popUp is
		// dereferenced.
		TextView newEmail = (TextView) v;
		this.userNameField.setText(newEmail.getText());
		this.disabledUsernameField.setText(this.userNameField.getText());
		this.m_popUp.dismiss();
		this.m_popUp = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed, so it never closes this screen; it only dismisses an open
		// popup.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Logger.logDebug("onBackPressed", TAG_NAME);
			if (this.m_popUp != null) {
				this.m_popUp.dismiss();
				this.m_popUp = null;
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Every dialog that uses this activity as its listener closes the screen, whichever button
		// was pressed.
		finish();
	}

	private void showBuildForgotPwdDialog() {
		// "Try Again" just closes the dialog and leaves the typed values in place.
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setMessage("Did you forget it? Don't feel bad, it happens to all of us.")
				.setTitle("Oops...Incorrect Password")
				.setPositiveButton("Try Again", null)
				.setNegativeButton("Reset Password", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showPasswordResetFragment();
					}
				})
				.create();
		dialog.show();
	}

	private void showPasswordResetFragment() {
		// The fragment is shown at most once at a time, with the typed email prefilled; the screen
		// orientation is then locked to its current value.
		if (this.getPwdResetFrag().isAdded()) {
			return;
		}
		this.pwdResetFrag.setEmailAddress(userNameField.getText().toString());
		this.pwdResetFrag.show(getSupportFragmentManager(), TAG_NAME);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
	}

	private PasswordResetFragment getPwdResetFrag() {
		if (this.pwdResetFrag == null) {
			this.pwdResetFrag = new PasswordResetFragment();
		}
		return this.pwdResetFrag;
	}

	private void verifySSO() {
		// Both values are cleared so that the check in onActivityResult sees only what this
		// verification stored.
		AppConfiguration.setUserFirstName("");
		AppConfiguration.setUserID("");
		showProgress(CanvasConstants.Process.VERIFY_SSO);
	}

	private void signInSSO() {
		// The result returns to the SSO case, which runs loginAndGetForms with the stored
		// credentials.
		Intent intent = new Intent(this, SSOSignInActivity.class);
		startActivityForResult(intent, CanvasConstants.Activity.SSO);
	}

	private void showSSOLogin()
	{
		// Hides the password inputs and persists SSO_CANVAS; enableLogin then needs only a valid
		// email.
		_signInPassword.setVisibility(View.VISIBLE);
		_signInSSO.setVisibility(View.GONE);
		_passwordLayout.setVisibility(View.GONE);
		_forgotPassword.setVisibility(View.GONE);
		if (_separator != null) {
			_separator.setVisibility(View.GONE);
		}
		AppConfiguration.setSSOEnabled(String.valueOf(CanvasSSO.SSO_CANVAS));
		m_btnLogin.setText("Single Sign On");
		enableLogin();
	}

	private void showPasswordLogin()
	{
		_signInPassword.setVisibility(View.GONE);
		_signInSSO.setVisibility(View.VISIBLE);

		// Typed and stored passwords are wiped only when the current setting is not already
		// disabled. SSO_DISABLED is then written, so repeat calls such as the one in onResume
		// leave the password alone.
		if (CanvasSSO.getSSO() != CanvasSSO.SSO_DISABLED) {
			password.setText("");
			AppConfiguration.setUserPassword("");
		}
		_passwordLayout.setVisibility(View.VISIBLE);
		_forgotPassword.setVisibility(View.VISIBLE);
		if (_separator != null) {
			_separator.setVisibility(View.VISIBLE);
		}
		AppConfiguration.setSSOEnabled(String.valueOf(CanvasSSO.SSO_DISABLED));
		m_btnLogin.setText("Log In");
		enableLogin();
	}

	private void processFreemium()
	{
		// Reads the expiry data that ProcessDialogFragment holds after a 405 result; when it is
		// null, only a log line is written.
		final Expired expiredData = ProcessDialogFragment.getExpiredData();
		if (expiredData != null) {
			Log.i(TAG_NAME, "List size is: " + expiredData.getExpiredFeatureDescriptions().size());
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View dialogView = inflater.inflate(R.layout.fragment_freemium_prompt, null);

			Log.i(TAG_NAME, "In processFreemium displaying dialog");

			TextView featureText = dialogView.findViewById(R.id.freemiumBlurb);
			ImageView imageView = dialogView.findViewById(R.id.freemiumImageView);

			// The trial state picks the dialog's text, image and buttons for states 0 to 4; any
			// other value shows nothing. Every "got it" and "continue for free" button calls
			// showProgress(28), which goes back through request code 301 into loginAndGetForms.
			int state = CanvasUtils.getExpiredTrialState(expiredData);

			switch(state) {
				case 0:
					featureText.setText(getResources().getString(R.string.freemium_not_losing_users_or_features));
					imageView.setImageResource(R.drawable.losing_userfeat_star);
					builder.setView(dialogView)
							.setPositiveButton(R.string.freemium_got_it, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									CanvasMetrics.sendAnalyticsForFreemium(getResources().getString(R.string.freemium_got_it), expiredData);
									// Each button first sends an analytics event tagged with its
									// own label.
									showProgress(28);
								}
							})
							.setNegativeButton(R.string.freemium_learn_more, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									CanvasMetrics.sendAnalyticsForFreemium(getResources().getString(R.string.freemium_learn_more), expiredData);

									// "Learn more" opens the help article with ACTION_VIEW, which
									// leaves the dialog path and starts no login.
									Intent freemiumHelpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.fieldforms.example/hc/en-us/articles/360009559433-What-is-the-Individual-Plan-"));
									startActivity(freemiumHelpIntent);
								}
							})
							.create()
							.show();
					break;
				case 2:
					featureText.setText(getResources().getString(R.string.freemium_losing_users_not_losing_features_admin));
					imageView.setImageResource(R.drawable.losing_users_plant);
					builder.setView(dialogView)
							.setPositiveButton(R.string.freemium_learn_more, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									CanvasMetrics.sendAnalyticsForFreemium(getResources().getString(R.string.freemium_learn_more), expiredData);

									Intent freemiumHelpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.fieldforms.example/hc/en-us/articles/360009559433-What-is-the-Individual-Plan-"));
									startActivity(freemiumHelpIntent);
								}
							})
							.setNegativeButton(R.string.freemium_continue_for_free, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									CanvasMetrics.sendAnalyticsForFreemium(getResources().getString(R.string.freemium_continue_for_free), expiredData);

									showProgress(28);
								}
							})
							.setNeutralButton(R.string.freemium_cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									CanvasMetrics.sendAnalyticsForFreemium(getResources().getString(R.string.freemium_cancel), expiredData);
									dialog.dismiss();
								}
							})
							.create()
							.show();
					break;
				case 3:
					// The feature-losing states put the formatted list of expired feature
					// descriptions into the blurb.
					featureText.setText(getResources()
							.getString(R.string.freemium_losing_users_losing_features_admin, CanvasUtils.getFormattedFeatures(expiredData.getExpiredFeatureDescriptions())));
					imageView.setImageResource(R.drawable.losing_users_plant);
					builder.setView(dialogView)
							.setPositiveButton(R.string.freemium_learn_more, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									CanvasMetrics.sendAnalyticsForFreemium(getResources().getString(R.string.freemium_learn_more), expiredData);

									Intent freemiumHelpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.fieldforms.example/hc/en-us/articles/360009559433-What-is-the-Individual-Plan-"));
									startActivity(freemiumHelpIntent);
								}
							})
							.setNegativeButton(R.string.freemium_continue_for_free, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									CanvasMetrics.sendAnalyticsForFreemium(getResources().getString(R.string.freemium_continue_for_free), expiredData);
									showProgress(28);
								}
							})
							.setNeutralButton(R.string.freemium_cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									CanvasMetrics.sendAnalyticsForFreemium(getResources().getString(R.string.freemium_cancel), expiredData);
									dialog.dismiss();
								}
							})
							.create()
							.show();
					break;
				case 1:
					featureText.setText(getResources()
							.getString(R.string.freemium_not_losing_users_losing_features_admin, CanvasUtils.getFormattedFeatures(expiredData.getExpiredFeatureDescriptions())));
					imageView.setImageResource(R.drawable.losingfeat_car);
					builder.setView(dialogView)
							.setPositiveButton(R.string.freemium_learn_more, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									CanvasMetrics.sendAnalyticsForFreemium(getResources().getString(R.string.freemium_learn_more), expiredData);

									Intent freemiumHelpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.fieldforms.example/hc/en-us/articles/360009559433-What-is-the-Individual-Plan-"));
									startActivity(freemiumHelpIntent);
								}
							})
							.setNegativeButton(R.string.freemium_continue_for_free, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									CanvasMetrics.sendAnalyticsForFreemium(getResources().getString(R.string.freemium_continue_for_free), expiredData);
									showProgress(28);
								}
							})
							.setNeutralButton(R.string.freemium_cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									CanvasMetrics.sendAnalyticsForFreemium(getResources().getString(R.string.freemium_cancel), expiredData);
									dialog.dismiss();
								}
							})
							.create()
							.show();
					break;
				case 4:
					// The non-admin state names the administrator and offers only OK, so this path
					// never continues the login.
					featureText.setText(getResources().getString(R.string.freemium_non_admin, expiredData.getAdminName()));
					imageView.setImageResource(R.drawable.losing_users_sad);
					builder.setView(dialogView)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									CanvasMetrics.sendAnalyticsForFreemium(getResources().getString(R.string.ok), expiredData);
									dialog.dismiss();
								}
							})
							.create()
							.show();
					break;
				default:
					break;
			}
		}
		else {
			// Without expiry data no dialog appears, and the user stays on the login screen.
			Log.i(TAG_NAME, "In processFreemium, unable to show dialog");
		}
	}
}
