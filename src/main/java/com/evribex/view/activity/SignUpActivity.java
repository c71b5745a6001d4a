/*
 * Runs a sign-up wizard in one screen: credentials, then name, then company details, then phone
 * number, with a fifth step that submits the form. switchStep shows the rows for a step, animates
 * the progress bar and sets the title, subtext and button label. Each field's watcher refreshes a
 * shared validity flag that isFinishButtonEnabled reads. On submit, a bundle of the trimmed inputs
 * goes to a ProgressThread whose SignUpHandler gets the result. Success logs the user in through
 * loginAndGetForms and showProgress and finishes with RESULT_OK; failure shows an alert.
 */
package com.evribex.view.activity;

import android.Manifest;
import android.accounts.Account;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.evribex.R;
import com.evribex.builder.BuilderHelper;
import com.evribex.helper.EvriBexHelper;
import com.evribex.model.AppEnvironment;
import com.evribex.network.HTTPHelper;
import com.evribex.network.ILogin;
import com.evribex.network.ResponseStatus;
import com.evribex.presenter.CanvasField;
import com.evribex.presenter.CorrectedSearchableSpinner;
import com.evribex.presenter.CustomOptionsSpinner;
import com.evribex.utils.ABTesting;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.CanvasMetrics;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.Logger;
import com.evribex.utils.ProgressThread;
import com.evribex.view.fragment.ProgressDialogFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;

import me.zhanghai.android.materialprogressbar.HorizontalProgressDrawable;
import com.evribex.CanvasConstants;

public class SignUpActivity extends AppCompatActivity implements ILogin {
    public EditText email;
    /**
     * Bundle key under which onSaveInstanceState stores stepCount.
     */
    public final String isStep1String = "isstep1";
    public TextView title;
    public TextView subtext;
    public Button finishButton;
    public TextView links;
    /**
     * Current visible step, 1 to 4 once initFields has run. It starts at 0, so the first
     * switchStep builds the bar animation from 0. Step 5 is never stored because that branch of
     * switchStep returns early.
     */
    public int stepCount;
    /**
     * Static, so the static SignUpHandler can reach it to dismiss it when the result arrives.
     * onCreateDialog dismisses any earlier dialog held here before replacing it.
     */
    private static ProgressDialog m_oCurrentDialog;
    public EditText fname;
    public EditText lname;
    public EditText password;
    public EditText phone;
    public EditText company;
    ProgressBar bar;
    /**
     * Created only when step 5 is reached, just before onFinishClick, which writes its dlg field.
     * It carries the email and password captured at that moment.
     */
    SignUpHandler handler;
    /**
     * Tinted checkmark drawn at the end of a field once it validates; one instance is shared by
     * all fields.
     */
    Drawable checkmarkForValidField;
    CorrectedSearchableSpinner industry;
    CorrectedSearchableSpinner country;

    /**
     * Validity flags written only by the isValid methods and
     * getPhoneNumberEmptyAndUpdateValidPhoneNumber, and read by isFinishButtonEnabled. They start
     * false, so the button on steps 1, 2 and 4 stays disabled until valid text is typed.
     */
    boolean validFName;
    boolean validLName;
    boolean validEmail;
    boolean validPhone;
    boolean validPassword;

    /**
     * Error TextViews, each found inside the same container as its field; CanvasField.setError
     * writes the message into them.
     */
    TextView fnameError;
    TextView lnameError;
    TextView emailError;
    TextView phoneError;
    TextView passwordError;

    /**
     * This array and the two below are indexed by stepCount - 1, so each needs exactly one entry
     * for each of steps 1 to 4.
     */
    String[] titleStrings = {
            "Welcome",
            "Your Profile",
            "What Do You Do?",
            "Last Step!"
    };

    String[] subtextStrings = {
            "Let's get started with setting up your EvriBex account.",
            "Tell us a little about yourself.",
            "Help us customize EvriBex for you!",
            "Your phone number will be used by our Mobile Application Consultants and Support team if you ever need help."
    };

    String[] buttonText = {
            "Next",
            "Next",
            "Next",
            "Finish",
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EvriBexHelper.initializeCrashlytics(this);
        // Requires a theme that provides an action bar, since the result is used without a null
        // check.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setElevation(20);
        setTitle("Sign Up");
        initFields(savedInstanceState);
    }


    /**
     * Builds and wires every field row once, whatever the step; switchStep(1, false) at the end
     * then hides all but the first step's rows. It must come last because switchStep uses bar,
     * industry, country and links, which are only assigned above it.
     */
    public void initFields(final Bundle savedInstanceState) {
        setContentView(R.layout.signupv2);
        Resources resources = getResources();

        // mutate gives this drawable its own state, so the color filter does not tint other
        // drawables loaded from the same resource.
        checkmarkForValidField = resources.getDrawable(R.drawable.ic_check_black_24dp, null).mutate();
        checkmarkForValidField.setColorFilter(resources.getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);

        // Each field sits in a container that has its own child with id error, so the lookup
        // starts from the container id to get the right one. Here name3, name5 and name4 are the
        // containers of email, phone and password.
        fnameError = findViewById(R.id.fName).findViewById(R.id.error);
        lnameError = findViewById(R.id.lName).findViewById(R.id.error);
        emailError = findViewById(R.id.name3).findViewById(R.id.error);
        phoneError = findViewById(R.id.name5).findViewById(R.id.error);
        passwordError = findViewById(R.id.name4).findViewById(R.id.error);


        bar = (ProgressBar) findViewById(R.id.progressBar);
        HorizontalProgressDrawable drawable = new HorizontalProgressDrawable(this);
        // Turning intrinsic padding off lets the bar's track fill the view's full height.
        drawable.setUseIntrinsicPadding(false);
        bar.setProgressDrawable(drawable);
        title = (TextView) findViewById(R.id.title);
        subtext = (TextView) findViewById(R.id.subtext);
        finishButton = (Button) findViewById(R.id.finishButton);

        // Root of the window, used by initField as the starting point for its container lookups.
        View view = getWindow().getDecorView().getRootView();
        fname = (EditText) initField(view, R.id.fName, "First Name", false);
        fname.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        fname.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Silent check while typing: the flag and the step 2 button are refreshed with no
                // error shown. A valid value clears any old error and adds the checkmark; an
                // invalid one only removes the checkmark.
                isValidFirstName(false);
                finishButton.setEnabled(isFinishButtonEnabled(2));
                if (validFName) {
                    updateFieldError(fname, fnameError, null);
                } else {
                    fname.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            }
        });

        //attach focus listener to field and call isValidFirstName
        //Field updates itself if valid/filledIn every time isValidFirstName is called
        fname.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // The error message is shown only when the field loses focus, through the true
                    // argument.
                    isValidFirstName(true);
                }
            }
        });

        lname = (EditText) initField(view, R.id.lName, "Last Name", false);
        lname.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        lname.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same pattern as the first name; step 2 needs both name flags.
                isValidLastName(false);
                finishButton.setEnabled(isFinishButtonEnabled(2));
                if (validLName) {
                    updateFieldError(lname, lnameError, null);
                } else {
                    lname.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            }
        });

        //attach focus listener to field and call isValidLastName
        //Field updates itself if valid/filledIn every time isValidLastName is called
        lname.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    isValidLastName(true);
                }
            }
        });

        // The full overload sets a text input type with the email variation.
        email = (EditText) initField(view, R.id.name3, "Work Email", false, "", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        email.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isValidUsername(false);
                // Step 1 needs both email and password valid, so each of their watchers re-checks
                // the pair.
                finishButton.setEnabled(isFinishButtonEnabled(1));
                if (validEmail) {
                    updateFieldError(email, emailError, null);
                } else {
                    email.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            }
        });

        //attach focus listener to email field and call isValidUsername
        //Field updates itself if valid/filledIn every time isValidUsername is called
        email.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    isValidUsername(true);
                }
            }
        });

        // Only the password variation is set here; the class and variation together are applied
        // further down.
        password = (EditText) initField(view, R.id.name4, "Password", false, InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // While empty, the hint shows in the default typeface; once there is text the
                // typeface switches to monospace.
                if (s == null || s.length() == 0) {
                    password.setTypeface(Typeface.DEFAULT);
                }
                else {
                    password.setTypeface(Typeface.MONOSPACE);
                }
            }

            public void afterTextChanged(Editable s) {
                isValidPassword(false);
                finishButton.setEnabled(isFinishButtonEnabled(1));
                if (validPassword) {
                    updateFieldError(password, passwordError, null);
                } else {
                    password.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            }
        });

        //attach focus listener to field and call isValidPassword
        //Field updates itself if valid/filledIn every time isValidPassword is called
        password.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    isValidPassword(true);
                }
            }
        });

        // Setting a password input type switches the EditText to a monospace typeface, so the
        // default typeface is restored right after; the watcher above handles later changes.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password.setTypeface(Typeface.DEFAULT);


        phone = (EditText) initField(view, R.id.name5, "Phone Number", false, "", InputType.TYPE_CLASS_PHONE);
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The helper returns whether the box is empty and sets validPhone as a side
                // effect. The checkmark appears only for a non-empty valid number, and step 4's
                // button follows validPhone, so an empty box keeps Finish disabled.
                boolean isEmpty = getPhoneNumberEmptyAndUpdateValidPhoneNumber(false);
                finishButton.setEnabled(isFinishButtonEnabled(4));
                if (validPhone && !isEmpty) {
                    updateFieldError(phone, phoneError, null);
                } else {
                    phone.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            }
        });

        //attach focus listener to field and call getPhoneNumberEmptyAndUpdateValidPhoneNumber
        //Field updates itself if valid/filledIn every time getPhoneNumberEmptyAndUpdateValidPhoneNumber is called
        phone.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    getPhoneNumberEmptyAndUpdateValidPhoneNumber(true);
                }
            }
        });

        // Company, industry and country are never validated, so step 3's button is always enabled.
        company = (EditText) initField(view, R.id.name6, "Company Name", false);
        company.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        industry = findViewById(R.id.industry);
        industry.setTitle("Industry");
        industry.setPositiveButton("Cancel");
        // createSignupBundle later reads the choice from the R.id.field TextView inside the
        // spinner's selected view, so the item views this adapter produces must contain that id.
        CustomOptionsSpinner adapter1 = new CustomOptionsSpinner(this, this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.industries), "Industry");
        industry.setAdapter(adapter1);

        country = findViewById(R.id.country);
        country.setTitle("Country");
        country.setPositiveButton("Cancel");
        CustomOptionsSpinner adapter2 = new CustomOptionsSpinner(this, this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.countries), "Country");
        country.setAdapter(adapter2);
        // Preselects a default country by matching its text against the adapter's items.
        country.setSelection(adapter2.getPosition("United States of America"));

        password.setHint("Minimum of 6 characters");

        links = view.findViewById(R.id.termsLink);
        // The terms text is an HTML string resource, and LinkMovementMethod makes its links
        // clickable. It only becomes visible on step 4.
        links.setText(Html.fromHtml(getString(R.string.tos_privacy_text)));
        links.setMovementMethod(LinkMovementMethod.getInstance());

        switchStep(1, false);

        //user moves on to the next step
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On step 4 this moves to step 5, which submits instead of switching rows.
                switchStep(stepCount + 1, true);

                //scroll to top
                final View scroll = findViewById(R.id.scrollView);
                if (scroll != null) {
                    // Delayed by 100 ms rather than run at once, giving the rows changed by
                    // switchStep time to be laid out before scrolling to the top.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((ScrollView) scroll).scrollTo(0, 0);
                        }
                    }, 100);
                }
            }
        });
    }



    /**
     * Saves the current step number under isStep1String.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(isStep1String, stepCount);
    }


    /**
     * Decides whether the button may be pressed on a given step. For example, on step 1 with a
     * valid email and a 5-character password, validPassword is false and the button stays
     * disabled. Step 3 has no checks, and any number other than 1 to 4 returns false.
     */
    public boolean isFinishButtonEnabled(int step) {
        switch (step) {
            case 1:
                return validEmail && validPassword;
            case 2:
                return validFName && validLName;
            case 3:
                return true;
            case 4:
                return validPhone;
        }
        return false;
    }


    /**
     * Moves back one step and returns true while past step 1. On step 1 it returns false, so
     * onBackPressed falls through to the default behavior. Typed values survive going back,
     * because rows are only hidden.
     */
    public boolean myOnBackPressed() {
        if (stepCount > 1) {
            switchStep(stepCount - 1, true);
            return true;
        }
        else {
            return false;
        }
    }
    @Override
    public void onBackPressed() {
        if (!myOnBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up button acts like back and steps back through the wizard.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected Dialog onCreateDialog(int dialogType) {
        if (m_oCurrentDialog != null) {
            m_oCurrentDialog.dismiss();
        }
        switch (dialogType) {
            case 9:
                m_oCurrentDialog = new ProgressDialog(this);
                m_oCurrentDialog.setMessage("We're creating your account...");
                m_oCurrentDialog.setCancelable(false);
                return m_oCurrentDialog;
            default:
                return super.onCreateDialog(dialogType);
        }
    }

    /**
     * Hides or shows the field's grandparent view, so the surrounding row disappears with the
     * EditText. This requires the field to sit two levels deep under a ViewGroup; a null view is
     * ignored.
     */
    public void showElement(View v, boolean isShow) {
        if (v != null) {
            ViewGroup ll = (ViewGroup) v.getParent().getParent();
            ll.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    //if boolean animate is true, it will nicely animate the progress bar. Otherwise it will set it immediately.
    public void switchStep(int step, boolean animate) {
        switch (step) {
            case 1:
                showElement(email, true);
                showElement(password, true);
                showElement(fname, false);
                showElement(lname, false);
                showElement(phone, false);
                showElement(company, false);
                industry.setVisibility(View.GONE);
                country.setVisibility(View.GONE);
                links.setVisibility(View.GONE);
                CanvasMetrics.sendEvent("SignUpB_Step1_Displayed");
                break;
            case 2:
                showElement(email, false);
                showElement(password, false);
                showElement(fname, true);
                showElement(lname, true);
                showElement(phone, false);
                showElement(company, false);
                industry.setVisibility(View.GONE);
                country.setVisibility(View.GONE);
                links.setVisibility(View.GONE);
                CanvasMetrics.sendEvent("SignUpB_Step2_Displayed");
                break;
            case 3:
                showElement(email, false);
                showElement(password, false);
                showElement(fname, false);
                showElement(lname, false);
                showElement(phone, false);
                showElement(company, true);
                industry.setVisibility(View.VISIBLE);
                country.setVisibility(View.VISIBLE);
                links.setVisibility(View.GONE);
                CanvasMetrics.sendEvent("SignUpB_Step3_Displayed");
                break;
            case 4:
                showElement(email, false);
                showElement(password, false);
                showElement(fname, false);
                showElement(lname, false);
                showElement(phone, true);
                showElement(company, false);
                industry.setVisibility(View.GONE);
                country.setVisibility(View.GONE);
                links.setVisibility(View.VISIBLE);
                //send Analytics
                CanvasMetrics.sendEvent("SignUpB_Step4_Displayed");
                // setPhoneNumberField runs only when the phone box is empty. It fills the box if
                // permission is already held; otherwise it returns false, which triggers the
                // permission request whose answer arrives in onRequestPermissionsResult.
                if (TextUtils.isEmpty(phone.getText().toString()) && !setPhoneNumberField()) {
                    //get phone number programmatically, request permission if needed
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, CanvasConstants.PermissionRequest.READ_PHONE_STATE);
                }
                break;
            case 5:
                //finished. Try and sign up
                handler = new SignUpHandler(this, email.getText().toString(), password.getText().toString());
                onFinishClick(createSignupBundle());
                //No more 'switching steps'
                return;
        }

        // Each step owns 2500 units of progress. For example, going from step 1 to step 2 animates
        // from 2500 to 5000. The first call from initFields runs from 0 to 2500 with zero
        // duration, so it jumps straight to the end. Going back runs the same range in reverse.
        ProgressBarAnimation anim = new ProgressBarAnimation(bar, (stepCount*2500), step*2500);
        anim.setDuration(animate ? 1000 : 0);
        bar.startAnimation(anim);

        // Updated only after the animation is built, because the start value uses the old step.
        stepCount = step;

        // Indexing is valid only for steps 1 to 4; step 5 returned above, so index 4 is never
        // used.
        title.setText(titleStrings[stepCount-1]);
        subtext.setText(subtextStrings[stepCount-1]);
        finishButton.setText(buttonText[stepCount-1]);
        // Re-evaluated on each switch, so returning to a step restores its button state from the
        // stored flags.
        finishButton.setEnabled(isFinishButtonEnabled(stepCount));

    }

    private boolean isValidFirstName(boolean updateFieldError)
    {
        // Trimmed, so a name made only of spaces counts as empty. With true it shows "A name is
        // required." or clears the error; with false it only updates validFName.
        String fNameStr = fname.getText().toString().trim();
        validFName = !TextUtils.isEmpty(fNameStr);

        if (updateFieldError) {
            updateFieldError(fname, fnameError, validFName ? null : "A name is required.");
        }

        return validFName;
    }

    private boolean isValidLastName(boolean updateFieldError) {
        // Same rule as the first name, applied to lname and validLName.
        String lNameStr = lname.getText().toString().trim();
        validLName = !TextUtils.isEmpty(lNameStr);
        if (updateFieldError) {
            updateFieldError(lname, lnameError, validLName ? null : "A name is required.");
        }
        return validFName;
    }

    //this method returns true if the field is empty, but updates the valid phone number field if not empty
    public boolean getPhoneNumberEmptyAndUpdateValidPhoneNumber(boolean updateFieldError) {
        String phoneNumberString = phone.getText().toString().trim();
        boolean isNull = TextUtils.isEmpty(phoneNumberString);
        // Emptiness is judged on the trimmed text, while length counts only the digits left after
        // stripping every non-digit. For example, "(555) 010-2030" keeps 10 digits and is valid,
        // "555-0102" keeps 7 and is not, and more than 15 digits also fails.
        String numbersOnly = phone.getText().toString().replaceAll("\\D+","");
        validPhone = !isNull && numbersOnly.length() >= 9 && numbersOnly.length() <= 15;
        if (updateFieldError) {
            if (isNull) {
                // An empty box loses its checkmark, but no error message is set.
                phone.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                updateFieldError(phone, phoneError, validPhone ? null : "Doesn't look like a valid number.");
            }
        }
        return isNull;
    }

    public boolean isValidUsername(boolean updateFieldError)
    {
        String emailStr = email.getText().toString().trim();

        // Empty text fails before the format check, which is delegated to
        // CanvasUtils.validateEmailAddress.
        validEmail = !TextUtils.isEmpty(emailStr) && CanvasUtils.validateEmailAddress(emailStr);

        if (updateFieldError) {
            updateFieldError(email, emailError, validEmail ? null : "Doesn't look like a valid email.");
        }

        return validEmail;
    }

    private boolean isValidPassword(boolean updateFieldError)
    {
        String pwdStr = password.getText().toString().trim();

        // Length is measured after trimming, so leading and trailing spaces don't count. For
        // example, "  abc12 " trims to "abc12", 5 characters, and fails, while "abc123" passes.
        validPassword = !TextUtils.isEmpty(pwdStr.trim()) && pwdStr.trim().length() >= 6;

        if (updateFieldError) {
            updateFieldError(password, passwordError, validPassword ? null : "Please enter at least 6 characters.");
        }

        return validPassword;
    }


    //update the field itself and the TextView for this section field
    private boolean updateFieldError(EditText field, TextView fieldErrorBox, String errorString) {
        // A null or empty errorString means valid: the error is cleared and the checkmark drawn at
        // the end of the field. Any message removes the checkmark instead. The method returns that
        // validity.
        CanvasField.setError(field, fieldErrorBox, errorString, false, true);
        boolean valid = TextUtils.isEmpty(errorString);
        if (valid) {
            field.setCompoundDrawablesWithIntrinsicBounds(null, null, checkmarkForValidField, null);
        } else {
            field.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        return valid;
    }


    /**
     * Collects the trimmed values of every step under fixed string keys. As a side effect it saves
     * the phone number and the mobile-signup flag to AppConfiguration before the sign-up thread
     * starts.
     */
    public Bundle createSignupBundle() {
        Bundle bundle = new Bundle();

        bundle.putString("EmailAdress", email.getText().toString().trim());
        bundle.putString("FirstName", fname.getText().toString().trim());
        bundle.putString("LastName", lname.getText().toString().trim());

        String phoneNumberString = phone.getText().toString().trim();
        bundle.putString("PhoneNumber", phoneNumberString);

        //save phone number and mark this as a mobile signup
        AppConfiguration.setUserPhone(phoneNumberString);
        AppConfiguration.setIsMobileSignup(true);
        AppConfiguration.saveConfiguration(this);

        bundle.putString("Password", password.getText().toString().trim());
        bundle.putString("BundleID", EvriBexHelper.getBundleID());

        // Spinner choices are read from the text shown in the selected view rather than from the
        // adapter, so the stored value is the displayed label.
        View selectView = industry.getSelectedView();
        TextView tf = selectView.findViewById(R.id.field);
        // This local and the country one below shadow the spinner fields of the same names for the
        // rest of the method.
        String industry = tf.getText().toString().trim();
        bundle.putString("Industry", industry);

        selectView = country.getSelectedView();
        tf = selectView.findViewById(R.id.field);
        String country = tf.getText().toString().trim();
        bundle.putString("Country", country);
        bundle.putString("CompanyName", company.getText().toString().trim());
        return bundle;
    }


    @Override
    public void loginAndGetForms(String userName, String userPass)
    {

        String lastLoggedInUsername = AppConfiguration.getUsername();
        // If the username differs from the last stored one, ignoring case, the saved filter ids,
        // names and dates are cleared, so the new account starts without them.
        if(!lastLoggedInUsername.equalsIgnoreCase(userName))
        {
            AppConfiguration.setFilterIDs("");
            AppConfiguration.setFilterNames("");
            AppConfiguration.setFilterFromDate("");
            AppConfiguration.setFilterToDate("");
        }
        // The Crashlytics user id is set before the connection check, so it is recorded even when
        // no connection exists.
        FirebaseCrashlytics.getInstance().setUserId(userName);
        Logger.setSettingsInCrashlytics(this);
        if (!HTTPHelper.DataConnectionExists(this)) {

            Toast.makeText(this, "No data connection.  Please try again later.", Toast.LENGTH_LONG).show();
            return;
        }

        showProgress(CanvasConstants.Process.LOGIN);
    }

    @Override
    public void showProgress(int nProgressType)
    {
        AppConfiguration.saveConfiguration(this);

        if (!HTTPHelper.DataConnectionExists(this)) {
            Toast.makeText(this, "No data connection.  Please try again later.", Toast.LENGTH_LONG).show();
            return;
        }
        Intent progressIntent = ProgressDialogFragment.getProgressDialogIntent(this);
        progressIntent.putExtra("Username", AppConfiguration.getUsername());
        progressIntent.putExtra("Password", AppConfiguration.getUserPassword());
        progressIntent.putExtra("ProgressType", nProgressType);

        startActivityForResult(progressIntent, CanvasConstants.Activity.PROCESS);

        AppEnvironment.getInstance().setAppState(CanvasConstants.AppState.LOGGED_IN);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The metric is sent for every request.
        CanvasMetrics.sendPermissionRequestMetric(requestCode, permissions, grantResults);

        // Fills the phone box only for the phone-state request and only when the first permission
        // was granted; a denial or an empty result leaves the box for manual entry.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == CanvasConstants.PermissionRequest.READ_PHONE_STATE) {
            setPhoneNumberField();
        }
    }

    //if we already have permission, set the phone number field. Return true if you have already have permission
    private boolean setPhoneNumberField() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            // Get current phone number
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // Falls back to an empty string when no line number is available, so setText never
                // receives null.
                String number = "";
                if (telephonyManager.getLine1Number() != null) {
                    number = telephonyManager.getLine1Number();
                }
                phone.setText(number);
            }
            // Returns true whenever permission is held, even when TelephonyManager is unavailable
            // and the box is left unchanged.
            return true;
        }
        return false;
    }

    /**
     * Success path: marks a new sign-up for the builder when it is supported, logs Firebase's
     * standard SIGN_UP event, flags a trial account and starts the login flow. It then returns
     * RESULT_OK with the incoming intent and closes this screen.
     */
    private void endWithSuccessfulSignup (String username, String password) {

        if(BuilderHelper.canSupportBuilder()) {
            AppConfiguration.setNewSignup("Enable");
        }

        FirebaseAnalytics.getInstance(this)
                .logEvent(FirebaseAnalytics.Event.SIGN_UP, null);

        AppConfiguration.setIsTrial(true);
        loginAndGetForms(username, password);
        setResult(RESULT_OK, this.getIntent());
        this.finish();
    }


    public void onFinishClick (Bundle bundle) {
        // Shows the blocking dialog and hands it to the handler so the handler can dismiss it,
        // then starts the background sign-up with the bundle; the outcome returns through
        // SignUpHandler.handleMessage.
        showDialog(9);
        handler.dlg = m_oCurrentDialog;
        ProgressThread progressThread = new ProgressThread(CanvasConstants.Process.SIGNUP, handler, bundle);
        progressThread.start();
    }



    /**
     * Sets up a labelled field inside the container mainId: its label text, its initial value, the
     * asterisk from required, and the input type unless it is -1, which keeps the layout's own
     * type. It returns the R.id.field view; callers cast it to EditText, so that view must be one.
     */
    public static View initField(View view, int mainId, String fieldName, boolean required, String fieldValue, int inputType) {
        LinearLayout ll = view.findViewById(mainId);
        TextView label = ll.findViewById(R.id.label);
        label.setText(fieldName);
        TextView f = ll.findViewById(R.id.field);
        f.setText(fieldValue);
        if (inputType != -1) {
            f.setInputType(inputType);
        }
        View asterisk = ll.findViewById(R.id.asterisk);
        asterisk.setVisibility(required ? View.VISIBLE : View.GONE);
        return f;
    }

    public static View initField(View view, int mainId, String fieldName, boolean required, int inputType) {
        return initField(view, mainId, fieldName, required, "", inputType);
    }

    /**
     * Passing -1 keeps the input type defined in the layout.
     */
    public static View initField(View view, int mainId, String fieldName, boolean required) {
        return initField(view, mainId, fieldName, required, "", -1);
    }

    public static View initField(View view, int mainId, String fieldName) {
        return initField(view, mainId, fieldName, false, "", -1);
    }

    /**
     * Moves the bar's progress linearly from "from" to "to" over the animation's duration. For
     * example, from 2500 to 5000 at interpolatedTime 0.5 it sets 3750.
     */
    public class ProgressBarAnimation extends Animation {

        private ProgressBar progressBar;
        private float from;
        private float  to;

        public ProgressBarAnimation(ProgressBar progressBar, float from, float to) {
            super();
            this.progressBar = progressBar;
            this.from = from;
            this.to = to;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            float value = from + (to - from) * interpolatedTime;
            progressBar.setProgress((int) value);
        }

    }

    /**
     * Created on the UI thread in switchStep, so the no-argument Handler constructor binds it to
     * that thread's looper and handleMessage may touch views. It keeps a direct reference to the
     * activity for callbacks.
     */
    static class SignUpHandler extends Handler {
        SignUpActivity act;
        String email;
        String password;
        public ProgressDialog dlg;

        SignUpHandler(SignUpActivity act, String email, String password) {
            this.act = act;
            this.email = email;
            this.password = password;
        }

        @Override
        public void handleMessage(Message msg) {
            // dlg was copied from m_oCurrentDialog in onFinishClick, so both usually name the same
            // dialog; dismissing one that is already closed has no effect.
            if (m_oCurrentDialog != null) {
                m_oCurrentDialog.dismiss();
            }
            if (dlg != null) {
                dlg.dismiss();
            }
            // Success is a ProcessResult int equal to ProgressResult.TRUE; any other value goes to
            // the error branch.
            if (msg.getData().getInt("ProcessResult") == CanvasConstants.ProgressResult.TRUE) {
                // Looks for a device account that matches the stored username and records its
                // account type, or an empty string when none matches, as an analytics parameter.
                Account googleAccount = EvriBexHelper.accountThatMatchesEmail(act.getApplicationContext(), AppConfiguration.getUsername());
                HashMap<String, String> amplitudeData = new HashMap<>();
                amplitudeData.put("AccountMatch", googleAccount == null ? "" : googleAccount.type);

                ABTesting.instance(act.getApplication()).trackEvent("sign_up_b_complete");
                CanvasMetrics.sendEventWithParameters("SignUpB_Submitted", amplitudeData);

                AppConfiguration.setLastLogin("");

                act.endWithSuccessfulSignup(email, password);
            } else {
                // The failure branch expects a ResponseStatus under responseStatus with a non-null
                // errorMsg. An empty message is replaced by a generic one and counted as an error
                // metric.
                String errMsg = ((ResponseStatus) msg.getData().get("responseStatus")).errorMsg;
                if (errMsg.length() == 0) {
                    CanvasMetrics.sendEvent("SignUpB_Submitted_Error");
                    errMsg = "An error occurred.";
                }

                //errors containing code 9001 are not shown to the user
                if (!errMsg.contains("9001")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(act);
                    // The alert can only be closed with OK, whose listener adds nothing to the
                    // automatic dismiss. stepCount is still 4, so the user stays on the last step
                    // and can press Finish again.
                    builder.setMessage(errMsg).setCancelable(false).setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) { }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        }
    }


}
