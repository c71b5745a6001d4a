package com.evribex.view.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.evribex.R;
import com.evribex.view.fragment.AboutFragment;

/**
 * About screen opened from the toolkit dashboard's drawer. It only hosts AboutFragment, which
 * sets the back bar and its title itself.
 */
public class AboutActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_holder);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// After recreation the fragment manager restores the fragment itself.
		if (savedInstanceState == null) {
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.fragment_placeholder, new AboutFragment(), "")
					.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
