/*
 * Downloads a PDF and hands it to an external viewer, either for a submission GUID or for any URL.
 * When saving is requested and allowed, it first saves the current response, uploads it to the
 * cloud and reloads the saved copy before downloading. The static ViewPDF and ViewPDFURL methods
 * configure a task and run it; onPreExecute shows a dialog, doInBackground writes the body to
 * Evribex.pdf and sets pdfFile only when the whole download has been written. onPostExecute reads
 * pdfFile: a body starting with "<" is treated as a server error reply and shown as an error
 * dialog, and anything else is opened through a FileProvider URI with ACTION_VIEW. The fields are
 * set on the UI thread before execution and read on both threads.
 */
package com.evribex.tasks;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.evribex.R;
import com.evribex.error.ResponseError;
import com.evribex.helper.BaseActivityHelper;
import com.evribex.helper.DataStoreHelper;
import com.evribex.helper.EvriBexDialogHelper;
import com.evribex.model.AppEnvironment;
import com.evribex.model.CanvasSSO;
import com.evribex.network.ResponseNode;
import com.evribex.network.ResponseStatus;
import com.evribex.network.SubmissionSync;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.CanvasMetrics;
import com.evribex.utils.Logger;
import com.evribex.utils.ResponseManager;
import com.evribex.utils.SubmissionHeader;
import com.evribex.view.fragment.CanvasAlertDialog;
import com.evribex.xml.XMLResponseHandlerErrorOnly;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import com.evribex.CanvasConstants;

/**
 * Downloads PDF file and starts intent to show the file in a PDF reader.
 */
public class ViewPDFTask extends AsyncTask<Void, Void, Void>{
    /**
     * Read chunk size in bytes used when copying the HTTP body into memory.
     */
    private static final int BUFF_SIZE=8192;
    private AppCompatActivity activity;
    /**
     * Full request URL; must be set before execution because doInBackground opens it directly.
     */
    private String url = null;
    /**
     * Stays null unless the file was fully written; onPostExecute treats null as a failed
     * download.
     */
    private File pdfFile = null;
    private ProgressDialog dia = null;
    /**
     * Only ViewPDF with the three-argument form can set this; ViewPDFURL always leaves it false.
     */
    private boolean saveNeeded = false;

    private void setUrl(final String url) {
        this.url = url;
    }

    public void setActivity(final AppCompatActivity activity) {
        this.activity = activity;
    }

    public void setSaveNeeded(final boolean saveNeeded) {
        this.saveNeeded = saveNeeded;
    }

    @Override
    protected void onPreExecute() {
        // onPreExecute runs on the UI thread and needs the activity already set, which the static
        // entry points do before executing.
        dia = new ProgressDialog(activity);
        dia.setMessage("Loading PDF...");
        dia.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        HttpURLConnection con=null;
        FileOutputStream fos = null;

        try{
            // The GUID is read before saving, because the reload below replaces the current
            // response.
            if (AppConfiguration.getSaveToCloudAllowed() && saveNeeded) {
                String submissionGUID = ResponseManager.getCurrentResponse().getGUID();

                final HashMap<String, String> metricsMap = new HashMap<>();
                metricsMap.put("SubmissionGUID", submissionGUID);
                metricsMap.put("Source", "View PDF");
                CanvasMetrics.sendEventWithParameters("Submission_Saved_To_Cloud", metricsMap);

                DataStoreHelper.saveResponse(true, false, true, true, true);
                ResponseStatus saveStatus = SubmissionSync.uploadSaveToCloudSubmissions(AppConfiguration.getUsername());
                // A failed upload returns before any download, so pdfFile stays null and the user
                // sees "Could not download PDF file".
                if (!saveStatus.isSuccess()) {
                    return null;
                }

                String loadFile = "";
                ArrayList<SubmissionHeader> headers = SubmissionSync.getSaveToCloudSubmissions(false);
                // The loop does not break, so if several headers match the GUID with a positive
                // save time, the last one wins.
                for (SubmissionHeader header : headers) {
                    if (header.guid.equalsIgnoreCase(submissionGUID) && 0 < header.getSaveToCloudDateTime()) {
                        loadFile = header.fileName;
                    }
                }
                // If no saved copy matched, the current response is left as it was and the
                // download still goes ahead.
                if (loadFile.length() > 0) {
                    DataStoreHelper.loadResponse(loadFile);
                    if (ResponseManager.getCurrentResponse() != null) {
                        // The sheet and section positions of the current stack item are reset to
                        // the reloaded response's start indices.
                        AppEnvironment.getInstance().getCurrentStackItem().setSheetIndex(ResponseManager.getCurrentResponse().getSheetStartIndex());
                        AppEnvironment.getInstance().getCurrentStackItem().setSectionIndex(ResponseManager.getCurrentResponse().getSectionStartIndex());
                    }
                }
            }

            final URL url = new URL(this.url);
            con=(HttpURLConnection)url.openConnection();
            con.setAllowUserInteraction(false);
            con.setInstanceFollowRedirects(true);

            final InputStream httpIs = con.getInputStream();

            // statusCode/100 keeps only 200–299: for example 204/100 is 2 and passes, while
            // 302/100 is 3 and throws ResponseError.
            final int statusCode = con.getResponseCode();

            if(statusCode/100 != 2) {
                throw new ResponseError(String.format(Locale.US, "PDF response Code: %d", statusCode));
            }

            final ByteArrayOutputStream inputBytes = new ByteArrayOutputStream();
            final byte[] ioBuffer = new byte[BUFF_SIZE];

            int ioBytesRead;
            // read returns -1 at end of stream, which ends the loop; any non-negative count is
            // appended.
            while ((ioBytesRead = httpIs.read(ioBuffer, 0, BUFF_SIZE)) >= 0) {
                inputBytes.write(ioBuffer, 0, ioBytesRead);
            }

            final byte[] pdfBytes = inputBytes.toByteArray();
            // The whole body is held in memory and then written to one fixed file name, so each
            // download overwrites the previous one.
            final File outFile = new File(AppEnvironment.getInstance().getConcealedDirectory(),"Evribex.pdf");
            fos = new FileOutputStream(outFile);
            fos.write(pdfBytes);
            // Set only after the write succeeds, so a partial download never counts as success.
            pdfFile = outFile;
        }catch(IOException | ResponseError e){
            // Network, I/O and bad-status failures are only logged here; the user learns of them
            // through the null pdfFile in onPostExecute.
            Logger.logAndPrintStackTrace(e, BaseActivityHelper.class.getSimpleName());

        }finally{
            // Runs on every path, so the connection is released and the file stream closed even
            // after an exception.
            if(con != null)
                con.disconnect();

            if(fos != null){
                try {
                    fos.close();
                } catch (IOException e) {
                    Logger.logAndPrintStackTrace(e, BaseActivityHelper.class.getSimpleName());

                }
            }

        }


        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        if(dia != null && dia.isShowing()){
            try{
                // A failing dismiss is logged so that the method still goes on to show the result
                // or the error.
                dia.dismiss();
            }catch(IllegalArgumentException e){
                Logger.logAndPrintStackTrace(e, BaseActivityHelper.class.getSimpleName());
            }
        }

        if(pdfFile != null && pdfFile.exists()){

            // The server can return an XML error reply instead of PDF bytes, so the saved file is
            // read as text and its first character is checked.
            String fileContents = DataStoreHelper.getFileContentsAsString(pdfFile, false);
            if (fileContents.startsWith("<")) {
                XMLResponseHandlerErrorOnly responseHandler = new XMLResponseHandlerErrorOnly();
                responseHandler.processXML(fileContents);
                ResponseNode response=responseHandler.getResponse();

                // The parsed error title, description and code go to the log; the user gets only
                // the generic PDF error strings.
                Logger.logAlways(String.format("%s: %s - %s (%s)",
                        activity.getResources().getString(R.string.pdf_error_title),
                        response.getErrorTitle(),
                        response.getErrorDesc(),
                        response.getError()), BaseActivityHelper.class.getSimpleName());

                EvriBexDialogHelper.showDismissableMessage
                        (activity,
                                activity.getResources().getString(R.string.pdf_error_title),
                                activity.getResources().getString(R.string.pdf_error_message)).show();
            }
            else {
                // Create an implicit intent, for viewing a file with MIME Type "application/pdf"
                final Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() , pdfFile);
                // The FileProvider URI uses the package name as authority, and the read grant lets
                // the external viewer open that content URI.
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/pdf");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try {
                    // Started with the DISPLAY_PDF request code so the activity can recognize the
                    // viewer returning.
                    activity.startActivityForResult(intent,CanvasConstants.Activity.DISPLAY_PDF);
                }catch(ActivityNotFoundException anf){
                    try{
                        CanvasAlertDialog.buildAlertDialog("Error", "There is no PDF reader installed.").show(activity.getSupportFragmentManager(),BaseActivityHelper.class.getSimpleName());
                    }catch(Exception e){
                        Logger.logAndPrintStackTrace(e, BaseActivityHelper.class.getSimpleName());
                    }
                }
            }
        }else{
            // Reached when the save, upload, download or file write failed, or the file is gone.
            try {
                CanvasAlertDialog.buildAlertDialog("Error", "Could not download PDF file.").show(activity.getSupportFragmentManager(),BaseActivityHelper.class.getSimpleName());
            } catch (Exception e) {
                Logger.logAndPrintStackTrace(e, BaseActivityHelper.class.getSimpleName());
            }
        }
    }


    /**
     * Instantiates and executes this task
     * @param activity the activity launching the PDF task
     * @param submissionGUID the submission guid of the response to download and show the pdf for
     */
    public static void ViewPDF(final AppCompatActivity activity, final String submissionGUID){
        // The two-argument form never saves before downloading.
        ViewPDF(activity, submissionGUID, false);
    }

    public static void ViewPDF(final AppCompatActivity activity, final String submissionGUID, final boolean saveNeeded){

        final ViewPDFTask vpt = new ViewPDFTask();
        vpt.setSaveNeeded(saveNeeded);
        vpt.setActivity(activity);
        // The URL, credentials included, is built when the task is created, not when it runs.
        vpt.setUrl(getPdfUrl(submissionGUID));

        vpt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void[])null);

    }

    /**
     * Opens any URL as a PDF and always skips the save-to-cloud step.
     */
    public static void ViewPDFURL(final AppCompatActivity activity, final String url){

        final ViewPDFTask vpt = new ViewPDFTask();
        vpt.setSaveNeeded(false);
        vpt.setActivity(activity);
        vpt.setUrl(url);

        vpt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void[])null);

    }

    public static String getPdfUrl(final String submissionGUID) {

        final StringBuilder pdfURL = new StringBuilder("https://");
        pdfURL.append(AppConfiguration.getWebServicesUrl());
        String encodedPassword = "";

        try{
            pdfURL.append("/sync/pdf?username=");
            pdfURL.append(URLEncoder.encode(AppConfiguration.getUsername(), "UTF-8"));
            // With Canvas SSO the stored credential is sent as token, otherwise as password; both
            // use the same getUserPassword value.
            if (CanvasSSO.SSO_CANVAS == CanvasSSO.getSSO()) {
                pdfURL.append("&token=");
            }
            else {
                pdfURL.append("&password=");
            }
            encodedPassword = URLEncoder.encode(AppConfiguration.getUserPassword(), "UTF-8");
            pdfURL.append(encodedPassword);
            pdfURL.append("&submission_guid=");
            pdfURL.append(URLEncoder.encode(submissionGUID, "UTF-8"));
        }catch (UnsupportedEncodingException e) {
            Logger.logAndPrintStackTrace(e, BaseActivityHelper.class.getSimpleName());
        }

        // Keep the password or token out of the log
        Logger.logVerbose("EntryValue of pdfURL: " +
                        pdfURL.toString().replace("&password=" + encodedPassword, "&password=[REMOVED]")
                                .replace("&token=" + encodedPassword, "&token=[REMOVED]"),
                BaseActivityHelper.class.getSimpleName());

        // The returned URL still contains the credential; only the logged copy is masked.
        return pdfURL.toString();
    }

}
