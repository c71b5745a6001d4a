/*
 * Shows the contact-support layout with its title in the action bar and closes itself in three
 * ways: when an activity it launched returns RESULT_OK, when the toolbar home item is tapped, or
 * when the back key is pressed. The last two both go through onBackPressed.
 */
package com.evribex.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.evribex.R;
import com.evribex.helper.UIHelper;

public class ContactSupportActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contactsupport_activity);

        // Show the title in the action bar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so an OK result from any launched activity closes this
        // screen; other results leave it open.
        if (resultCode == Activity.RESULT_OK) {
            finish();
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            if( item.getItemId() == android.R.id.home ){
                onBackPressed();
            }
        return true;
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if( keyCode == KeyEvent.KEYCODE_BACK ){
            onBackPressed();
        }
        return false;
    }


    @Override
    public void onBackPressed() {
        // The soft keyboard is hidden before the activity finishes.
        UIHelper.showHideKeyboard(this, false);
        finish();
    }

}
