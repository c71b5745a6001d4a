package com.evribex.view.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.evribex.R;
import com.evribex.helper.UIHelper;
import com.google.android.material.textfield.TextInputEditText;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class SimpleBarcodeScanActivity extends AppCompatActivity  implements ZXingScannerView.ResultHandler {

    private ZXingScannerView mScannerView;

    public static String SCAN_ONLY = "SCAN_ONLY";// boolean value saying if this is a scan only, barcode text box is not shown
    public static String SCAN_RESULT = "SCAN_RESULT";        // result text
    public static String SCAN_TYPE = "SCAN_TYPE";            // scan type we use, for example QR, etc
    public static String canvasScanner = "IS_CANVAS_SCANNER"; // stores the format name of the scanned barcode



    Menu menu; // used to toggle flash icon


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mScannerView = new ZXingScannerView(this);
        mScannerView.toggleFlash();
        List<BarcodeFormat> barcodeFormats = new ArrayList<>();
        // Every format ZXing knows is enabled.
        Collections.addAll(barcodeFormats, BarcodeFormat.values());  // support all barcode formats
        mScannerView.setFormats(barcodeFormats);  // sets the barcodes to scan
        mScannerView.setBackgroundColor(getResources().getColor(R.color.black));

        setContentView(R.layout.barcode_capture);

        // add the camera view as the first item in the frame layout
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.barcodeLayout);
        frameLayout.addView(mScannerView);
        // The scanner is added after the layout is inflated, so the text box must be raised above
        // the camera preview.
        findViewById(R.id.barcode).bringToFront(); // bring the barcode view to the front

        // This setup runs only on first creation. The focus listener, the prefill and the
        // scan-only hiding are not reapplied after the activity is recreated.
        if (savedInstanceState == null) {
            TextInputEditText barCodeTxtBox = (TextInputEditText) findViewById(R.id.barcode);

            // make the text view lose its hint when it gets focus
            View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                if (b){
                    ((TextInputEditText)view).setHint("");
                }else{
                    ((TextInputEditText)view).setHint(R.string.hint_barcode );
                }
                }
            };

            if (getIntent().getExtras() != null){ // used to load text in the text box if needed
                barCodeTxtBox.setText(getIntent().getExtras().getString(SCAN_RESULT));
            }

            barCodeTxtBox.setOnFocusChangeListener(focusChangeListener); // set the focus listner

            // if this is not a canvas scane of barcode, we need to set the barcode text to GONE
            boolean isScanOnly = getIntent().getExtras() != null && getIntent().getExtras().getBoolean(SCAN_ONLY);
            if (isScanOnly){
                findViewById(R.id.barcode).setVisibility(View.GONE);
            }
        }

        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(true);
        ab.setTitle(getIntent().getStringExtra("title"));
        ab.setElevation(20);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is registered on every resume, and the camera is held only between onResume
        // and onPause.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    @Override
    public void onBackPressed() {
        // we're showing a barcode field, so we return the entered info
        String barcodeFieldText = "";

        if (findViewById(R.id.barcode) != null){
            TextInputEditText barCodeField = (TextInputEditText)findViewById(R.id.barcode);
            barcodeFieldText = barCodeField.getText().toString().trim();
        }
        Intent intent = new Intent();
        intent.putExtra(SCAN_RESULT, barcodeFieldText);
        this.setResult(RESULT_OK, intent);
        super.onBackPressed();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
            case R.id.done:
                // Done and home hide the keyboard, then return the typed text through
                // onBackPressed.
                UIHelper.showHideKeyboard(SimpleBarcodeScanActivity.this, false);
                onBackPressed();
                break;
            case R.id.flash_on:
                this.menu.findItem(R.id.flash_off).setVisible(true);
                this.menu.findItem(R.id.flash_on).setVisible(false);
                mScannerView.setFlash(true);
                break;
            case R.id.flash_off:
                this.menu.findItem(R.id.flash_on).setVisible(true);
                this.menu.findItem(R.id.flash_off).setVisible(false);
                mScannerView.setFlash(false);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_barcode_scan, menu);
        this.menu = menu;

        // Only one of flash_on and flash_off is visible at a time. Selecting one swaps them.
        this.menu.findItem(R.id.flash_off).setVisible(false); // start off
        // if there is no flash, don't show the menu
        if (!hasFlash()){
            menu.findItem(R.id.flash_on).setVisible(false);
        }
        return true;
    }



    @Override
    public void handleResult(Result result) {
        // A decoded barcode finishes at once, and its text replaces anything typed in the box.
        finishWithResult(result);
    }


    private boolean hasFlash(){
        return getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    private void finishWithResult(Result result) {

        Intent resultIntent = new Intent();
        // replace control characters in the scanned string with spaces
        String canvasScanString = result.getText().replaceAll("\\p{C}", " ").trim();
        resultIntent.putExtra(SCAN_RESULT, canvasScanString);
        resultIntent.putExtra(canvasScanner, result.getBarcodeFormat().name());
        setResult(RESULT_OK, resultIntent);
        finish();
    }
}
