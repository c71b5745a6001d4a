/*
 * Screen that shows the feedback_activity layout with the action bar title on and an options menu
 * that adds no items; formID stays an empty string because nothing here sets it.
 */
package com.evribex.view.activity;

import android.os.Bundle;
import android.view.Menu;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.evribex.R;

public class FeedbackActivity extends AppCompatActivity {

    public String getFormID(){
        return formID;
    }

    private String formID = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
