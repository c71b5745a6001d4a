/*
 * Static helpers for the form builder. One reads a raw resource into a UTF-8 string. Another, on
 * API level 24 and above, builds four default forms (estimate, inspection, invoice, work order)
 * from raw JSON templates, each with a time-based ID and the default company header, and saves
 * each as a draft. The last builds a discard confirmation dialog.
 */
package com.evribex.builder;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

import com.evribex.R;
import com.evribex.helper.EvriBexDialogHelper;
import com.evribex.model.Form;
import com.evribex.model.builder.PDFTemplate;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class BuilderHelper {

    /**
     * Reads the resource in 1024-character chunks. Any exception is swallowed, and the method
     * returns whatever was read before the failure, which may be an empty string.
     */
    static public String getRawResourceString(Context context, int id) {
        InputStream ins = context.getResources().openRawResource(id);

        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(ins, StandardCharsets.UTF_8));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            ins.close();
        } catch (Exception e) {
            //do nothing
        }
        return writer.toString();
    }
    public static void saveDefaultTemplates(Context context){
        // Nothing is created on devices below the builder's minimum API level.
        if(canSupportBuilder()){
            Form estimate = Form.createFromJSON(BuilderHelper.getRawResourceString(context, R.raw.form_template_estimate), true);
            // The ID is the current time in milliseconds as a decimal string. The header is set to
            // the default company info before the draft is saved.
            estimate.setFormID(String.valueOf(System.currentTimeMillis()));
            estimate.getPdfTemplate().setHeaderText(PDFTemplate.getDefaultCompanyInfo());
            estimate.saveDraft();

            Form inspection = Form.createFromJSON(BuilderHelper.getRawResourceString(context, R.raw.form_template_inspection), true);
            inspection.setFormID(String.valueOf(System.currentTimeMillis()));
            inspection.getPdfTemplate().setHeaderText(PDFTemplate.getDefaultCompanyInfo());
            inspection.saveDraft();

            Form invoice = Form.createFromJSON(BuilderHelper.getRawResourceString(context, R.raw.form_template_invoice), true);
            invoice.setFormID(String.valueOf(System.currentTimeMillis()));
            invoice.getPdfTemplate().setHeaderText(PDFTemplate.getDefaultCompanyInfo());
            invoice.saveDraft();

            Form work_order = Form.createFromJSON(BuilderHelper.getRawResourceString(context, R.raw.form_template_workorder), true);
            work_order.setFormID(String.valueOf(System.currentTimeMillis()));
            work_order.getPdfTemplate().setHeaderText(PDFTemplate.getDefaultCompanyInfo());
            work_order.saveDraft();
        }
    }
    public static boolean canSupportBuilder() {
        // VERSION_CODES.N is API level 24.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
    public static AlertDialog getDiscardDialog(Context context, String title, DialogInterface.OnClickListener listener){
        // Joins the discard title resource, a space and the given title, so a title of "Invoice"
        // is shown after the resource text. The cancel button has no listener and only closes the
        // dialog.
        String discardTitle = context.getResources().getString(R.string.builder_discard_title)+" "+title;
        return EvriBexDialogHelper.getPrompt(context,
                discardTitle, R.string.builder_discard_message,
                R.string.builder_discard_button, listener,
                R.string.cancel, null);
    }
}
