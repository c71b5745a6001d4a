/*
 * Collects a photo of a paper form and an optional note, then hands both to an email app addressed
 * to a recipient chosen from the configured web-services host. onCreate restores any saved page
 * and image URI, builds the single form screen, and clears the one-time prompt flags in shared
 * preferences. Tapping the photo button checks camera permission and starts a capture that writes
 * to a fixed file URI; a successful capture enables Done, which opens an email chooser. Returning
 * from the email app marks the form as sent and finishes with RESULT_OK, while Back or the home
 * arrow finishes with RESULT_CANCELED.
 */
package com.evribex.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evribex.R;
import com.evribex.presenter.AppUIStyles;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.CanvasMetrics;
import com.evribex.utils.SendUsYourFormUtil;

import java.io.File;
import java.util.Formatter;
import java.util.Locale;
import com.evribex.CanvasConstants;

public class SendUsYourFormActivity extends AppCompatActivity {
    static final String TAG_NAME = "SendUsYourFormActivity";
    /**
     * Request code for the email chooser; onActivityResult treats any return under this code as a
     * completed send, whatever the result code.
     */
    private static final int EMAIL_RESULT = 42010;
    private static final String KEY_PAGE = "suyfCurrentPage";
    private static final String KEY_URI = "suyfImgUri";
    private static final String[] DEST_EMAIL_ADDR = {"forms@vendor.example"};
    private static final String[] DEMO_EMAIL_ADDR = {"qa@vendor.example"};
    private static final String imageFileName = "myForm.jpg";
    /**
     * buildView goes straight to displayPage2, which sets this to 2, so the restored value is
     * replaced on every onCreate.
     */
    private int currentPage = 1;
    /**
     * Set by createImageUri before the camera starts, so it is non-null after any capture attempt,
     * successful or not; it is kept in the saved instance state because the activity may be
     * recreated while the camera app is in front.
     */
    private Uri imgUri = null;
    private EditText userNote = null;
    private Button photoButton = null;
    private Button doneButton = null;
    /**
     * One handler shared by the buttons, dispatching on view id; displayPage2 attaches it only to
     * Done and the photo button, and the photo button reaches launchCamera through its id field.
     */
    private final View.OnClickListener btnCallBack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int vid = view.getId();
            if (vid == R.id.btnStartForm) {
                displayPage2();
            } else if (vid == R.id.field) {
                launchCamera();
            } else if (vid == R.id.btnBack) {
                onBackPressed();
            } else if (vid == R.id.btnDone) {
                launchEmail();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Runs before buildView, so doneButton is still null here and the re-enable branch in
        // restoreState is skipped on this call.
        restoreState(savedInstanceState);

        buildView();

        updateConditions();

        // log it
        CanvasMetrics.sendEvent("SUYF_Displayed");

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // The page is always saved, the URI only when set; restoreState then reads null for a
        // missing URI key.
        outState.putInt(KEY_PAGE, currentPage);

        if (imgUri != null) {
            outState.putParcelable(KEY_URI, imgUri);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        // Called after onStart, when the view and doneButton already exist, so the text check in
        // restoreState can take effect here.
        restoreState(savedInstanceState);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request codes other than the two handled are ignored.
        switch (requestCode) {

            // camera capture request
            case CanvasConstants.Activity.CAMERA:

                onCameraResult(resultCode, data);
                break;

            case EMAIL_RESULT:

                finishSuccessfully();
                break;

        }

    }

    private void onCameraResult(int resultCode, Intent data) {

        // On a cancelled or failed capture the button text and Done state stay as they were; data
        // is not read because the image goes to the EXTRA_OUTPUT URI.
        if (resultCode == Activity.RESULT_OK) {

            photoButton.setText("Photo Captured");
            photoButton.setTextColor(getResources().getColor(R.color.secondaryGreenColor));
            doneButton.setEnabled(true);

        }
    }

    private void launchEmail() {

        Resources res = getResources();

        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getEmailDest(), null));

        // Subject is the suyf_subject string, " - ", then the configured username.
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, res.getString(R.string.suyf_subject) + " - " + AppConfiguration.getValue("Username"));

        if (imgUri != null) {
            emailIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
        }

        emailIntent.putExtra(Intent.EXTRA_TEXT, buildContentString());
        startActivityForResult(Intent.createChooser(emailIntent, "Send mail..."), EMAIL_RESULT);

    }

    /**
     * Compares the configured web-services value case-insensitively with the demo host: a match
     * returns the first QA address, anything else the first production address.
     */
    private static String getEmailDest() {

        String qa_str = AppConfiguration.getValue("WebServicesURL");

        if (qa_str.equalsIgnoreCase("demo.vendor.example")) {

            return DEMO_EMAIL_ADDR[0];

        }

        return DEST_EMAIL_ADDR[0];
    }

    /**
     * Builds the body as the intro string, the user's note and the thanks string, each followed by
     * a blank line, then Username, Name, Company lines; for first name "Ann" and last name "Lee"
     * the name line is "Name: Ann Lee".
     */
    private String buildContentString() {

        Resources res = getResources();

        String fname = AppConfiguration.getValue("UserFirstName");
        String lname = AppConfiguration.getValue("UserLastName");
        String uname = AppConfiguration.getValue("Username");
        String cname = AppConfiguration.getValue("CompanyName");
        // Called with null as the second argument; the Phone line below is written only when this
        // result is non-null.
        String phone = AppConfiguration.getValue("UserPhoneNo", null);

        String note = userNote.getText().toString();

        StringBuilder builder = new StringBuilder();

        Formatter formatter = new Formatter(builder, Locale.US);

        formatter.format("%s\n\n", res.getString(R.string.suyf_content));

        formatter.format("%s\n\n", note);

        formatter.format("%s\n\n", res.getString(R.string.suyf_thanks));

        formatter.format("Username: %s\n", uname);

        formatter.format("Name: %s %s\n", fname, lname);

        formatter.format("Company: %s\n", cname);

        if (phone != null) {

            formatter.format("Phone: %s\n", phone);

        }

        return builder.toString();
    }

    /**
     * Each capture targets the same file name in the external storage root, so every attempt
     * reuses one path.
     */
    private void createImageUri() {
        File filesDir = Environment.getExternalStorageDirectory();
        File image = new File(filesDir.getAbsolutePath(), imageFileName);
        imgUri = Uri.fromFile(image);
    }

    private void launchCamera() {
        // Without camera permission a request is made under the CAMERA code, and
        // onRequestPermissionsResult calls back into this method once it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CanvasConstants.Activity.CAMERA);
        } else {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Destination file and intent are written
            createImageUri();
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
            // The result comes back to onActivityResult under CanvasConstants.Activity.CAMERA,
            // which routes it to onCameraResult.
            startActivityForResult(Intent.createChooser(cameraIntent, "Image Capture"), CanvasConstants.Activity.CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        CanvasMetrics.sendPermissionRequestMetric(requestCode, permissions, grantResults);
        // Only one permission is requested, so only the first grant result is checked; a denial
        // ends with just the metric.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            launchCamera();
        }
    }

    private void updateConditions() {

        // Mode 0 is MODE_PRIVATE; the same preferences file is written again by
        // finishSuccessfully.
        SharedPreferences settings = getSharedPreferences("CanvasViewSettings", 0);
        SharedPreferences.Editor editor = settings.edit();

        //this is always set to false
        editor.putBoolean("suyfshowatnextpoint", false);

        Intent startIntent = getIntent();

        // Each flag is written only when the start intent carries it as true: the pre-login and
        // pre-app-list booleans are cleared, while the cancel-app and finish-app entries store the
        // ordinal of HAS_BEEN_SHOWN, so the order of CondState fixes what the stored int means.
        if (startIntent.getBooleanExtra("suyfpreLogin", false)) {
            editor.putBoolean("suyfpreLogin", false);
        }

        if (startIntent.getBooleanExtra("suyfpreapplist", false)) {
            editor.putBoolean("suyfpreapplist", false);
        }

        if (startIntent.getBooleanExtra("suyfcancelapp", false)) {
            editor.putInt("suyfcancelapp", SendUsYourFormUtil.CondState.HAS_BEEN_SHOWN.ordinal());
        }

        if (startIntent.getBooleanExtra("suyffinishapp", false)) {
            editor.putInt("suyffinishapp", SendUsYourFormUtil.CondState.HAS_BEEN_SHOWN.ordinal());
        }


        // All edits are committed together, asynchronously.
        editor.apply();

    }

    private void restoreState(Bundle savedInstanceState) {

        if (savedInstanceState != null) {

            // Falls back to page 1 when the key is absent.
            currentPage = savedInstanceState.getInt(KEY_PAGE, 1);
            imgUri = savedInstanceState.getParcelable(KEY_URI);

            if ((doneButton != null) &&
                    (doneButton.getText().equals("Photo captured"))) {

                doneButton.setEnabled(true);

            }
        }
    }

    private void buildView() {

        displayPage2();
    }

    /**
     * Calling setContentView replaces the whole view tree, so every view reference used elsewhere
     * is looked up again here.
     */
    private void displayPage2() {

        setContentView(R.layout.suyf_layout_pg2);

        getSupportActionBar().show();

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        setTitle("Send us your form");

        View photoField = findViewById(R.id.photoEntry);
        View noteField = findViewById(R.id.userNote);

        // Both included rows use the same child id field, so each lookup is scoped to its
        // container to get the right widget.
        userNote = (EditText) noteField.findViewById(R.id.field);
        photoButton = (Button) photoField.findViewById(R.id.field);

        photoField.findViewById(R.id.asterisk).setVisibility(View.VISIBLE);
        photoButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.photo, null), null);

        TextUtils.isEmpty(photoButton.getText().toString());
        photoButton.setText("Capture Photo");

        ((TextView) photoField.findViewById(R.id.label)).setText(Html.fromHtml(getResources().getString(R.string.suyf_btnPhoto)));
        ((TextView) noteField.findViewById(R.id.label)).setText(R.string.suyf_noteDesc);
        ((TextView) photoField.findViewById(R.id.label)).setText("Take/Select a photo of your form");

        AppUIStyles.styleEditText("", 600, 147457, userNote);
        userNote.setHorizontallyScrolling(false);

        // Note height is decided once per build: 2 lines in landscape, 6 in portrait.
        boolean landscape = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

        userNote.setLines(landscape ? 2 : 6);
        userNote.setGravity(Gravity.TOP);

        findViewById(R.id.btnDone).setOnClickListener(btnCallBack);
        photoButton.setOnClickListener(btnCallBack);

        photoButton.setTextColor(getResources().getColor(R.color.black));

        // onCameraResult and restoreState rely on this reference being set.
        doneButton = (Button) findViewById(R.id.btnDone);

        currentPage = 2;

    }

    @Override
    public void onBackPressed() {
        // Adds canceledSUYF to the launching intent and returns that intent as the result data.
        Bundle conData = new Bundle();
        conData.putBoolean("canceledSUYF", true);

        Intent data = this.getIntent();
        data.putExtras(conData);

        this.setResult(RESULT_CANCELED, data);
        this.finish();
    }

    private void finishSuccessfully() {

        // The sent flag is stored before finishing so it is written even though the activity ends
        // right after.
        CanvasMetrics.sendEvent("SUYF_Completed");

        SharedPreferences settings = getSharedPreferences("CanvasViewSettings", 0);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean("suyfsentform", true);

        editor.apply();

        finishAct(RESULT_OK);

    }

    private void finishAct(int resultCode) {

        // The result is a fresh intent that copies back only the cancel-app and finish-app flags
        // the caller passed in as true.
        Intent conData = new Intent();
        Intent rintent = getIntent();

        if (rintent.getBooleanExtra("suyfcancelapp", false)) {

            conData.putExtra("suyfcancelapp", true);

        }

        if (rintent.getBooleanExtra("suyffinishapp", false)) {

            conData.putExtra("suyffinishapp", true);

        }

        setResult(resultCode, conData);

        finish();

    }

}
