/*
 * Shows the forms of the available toolkits as a sorted list, with a side drawer of account and
 * navigation entries and a footer for switching between English and Spanish. onCreate sets up the
 * action bar, then the drawer, the form list and the footer in that order, and arms the
 * auto-logout timer through AutoLogoutHelper. Most user actions re-arm that timer, and it is
 * disabled before another screen is opened. Tapping a form runs showForm, which validates the
 * form, pushes it on the AppEnvironment stack and starts FormManagerActivity; a successful return
 * shows a completion message and starts a quiet sync. A sync runs in SyncActivity when a data
 * connection exists and otherwise starts the auto-upload service, and onActivityResult rebuilds
 * the list after each sync return.
 */
package com.evribex.view.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.amulyakhare.textdrawable.TextDrawable;
import com.evribex.R;
import com.evribex.helper.AutoLogoutHelper;
import com.evribex.helper.BaseActivityHelper;
import com.evribex.helper.EvriBexDialogHelper;
import com.evribex.helper.EvriBexHelper;
import com.evribex.helper.LocaleHelper;
import com.evribex.model.AppEnvironment;
import com.evribex.model.Form;
import com.evribex.model.FormBase;
import com.evribex.model.Response;
import com.evribex.model.Toolkit;
import com.evribex.network.HTTPHelper;
import com.evribex.presenter.CanvasFieldSegmented;
import com.evribex.service.AutoUploadService;
import com.evribex.tasks.ViewPDFTask;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.CanvasMetrics;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.FileBasedDB;
import com.evribex.utils.EvriBexTextStyles;
import com.evribex.utils.Logger;
import com.evribex.utils.ResponseManager;
import com.evribex.view.fragment.MoreFragment;
import com.evribex.view.fragment.ProcessDialogFragment;

import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.evribex.CanvasConstants;

public class DashboardActivity extends AppCompatActivity {
	private final String TAG_NAME = DashboardActivity.class.getSimpleName();

	/**
	 * Request codes for startActivityForResult; onActivityResult tells a finished form
	 * (ACTION_RELOAD) apart from a sync return (ACTION_SYNC). The drawer's submissions entry and
	 * the More tool use code 1, which reaches only the default branch.
	 */
	private static final int ACTION_RELOAD = 10;
	private static final int ACTION_SYNC = 24;
	/**
	 * Form most recently passed to showForm; read back on ACTION_RELOAD to name the form in the
	 * completion message, falling back to the default name string when the lookup returns null.
	 */
	private String lastFormID = "0";
	/**
	 * Taken from the "ToolkitID" intent extra; 0 shows every toolkit, while a positive value
	 * limits the list and the footer check to the toolkit with that ID.
	 */
	private long toolkitID = 0L;
    /**
     * Replaced by the return value of each enableAutoLogoff call, which receives the previous
     * instance; it is null until onCreate arms it.
     */
    private AutoLogoutHelper autoLogoutHelper;
	protected DrawerLayout mDrawerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The locale is applied before setContentView so the layout and its strings inflate in the
		// chosen language.
		LocaleHelper.updateLocaleFromLanguage(this);
		setContentView(R.layout.dashboard);

		Toolbar myToolbar = findViewById(R.id.toolbar);
		setSupportActionBar(myToolbar);
		ActionBar myActionBar = getSupportActionBar();
		myActionBar.setDisplayShowHomeEnabled(true);
		myActionBar.setDisplayHomeAsUpEnabled(true);
		myActionBar.setDisplayShowTitleEnabled(true);
		myActionBar.setElevation(20);

		// In toolkit-only mode the home button opens the drawer rather than going back, so it
		// shows a menu icon instead of an arrow.
		if (AppConfiguration.getToolkitOnly()) {
			myActionBar.setHomeAsUpIndicator(R.drawable.menu_bars);
		} else {
			myActionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        }

		toolkitID = getIntent().getLongExtra("ToolkitID", 0L);

		// setupDrawer must run first because it assigns mDrawerLayout, which drawerClosed and
		// toggleDrawer read without a null check in drawerClosed.
		setupDrawer();
		setupDashboard();
		setupFooter();

        autoLogoutHelper = AutoLogoutHelper.enableAutoLogoff(DashboardActivity.this, autoLogoutHelper);

		AutoUploadService.startAutoUploadIfApplicable(this);
	}

	/**
	 * Every exit through the back path or the drawer's Evribex entry goes through here, so the
	 * locale is reset right after finish().
	 */
	private void myFinish() {
		finish();
		LocaleHelper.resetLocaleToDefault(this);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

        // getLong returns 0 when "hipaatime" was never saved, and the > 0 check then keeps the
        // timer armed in onCreate.
        long autoLogoutPostTime = savedInstanceState.getLong("hipaatime");
        if (autoLogoutPostTime > 0 && AppConfiguration.getHIPAA()) {
            autoLogoutHelper = AutoLogoutHelper.enableAutoLogoff(DashboardActivity.this, autoLogoutHelper, autoLogoutPostTime);
        }
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Saves the pending logout time only when one is set and the HIPAA setting is on, the same
		// pair of conditions onRestoreInstanceState checks.
		if (autoLogoutHelper != null) {
			if (autoLogoutHelper.autoLogoutPostTime > 0 && AppConfiguration.getHIPAA()) {
				savedInstanceState.putLong("hipaatime", autoLogoutHelper.autoLogoutPostTime);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);

		// The shared main menu is reused here with search hidden and the sync icon swapped for the
		// dark variant.
		MenuItem item = menu.findItem(R.id.action_search);
		item.setVisible(false);

		item = menu.findItem(R.id.menuSync);
		item.setIcon(R.drawable.menu_sync_black);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Logger.logDebug("onOptionsItemSelected", TAG_NAME);

		// Home toggles the drawer in toolkit-only mode and goes back otherwise; every other item,
		// the sync item among them, re-arms the timer and syncs with the connection message shown.
		// The drawer path returns toggleDrawer's false.
		if (item.getItemId() == android.R.id.home) {
			if (!AppConfiguration.getToolkitOnly()) {
				onBackPressed();
				return true;
			} else {
				CanvasMetrics.sendEventWithOneParameter("Dashboard_Menu", "Language", AppConfiguration.getLanguage());
				return toggleDrawer();
			}
        } else {
            autoLogoutHelper = AutoLogoutHelper.enableAutoLogoff(DashboardActivity.this, autoLogoutHelper);
			sync();
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through onBackPressed so drawer closing and logout apply to it too;
		// other keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}

		return false;
	}

	@Override
	public void onBackPressed() {
        autoLogoutHelper = AutoLogoutHelper.enableAutoLogoff(DashboardActivity.this, autoLogoutHelper);
		// An open drawer is closed first; otherwise a non-toolkit-only dashboard finishes, and in
		// toolkit-only mode back logs the user out through MoreFragment.
		if (!drawerClosed()) {
			toggleDrawer();
		} else if (!AppConfiguration.getToolkitOnly()) {
			myFinish();
		} else {
			MoreFragment.Companion.logoutOnClick(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

        // Skipped while a form is in progress; otherwise an already pending post time is passed
        // on, and the two-argument call is used when none is pending.
        if (AppConfiguration.getHIPAA() && AppEnvironment.getInstance().getAppState() != CanvasConstants.AppState.FORM_IN_PROGRESS) {
            if (autoLogoutHelper != null && autoLogoutHelper.autoLogoutPostTime > 0) {
                autoLogoutHelper = AutoLogoutHelper.enableAutoLogoff(DashboardActivity.this, autoLogoutHelper, autoLogoutHelper.autoLogoutPostTime);
            } else {
                autoLogoutHelper = AutoLogoutHelper.enableAutoLogoff(DashboardActivity.this, autoLogoutHelper);
            }
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent helpintent) {
		// The timer is re-armed on every return, before the result is examined.
		autoLogoutHelper = AutoLogoutHelper.enableAutoLogoff(DashboardActivity.this, autoLogoutHelper);

		super.onActivityResult(requestCode, resultCode, helpintent);

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case ACTION_RELOAD: {
					Form form = Form.findForm(lastFormID);

					String applicationName = getResources().getString(R.string.completion_message_form_default);
					if (form != null) {
						applicationName = form.getFormName();
					}

					String completionMessage = getResources().getString(R.string.completion_message, applicationName);

					// contains matches any role string holding "admin" as a substring, not only an
					// exact "admin".
					if (AppConfiguration.getUserRole().contains("admin")) {
						completionMessage = String.format("%s\n%s", completionMessage, getResources().getString(R.string.completion_message_admin));
					}

					// An empty toolkit hint is set to "Disable" after the first completed form and
					// the list is rebuilt, which hides the admin "start here" badge that loadForms
					// shows only while the hint is empty.
					if (CanvasUtils.isEmpty(AppConfiguration.getToolkitHint())) {
						AppConfiguration.setToolkitHint("Disable");
						setupDashboard();
					}

					BaseActivityHelper.showSnackbarMessage(this, completionMessage, getResources().getString(R.string._dismiss));

					// Passes false so DataConnectionExists is asked not to show its no-connection
					// message after a form completes.
					sync(false);
					break;
				}
				case ACTION_SYNC: {

					// After a successful sync a stored PDF GUID, if any, is opened with
					// ViewPDFTask.
					String pdfGuid = AppConfiguration.getPDFAfterSyncGUID();
					if (!CanvasUtils.isEmpty(pdfGuid)) {
						ViewPDFTask.ViewPDF(this, pdfGuid);
					}
					break;
				}
				default: {
					break;
				}
			}
		} else if (requestCode == ACTION_SYNC) {
			AutoUploadService.startAutoUploadIfApplicable(this);
		}

		// Every sync return, successful or not, clears the PDF GUID and rebuilds the list, so a
		// stored PDF is opened at most once.
		if (requestCode == ACTION_SYNC) {
			AppConfiguration.setPDFAfterSyncGUID("");
			setupDashboard();
		}
	}

	/**
	 * True when the left drawer is not open; requires mDrawerLayout to be set.
	 */
	private boolean drawerClosed() {
		return !mDrawerLayout.isDrawerOpen(Gravity.LEFT);
	}

	/**
	 * Re-arms the timer only when opening. Always returns false, which onOptionsItemSelected
	 * passes back for the home button.
	 */
	private boolean toggleDrawer() {
		if (mDrawerLayout != null) {
			if (drawerClosed()) {
                autoLogoutHelper = AutoLogoutHelper.enableAutoLogoff(DashboardActivity.this, autoLogoutHelper);
				mDrawerLayout.openDrawer(Gravity.LEFT);
			} else {
				mDrawerLayout.closeDrawers();
			}
		}

		return false;
	}

	public void sync() {
		sync(true);
	}

	/**
	 * Without a connection no sync will run, so the PDF GUID is cleared and auto-upload is
	 * started; with one, SyncActivity gets the stored credentials and reports back under
	 * ACTION_SYNC.
	 */
	public void sync(boolean showMessage) {
		CanvasMetrics.sendEventWithOneParameter("Dashboard_Sync", "Language", AppConfiguration.getLanguage());

		if (!HTTPHelper.DataConnectionExists(this, showMessage)) {   // Device does not have a data connection
            AppConfiguration.setPDFAfterSyncGUID("");

			AutoUploadService.startAutoUploadIfApplicable(this);
		} else {                                // Device has a data connection
			Intent helpintent = new Intent(this, SyncActivity.class);
			helpintent.putExtra("Username", AppConfiguration.getUsername());
			helpintent.putExtra("Password", AppConfiguration.getUserPassword());
			startActivityForResult(helpintent, ACTION_SYNC);
		}
	}

	/**
	 * Each call binds one drawer entry; setupDrawerToolkits appends rows, so running this twice
	 * would duplicate the toolkit list.
	 */
	private void setupDrawer() {
		mDrawerLayout = findViewById(R.id.drawer_layout);

		setupDrawerUser();
		setupDrawerEvribex();
		setupDrawerToolkits();
		setupDrawerAbout();
		setupDrawerSettings();
		setupDrawerSupport();
		setupDrawerLogout();
		setupDrawerSubmissions();
	}

	private void setupDrawerUser() {
		LinearLayout user = findViewById(R.id.item_user);

		TextView text = user.findViewById(R.id.name);
		text.setText(String.format("%s %s ", AppConfiguration.getUserFirstName(), AppConfiguration.getUserLastName()));

		// Initials are the first letter of each non-empty name, e.g. "Ana" and "" give "A"; two
		// empty names give an empty string.
		String initials = "";

		if (AppConfiguration.getUserFirstName().length() > 0) {
			initials = AppConfiguration.getUserFirstName().substring(0, 1);
		}

		if (AppConfiguration.getUserLastName().length() > 0) {
			initials += AppConfiguration.getUserLastName().substring(0, 1);
		}

		ImageView image = user.findViewById(R.id.image);
		setDrawableToTextDrawable(image, initials);

		LinearLayout account = findViewById(R.id.section_account);

		TextView name = account.findViewById(R.id.name);
		name.setText(R.string.account_settings);
	}

	private void setupDrawerEvribex() {
		LinearLayout evribex = findViewById(R.id.item_evribex);

		// Outside toolkit-only mode the entry closes the drawer, disables the timer and finishes
		// the dashboard; in toolkit-only mode it is hidden.
		if (!AppConfiguration.getToolkitOnly()) {
			((TextView) evribex.findViewById(R.id.name)).setText(R.string.back_to_evribex);

			evribex.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CanvasMetrics.sendEventWithOneParameter("Dashboard_EvriBex", "Language", AppConfiguration.getLanguage());
					toggleDrawerAndDisableAutoLogout();
					myFinish();
				}
			});
		} else {
			evribex.setVisibility(View.GONE);
		}
	}

	private void setupDrawerToolkits() {
		LinearLayout products = findViewById(R.id.section_products);

		// Products appear only with more than one toolkit; each gets a row appended to the
		// toolkits container.
		if (AppEnvironment.getToolKitCount() > 1) {
			((TextView) products.findViewById(R.id.name)).setText(R.string.products);

			for (final Toolkit toolkit : AppEnvironment.getToolKits()) {
				LinearLayout container = findViewById(R.id.toolkits);
				View view = getLayoutInflater().inflate(R.layout.dashboard_drawer_item, container, false);

				TextView name = view.findViewById(R.id.name);
				name.setText(toolkit.getName());

				final long toolkitID = toolkit.getId();
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showToolkit(toolkit);
					}
				});

				container.addView(view);
			}
		} else {
			products.setVisibility(View.GONE);
		}
	}

	/**
	 * Records a metrics event with the toolkit name and language; it does not change the list
	 * shown.
	 */
	private void showToolkit(Toolkit toolkit) {
		HashMap<String, String> params = new HashMap<>();

		params.put("Name", toolkit.getName());
		params.put("Language", AppConfiguration.getLanguage());
		CanvasMetrics.sendEventWithParameters("Dashboard_Toolkit", params);
	}

	private void setupDrawerAbout() {
		LinearLayout item = findViewById(R.id.item_about);

		((TextView) item.findViewById(R.id.name)).setText(R.string.about_evribex);
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CanvasMetrics.sendEventWithOneParameter("Dashboard_About", "Language", AppConfiguration.getLanguage());
				Intent aboutIntent = new Intent(DashboardActivity.this, AboutActivity.class);
				startActivity(aboutIntent);
				toggleDrawerAndDisableAutoLogout();
			}
		});
		((ImageView) item.findViewById(R.id.image)).setImageResource(R.drawable.menu_about);
	}

	private void setupDrawerSettings() {
		LinearLayout item = findViewById(R.id.item_settings);

		((TextView) item.findViewById(R.id.name)).setText(R.string.settings);
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CanvasMetrics.sendEventWithOneParameter("Dashboard_Settings", "Language", AppConfiguration.getLanguage());
				Intent intentSetting = new Intent(DashboardActivity.this, SettingsActivity.class);
				startActivity(intentSetting);
				toggleDrawerAndDisableAutoLogout();
			}
		});
		((ImageView) item.findViewById(R.id.image)).setImageResource(R.drawable.menu_setting);
	}

	private void setupDrawerSupport() {
		LinearLayout item = findViewById(R.id.item_support);

		((TextView) item.findViewById(R.id.name)).setText(R.string.contact_support);
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CanvasMetrics.sendEventWithOneParameter("Dashboard_Support", "Language", AppConfiguration.getLanguage());
				MoreFragment.Companion.contactSupportOnClick(DashboardActivity.this);
				toggleDrawerAndDisableAutoLogout();
			}
		});
		((ImageView) item.findViewById(R.id.image)).setImageResource(R.drawable.menu_contact);
	}

	private void setupDrawerLogout() {
		LinearLayout item = findViewById(R.id.item_logout);

		((TextView) item.findViewById(R.id.name)).setText(R.string.log_out);
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CanvasMetrics.sendEventWithOneParameter("Dashboard_Logout", "Language", AppConfiguration.getLanguage());
				MoreFragment.Companion.logoutOnClick(DashboardActivity.this);
				toggleDrawerAndDisableAutoLogout();
			}
		});
		((ImageView) item.findViewById(R.id.image)).setImageResource(R.drawable.menu_logout);
	}

	private void setupDrawerSubmissions() {
		LinearLayout item = findViewById(R.id.item_submissions);

		((TextView) item.findViewById(R.id.name)).setText(R.string.submissions);
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CanvasMetrics.sendEventWithOneParameter("Dashboard_Submissions", "Language", AppConfiguration.getLanguage());
				Intent intentSubmission = new Intent(DashboardActivity.this, SubmissionHistoryActivity.class);
				// Started with request code 1, so onActivityResult neither reloads nor syncs when
				// it returns.
				startActivityForResult(intentSubmission, 1);
				toggleDrawerAndDisableAutoLogout();
			}
		});
		((ImageView) item.findViewById(R.id.image)).setImageResource(R.drawable.menu_submissions);
	}

	/**
	 * Called from drawer entries while the drawer is open, so toggleDrawer closes it; the timer is
	 * disabled while the next screen is in front and onResume re-arms it on return.
	 */
	private void toggleDrawerAndDisableAutoLogout() {
		toggleDrawer();
		AutoLogoutHelper.disableAutoLogoff(autoLogoutHelper);
	}

	/**
	 * Clears the list before rebuilding so it can be run again after a form completes or a sync
	 * returns.
	 */
	private void setupDashboard() {
		LinearLayout applist = findViewById(R.id.applist);
		applist.removeAllViews();

		if (AppEnvironment.getToolKitsEnabled()) {
			int toolkitCount = AppEnvironment.getToolKitCount();

			// Headers and the "Toolkits" title appear only with several toolkits and no filter;
			// e.g. three toolkits with toolkitID 0 get headers, while toolkitID 7 lists only
			// toolkit 7 and uses its name as the title.
			boolean showHeaders = toolkitCount > 1 && toolkitID == 0L;
			if (showHeaders) {
				setTitle(R.string.toolkits);
			}

			for (Toolkit toolkit : AppEnvironment.getToolKits()) {
				if (toolkitID > 0 && toolkit.getId() != toolkitID) {
					continue;
				}

				if (!showHeaders) {
					setTitle(toolkit.getName());
				}

				setupToolkit(toolkit, showHeaders);
			}
		}

		// Runs even when toolkits are disabled, so the language buttons are restyled after every
		// rebuild.
		updateButtons();
	}

	private void setupToolkit(Toolkit toolkit, boolean showHeader) {
		if (showHeader) {
			LinearLayout parentView = findViewById(R.id.applist);
			View dashboardHeader = getLayoutInflater().inflate(R.layout.dashboard_header, parentView, false);

			TextView text = dashboardHeader.findViewById(R.id.name);
			text.setText(toolkit.getName());
			parentView.addView(dashboardHeader);
		}

		// Form IDs that Form.findForm cannot resolve are skipped without notice.
		Vector<FormBase> formItems = new Vector<>();

		for (String formID : toolkit.getForms()) {
			Form form = Form.findForm(formID);

			if (form != null) {
				formItems.add(form);
			}
		}

		// Sorts by name ignoring case, then by numeric form ID on ties, e.g. "intake" (ID 5)
		// before "Intake" (ID 12); tied IDs must parse as long or Long.valueOf throws.
		Collections.sort(formItems, new Comparator<FormBase>() {
			@Override
			public int compare(FormBase s1, FormBase s2) {
				int val = s1.getFormName().toLowerCase().compareTo(s2.getFormName().toLowerCase());
				if (val == 0) {
					val = Long.valueOf(s1.getFormID()).compareTo(Long.valueOf(s2.getFormID()));
				}
				return val;
			}
		});

		loadForms(formItems);
	}

	private void loadForms(Vector<FormBase> formItems) {

		for (final FormBase item : formItems) {
			// Rows are appended to applist in sorted order after any header setupToolkit added.
			LinearLayout parentView = findViewById(R.id.applist);
			View view = getLayoutInflater().inflate(R.layout.dashboard_element_long, parentView, false);

			TextView formName = view.findViewById(R.id.description);
			TextView version = view.findViewById(R.id.secondline);
			version.setTextColor(getResources().getColor(R.color.gcTextColor_secondary));
			ImageView img = view.findViewById(R.id.img);
			TextView formBadge = view.findViewById(R.id.thirdline);

			// The "start here" badge needs an admin role, an empty toolkit hint and a default form
			// name containing "screen" in any case; every other row hides the badge.
			if (AppConfiguration.getUserRole().contains("admin") && AppConfiguration.getToolkitHint().length() == 0 && item.getFormNameDefault().toLowerCase().contains("screen")) {
				formBadge.setText(getString(R.string.start_here, AppConfiguration.getUserFirstName()));
				EvriBexTextStyles.applyTextStyleLabel(formBadge);
				formBadge.setTextColor(getResources().getColor(R.color.colorPrimary));
				formBadge.setVisibility(View.VISIBLE);
			} else {
				formBadge.setVisibility(View.GONE);
			}

			View instructions = view.findViewById(R.id.fourthline);
			View requirements = view.findViewById(R.id.fifthline);

			instructions.setVisibility(View.GONE);
			requirements.setVisibility(View.GONE);

			formName.setText(item.getFormName());
			version.setText(String.format(getResources().getString(R.string.version_info), item.getFormVersion()));
			version.setVisibility(View.VISIBLE);

			// Content description is "App_" followed by the form name.
			formName.setContentDescription(String.format("App_%s", item.getFormName()));

			// The default image is built before replaceNull is called, even when the form has its
			// own image.
			Bitmap bitmap = CanvasUtils.replaceNull(item.getImage(), BaseActivity.getDefaultAppImage(this, R.drawable.ic_app));
			img.setImageBitmap(bitmap);

			// The ID is copied to a final local so the click listener can capture it.
			final String formid = item.getFormID();
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					DashboardActivity.this.showForm(formid);
				}
			});

			parentView.addView(view);
		}
	}

	public void showForm(final String formid_in) {
		Logger.logDebug("showForm", TAG_NAME);

		// Stored before any check, so a launch that fails below still updates lastFormID.
		lastFormID = formid_in;

		// One specific form ID sets the restart flag to "Enable"; every other ID sets it to
		// "Disable".
		if (formid_in.equalsIgnoreCase("3805294")) {
			// reset needed
			AppConfiguration.setRestartApp("Enable");
		} else {
			AppConfiguration.setRestartApp("Disable");
		}

		// The content index and form list are reset before the lookup, so the stack is empty even
		// when the form is not found.
		AppEnvironment appEnvironment = AppEnvironment.getInstance();
		appEnvironment.setContentFileIndex(0);
		appEnvironment.removeAllFromFormList();

		Form form = Form.findForm(formid_in);

		if (form == null) {
			Toast.makeText(this, getString(R.string.form_not_found_sync), Toast.LENGTH_LONG).show();
		} else {
			HashMap<String, String> params = new HashMap<>();

			params.put("Name", form.getFormName());
			params.put("Language", AppConfiguration.getLanguage());
			CanvasMetrics.sendEventWithParameters("Dashboard_Launch_Form", params);

			// Location is requested only when not granted, the form has GPS hidden, and it was not
			// requested before; in that case the form is not started in this call.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
					form.isGpsHidden() && !AppConfiguration.getAccessRequested().contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, CanvasConstants.PermissionRequest.LOCATION);
			} else {
				// The form and a new Response are set up before validation, so each failed check
				// below clears the form list again.
				appEnvironment.pushToStack(form);

				ResponseManager.setCurrentResponse(new Response(form));

				// Checks run in this order: no sections, reference lists failing to load, retired
				// form, missing workflow; the first failure shows its message and stops the
				// launch.
				if (appEnvironment.getCurrentStackItem().getForm().getSections().size() == 0) {
					appEnvironment.removeAllFromFormList();
					Logger.logAlways("Empty Form - " + form.getFormName() + "," + form.getFormVersion() + " :" + formid_in, TAG_NAME);
					EvriBexDialogHelper.showMessage(this, getString(R.string.empty_form), getString(R.string.form_no_contents), "OK", null);
				} else if (ProcessDialogFragment.loadLists(form.getFormID()).length() > 0) {
					appEnvironment.removeAllFromFormList();
					Logger.logAlways("Error Loading Reference - " + form.getFormName() + "," + form.getFormVersion() + " :" + formid_in, TAG_NAME);
					EvriBexDialogHelper.showMessage(this, getString(R.string.data_error), getString(R.string.data_not_found), "OK", null);
				} else if (form.isRetired()) {
					appEnvironment.removeAllFromFormList();
					Logger.logAlways("App Retired - " + form.getFormName() + "," + form.getFormVersion() + " :" + formid_in, TAG_NAME);
					EvriBexDialogHelper.showMessage(this, getString(R.string.app_retired), getString(R.string.app_retired_refresh), "OK", null);
				} else {
					long workFlowID = form.getWorkFlowID();
					boolean missingWorkflow = false;
					// A workflow is checked only for a positive ID; a null lookup and a
					// FileNotFoundException both count as missing.
					if (workFlowID > 0) {
						try {
							if (FileBasedDB.getDB().getWorkFlow(workFlowID) == null) {
								missingWorkflow = true;
							}
						} catch (FileNotFoundException e) {
							missingWorkflow = true;
						}
					}

					if (missingWorkflow) {
						appEnvironment.removeAllFromFormList();
						Logger.logAlways("Workflow Not Found - " + workFlowID + " -> " + form.getFormName() + "," + form.getFormVersion() + " :" + formid_in, TAG_NAME);
						EvriBexDialogHelper.showMessage(this, getString(R.string.incomplete_sync), getString(R.string.incomplete_sync_try_again), getString(R.string._ok), null);
					} else {
						// The timer is disabled before the form screen opens; onResume does not
						// re-arm it while the app state is FORM_IN_PROGRESS.
						AutoLogoutHelper.disableAutoLogoff(autoLogoutHelper);

						CanvasMetrics.sendEventWithParameters("Submission_Started_New", CanvasUtils.createAndGetSubmissionParams());

						Intent formManager = new Intent(DashboardActivity.this, FormManagerActivity.class);
						startActivityForResult(formManager, ACTION_RELOAD);
					}
				}
			}
		}
	}

	private void setupFooter() {
		// The translation footer is shown when any form in the listed toolkits has at least one
		// raw translation; both loops stop at the first hit.
		boolean showTranslations = false;

		for (Toolkit toolkit : AppEnvironment.getToolKits()) {
			if (toolkitID > 0 && toolkit.getId() != toolkitID) {
				continue;
			}

			for (String id : toolkit.getForms()) {
				FormBase form = Form.findForm(id);

				if (form != null && form.getTranslationsRaw().size() > 0) {
					showTranslations = true;
					break;
				}
			}

			if (showTranslations) {
				break;
			}
		}

		View footer = findViewById(R.id.dashboard_footer);

		View translation = footer.findViewById(R.id.dashboard_translation);

		if (showTranslations) {
			translation.setVisibility(View.VISIBLE);

			Button english = footer.findViewById(R.id.english);
			english.setText(R.string.english);
			english.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// English is stored as an empty language; the config is saved, the locale
					// updated and the activity recreated so every string reloads.
					AppConfiguration.setLanguage("");
					AppConfiguration.saveConfigNoReload();
					LocaleHelper.updateLocaleFromLanguage(DashboardActivity.this);
					DashboardActivity.this.recreate();
				}
			});

			Button spanish = footer.findViewById(R.id.spanish);
			spanish.setText(R.string.spanish);
			spanish.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Spanish is stored as "esp", the only value updateButtons treats as Spanish.
					AppConfiguration.setLanguage("esp");
					AppConfiguration.saveConfigNoReload();
					LocaleHelper.updateLocaleFromLanguage(DashboardActivity.this);
					DashboardActivity.this.recreate();
				}
			});

			updateButtons();
		} else {
			translation.setVisibility(View.GONE);
		}
	}

	/**
	 * Any language other than "esp", ignoring case, highlights English. Spanish always gets the
	 * flags true, false, false and English false, true, false, whether selected or deselected.
	 */
	private void updateButtons() {
		View footer = findViewById(R.id.dashboard_footer);

		Button englishButton = footer.findViewById(R.id.english);
		Button spanishButton = footer.findViewById(R.id.spanish);

		if (AppConfiguration.getLanguage().equalsIgnoreCase("esp")) {
			CanvasFieldSegmented.selectOption(this, spanishButton, true, false, false);
			spanishButton.setTextColor(getResources().getColor(R.color.white));
			CanvasFieldSegmented.deselectOption(this, englishButton, false, true, false);
			englishButton.setTextColor(getResources().getColor(R.color.primaryTextColor));
		} else {
			CanvasFieldSegmented.selectOption(this, englishButton, false, true, false);
			englishButton.setTextColor(getResources().getColor(R.color.white));
			CanvasFieldSegmented.deselectOption(this, spanishButton, true, false, false);
			spanishButton.setTextColor(getResources().getColor(R.color.primaryTextColor));
		}
	}

	/**
	 * Binds the sync, reports and more tools; "Sync" and "More" are literal text, hence the lint
	 * suppression. Reports shows only for roles containing "admin", and More is started with
	 * request code 1, which onActivityResult ignores.
	 */
	@SuppressLint("SetTextI18n")
	private void setTools() {
		View sync = findViewById(R.id.dashboard_sync);
		((ImageView) sync.findViewById(R.id.img)).setImageResource(R.drawable.ic_add_circle_black_24dp);
		((TextView) sync.findViewById(R.id.name)).setText("Sync");
		sync.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sync();
			}
		});

		View reports = findViewById(R.id.dashboard_reports);
		if (AppConfiguration.getUserRole().contains("admin")) {
			((ImageView) reports.findViewById(R.id.img)).setImageResource(R.drawable.baseline_notes_black_18);
			((TextView) reports.findViewById(R.id.name)).setText(R.string.reports);
			reports.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					EvriBexHelper.launchWebLink(DashboardActivity.this, "www.app-vendor.example");
				}
			});
		} else {
			reports.setVisibility(View.GONE);
		}

		View more = findViewById(R.id.dashboard_more);
		((ImageView) more.findViewById(R.id.img)).setImageResource(R.drawable.ic_info_black_18dp);
		((TextView) more.findViewById(R.id.name)).setText("More");
		more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent moreIntent = new Intent(DashboardActivity.this, MoreActivity.class);
				startActivityForResult(moreIntent, 1);
			}
		});
	}

	private void setDrawableToTextDrawable(ImageView imageView, String initials) {
		// Converts 20 dp to pixels for the font size, e.g. 40 px at a display density of 2.0; the
		// initials sit on a rounded rectangle in the primary color with radius 300.
		int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());

		TextDrawable td = TextDrawable.builder()
				.beginConfig()
				.textColor(getResources().getColor(R.color.white))
				.fontSize(textSize)
				.endConfig()
				.buildRoundRect(initials, getResources().getColor(R.color.colorPrimary), 300);

		imageView.setImageDrawable(td);
	}

	/**
	 * Receives the sticky auto-upload event on the main thread and removes it once it reports
	 * finished, so a later subscriber does not get the finished event again.
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onAutoUploadEvent(BaseActivity.AutoUploadEvent event) {
		Log.e("autoupload finished", "" + event.isFinished);

		if (event.isFinished)
			EventBus.getDefault().removeStickyEvent(BaseActivity.AutoUploadEvent.class);
	}
}
