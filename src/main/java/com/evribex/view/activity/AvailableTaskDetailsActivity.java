/*
 * Shows the details of an available submission and lets the user claim it. It builds on
 * SubmissionReviewActivity, supplies its own layout through the no-argument setContentView
 * override, and fills the title, form name, last submitter and submission time from
 * ResponseManager's current response and form and from intent extras. The PDF button appears only
 * for viewable forms. Claim opens a confirmation dialog; confirming starts
 * AssignmentClaimSubmissionTask, whose success callback shows a toast, returns the submission GUID
 * with RESULT_OK and finishes, while a failure shows the status message in a dialog.
 */
package com.evribex.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evribex.R;
import com.evribex.helper.DateTimeHelper;
import com.evribex.helper.EvriBexDialogHelper;
import com.evribex.helper.ToastHelper;
import com.evribex.network.ResponseStatus;
import com.evribex.network.SyncItemInterface;
import com.evribex.tasks.AssignmentClaimSubmissionTask;
import com.evribex.tasks.ViewPDFTask;
import com.evribex.utils.CanvasMetrics;
import com.evribex.utils.Logger;
import com.evribex.utils.ResponseManager;

import java.util.Date;

public class AvailableTaskDetailsActivity extends SubmissionReviewActivity {

    private final static String TAG_NAME = AvailableTaskDetailsActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logDebug("onCreate", TAG_NAME);
        super.onCreate(savedInstanceState);

        setTitle(ResponseManager.getCurrentResponse().getSaveDescription());
        findViewById(R.id.description).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.secondline)).setText(ResponseManager.getCurrentForm().getFormName());

        ((TextView) findViewById(R.id.thirdline)).setText(String.format("From %s", getIntent().getStringExtra("SubmissionLastUser")));

        // The placeholder stays when the date extra cannot be read.
        String when = "???";
        try {
            // SubmissionDate arrives as a string of seconds and is scaled to the milliseconds Date
            // expects, so "1000" becomes 1000000 ms. A missing or non-numeric extra makes
            // Long.valueOf throw, and the catch keeps "???".
            Date submissionDate = new Date(Long.valueOf(getIntent().getStringExtra("SubmissionDate")) * 1000L);
            when = DateTimeHelper.getWhenFormattedDateString(submissionDate, AvailableTaskDetailsActivity.this);
        } catch (Exception e) {
            Logger.logException(e);
        }
        ((TextView) findViewById(R.id.fourthline)).setText(when);

        // Falls back to the app icon when the form has no image of its own.
        Bitmap bm = ResponseManager.getCurrentForm().getImage();
        if (bm == null)
            bm = BaseActivity.getDefaultAppImage(this, R.drawable.ic_app);

        ((ImageView) findViewById(R.id.img)).setImageBitmap(bm);

        if (ResponseManager.getCurrentForm().getViewable()) {
            findViewById(R.id.viewpdf).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CanvasMetrics.sendEventWithOneParameter("Available_Task_View_PDF_Clicked", "SubmissionGUID", ResponseManager.getCurrentResponse().getGUID());
                    ViewPDFTask.ViewPDF(AvailableTaskDetailsActivity.this, ResponseManager.getCurrentResponse().getGUID(), false);
                }
            });
        } else
            findViewById(R.id.viewpdf).setVisibility(View.GONE);

        // The progress view is hidden, and the finish button is relabelled and rewired to claim
        // the task.
        findViewById(R.id.progress).setVisibility(View.INVISIBLE);

        ((Button) findViewById(R.id.finishButton)).setText("Claim");

        findViewById(R.id.finishButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener OKClicked = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The claim is made for the current response's GUID. Its outcome comes
                        // back only through the callback, which decides whether the screen closes.
                        AssignmentClaimSubmissionTask.claimSubmission(new SyncItemInterface() {
                            @Override
                            public void syncFailure(ResponseStatus status) {
                                EvriBexDialogHelper.showMessage(AvailableTaskDetailsActivity.this, status.errorTitle, status.getDisplayMessage(), "OK", null);
                            }

                            @Override
                            public void syncSuccess(ResponseStatus status) {
                                ToastHelper.showClaimedToast(AvailableTaskDetailsActivity.this);
                                Intent result = new Intent();
                                // The GUID goes back to the caller with RESULT_OK so it can tell
                                // which submission was claimed.
                                result.putExtra("SubmissionGUID", _response.getGUID());
                                setResult(RESULT_OK, result);
                                finish();
                            }
                        }, AvailableTaskDetailsActivity.this, ResponseManager.getCurrentResponse().getGUID());
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(AvailableTaskDetailsActivity.this);
                builder.setMessage(String.format("Do you want to claim this task and add it to your Tasks list?"));
                builder.setTitle("Claim Task");
                builder.setPositiveButton("Claim", OKClicked);
                builder.setNegativeButton("Cancel", null);
                AlertDialog noForm = builder.create();
                // Sets the keyboard mode on the dialog's window before it is shown.
                noForm.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                noForm.show();
            }
        });
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.available_task_details);
    }
}
