/*
 * Shows a non-cancelable progress dialog and hosts static routines for login and signup, update
 * download, upload of saved responses and their content chunks, dispatch handling, list and form
 * loading, and signature image saving. The arguments choose between a full-screen login layout
 * with a cancel button and a plain layout. Callers change the text with setNewMessage, and static
 * code posts resource IDs to a Handler through sendUpdateMessage. The static routines share state
 * through AppConfiguration, AppEnvironment, files in the concealed directory and the static
 * context and expired fields. buildProcessDialog must run before the login layout inflates or
 * processDataMigration runs, because both read context.
 */
package com.evribex.view.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.github.silvestrpredko.dotprogressbar.DotProgressBar;
import com.evribex.R;
import com.evribex.error.IncorrectPasswordError;
import com.evribex.error.ResponseError;
import com.evribex.error.SyncDisconnectedError;
import com.evribex.helper.DataStoreHelper;
import com.evribex.helper.EvriBexHelper;
import com.evribex.model.AppEnvironment;
import com.evribex.model.AppLists;
import com.evribex.model.DispatchItem;
import com.evribex.model.Entry;
import com.evribex.model.Expired;
import com.evribex.model.Form;
import com.evribex.model.ListData;
import com.evribex.model.ListsDataBase;
import com.evribex.model.Response;
import com.evribex.model.Section;
import com.evribex.model.Sheet;
import com.evribex.model.WorkFlowObj;
import com.evribex.network.HTTPHelper;
import com.evribex.network.HTTPRequests;
import com.evribex.network.HttpResponse;
import com.evribex.network.HttpUtils;
import com.evribex.network.ResponseNode;
import com.evribex.network.ResponseStatus;
import com.evribex.network.SubmissionSync;
import com.evribex.network.WorkFlowSync;
import com.evribex.tasks.AssignmentGetSubmissionTask;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.CanvasFileFilter;
import com.evribex.utils.CanvasMetrics;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.DataMigrationUtilities;
import com.evribex.utils.DefinedListUtils;
import com.evribex.utils.FileBasedDB;
import com.evribex.utils.FormManager;
import com.evribex.utils.Logger;
import com.evribex.utils.ResponseManager;
import com.evribex.view.activity.DrawableSurfaceActivity;
import com.evribex.xml.CanvasXmlMessages;
import com.evribex.xml.XMLResponseHandler;
import com.evribex.xml.XMLResponseHandlerErrorOnly;
import com.evribex.xml.XMLResponseHandlerSubmission;
import com.evribex.xml.XMLResponseLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;
import org.xmlpull.v1.XmlPullParserException;
import com.evribex.CanvasConstants;

/**
 * Instances are created through buildProcessDialog, and the static methods run without any
 * instance.
 */
public class ProcessDialogFragment extends DialogFragment {	

	/**
	 * Bundle key for the initial message. The same key also holds the text currently shown in the
	 * saved state, so that text survives recreation.
	 */
	private static final String KEY_INIT_MSG 		= "intialMessage";
	/**
	 * Bundle key that selects the full-screen login layout with a cancel button instead of the
	 * plain layout.
	 */
	private static final String KEY_FOR_LOGIN 		= "forLogin";
	final static String TAG_NAME = "ProcessDialogFragment";
	/**
	 * Once this text is shown, the dialog stays on it: setNewMessage matches it ignoring case and
	 * then replaces every later message with it.
	 */
	private static final String CANCEL_TEXT = "Canceling...";
	/**
	 * Set by buildProcessDialog and shared by every instance. onCreateView reads it for the login
	 * layout, and processDataMigration uses it to get the power service.
	 */
	private static Context context = null;
	/**
	 * Holds whatever setExpiredData last stored, for getExpiredData to return. Nothing else in
	 * this class assigns it.
	 */
	private static Expired expired = null;
	private TextView tvMessage;
	/**
	 * Becomes true once the cancel text has been shown and is never reset, so a late progress
	 * update cannot overwrite that text.
	 */
	private boolean isCanceling = false;
	private Button btnCancel;

	/**
	 * Cancels the in-flight HTTP request and hides the button so it cannot be pressed twice. It
	 * then shows the cancel text, which also sets isCanceling.
	 */
	private final View.OnClickListener onBtnCancelCB = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			HTTPHelper.cancelRequest();
			btnCancel.setVisibility(View.GONE);
			setNewMessage(CANCEL_TEXT);
		}
	};

	/**
	 * Stores context in the static field, puts the message and layout flag into the arguments, and
	 * blocks dismissal by back press or outside touch. externImageLoader is accepted but not read.
	 * Example: buildProcessDialog(ctx, "Signing in...", false, true) yields a full-screen login
	 * dialog showing that text.
	 */
	public static ProcessDialogFragment buildProcessDialog(Context context, String message, boolean externImageLoader, boolean doLogin){

		Bundle extras = new Bundle();
		ProcessDialogFragment.context = context;
		extras.putString(KEY_INIT_MSG, message);
		extras.putBoolean(KEY_FOR_LOGIN, doLogin);
		ProcessDialogFragment progressDialog = new ProcessDialogFragment();
		progressDialog.setCancelable(false);
		progressDialog.setArguments(extras);
		return progressDialog;
	}

	/**
	 * Posts the value, normally a string resource ID, to the handler under
	 * UPDATE_PROGRESS_MESSAGE. A null handler turns progress reporting into a no-op, so the static
	 * routines can run without any UI.
	 */
	public static void sendUpdateMessage(Handler handler, Integer val) {
		if(handler == null) return;

		Message stackMessage = handler.obtainMessage(CanvasConstants.UPDATE_PROGRESS_MESSAGE, val);
		handler.sendMessage(stackMessage);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog (Bundle savedInstanceState){
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The login variant stretches the window over the whole screen and clears its background,
		// so the inflated layout supplies all of the visuals.
		if(getArguments().getBoolean(KEY_FOR_LOGIN, false)) {
			Window window = dialog.getWindow();
			WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
			layoutParams.copyFrom(window.getAttributes());
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			window.setAttributes(layoutParams);
			// ColorDrawable(0) is fully transparent, and it replaces the default dialog frame.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		}
		return dialog;
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view;
		// Both layouts must provide R.id.message. Only the login layout has the dot progress bar
		// and the cancel button, so btnCancel stays null in the plain variant.
		if(getArguments().getBoolean(KEY_FOR_LOGIN, false)){
			view = inflater.inflate(R.layout.loading_dialog_login, container, false);
			tvMessage = view.findViewById(R.id.message);
			DotProgressBar progressBar  = view.findViewById(R.id.dot_progress_bar);
			// Sets 125 ms per animation step of the dot progress bar.
			progressBar.setAnimationTime(125);
			btnCancel = view.findViewById(R.id.btnCancel);
			btnCancel.setOnClickListener(onBtnCancelCB);
			btnCancel.setVisibility(View.VISIBLE);
			EvriBexHelper.noSnow(context,view);
		}else{
			view = inflater.inflate(R.layout.loading_dialog_normal, container,false);
			tvMessage =view.findViewById(R.id.message);
		}

		// Saved text wins over the argument. A message changed through setNewMessage is therefore
		// restored after recreation and does not revert to the initial one.
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_INIT_MSG)) {
			CharSequence msg = savedInstanceState.getCharSequence(KEY_INIT_MSG);
			tvMessage.setText(msg);
		} else {
			String msg = getArguments().getString(KEY_INIT_MSG);
			tvMessage.setText(msg);
		}
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the text currently shown, not the original argument, under the key onCreateView
		// looks for.
		outState.putCharSequence(KEY_INIT_MSG, tvMessage.getText());
	}

	/**
	 * Null is ignored. This must run after onCreateView, because tvMessage is assigned there.
	 */
	public void setNewMessage(String message){
		if(message == null) return;

		if (message.equalsIgnoreCase(CANCEL_TEXT)) {
			isCanceling = true;
		}

		// Once canceling, every later message is replaced. For example, a download update arriving
		// after cancel still shows the cancel text.
		if (isCanceling) {
			message = CANCEL_TEXT;
		}
		tvMessage.setText(message);
	}

	/**
	 * Logs in. Only when the login returns an empty error message does it reset local data for a
	 * changed user, store the credentials and download updates. Otherwise the login status is
	 * returned unchanged.
	 */
	public static ResponseStatus processLogin(String username, String userPassword, Handler stackHandler) throws IncorrectPasswordError, SyncDisconnectedError {
		Logger.logDebug("processLogin", TAG_NAME);
		ResponseStatus status;

		status = HTTPRequests.userLogin(username, userPassword);
		// An empty errorMsg is the success signal here. A null one skips the block and returns the
		// login status.
		if ("".equals(status.errorMsg)) {
			// Let's get the new user's updates.

			String configUserName = AppConfiguration.getUsername();
			// Data is cleared only when a previous user name exists and differs ignoring case. The
			// first login on a device, or a re-login with different letter case, keeps the
			// existing forms.
			if (username.equalsIgnoreCase(configUserName) == false && !TextUtils.isEmpty(configUserName)) {
				Logger.logAlways("Different logins, CLEARING FORMS.  Logging in as " + username + ". Last logged in as " + configUserName, TAG_NAME);
				AppEnvironment.getInstance().clearDatabases();
				AppConfiguration.setFilterIDs("");
				AppConfiguration.setFilterNames("");
				AppConfiguration.setFilterFromDate("");
				AppConfiguration.setFilterToDate("");
				AppConfiguration.setAutoSyncResult("");
				AppEnvironment.getInstance().currentFolderName = "";
			}
			AppConfiguration.setUserPassword(userPassword);
			AppConfiguration.setUsername(username);

			// Sticky events from the previous session are dropped before the configuration is
			// saved and updates are fetched.
			EventBus.getDefault().removeAllStickyEvents();
			AppConfiguration.saveConfigNoReload();
			// This status replaces the login status, so callers see the update result.
			status = HTTPRequests.getUpdates(username, userPassword, false, stackHandler);
		}
		return status;
	}

	/**
	 * Crops away white and transparent margins found by four pixel scans. An image with no inked
	 * pixel, where findTop returns -1, comes back unchanged. The left and right scans only cover
	 * rows from top up to, but not including, bottom.
	 */
	private static Bitmap trimBitmap(Bitmap bmp) {
		Bitmap returnBitmap;
		int imgHeight = bmp.getHeight();
		int imgWidth  = bmp.getWidth();
		int increment = 1;
		int top 	  = findTop(   bmp, imgWidth,   imgHeight,  increment);
		if (top == -1) {
			return bmp;
		}
		int bottom 	  = findBottom(bmp, imgWidth,   imgHeight,  increment);
		int left 	  = findLeft(  bmp, imgWidth,   bottom,     top,  increment);
		int right 	  = findRight( bmp, imgWidth,   bottom,     top,  increment);
		returnBitmap = trimBitmap(bmp, top, bottom, left, right);	
		return returnBitmap;
	}

	/**
	 * Crops to columns [borderLeft, borderRight) and rows [borderTop, borderBottom), clamped so
	 * the box stays inside the bitmap. Example: top 5, bottom 40, left 3 and right 90 give an 87
	 * by 35 crop starting at (3, 5).
	 */
	private static Bitmap trimBitmap(Bitmap bmp, int borderTop, int borderBottom, int borderLeft, int borderRight) {
		int width  = (borderRight  - borderLeft);
		int height = (borderBottom - borderTop);
		// Clips the width when the box runs past the right edge. For example, left 50 with width
		// 80 on a 100-wide bitmap becomes width 50.
		if (borderLeft + width > bmp.getWidth()) { //can modify here to allow some over pixels to be trimmed
			width = bmp.getWidth() - borderLeft;
		}
		if (borderTop + height > bmp.getHeight()) {
			height = bmp.getHeight() - borderTop;
		}

		// Negative origins are raised to zero and sizes are capped at the bitmap size, because
		// Bitmap.createBitmap throws on a box outside the source.
		Bitmap returnBitmap = Bitmap.createBitmap(bmp, Math.max(borderLeft,0), Math.max(borderTop,0), Math.min(width, bmp.getWidth()), Math.min(height, bmp.getHeight()));

		return returnBitmap;
	}

	/**
	 * Places the signature on a white canvas with a 10-pixel left margin and a 4:1 width to height
	 * ratio. Example: 290x50 gets width 300. Since 4*50 is less than 300, the height becomes 300/4
	 * + 300%4 = 75, and the image is drawn (75-50)/2 = 12 pixels down. A 190x60 image instead
	 * becomes 240x60, drawn at the top.
	 */
	public static Bitmap padSignaturesTo4By1(Bitmap origignalBitmap){

		int width  = origignalBitmap.getWidth() + 10;
		int height = origignalBitmap.getHeight();
		int offset = 0;

		if(height * 4> width){

			int horizontalOffset = (height*4 - width)/2;
			width  = height*4;
		}else if (height * 4 < width){

			offset = (width/4 + width % 4 - height)/2;
			// Adding width % 4 keeps the height at least a quarter of the width when the width is
			// not divisible by four. Example: width 301 gives height 76.
			height = width/4 + width % 4;
		}else{

			// When the padded width is already exactly four times the height, e.g. 190x50 padding
			// to 200, the original bitmap is returned without the margin.
			return origignalBitmap;
		}

		Bitmap returnBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(returnBitmap);
		// An opaque white fill makes the padding match the JPEG output, which has no alpha.
		canvas.drawARGB(255, 255, 255, 255);
		canvas.drawBitmap(origignalBitmap, 10, offset, null);

		return returnBitmap;
	}

	/**
	 * Returns the first row, scanning down, that holds a pixel other than exact opaque white or
	 * fully transparent, or -1 if there is none. fastForward is the sampling step in both
	 * directions. Only exact matches count as blank, so off-white pixels are treated as ink.
	 */
	private static int findTop(Bitmap bmp, int imgWidth, int imgHeight, int fastForward) {
		int returnValue = -1;

		outerloop:
			for (int row = 0; row < imgHeight; row = row + fastForward) {
				for (int col = 0; col < imgWidth; col = col + fastForward) {
					int pixel = bmp.getPixel(col, row);
					if (pixel != Color.WHITE && pixel != Color.TRANSPARENT) {
						returnValue = row;
						break outerloop;
					}
				}
			}
		return returnValue;
	}

	/**
	 * Mirrors findTop but scans upward from the last row, returning the last inked row or -1.
	 */
	private static int findBottom(Bitmap bmp, int imgWidth, int imgHeight, int fastForward) {
		int returnValue = -1;

		outerloop:	
			for (int row = imgHeight -1; row >= 0; row = row - fastForward) {
				for (int col = 0; col < imgWidth; col = col + fastForward) {
					int pixel = bmp.getPixel(col, row);
					if (pixel != Color.WHITE && pixel != Color.TRANSPARENT) {
						returnValue = row;
						break outerloop;
					}
				}
			}
		return returnValue;
	}

	/**
	 * Returns the first column with ink within rows top to bottom-1, or -1 if there is none. The
	 * row found by findBottom itself is not examined.
	 */
	private static int findLeft(Bitmap bmp, int imgWidth, int bottom,  int top, int fastForward) {
		int returnValue = -1;

		outerloop:
			for (int col = 0; col < imgWidth; col = col + fastForward) {
				for (int row = top; row < bottom; row = row + fastForward) {
					int pixel = bmp.getPixel(col, row);
					if (pixel != Color.WHITE && pixel != Color.TRANSPARENT) {
						returnValue = col;
						break outerloop;
					}
				}
			}
		return returnValue;
	}

	/**
	 * Mirrors findLeft but scans leftward from the last column.
	 */
	private static int findRight(Bitmap bmp, int imgWidth, int bottom,  int top, int fastForward) {
		int returnValue = -1;

		outerloop:
			for (int col = imgWidth -1; col >= 0; col = col - fastForward) {
				for (int row = top; row < bottom; row = row + fastForward) {
					int pixel = bmp.getPixel(col, row);
					if (pixel != Color.WHITE && pixel != Color.TRANSPARENT) {
						returnValue = col;
						break outerloop;
					}
				}	
			}	
		return returnValue;
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG and returns status 200 with the path actually
	 * written, which may differ from filePath. A null bitmap returns null. A file that cannot be
	 * opened returns a status with an error message. Runtime exceptions are logged and rethrown.
	 */
	public static ResponseStatus saveBitmap(String filePath, Bitmap pic,int entryType, int top, int bottom, int left, int right) {
		Logger.logDebug("saveBitmap", TAG_NAME);
		ResponseStatus status = new ResponseStatus();

		if (pic == null) 
			return null;

		FileOutputStream fos = null;
		// An immutable source is replaced by a mutable ARGB_8888 copy before any trimming.
		if(!pic.isMutable())
		{
			pic = pic.copy(Bitmap.Config.ARGB_8888, true);//Ensure that the bitmap is mutable.
		}
		// a drawing is saved untrimmed, a signature is cropped to the given borders and padded to 4:1
		if (entryType != Entry.Type.DRAWING) {
			// Signatures use the borders the caller supplies. Other types that are not drawings
			// are trimmed by scanning for ink.
			if (entryType == Entry.Type.SIGNATURE_CAPTURE) {
				Bitmap croppedBitmap = trimBitmap(pic, top, bottom, left, right);
				pic = padSignaturesTo4By1(croppedBitmap);			
			}else{
				pic = trimBitmap(pic);			
			}
		}
		try {
			File canvasImageFile;
			canvasImageFile = new File(filePath);
			// File.canWrite is false for a path that does not exist yet as well as for a read-only
			// one. In both cases a new path from DrawableSurfaceActivity is used.
			if(!canvasImageFile.canWrite())
			{
				File imgPath = DrawableSurfaceActivity.getNewImagePath();
				canvasImageFile = imgPath;

			}
			fos = new FileOutputStream(canvasImageFile);
			pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			status.errorCode = 200;
			// The status info carries the final absolute path, so the caller learns where the
			// image was written.
			status.setStatusInfo(canvasImageFile.getAbsolutePath());
		} catch (FileNotFoundException e) {
			Logger.logAlways("error saving: " + e.getMessage(),TAG_NAME);
			status = new ResponseStatus("Error saving image, file not found.");
		}catch (RuntimeException e) {
			Logger.logAndPrintStackTrace(e, TAG_NAME);
			status = new ResponseStatus("Error saving image.");
			throw e;
		}finally{
			// Closes the stream on every path, including the rethrow. Close failures are only
			// logged.
			if (fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					Logger.logAndPrintStackTrace(e, TAG_NAME);
				}
			}
		}
		return status;
	}

	/**
	 * Holds a partial wake lock while migrating both the app directory and the old external
	 * storage directory. It then deletes the old directory only if that directory ended up empty.
	 * It always returns an empty string, and the outcome is only logged.
	 */
	public static String processDataMigration(){
		Logger.logDebug("dataMigration", TAG_NAME);

		PowerManager.WakeLock wl = null;
		// Reads the static context, so buildProcessDialog must have run first.
		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		if(pm != null)
		{
			wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "EvriBex:dataMigration");
			// The ten-minute timeout releases the lock on its own even if the release below is
			// never reached.
			wl.acquire(10 * 60 * 1000L /*10 minutes*/);
		}
		boolean suc;
		DataMigrationUtilities.handleDataMigration(AppEnvironment.getInstance().getAppDirectory());
		DataMigrationUtilities.handleDataMigration(AppEnvironment.getInstance().getOLDExternalStorageDirectory());
		// File.delete only removes an empty directory, which is why the contents are listed first.
		// A null listing, as for a missing directory, also takes the delete branch.
		File deleteDirectory = new File(AppEnvironment.getInstance().getOLDExternalStorageDirectory());
		File[] files = deleteDirectory.listFiles();
		if(files == null || files.length == 0) {
			suc = deleteDirectory.delete();
			Logger.logAlways( "Deleting /canvas/ folder " + (suc ? " succeeded" : " failed"), TAG_NAME);
		}else{
			StringBuilder sb = new StringBuilder();
			sb.append("Can't delete /canvas/ folder, remaining files: ");
			for(File file : files)
			{
				sb.append(file.getName());
				sb.append(" | ");
			}
			Logger.logAlways(sb.toString(), TAG_NAME);
		}
		try
		{
			// Checking isHeld avoids releasing a lock the timeout already dropped, which would
			// throw.
			if(wl != null  && wl.isHeld())
			{
				wl.release();
			}
		}
		catch(Exception ex)
		{
			Logger.logAndPrintStackTrace(ex, TAG_NAME);
		}
		return "";
	}

	/**
	 * Registers a new account. Only on success does it clear local databases when a different user
	 * was stored, then keep the credentials as a remembered trial account. The HTTP response is
	 * always wrapped in a ResponseStatus.
	 */
	public static ResponseStatus processSignup(final String username, final String firstName, final String lastName,
			final String companyName, final String country, final String phoneNumber, final String password,
			final String bundleId, final String industry) {
		Logger.logDebug("processSignup", TAG_NAME);

		HttpResponse httpResponse = HTTPRequests.userSignup(username, firstName, lastName, companyName, country, phoneNumber, password, bundleId, industry);

		if (httpResponse.isSuccess()) {
			String configUserName = AppConfiguration.getUsername();
			if (username.equalsIgnoreCase(configUserName) == false && !TextUtils.isEmpty(configUserName)) {
				AppEnvironment.getInstance().clearDatabases();
				Logger.logAlways("New user signup, CLEARING DATA.  Logging in as " + username + ". Last logged in as " + configUserName, TAG_NAME);
			}
			AppConfiguration.setUserPassword(password);
			AppConfiguration.setUsername(username);
			AppConfiguration.setRememberPassword("Enable");
			AppConfiguration.setIsTrial(true);
			AppConfiguration.saveConfiguration(null);
		}
		return new ResponseStatus(httpResponse);
	}

	public static ResponseStatus processWorkflowImagesRequest(long workFlowID, String formID){
		Logger.logDebug("processWorkflowImagesRequest", TAG_NAME);
		return HTTPRequests.workflowImagesRequest(workFlowID, formID);
	}

	/**
	 * A form not stored locally is fetched first. If that form belongs to a workflow missing from
	 * the local database, the files just saved are deleted and status 999 is returned. Otherwise
	 * the submission is requested.
	 */
	public static ResponseStatus processSubmissionRequest(String formID, String submissionID) {
		if(Form.findForm(formID)==null){
			ResponseStatus status = AssignmentGetSubmissionTask.getAndSaveForm(AppConfiguration.getUsername(), formID);
			if(status.isSuccess()){
				Form form = Form.findForm(formID);
				if (form != null && form.getWorkFlowID() > 0) {
					WorkFlowObj workFlow = null;
					try {
						workFlow = FileBasedDB.getDB().getWorkFlow(form.getWorkFlowID());
					} catch (Exception e) {}
					if (workFlow == null) {
						// Removes both the .fml and .dml files that getAndSaveForm wrote for this
						// form.
						DataStoreHelper.deleteFormFile(AppEnvironment.getInstance().getConcealedDirectory(), "form_" + form.getFormID() + ".fml");
						DataStoreHelper.deleteFormFile(AppEnvironment.getInstance().getConcealedDirectory(), "form_" + form.getFormID() + ".dml");
						return new ResponseStatus(999, "Workflow not found, editing not supported on this submission.");
					}
				}
			}else{
				return status;
			}
		}
		Logger.logDebug("processSubmissionRequest", TAG_NAME);
		HttpResponse httpResponse = HTTPRequests.submissionRequest(formID, submissionID, false, true);
		return new ResponseStatus(httpResponse);
	}

	/**
	 * Sends a logon message built from the stored credentials, with a request ID derived from
	 * requestID. On IOException it returns the prebuilt "Problem signing in." response instead of
	 * throwing.
	 */
	public static HttpResponse ensureValidUser(long requestID) {
		AppEnvironment.getInstance();
		String payload = CanvasXmlMessages.createLogonMessage(AppConfiguration.getUsername(), AppConfiguration.getUserPassword(), CanvasXmlMessages.createRequestID(requestID));

		HttpResponse httpResponse = new HttpResponse("Problem signing in.");
		try {
			httpResponse = HTTPHelper.OpenHttpConnection2(HttpUtils.getServicesURL(AppConfiguration.getUsername()), payload);
		} catch (IOException e) {
			Logger.logAndPrintStackTrace(e, TAG_NAME);
		}
		return httpResponse;
	}

	public static String processResponseForError(String responseXML, long requestID) {
		return processResponseForError(responseXML, requestID, false);
	}

	/**
	 * Returns an empty string when the XML parses, carries error "0" and has a matching request
	 * ID. Otherwise it returns a readable reason, or for a non-zero error the server description
	 * with the code in parentheses. Example: error "101" with description "Bad user" yields "Bad
	 * user (101)".
	 */
	private static String processResponseForError(String responseXML, long requestID, boolean attemptToLogin) {
		Logger.logDebug("processForms", TAG_NAME);
		if (responseXML != null && responseXML.length() > 0) {
			XMLResponseHandlerErrorOnly xhr = new XMLResponseHandlerErrorOnly();

			if (xhr.processXML(responseXML)) {

				ResponseNode responseNode = xhr.getResponse();

				if (responseNode != null) {

					String error = responseNode.getError();
					String respRequestID = responseNode.getRequestID();

					if (error != null && error.equals("0")) {
						if (attemptToLogin && error.equals("9001")) {
							return responseNode.getErrorDesc() +" ("+error+")";
						}
						if (!CanvasXmlMessages.checkRequestID(respRequestID, requestID)) {
							return "Server error - RequestID mismatch";
						}
					} else {
						return responseNode.getErrorDesc() +" ("+error+")";
					}
				} else {
					return "Server data did not include Response details.";
				}
			} else {
				return "Failure processing form response.";
			}
		} else {
			return "Failure extracting form response.";
		}
		return "";
	}

	/**
	 * Checks the stored credentials first, using the current time as the request ID. The payment
	 * is sent only if that logon succeeded.
	 */
	public static ResponseStatus processPaymentRequest(final String userCardInfo) {
		Logger.logDebug("processPaymentRequest", TAG_NAME);
		HttpResponse response = ensureValidUser(System.currentTimeMillis());
		if(!response.isSuccess()){
			return new ResponseStatus(response);
		}
		return HTTPRequests.paymentRequest(userCardInfo);
	}

	public static ResponseStatus processVerifySSOResponse(final String samlResponse){
		HttpResponse httpResponse = HTTPRequests.verifySSOResponse(samlResponse);
		return new ResponseStatus(httpResponse);
	}

	/**
	 * Works like processSubmissionRequest but without the workflow check. The environment flag is
	 * set just before the request and cleared right after it returns.
	 */
	public static ResponseStatus processSubmissionRequestAsNew(String formID, String submissionID) {
		Logger.logDebug("processSubmissionRequestAsNew", TAG_NAME);
		if(Form.findForm(formID)==null){
			ResponseStatus status = AssignmentGetSubmissionTask.getAndSaveForm(AppConfiguration.getUsername(), formID);
			if(!status.isSuccess()){
				return status;
			}
		}
		AppEnvironment.getInstance()._isEditingExistingSubmissionAsNew = true;
		HttpResponse httpResponse = HTTPRequests.submissionRequest(formID, submissionID, true, true);
		AppEnvironment.getInstance()._isEditingExistingSubmissionAsNew = false;
		return new ResponseStatus(httpResponse);
	}

	public static ResponseStatus processSendLogs(String additionalReason) {
		return HTTPRequests.sendLogRequest(additionalReason, true);
	}

	public static ResponseStatus processSendDatastore() {
		return HTTPRequests.sendDatastoreRequest();
	}

	/**
	 * With attemptLogin true, a login is tried first. Updates are then fetched when no login ran,
	 * when its error message is null, or when it succeeded. Otherwise the failed login status is
	 * returned.
	 */
	public static ResponseStatus processGetUpdates(final String userName, final String password, Boolean attemptLogin, Handler stackHandler) throws IncorrectPasswordError, SyncDisconnectedError  {
		Logger.logDebug("processGetUpdates", TAG_NAME);
		ResponseStatus status = null;
		if (attemptLogin) {
			sendUpdateMessage(stackHandler, R.string.msg_req_user);
			status = HTTPRequests.userLogin(userName, password);
		}
		if (status == null || status.errorMsg == null || status.isSuccess() == true){
			status = HTTPRequests.getUpdates(userName, password, false, stackHandler);
		}
		return status;
	}

	/**
	 * Acts on a pending send-logs request from the configuration. Types 1 to 3 send logs. Type 4
	 * sends the datastore first and then the logs only if that upload succeeded; on failure
	 * nothing more is sent. Other positive types send nothing. The request is cleared with
	 * setSendLogsType(-1, -1) only on success, so a failed one stays pending for the next call.
	 */
	private static void handleSendLogs() {
		ResponseStatus status = new ResponseStatus("");
		if (AppConfiguration.getSendLogsType() > 0) {
			String item = "";
			boolean completed = false;
			switch (AppConfiguration.getSendLogsType()) {
			case 1:
			case 2:
			case 3:
				item = "logs";
				completed = true;
				break;
			case 4:
				status = ProcessDialogFragment.processSendDatastore();
				item = "datastore";
				completed = true;
				break;
			}
			if (completed) {
				// With a positive request ID, the reason text appends the configured prefix and
				// the ID, e.g. the prefix followed by 42.
				if (status.isSuccess() && AppConfiguration.getSendLogsID() > 0) {
					status = ProcessDialogFragment.processSendLogs(String.format("Response to Send Logs request for %s: %s%d", item, AppConfiguration.getSupportTicketUrlPrefix(), AppConfiguration.getSendLogsID()));
				} else {
					status = ProcessDialogFragment.processSendLogs(String.format("Response to Send Logs request for %s.", item));
				}
			}

			if (status.isSuccess() == false) {
				Logger.logAlways("handleSendLogs: " + status.errorMsg, TAG_NAME);
			} else {
				AppConfiguration.setSendLogsType(-1, -1);
			}
		}
	}

	/**
	 * Runs a full sync: login, pending log requests, upload of saved responses, then update
	 * download, stopping on a login or upload failure. After updates, image files are cleared when
	 * no responses are saved. Otherwise only workflow and signature images are cleared, and only
	 * if no stored form has a positive count among the first four counts.
	 */
	public static ResponseStatus processUploadAndGetUpdates(final String userName, final String password, Handler stackHandler)  throws IncorrectPasswordError, SyncDisconnectedError  {
		sendUpdateMessage(stackHandler, R.string.msg_req_user);
		ResponseStatus status = HTTPRequests.userLogin(userName, password);
		Log.i(TAG_NAME, "Response Status is: " + status.errorCode);
		// Any non-empty error message ends the sync here, not only a status that isSuccess
		// rejects.
		if (!TextUtils.isEmpty(status.errorMsg)){
			return status;
		}
		handleSendLogs();
		sendUpdateMessage(stackHandler, R.string.msg_upload_sub);
		status = processUploadOnly(userName, password, false, stackHandler);
		if (!status.isSuccess()) {
			return status;
		}
		// The caller receives this update status, and the image cleanup below does not change it.
		status = processGetUpdates(userName, password, false, stackHandler);
		if(DataStoreHelper.hasNoSavedResponses()){
			AppEnvironment.getInstance();
			String path = AppEnvironment.getImageDirectory();
			DataStoreHelper.clearFilesByPrefixSuffix(path, "wf_img_", ".jpg");
			DataStoreHelper.clearFilesByPrefixSuffix(path, "sig_", ".jpg");
			DataStoreHelper.clearFilesByPrefixSuffix(path, "draw_", ".jpg");
		}else {
			File dir = new File(AppEnvironment.getInstance().getConcealedDirectory());
			File[] matchingFiles = dir.listFiles(new CanvasFileFilter("form_", ".fml", ".dml"));
			if(matchingFiles != null && matchingFiles.length > 0) {
				boolean deleteImages = true;
				for (File file : matchingFiles) {
					String formID = CanvasUtils.formIDFromFileName(file.getName());
					// Checks the first four counts for each form. One positive count keeps all
					// images and stops the search.
					for (int i = 0; i < 4; i++) {
						if (DataStoreHelper.getSavedResponseCountWithDispatch(formID)[i] > 0) {
							deleteImages = false;
							break;
						}
					}
					if (!deleteImages) {
						break;
					}
				}
				// Drawings are kept in this branch, unlike the branch for no saved responses.
				if(deleteImages){
					String path = AppEnvironment.getImageDirectory();
					DataStoreHelper.clearFilesByPrefixSuffix(path, "wf_img_", ".jpg");
					DataStoreHelper.clearFilesByPrefixSuffix(path, "sig_", ".jpg");
				}
			}
		}
		return status;
	}

	/**
	 * Uploads saved responses with their chunks, then images held for cloud-saved submissions,
	 * then any remaining chunks, returning early after any failed step. The list gathers name
	 * stems of responses whose upload failed and is passed on so chunk uploads skip them.
	 */
	public static ResponseStatus processUploadOnly(final String userName, final String password, boolean doLogin, Handler stackHandler) throws SyncDisconnectedError {
		Logger.logDebug("processUpload", TAG_NAME);
		ResponseStatus status;
		if (doLogin){
			sendUpdateMessage(stackHandler, R.string.msg_req_user);
			status = HTTPRequests.userLogin(userName, password);
			if (!status.isSuccess()) {
				return status;
			}
		}
		ArrayList<String> chunksPreviouslyUploaded = new ArrayList<>();
		status = uploadFormResponse(AppEnvironment.getInstance().getConcealedDirectory(), chunksPreviouslyUploaded);
		if (!status.isSuccess()) {
			return status;
		}
		//upload any image/sig files stuck in cloud storage
		ResponseStatus statusImageUpload = SubmissionSync.uploadSaveToCloudSubmissions(userName);
		if (!statusImageUpload.isSuccess()) {
			return statusImageUpload;
		}

		//upload all the remaining chunk messages
		ResponseStatus statusUploadChunkMessages = uploadRemainingChunksIfNoResponses(AppEnvironment.getInstance().getConcealedDirectory(), chunksPreviouslyUploaded);
		return statusUploadChunkMessages;
	}

	/**
	 * Sends every remaining chunk with the "form_" prefix only when no response files (.rml or
	 * .frml) are left in the directory. A missing directory, or response files still present,
	 * yields the empty-message status.
	 */
	public static ResponseStatus uploadRemainingChunksIfNoResponses(String path, ArrayList<String> chunksPreviouslyUploaded) {
		ResponseStatus status = new ResponseStatus("");
		File dir = new File(path);
		if(dir.exists()){
			String[] matchingFiles = dir.list(new CanvasFileFilter("form_", ".rml",".frml"));
			if (matchingFiles == null || matchingFiles.length < 1) {
				status = uploadContentChunk(path, "form_", chunksPreviouslyUploaded);
			}
		}
		return status;
	}

	// uploads stored responses and their content chunks
	static ResponseStatus uploadFormResponse(String path, ArrayList<String> chunksPreviouslyUploaded){
		ResponseStatus status = new ResponseStatus("");
		File dir = new File(path);
		String[] matchingFiles = dir.list(new CanvasFileFilter("form_", ".rml", ".frml"));
		for (int index = 0;index < matchingFiles.length;index++){
			StringBuffer sb = new StringBuffer(DataStoreHelper.getFileContentsAsString(path, matchingFiles[index], true));
			if (sb.length() > 0) {
				status = new ResponseStatus(HTTPRequests.uploadResponse(sb));
				if (! "".equals(status.errorMsg)) {
					// Example: "form_12_abc.rml" is renamed to "form_12_abc.frml" and the stem
					// "form_12_abc" is recorded.
					String tempRespFileName = matchingFiles[index].substring(0, matchingFiles[index].lastIndexOf('.')) + ".frml";
					Logger.logException(new Exception("Renaming form file to " + tempRespFileName));
					File dir2 = new File(dir, matchingFiles[index]);
					dir2.renameTo(new File(dir, tempRespFileName));
					chunksPreviouslyUploaded.add(matchingFiles[index].substring(0, matchingFiles[index].lastIndexOf('.')));
					return status;
				}else{
					//delete form after successful response upload. Prevents double submit.
					DataStoreHelper.deleteFile(path, matchingFiles[index]);
					// Chunks of a response are matched by its stem plus an underscore and the .cml
					// extension, e.g. "form_12_abc_001.cml".
					String tempContPrefix = matchingFiles[index].substring(0, matchingFiles[index].lastIndexOf('.')) + "_";
					status = uploadContentChunk(AppEnvironment.getInstance().getConcealedDirectory(), tempContPrefix, chunksPreviouslyUploaded);
					if (! "".equals(status.errorMsg)) {
						return status;
					}
				}
			} else {
				Logger.logError("Empty File Found, deleting file - " + matchingFiles[index], TAG_NAME);
				DataStoreHelper.deleteFile(path, matchingFiles[index]);
			}
		}
		return status;
	}

	/**
	 * Uploads the matching .cml files in case-insensitive name order, deleting each one after
	 * success and stopping at the first error. A file is skipped when its name starts with an
	 * entry of filePrefixesNotAllowedToUpload, cut at the entry's last dot.
	 */
	public static ResponseStatus uploadContentChunk(String path, String prefix, ArrayList<String> filePrefixesNotAllowedToUpload){
		ResponseStatus status = new ResponseStatus("");
		File dir = new File(path);
		if(dir.exists()){
			String[] matchingFiles = dir.list(new CanvasFileFilter(prefix, ".cml"));
			// Sorting sends the chunks of one response in name order, e.g. _001 before _002.
			Arrays.sort(matchingFiles, String.CASE_INSENSITIVE_ORDER);
			for (int index = 0;index < matchingFiles.length;index++){
				Logger.logAlways("found Content Message:" + matchingFiles[index],TAG_NAME);
				boolean previouslyUploadedAndInArrayList = false;
				for (String entry : filePrefixesNotAllowedToUpload) {
					String entryWithoutExtension = entry.substring(0, entry.lastIndexOf('.'));
					if (matchingFiles[index].startsWith(entryWithoutExtension)) {
						previouslyUploadedAndInArrayList = true;
						break;
					}
				}
				// skip chunks that belong to a response whose upload failed
				if (!previouslyUploadedAndInArrayList) {
					Logger.logAlways("uploading Content Message:" + matchingFiles[index],TAG_NAME);
					status = new ResponseStatus(HTTPRequests.uploadContent(new StringBuffer(DataStoreHelper.getFileContentsAsString(path, matchingFiles[index], true))));
					if (! "".equals(status.errorMsg)) {
						Logger.logAlways("uploadContent error occurred: " + status.errorMsg,TAG_NAME);
						return status;
					} else {
						Logger.logAlways("deleting Content Message:" + matchingFiles[index],TAG_NAME);
						DataStoreHelper.deleteFile(path, matchingFiles[index]);
					}
				}
			}
		}
		return status;
	}

	/**
	 * Joins every dispatch .dml file, in name order, into one upload. All of them are deleted only
	 * if that upload succeeded, so a failure resends the full set next time. A missing directory
	 * gives an error status.
	 */
	public static ResponseStatus processDispatchUpload() {
		Logger.logDebug("processDispatchUpload", TAG_NAME);
		File dir = new File(AppEnvironment.getInstance().getConcealedDirectory());
		if (dir.exists()){
			
			String[] dispatchFiles = dir.list(new CanvasFileFilter("dispatch_", ".dml"));
			Arrays.sort(dispatchFiles, String.CASE_INSENSITIVE_ORDER);
			StringBuffer dispatchBuffer = new StringBuffer();
			
			for (int i = 0; i < dispatchFiles.length; i++){
				dispatchBuffer.append(DataStoreHelper.getFileContentsAsString(AppEnvironment.getInstance().getConcealedDirectory(), dispatchFiles[i], true));
			}
			ResponseStatus status = HTTPRequests.uploadDispatchStatuses(dispatchBuffer);
			if (status.isSuccess()) {
				
				for (int i = 0; i < dispatchFiles.length; i++){
					DataStoreHelper.deleteFile(AppEnvironment.getInstance().getConcealedDirectory(),dispatchFiles[i]);
				}
			}
			return status;
		}

		return new ResponseStatus("Can't access file storage");
	}

	public static ResponseStatus loadForms(){
		Logger.logDebug("loadForms", TAG_NAME);
		FormManager.initializeForms();
		// The <Forms> wrapper gives the joined file contents a single root element for the XML
		// parser.
		StringBuilder formData = new StringBuilder("<Forms>");
		File dir = new File(AppEnvironment.getInstance().getConcealedDirectory());
		String[] formFiles = dir.list(new CanvasFileFilter("form_", ".fml", ".dml"));

		if (formFiles != null) {

			for (String file : formFiles){
				formData.append(DataStoreHelper.getFileContentsAsString(AppEnvironment.getInstance().getConcealedDirectory(), file, true));
			}
		}

		formData.append("</Forms>");

		Logger.logDebug("loadForms", TAG_NAME);
		// With hasError false, processPayload returns right after parsing, so request ID checks
		// and stale-file cleanup are skipped. The returned status is built from the handler's
		// failure reason.
		XMLResponseHandler xhr = processPayload(formData.toString(), false, 0, true);
		return new ResponseStatus(xhr.getFailureReason());
	}

	
	/**
	 * Builds a list database. Defined lists with negative IDs come from DefinedListUtils, then the
	 * list .lml column files are read in sorted order and merged by
	 * DataStoreHelper.loadListColumn. A null ID set reads every file that is not a defined list.
	 * Otherwise only files of requested IDs whose columns are not yet loaded are read. Nothing
	 * loads, not even defined lists, when no list file exists.
	 */
	public static ListsDataBase loadLists (HashSet<String> listIDs, boolean localListsOnly) {
		Logger.logDebug("loadLists", TAG_NAME);
		ListsDataBase listDB = new ListsDataBase("");
		File concealedDirectory = new File(AppEnvironment.getInstance().getConcealedDirectory());
		String[] listFiles = concealedDirectory.list(new CanvasFileFilter("list_", ".lml"));
		if (listFiles != null) {
			// Load the defined lists (negative IDs)
			if(listIDs != null) {
				for(String id : listIDs) {
					Integer listID = Integer.valueOf(id);
					if(listID < 0) {
						ListData listData = DefinedListUtils.loadDefinedListasReferenceListData(listID);
						if(listData != null) {
							listDB.add(listData);
						}
					}
				}
			}
			Arrays.sort(listFiles);
			for (String fileName : listFiles){
				// File names of negative IDs contain "_-", e.g. "list_-3_0.lml", and the
				// defined-list step has already handled them.
				if (fileName.contains("_-") == true) { // These are loaded above.
					continue;
				}
				// with a set of IDs, only files of listed IDs whose columns are not loaded yet are read
				boolean skipFile = listIDs != null;
				if (listIDs != null) {
					for (String listID : listIDs)	{
						if (fileName.startsWith("list_" + listID + '_') == true) {
							skipFile = false;
							//next lines check to see if we already have this list and its columns loaded
							for (ListData listData : listDB)	{
								if (listData.getID().equalsIgnoreCase(listID) && listData.getColumnsLoaded() == true){
									skipFile = true;
									break;
								}
							}
							break;
						}
					}
				}
				if (skipFile == false) {
					Logger.logDebug("Loading list: " + fileName, TAG_NAME);
					String fileContents = DataStoreHelper.getFileContentsAsString(AppEnvironment.getInstance().getConcealedDirectory(), fileName, true);
					ListData listTemp = DataStoreHelper.loadListColumn(listDB, fileContents, listIDs, localListsOnly);
					// A list is added only if its ID is not yet in the database, so a second
					// column file of the same list does not create a second entry.
					if (listTemp != null && listDB.getList(listTemp.getID()) == null) {
						listDB.addList(listTemp);
					}
				}
			}
		}
		return listDB;
	}

	/**
	 * Clears the global lists first, so the form's lists replace whatever was loaded before.
	 */
	public static String loadLists(String formID) {
		AppLists.resetLists();
		return loadListsForFormAndVerify(formID);
	}

	/**
	 * Collects every non-zero list ID used by the form's entries other than drawings, loads those
	 * lists into AppLists and verifies them. A null formID loads all lists. Returns an error text
	 * when fewer lists than IDs end up loaded or verification fails, and otherwise an empty
	 * string.
	 */
	public static String loadListsForFormAndVerify(String formID) {
		HashSet<String> allListsIDsNeededForSubmission = null;

		if (formID != null) {
			allListsIDsNeededForSubmission = new HashSet<>();
			Form form = Form.findForm(formID);
			for(Section section : form.getSections()){
				for(Sheet sheet : section.getSheets()){
					for(Entry entry : sheet.getEntries()) {
						long listID = entry.getListID();
						if (listID != 0 && entry.getEntryType() != Entry.Type.DRAWING) {
							String listIDString = String.valueOf(listID);
							if(allListsIDsNeededForSubmission.contains(listIDString) == false) {
								allListsIDsNeededForSubmission.add(String.valueOf(listID));
							}
						}
					}
				}
			}
		}
		ListsDataBase listDB = loadLists(allListsIDsNeededForSubmission, false);

		for (ListData lstData : listDB) {
			AppLists.addList(lstData);
		}

		// Comparing counts catches requested lists with no file, e.g. three IDs needed but only
		// two lists present.
		if (allListsIDsNeededForSubmission != null && AppLists.getListDB().size() < allListsIDsNeededForSubmission.size()) {
			return "Error loading data, please try refreshing apps or logging in again.";
		}
		if (AppLists.verifyLists(formID) == false) {
			return "Error loading data, please try refreshing apps or logging in again.";
		}
		return "";
	}

	/**
	 * Parses the XML into a new handler, returning it right after a successful parse when hasError
	 * is false. Otherwise it checks the response node for error "0" and a matching request ID. A
	 * new-form load then deletes stored .fml and .dml files whose form ID FormManager no longer
	 * holds. Failures are reported through the handler's failure reason, not thrown.
	 */
	public static XMLResponseHandler processPayload(String responseXML, boolean hasError, long requestID, boolean loadingNewForms) {
		Logger.logDebug("processForms", TAG_NAME);

		XMLResponseHandler xhr = new XMLResponseHandler(null);

		if (responseXML != null && responseXML.length() > 0) {
			if (xhr.processXML(responseXML, loadingNewForms)) {
				if (!hasError) { 
					return xhr;
				}
				ResponseNode responseNode = xhr.getResponse();
				if (responseNode != null) {
					String error = responseNode.getError();
					String reqeustID = responseNode.getRequestID();
					if (error != null && error.equals("0")) {
						if (!CanvasXmlMessages.checkRequestID(reqeustID, requestID)) {
							xhr.setFailureReason("Server error - RequestID mismatch");
						} else if (loadingNewForms) {
							// remove forms that aren't in the xml
							File dir = new File(AppEnvironment.getInstance().getConcealedDirectory());
							String[] formFiles = dir.list(new CanvasFileFilter("form_", ".fml"));
							for (int i=0; i < formFiles.length; i++) {
								String fileName = formFiles[i];
								// Strips the 5-character "form_" prefix and the 4-character
								// extension, e.g. "form_123.fml" gives "123".
								String formID = fileName.substring(5, (fileName.length()-4));
								boolean foundForm = false;
								for (Form tempForm : FormManager.getForms()) {
									if (formID.equalsIgnoreCase(tempForm.getFormID())) {
										foundForm = true;
										break;
									}
								}
								if (!foundForm) {
									Logger.logAlways("1. Deleting fml after not finding file: " + fileName, TAG_NAME);
									DataStoreHelper.deleteFile(AppEnvironment.getInstance().getConcealedDirectory(), fileName);
								}
							}
							formFiles = dir.list(new CanvasFileFilter("form_", ".dml"));
							for (int i=0; i < formFiles.length; i++) {
								String fileName = formFiles[i];
								// Uses the same ID extraction for the .dml files, which are
								// checked against the same form set.
								String formID = fileName.substring(5, (fileName.length()-4));
								boolean foundForm = false;
								for (Form tempForm : FormManager.getForms()) {
									if (formID.equalsIgnoreCase(tempForm.getFormID())) {
										foundForm = true;
										break;
									}
								}
								if (!foundForm) {
									Logger.logAlways("2. Deleting fml after not finding file: " + fileName, TAG_NAME);
									DataStoreHelper.deleteFile(AppEnvironment.getInstance().getConcealedDirectory(), fileName);
								}
							}
						}
					} else {
						xhr.setFailureReason(responseNode.getErrorDesc() +" ("+error+")");
					}
				} else {
					xhr.setFailureReason("Server data did not include Response details.");
				}
			} else {
				xhr.setFailureReason("Failure processing form response.");
			}
		} else {
			xhr.setFailureReason("Failure extracting form response.");
		}
		return xhr;
	}

	/**
	 * Parses dispatches from the response and checks the error code and request ID. Each dispatch
	 * whose form is known is saved through WorkFlowSync, gets a dispatch file, and is announced
	 * unless it is scheduled for the future. Dispatches with form ID "-1" remove their matching
	 * saved responses. Returns an empty string or an error text, and dispatches for unknown forms
	 * are ignored.
	 */
	public static String processDispatches(String responseXML, long requestID, String username, String password, Handler stackHandler) throws XmlPullParserException, IOException, ResponseError {
		Logger.logDebug("processDispatches", TAG_NAME);
		String errorMsg = "";

		if (responseXML != null && responseXML.length() > 0) {
			int itemOffset = 0;
			Vector<DispatchItem> dispatchListTemp = new Vector<DispatchItem>();
			XMLResponseHandlerSubmission xhrs = new XMLResponseHandlerSubmission(dispatchListTemp);
			if (xhrs.processXML(responseXML)) {
				ResponseNode responseNode = xhrs.getResponse();
				if (responseNode != null) {
					String error      = responseNode.getError();
					String reqeustID = responseNode.getRequestID();
					if (error != null && error.equals("0")) {
						if (!CanvasXmlMessages.checkRequestID(reqeustID, requestID)) {
							errorMsg = "Server error - RequestID mismatch";

						} else {
							if (xhrs.getDispatchList().size() > 0) {
								for (DispatchItem dispatchItem : xhrs.getDispatchList()) {
									Form dispatchForm = null;
									for (Form tmpForm : FormManager.getForms()) {
										if (tmpForm.getFormID().equalsIgnoreCase(dispatchItem._formID)) {
											dispatchForm = tmpForm;
											break;
										}
									}
									if (dispatchForm != null) {
										WorkFlowSync workFlowSync = new WorkFlowSync(username, stackHandler);
										workFlowSync.saveFormData(dispatchItem, null, dispatchForm);
										AppEnvironment.getInstance().removeAllFromFormList();
										DataStoreHelper.createDispatchFile(dispatchItem._dispatchID);
										if(!Response.isFutureDispatch(dispatchItem.getScheduleAt())) {
											String desc = dispatchItem._description + " (" + dispatchForm.getFormName() + ")";
											AppEnvironment.getInstance().addNewSyncItem(desc);
										}

									} else if (dispatchItem._formID.equalsIgnoreCase("-1")) {
										// itemOffset counts removals across the whole batch, so
										// only the first ten are announced.
										itemOffset =  DeleteDispatch(itemOffset, dispatchItem);
									}
								}
							}
						}
					} else {
						errorMsg = responseNode.getErrorDesc() +" ("+error+")";
					}

				} else {
					errorMsg = "Server data did not include Response details.";
				}
			} else {
				errorMsg = "Failure processing form response.";
			}
		} else {
			errorMsg = "Failure extracting form response.";
		}

		return errorMsg;
	}

	/**
	 * Searches every form's saved responses for the one carrying this dispatch's ID, handling only
	 * the first match per form. The removal is announced while fewer than ten have been announced,
	 * and the updated count is returned.
	 */
	private static int DeleteDispatch(int itemOffset, DispatchItem dispatchItem) {

		for (Form currentForm : FormManager.getForms()) {

			for(String file : DataStoreHelper.getSavedResponseList(currentForm.getFormID())) {

				String responseXML = DataStoreHelper.getFileContentsAsString(AppEnvironment.getInstance().getConcealedDirectory(), file, true);
				XMLResponseLoader xrl = new XMLResponseLoader(true);
				if (xrl.processXML(responseXML)) {
					String dispatchItemID = xrl.getDispatchItemID();

					if (dispatchItemID.equalsIgnoreCase(dispatchItem._dispatchID)) {

						File responseFile = new File(AppEnvironment.getInstance().getConcealedDirectory(), file);
						if (responseFile.exists()) {

							// The removal notice takes its description from the stored response's
							// name.
							dispatchItem._description = xrl.getResponseName();
							// responses without a save date are deleted,
							// saved ones only lose their dispatch ID
							if (xrl.getSaveDateString().length() == 0) {
								responseFile.delete();
							} else {
								DataStoreHelper.loadResponse(file);
								ResponseManager.getCurrentResponse().setDispatchID("");
								DataStoreHelper.saveResponse(false, false, true, false, false);
							}
						}

						// Announcements stop after ten. For example, the eleventh removal raises
						// the count without adding a sync item.
						if (itemOffset < 10){
							String desc = dispatchItem._description + " (" + currentForm.getFormName() +")";
							AppEnvironment.getInstance().addRmvSyncItem(desc);
						}

						itemOffset++;

						break; // match found, continue with the next form
					}			
				}
			}
		}
		return itemOffset;
	}

	/**
	 * Writes the list header line followed by the column XML to the file name loadLists reads
	 * back. For example, list 7 column 2 goes to "list_7_2.lml". Returns an empty string on
	 * success.
	 */
	public static String processListColumn(String responseXML, ListData listData, int columnIndex) {
		StringBuffer sb = new StringBuffer();
		sb.append(listData.getListHeader() + "\n");
		sb.append(responseXML);
		boolean saved = DataStoreHelper.saveStringToFile(AppEnvironment.getInstance().getConcealedDirectory(), ("list_" + listData.getID() + "_" + String.valueOf(columnIndex) + ".lml"), sb.toString().getBytes(), true);
		if (saved) {
			return "";
		}
		return "Error saving column.";
	}

	/**
	 * Saves the current response for later, with the cloud setting feeding the first and last
	 * saveResponse arguments. A metric event is sent first when that setting is on. Both message
	 * arguments are unused.
	 */
	public static String processSaveForLater(String messageText, String messageImages) {
		if (AppConfiguration.getSaveToCloudEnabled()) {
			CanvasMetrics.sendEventWithOneParameter("Submission_Saved_To_Cloud", "SubmissionGUID", ResponseManager.getCurrentResponse().getGUID());
		}
		return DataStoreHelper.saveResponse(AppConfiguration.getSaveToCloudEnabled(), false, true, true, AppConfiguration.getSaveToCloudEnabled());
	}

	/**
	 * Saves in two passes and returns the first pass's error text if there is one. Between the
	 * passes, the save description read beforehand is copied back as the description. The second
	 * pass differs only in its second argument being true.
	 */
	public static String processComplete(String messageText, String messageImages){
		String description = ResponseManager.getCurrentResponse().getSaveDescription();
		String response = DataStoreHelper.saveResponse(false, false, false, false, false);
		ResponseManager.getCurrentResponse().setDescription(description);
		if (response.trim().length() > 0) {
			return response;
		}
		return DataStoreHelper.saveResponse(false, true, false, false, false);
	}

	/**
	 * Performs the same two-pass save as processComplete, with the fourth argument true and no
	 * description copy.
	 */
	public static String processCompleteHandoff(String messageText, String messageImages){
		String response;
		response = DataStoreHelper.saveResponse(false, false, false, true, false);
		if (response.trim().length() > 0) {
			return response;
		}
		return DataStoreHelper.saveResponse(false, true, false, true, false);
	}

	/**
	 * An empty string means the response was loaded.
	 */
	public static String processLoadResponse(String filePath){
		if (DataStoreHelper.loadResponse(filePath)) {
			return "";
		}
		return "Error processing response.";
	}

	public static ResponseStatus convertToIndividualPlan(String userName, String password) {
		return HTTPRequests.convertUserToIndividualPlan(userName, password);
	}

	/**
	 * The value sits in a static field, so it outlives dialog instances.
	 */
	public static void setExpiredData(Expired expired) {
		ProcessDialogFragment.expired = expired;
	}

	public static Expired getExpiredData() {
		return ProcessDialogFragment.expired;
	}

	public static ResponseStatus processFormPublish(String formId, Handler stackHandler) {
		return HTTPRequests.publishForm(formId, stackHandler);
	}
}
