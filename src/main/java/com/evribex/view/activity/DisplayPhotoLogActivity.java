/*
 * Captures a photo plus a required text description and stores them as a linked pair of responses
 * in the current form response. launchPhotoLogActivity starts it for a photo-log line; onCreate
 * takes the Sheet from the intent, using its first entry for the description and the first entry
 * of its section's first sheet for the photo. updateUI launches a camera or gallery intent
 * whenever no image file is held, and onActivityResult feeds the chosen file back to redraw the
 * form. addPhotoLogItem validates and saves the pair, then either finishes or starts another
 * capture. Back, home and the back key all ask for confirmation before discarding the photo.
 */
package com.evribex.view.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.evribex.R;
import com.evribex.helper.EvriBexDialogHelper;
import com.evribex.helper.PhotoIntentHelper;
import com.evribex.helper.UIHelper;
import com.evribex.model.AppEnvironment;
import com.evribex.model.Entry;
import com.evribex.model.Response;
import com.evribex.model.ResponseData;
import com.evribex.model.Sheet;
import com.evribex.presenter.CanvasField;
import com.evribex.utils.CanvasMetrics;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.Logger;
import com.evribex.utils.ResponseManager;
import com.evribex.CanvasConstants;

public class DisplayPhotoLogActivity extends AppCompatActivity {
    private static final String TAG_NAME = "DisplayPhotoLogActivity";

    private static final String BUNDLE_IMAGE_FILENAME = "PhotoLogFilename";
    private static final String BUNDLE_IMAGE_DESCRIPTION = "PhotoLogDescription";

    private String imageFilename = "";
    private String description = "";
    private Entry descriptionEntry = null;
    private Entry photoEntry = null;
    private Sheet detailSheet = null;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restoring the filename lets a recreated activity keep a photo already taken, so updateUI
        // shows it instead of launching a new capture.
        if (savedInstanceState != null) {
            AppEnvironment.restoreEnvironment(savedInstanceState);

            // restore from bundle
            imageFilename = savedInstanceState.getString(BUNDLE_IMAGE_FILENAME);
            description = savedInstanceState.getString(BUNDLE_IMAGE_DESCRIPTION);
        }

        // The caller must put a Sheet extra under "Sheet", as launchPhotoLogActivity does.
        detailSheet = (Sheet) getIntent().getSerializableExtra("Sheet");
        descriptionEntry = detailSheet.getFirstEntry();
        // The photo entry's capture style decides which buttons are shown and which capture
        // updateUI launches.
        photoEntry = ResponseManager.getCurrentForm().getSection(detailSheet.getSheetMultiSecID()).getFirstSheet().getFirstEntry();

        setContentView(R.layout.photo_log_add);

        Button cameraButton = findViewById(R.id.add_camera);

        // Hidden for gallery-only entries; otherwise the button saves the current item and then
        // starts a new capture.
        if(photoEntry.getStyle() == Entry.PhotoCaptureStyle.GALLERY_ONLY){
            cameraButton.setVisibility(View.GONE);
        }else{
            cameraButton.setOnClickListener(new View.OnClickListener() {
                // Camera
                @Override
                public void onClick(View v) {
                    // false keeps the activity open after saving, and style 1 is what updateUI
                    // hands to the next capture launch.
                    addPhotoLogItem(false, 1);
                }
            });
        }

        Button galleryButton = findViewById(R.id.add_gallery);
        // Hidden for camera-only entries; otherwise it behaves like the camera button but passes
        // style 2.
        if(photoEntry.getStyle() == Entry.PhotoCaptureStyle.CAMERA_ONLY){
            galleryButton.setVisibility(View.GONE);
        }else{
            galleryButton.setOnClickListener(new View.OnClickListener() {
                // Gallery
                @Override
                public void onClick(View v) {
                    addPhotoLogItem(false, 2);
                }
            });
        }

        ActionBar aBar = getSupportActionBar();

        aBar.setDisplayShowTitleEnabled(true);
        aBar.setDisplayHomeAsUpEnabled(true);
        aBar.setTitle("Add Photo Log Item");

        aBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        
        // With no restored file this starts the capture right away, so the camera or picker
        // appears before the form.
        updateUI(photoEntry.getStyle());
    }

    private void updateUI(int style) {
        if (CanvasUtils.isEmpty(imageFilename)) {
            // The helper returns the filename to remember; while no file is held the empty-state
            // view is shown instead of the form.
            imageFilename = PhotoIntentHelper.launchImageIntent(this,style,false,photoEntry.getShortLabel(30));

            findViewById(R.id.photo_add).setVisibility(View.GONE);
            findViewById(R.id.null_state).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.photo_add).setVisibility(View.VISIBLE);
            findViewById(R.id.null_state).setVisibility(View.GONE);

            ((TextView) findViewById(R.id.photo_log_image).findViewById(R.id.label)).setText("Photo");
            ((TextView) findViewById(R.id.photo_log_description).findViewById(R.id.label)).setText("Description");
            updateImageField();
            ((EditText) findViewById(R.id.photo_log_description).findViewById(R.id.field)).requestFocus();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from either source go through the helper, which returns the filename to keep
        // given the current one.
        if (requestCode == CanvasConstants.Activity.GALLERY || requestCode == CanvasConstants.Activity.CAMERA) {
            imageFilename = PhotoIntentHelper.onImageCaptureResult(this,resultCode,data,imageFilename);
            
            // A cancelled capture with no file leaves nothing to log, so the activity closes; if a
            // filename is still held, the flow falls through to updateUI and shows that file.
            if (resultCode == RESULT_CANCELED && CanvasUtils.isEmpty(imageFilename)) {
                finish();// photo was aborted, close log activity
                return;
            }
            updateUI(this.photoEntry.getStyle());
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns true so onKeyDown can report the back key as consumed; only the dialog's OK closes
     * the activity, and it saves nothing.
     */
    private boolean showDeleteMessage() {
        DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                DisplayPhotoLogActivity.this.finish();
            }
        };
        EvriBexDialogHelper.buildShowDialog(this, okClickListener, "Are you sure you want to discard the current photo?", "Discard Photo?");

        return true;
    }

    @Override
    public void onBackPressed() {
        Logger.logDebug("onBackPressed", TAG_NAME);
        showDeleteMessage();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed by the dialog; every other key returns false without reaching
            // super.
            return showDeleteMessage();
        }

        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.logDebug("onSaveInstanceState", TAG_NAME);
        // Saved so onCreate can restore them after recreation.
        outState.putString(BUNDLE_IMAGE_FILENAME, imageFilename);
        outState.putString(BUNDLE_IMAGE_DESCRIPTION, description);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.logDebug("onOptionsItemSelected", TAG_NAME);
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        // Any menu item other than home, which with menu_done is the done item, saves and closes.
        addPhotoLogItem(true, photoEntry.getStyle());
        return true;
    }

    private void updateImageField() {
        Bitmap bm;
        ImageView image;
        if (!CanvasUtils.isEmpty(imageFilename)) {
            // Decodes the whole image file at full size into the preview.
            bm = BitmapFactory.decodeFile(imageFilename);
            image = findViewById(R.id.photo_log_image).findViewById(R.id.drawee);
            image.setImageBitmap(bm);
        }
    }

    private void addPhotoLogItem(boolean finishOnCompletion, int style) {
        EditText descriptionEditText = findViewById(R.id.photo_log_description).findViewById(R.id.field);
        // Trimmed, so a description of only spaces counts as empty.
        description = descriptionEditText.getText().toString().trim();

        // check description
        if (CanvasUtils.isEmpty(description)) {
            EvriBexDialogHelper.showMessage(this, "Description Required", "Please enter a description for the photo.", "OK", null);
            descriptionEditText.requestFocus();
            return;
        }

        // if duplicate descriptions are not allowed check to see if description already exists
        if(!detailSheet.getAllowDuplicates()) {
            for (ResponseData entryData : ResponseManager.getCurrentResponse().getResponsesForEntry(descriptionEntry.getEntryIdAsLong(), AppEnvironment.getInstance().getCurrentStackItem().getKeyID())) {
                String entryDataValue = entryData.getValue();
                if (entryDataValue.equalsIgnoreCase(description)) {
                    EvriBexDialogHelper.showMessage(this, "Unique Description Required", "Please enter a unique description for the photo.", "OK", null);
                    descriptionEditText.requestFocus();
                    descriptionEditText.selectAll();
                    UIHelper.showHideKeyboard(this, true);
                    return;
                }
            }
        }

        // create and save description entry
        ResponseData ed = new ResponseData(descriptionEntry, ResponseManager.getCurrentResponse());
        // The description response is keyed to the current stack item.
        ed.setKeyID(AppEnvironment.getInstance().getCurrentStackItem().getKeyID());
        ed.setValue(description);
        ResponseManager.getCurrentResponse().addResponse(ed);
        // The new description's ID becomes the photo response's key, tying the photo to its
        // description.
        long keyID = ed.getID();

        // create and save photo entry
        ed = new ResponseData(photoEntry, ResponseManager.getCurrentResponse());
        ed.setKeyID(keyID);
        ed.setValue(imageFilename);
        ResponseManager.getCurrentResponse().addResponse(ed);

        // Done from the menu closes; the camera and gallery buttons instead clear the description
        // and filename and pass their style to updateUI for the next capture.
        if (finishOnCompletion) {
            UIHelper.showHideKeyboard(this, false);
            finish();// return to submission/form after completion
        } else {
            // reset variables and reinitialize for another submission
            descriptionEditText.setText("");
            imageFilename = null;
            updateUI(style);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any held filename is dropped when a permission answer arrives.
        imageFilename = null;

        CanvasMetrics.sendPermissionRequestMetric(requestCode,permissions,grantResults);

        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == CanvasConstants.Activity.CAMERA) {
                updateUI(photoEntry.getStyle());
            }
        } else {
            // the photo log can't be used without the permission
            finish();
        }
    }


    /**
     * Returns true only when the line's receipt label is PHOTO_LOG in any case and the section's
     * first entry is a picture capture; then the activity is started for result under the
     * PHOTO_LOG request code. Otherwise it returns false and starts nothing.
     */
    public static boolean launchPhotoLogActivity(Activity activity, Response r, Sheet s, CanvasField line) {
        if (line.getEntry().getReceiptLabel().equalsIgnoreCase("PHOTO_LOG") && ResponseManager.getCurrentForm().getSection(s.getSheetMultiSecID()).getFirstSheet().getFirstEntry().getEntryType() == Entry.Type.PICTURE_CAPTURE) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            r.getSaveDescription(true);
            String formName = s.getSheetName();
            // insert dialog box
            alertDialog.setView(createPhotoLogView(activity.getLayoutInflater()));
            // set title
            alertDialog.setTitle(formName);
            Intent intent = new Intent(activity, DisplayPhotoLogActivity.class);
            intent.putExtra("Sheet", s);
            activity.startActivityForResult(intent, CanvasConstants.Activity.PHOTO_LOG);
            return true;
        }
        return false;
    }

    /**
     * Inflates the scrolling layout and nests a fresh photo_log_add layout inside its holder
     * LinearLayout.
     */
    private static View createPhotoLogView(LayoutInflater il) {
        View rView = il.inflate(R.layout.scrolling_linear_layout, null);
        LinearLayout holder = rView.findViewById(R.id.holder);

        View photo = il.inflate(R.layout.photo_log_add, null);
        holder.addView(photo);

        return rView;
    }
}
