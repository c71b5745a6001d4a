/*
 * Hosts one InProgressFragment for the form ID given by the launching app, and titles the screen
 * with that form's name when the form is found. onCreate reads the extra and adds the fragment
 * with the same ID as its argument, but only on a fresh start. Menu selections and back presses
 * are then forwarded to the fragment found in fragment_placeholder. getFormID exposes the ID to
 * anything that holds this activity.
 */
package com.evribex.view.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.evribex.R;
import com.evribex.model.Form;
import com.evribex.view.fragment.InProgressFragment;

/**
 * Lists the saved submissions of one app for another app that launches this screen with a
 * "FormID" extra. InProgressFragment sees this host and, instead of opening a form, returns
 * RESULT_OK once a submission is loaded or New is chosen, and RESULT_CANCELED on back.
 */
public class InProgressActivity extends AppCompatActivity {

	/**
	 * The field is assigned only from a non-null extra, so it stays empty when "FormID" is absent
	 * and getFormID never returns null.
	 */
	private String formID = "";

	public String getFormID() {
		return formID;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent().getStringExtra("FormID") != null) {
			formID = getIntent().getStringExtra("FormID");
		}
		setContentView(R.layout.fragment_holder);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Form form = Form.findForm(formID);
		// When no form matches the ID, the screen keeps its default title.
		if (form != null) {
			setTitle(form.getFormName());
		}

		// After recreation the fragment manager restores the fragment itself.
		if (savedInstanceState == null) {
			Bundle args = new Bundle();
			args.putString("FormID", formID);
			InProgressFragment fragment = new InProgressFragment();
			fragment.setArguments(args);
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.fragment_placeholder, fragment, "")
					.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only New applies here; search, filter and sync belong to the main screen.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		menu.findItem(R.id.action_search).setVisible(false);
		menu.findItem(R.id.menuFilter).setVisible(false);
		menu.findItem(R.id.menuSync).setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// New and home are handled by the fragment, as on the main screen.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
		// Falls through to the default handling when the placeholder holds no InProgressFragment
		// or the fragment does not consume the item.
		if (fragment instanceof InProgressFragment && ((InProgressFragment) fragment).fragmentOnOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
		// The fragment decides what back does, including the result it returns. The default back
		// behaviour runs only when that fragment is absent.
		if (fragment instanceof InProgressFragment) {
			((InProgressFragment) fragment).onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
}
