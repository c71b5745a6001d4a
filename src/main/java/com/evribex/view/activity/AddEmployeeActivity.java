/*
 * Collects an email address, first name and last name for a new employee and hands them back to
 * the calling activity as a result. setupFields labels the three reused field layouts, caps their
 * lengths and wires the save button. On save, validateFields checks the inputs and shows an error
 * under each failing field; only when every check passes does a ResponseExtra, a display value and
 * an index go into the result intent. Back, the home arrow and the back key all hide the keyboard
 * and finish without setting a result. Field text is kept across recreation through the
 * instance-state bundle.
 */
package com.evribex.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.evribex.R;
import com.evribex.helper.UIHelper;
import com.evribex.model.ResponseExtra;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.DefinedListUtils;

import java.util.HashSet;
import java.util.Set;
import com.evribex.CanvasConstants;

public class AddEmployeeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_employee);

        getSupportActionBar().setTitle(R.string.add_employee);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.close_light);

        setupFields();
    }

    /**
     * Each field is an included layout with label, field, asterisk and error children, so every
     * lookup first finds the container and then the child by its shared id. Email shows no
     * asterisk and is capped at 100 characters, while both names are marked required and capped at
     * 30.
     */
    private void setupFields()
    {
        View v = findViewById(R.id.email);
        ((TextView) v.findViewById(R.id.label)).setText(R.string.email);
        EditText et = ((EditText) v.findViewById(R.id.field));
        InputFilter[] fa = new InputFilter[1];
        fa[0] = new InputFilter.LengthFilter(100);
        et.setFilters(fa);

        v = findViewById(R.id.firstname);
        ((TextView) v.findViewById(R.id.label)).setText(R.string.first_name);
        v.findViewById(R.id.asterisk).setVisibility(View.VISIBLE);
        et = ((EditText) v.findViewById(R.id.field));
        fa = new InputFilter[1];
        fa[0] = new InputFilter.LengthFilter(30);
        et.setFilters(fa);
        et.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT);

        v = findViewById(R.id.lastname);
        ((TextView) v.findViewById(R.id.label)).setText(R.string.last_name);
        v.findViewById(R.id.asterisk).setVisibility(View.VISIBLE);
        et = ((EditText) v.findViewById(R.id.field));
        fa = new InputFilter[1];
        fa[0] = new InputFilter.LengthFilter(30);
        et.setFilters(fa);
        et.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT);

        ((Button) findViewById(R.id.save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validateFields runs all of its checks on every click, so each field's error view
                // is refreshed, not just the first failing one.
                if (validateFields()) {
                    UIHelper.showHideKeyboard(AddEmployeeActivity.this, false);

                    // The extra carries the trimmed parts with an empty ID, keyed by the names the
                    // caller reads.
                    ResponseExtra extra = new ResponseExtra("NewEmployee");
                    extra.getProperties().put("First", getFirstName());
                    extra.getProperties().put("Last", getLastName());
                    extra.getProperties().put("Email", getEmail());
                    extra.getProperties().put("ID", "");

                    Intent result = new Intent();
                    result.putExtra("Extra", extra);
                    // For first "Ann" and last "Lee", the caller receives "Lee, Ann" as the list
                    // value, together with the user-added index.
                    String value = String.format("%s, %s", getLastName(), getFirstName());

                    result.putExtra("ValueListValue", value);
                    result.putExtra("ValueListIndex", CanvasConstants.USER_ADDED_VALUE_INDEX);
                    setResult(RESULT_OK, result);
                    finish();
                }
            }
        });
    }

    private String getFirstName()
    {
        return ((EditText) findViewById(R.id.firstname).findViewById(R.id.field)).getText()
                .toString().trim();
    }

    private String getLastName()
    {
        return ((EditText) findViewById(R.id.lastname).findViewById(R.id.field)).getText()
                .toString().trim();
    }

    private String getEmail()
    {
        return ((EditText) findViewById(R.id.email).findViewById(R.id.field)).getText()
                .toString().trim();
    }

    private void setFirstName(String value)
    {
        ((EditText) findViewById(R.id.firstname).findViewById(R.id.field)).setText(value);
    }

    private void setLastName(String value)
    {
        ((EditText) findViewById(R.id.lastname).findViewById(R.id.field)).setText(value);
    }

    private void setEmail(String value)
    {
        ((EditText) findViewById(R.id.email).findViewById(R.id.field)).setText(value);
    }

    /**
     * canSave starts true and any failure clears it, but later checks still run so that all errors
     * show at once. The email checks apply only to non-empty input, and the format check comes
     * first, so the list lookup in uniqueEmail runs only for well-formed addresses.
     */
    private boolean validateFields()
    {
        boolean canSave = true;

        if (!CanvasUtils.isEmpty(getEmail()) && !CanvasUtils.validateEmailAddress(getEmail())) {
            View v = findViewById(R.id.email);
            v.findViewById(R.id.error).setVisibility(View.VISIBLE);
            ((TextView)v.findViewById(R.id.error)).setText(R.string.contact_support_invalid_email_message);
            canSave = false;
        } else if (!CanvasUtils.isEmpty(getEmail()) && !uniqueEmail(getEmail())) {
            View v = findViewById(R.id.email);
            v.findViewById(R.id.error).setVisibility(View.VISIBLE);
            ((TextView)v.findViewById(R.id.error)).setText(R.string.contact_support_unique_email_message);
            canSave = false;
        } else {
            View v = findViewById(R.id.email);
            v.findViewById(R.id.error).setVisibility(View.GONE);
            ((TextView)v.findViewById(R.id.error)).setText("");
        }

        // getFirstName already trims, so input made only of spaces counts as missing.
        if (getFirstName().length() == 0) {
            View v = findViewById(R.id.firstname);
            v.findViewById(R.id.error).setVisibility(View.VISIBLE);
            ((TextView)v.findViewById(R.id.error)).setText(R.string.UI_REQUIRED_MISSING);
            canSave = false;
        } else {
            View v = findViewById(R.id.firstname);
            v.findViewById(R.id.error).setVisibility(View.GONE);
            ((TextView)v.findViewById(R.id.error)).setText("");
        }

        if (getLastName().trim().length() == 0) {
            View v = findViewById(R.id.lastname);
            v.findViewById(R.id.error).setVisibility(View.VISIBLE);
            ((TextView)v.findViewById(R.id.error)).setText(R.string.UI_REQUIRED_MISSING);
            canSave = false;
        } else {
            View v = findViewById(R.id.lastname);
            v.findViewById(R.id.error).setVisibility(View.GONE);
            ((TextView)v.findViewById(R.id.error)).setText("");
        }

        return canSave;
    }

    /**
     * Builds a set from the Email column of the employee defined list and reports true when the
     * input is not in it.
     */
    private boolean uniqueEmail(String email) {
        // Empty input counts as unique.
        if (email.trim().length() == 0)
            return true;

        Set<String> values = new HashSet<>(DefinedListUtils.getDefinedListColumn(DefinedListUtils.DEFINED_LIST_EMPLOYEE_LIST_ID, "Email"));
        // The input is lowercased and trimmed before lookup, while stored values are used as
        // returned, so a match needs the stored entry in that same form.
        if (!values.contains(email.toLowerCase().trim()))
            return true;

        return false;
    }

    /**
     * The home arrow, shown with a close icon, goes through onBackPressed. Returning true marks
     * every item as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //CHECK TO SEE WHICH ITEM WAS SELECTED
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return true;
    }

    /**
     * The back key is routed to onBackPressed. The method returns false for every key, including
     * back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.onBackPressed();
        }

        return false;
    }

    /**
     * Hides the keyboard before closing. No result is set, so the caller gets Android's default
     * RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {

        UIHelper.showHideKeyboard(AddEmployeeActivity.this, false);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stores the trimmed text of all three fields under the keys read back in
     * onRestoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("LastName", getLastName());
        outState.putString("FirstName", getFirstName());
        outState.putString("EmailAdress", getEmail());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Only non-empty saved values are written back, so empty fields are left as the framework
        // restored them.
        if(savedInstanceState != null) {

            String lastName = savedInstanceState.getString("LastName");
            if (!CanvasUtils.isEmpty(lastName))
                setLastName(lastName);

            String firstName = savedInstanceState.getString("FirstName");
            if (!CanvasUtils.isEmpty(firstName))
                setFirstName(firstName);

            String emailAddr = savedInstanceState.getString("EmailAdress");
            if (!CanvasUtils.isEmpty(emailAddr))
                setEmail(emailAddr);
        }
    }
}
