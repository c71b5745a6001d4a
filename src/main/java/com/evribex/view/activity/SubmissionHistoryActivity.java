/*
 * Shows the completed submissions screen from its layout under a titled action bar. The home
 * button and the back key both go through onBackPressed, which hides the keyboard and finishes.
 */
package com.evribex.view.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.evribex.R;
import com.evribex.helper.UIHelper;

public class SubmissionHistoryActivity extends AppCompatActivity{

	private String formID = "";

	public String getFormID() {
		return formID;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.submissionhistory_activity);
		setTitle(R.string.completed_submissions);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;

			default:
				break;
		}

		// Every options item is reported as handled, including ones that do nothing.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}

		return false;
	}

	/**
	 * Whenever the back button is tapped, hide the keyboard and close the screen
	 */
	@Override
	public void onBackPressed() {

		//clean up
		UIHelper.showHideKeyboard(this, false);//hide keyboard

		finish();
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu){

		return true;
	}


}
