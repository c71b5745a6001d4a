/*
 * Saves form responses stored as .zml files in a directory, on a background worker thread. When
 * the intent names a saved file and a form id, that file is processed first as the primary one.
 * Every other .zml file in the directory is then processed as secondary and deleted once saved.
 * The global image error list and current response are backed up after the primary pass and
 * restored after the loop. The outcome goes to an optional ResultReceiver as STATUS_FINISHED or
 * STATUS_ERROR, with the error text under "result".
 */
package com.evribex.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.evribex.helper.DataStoreHelper;
import com.evribex.model.AppEnvironment;
import com.evribex.model.Form;
import com.evribex.model.Response;
import com.evribex.utils.CanvasFileFilter;
import com.evribex.utils.Logger;
import com.evribex.utils.ResponseManager;

import java.io.File;
import java.util.Vector;

public class SubmissionCompletionService extends IntentService {
	public static final String TAG = "SubmissionCompletionService";

	public static final int STATUS_RUNNING = 0;
	public static final int STATUS_FINISHED = 1;
	public static final int STATUS_ERROR = 2;

	public SubmissionCompletionService() {
		super(SubmissionCompletionService.class.getName());
		// With redelivery on, an intent whose handling is cut short by the process being killed is
		// delivered again.
		setIntentRedelivery(true);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);

		Log.d(TAG, "Service Started!");

		final ResultReceiver r = intent.getParcelableExtra("receiver");
		String sDir = intent.getStringExtra("directory");
		String sSaved = intent.getStringExtra("saved");
		String sFormID = intent.getStringExtra("formid");
		// An empty result means success; any text returned by processZML is treated as an error.
		String sRet = "";
		final boolean bIsForm = !TextUtils.isEmpty(sSaved) && !TextUtils.isEmpty(sFormID);
		Vector oImageErrorsBackup = new Vector();
		Response oResponseBackup = null;
		Logger.logDebug("Starting service" + (bIsForm ? " for " + sSaved : ""), TAG);
		if (bIsForm) {
			sRet = processZML(sSaved, sFormID, sDir, true);
			// The backup is taken right after the primary pass, because the loop below clears and
			// replaces the current response.
			oImageErrorsBackup = (Vector) AppEnvironment.getInstance().imageErrors.clone();
			oResponseBackup = ResponseManager.getCurrentResponse();
		}
		// Process any other pending ZML files in the directory
		File f = new File(sDir);
		String[] allfiles = f.list(new CanvasFileFilter(null, ".zml"));
		// list returns null when the directory cannot be read, which skips the loop.
		if (allfiles != null && allfiles.length > 0) {
			final String sSubdueName = nameWithoutExtension(sSaved);
			for (String sFile : allfiles) {
				String sNames[] = sFile.split("\\.");
				// With sSaved "abc_F1.zml", "abc_F1.zml" is skipped and "xyz_F2.zml" is processed
				// with form id "F2"; a name without an underscore throws, and the exception is
				// logged below.
				if (TextUtils.isEmpty(sSaved) || TextUtils.isEmpty(sSubdueName) || !sSubdueName.equalsIgnoreCase(sNames[0])) {
					try {
                        // Clearing the current response makes processZML load the data from the
                        // file.
                        ResponseManager.setCurrentResponse(null);
                        processZML(sFile, sNames[0].split("_")[1], sDir, false);
                    } catch (Exception e) {
					    Logger.logException(e);
                    }
				}
			}
		}
		// Without a primary file, the backups are an empty list and null, so both globals end up
		// cleared.
		AppEnvironment.getInstance().imageErrors = oImageErrorsBackup;
        ResponseManager.setCurrentResponse(oResponseBackup);

		Bundle bundle = new Bundle();

		if (bIsForm) {
			bundle.putString("result", sRet);
			if (TextUtils.isEmpty(sRet)) {
				Logger.logAlways("Service finished successfully for " + sSaved, TAG);
				if (null != r) {
					r.send(STATUS_FINISHED, bundle);
				}
			}
			else {
				Logger.logAlways("Service finished unsuccessfully for " + sSaved, TAG);

				if (null != r) {
					r.send(STATUS_ERROR, bundle);
				}
			}
		}
		else {
			// With no primary file the receiver always gets STATUS_FINISHED, whatever the
			// secondary saves returned.
			bundle.putString("result", "");
			Logger.logAlways("Service finished", TAG);

			if (null != r) {
				r.send(STATUS_FINISHED, bundle);
			}
		}
	}

	/**
	 * Returns the part before the first dot: "abc_F1.zml" gives "abc_F1" and "a.b.zml" gives "a".
	 * A name with no dot, or a null or empty name, gives "".
	 */
	public static String nameWithoutExtension(String sFile) {
		String sRet = "";

		if (!TextUtils.isEmpty(sFile)) {
			String sNames[] = sFile.split("\\.");
			if (sNames.length > 1) {
				sRet = sNames[0];
			}
		}

		return sRet;
	}

	private String processZML(String file, String formID, String dir, boolean primary) {
		Logger.logAlways("Processing ZML for " + file + ".  Is " + (primary ? "" : "NOT ") + "primary zml", TAG);

		// The form on top of the stack is reused when its id matches, ignoring case; otherwise it
		// is looked up by id.
		Form form = AppEnvironment.getInstance().getStackSize() > 0
					&& AppEnvironment.getInstance().getCurrentStackItem().getForm().getFormID().equalsIgnoreCase(formID)
					? AppEnvironment.getInstance().getCurrentStackItem().getForm()
					: Form.findForm(formID);

		Response formResponse = null;

		// The current response is reused only when its form id matches; otherwise the response is
		// loaded from dir/file.
		if (ResponseManager.getCurrentResponse() != null && formID.equalsIgnoreCase(ResponseManager.getCurrentResponse().getForm().getFormID()))
			formResponse = ResponseManager.getCurrentResponse();
		if (null == formResponse)
			formResponse = DataStoreHelper.loadResponseFormData(file, form, dir);

		Logger.logAlways("Form data is " + (null == formResponse ? "null" : "!null"), TAG);

		// This result is returned unchanged; empty means the save succeeded.
		String sRet = DataStoreHelper.saveResponse(true, true, false, false, form, formResponse, false);
		Logger.logAlways("SaveResponse result: " + sRet, TAG);

		// Secondary ZML files are removed once saved successfully
		if (!primary && TextUtils.isEmpty(sRet)) {
			// Only secondary files are deleted, so the primary file stays in the directory after a
			// successful save.
			File oFile = new File(dir + "/" + file);
			if (oFile.exists()) {
				boolean bSuccess = oFile.delete();
				Logger.logAlways("Deleting of " + file + " was: " +  bSuccess, TAG);
			}
		}

		return sRet;
	}
}
