/*
 * Takes the manual sync lock and then shows the sync dialog over the empty fragment_holder layout,
 * or finishes at once when the lock is already held.
 */
package com.evribex.view.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evribex.R;
import com.evribex.view.fragment.SyncFragmentDashboard;

/**
 * Sync screen of the toolkit dashboard. It shows SyncFragmentDashboard, which starts the sync at
 * once, finishes this activity with RESULT_OK after a successful sync and closes it from its X.
 */
public class SyncActivity extends AppCompatActivity {
	/**
	 * Tag the dialog is shown under in the fragment manager.
	 */
	private static final String TAG_NAME = SyncActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_holder);

		// After recreation the fragment manager shows the restored dialog again.
		if (savedInstanceState == null) {
			// The dialog releases the manual sync lock when its sync ends. A running auto upload
			// holds the lock, and then no second sync is started.
			if (!BaseActivity.tryGetManualSyncLock(this)) {
				// Nothing has been shown and no result set, so the caller gets the default
				// RESULT_CANCELED.
				finish();
				return;
			}
			new SyncFragmentDashboard().show(getSupportFragmentManager(), TAG_NAME);
		}
	}
}
