/*
 * Gathers static helpers for an Android form-filling client: confirmation and message dialogs,
 * connectivity and device checks, image scaling, and a file store in the concealed directory whose
 * names mark state by extension (.sml incomplete saves, .zml and .rml complete saves, .frml
 * pending files, .cml Base64 content chunks, .pml prompts, .dml dispatch and soft-deleted forms).
 * saveResponse picks a name through getSavedResponseFileNamePrefix, writes encrypted XML with
 * saveStringToFile, then deletes superseded files and their chunks through deleteContentChunks.
 * The load methods read back through getFileContentsAsString and XMLResponseLoader. Nearly every
 * method reads the AppEnvironment, AppConfiguration and ResponseManager singletons, which must be
 * set up before use.
 */
package com.evribex.presenter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.evribex.CanvasApplication;
import com.evribex.CanvasConstants;
import com.evribex.R;
import com.evribex.encryption.CanvasCrypto;
import com.evribex.encryption.CanvasCryptov3;
import com.evribex.model.AppEnvironment;
import com.evribex.model.AppLists;
import com.evribex.model.Entry;
import com.evribex.model.Form;
import com.evribex.model.FormBase;
import com.evribex.model.FormsDataBase;
import com.evribex.model.GenericKeyValue;
import com.evribex.model.ListData;
import com.evribex.model.ListsDataBase;
import com.evribex.model.PendingSub;
import com.evribex.model.Response;
import com.evribex.model.ResponseData;
import com.evribex.model.ResponseValue;
import com.evribex.model.Section;
import com.evribex.model.Sheet;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.Base64Coder;
import com.evribex.utils.CalculationUpdater;
import com.evribex.utils.CanvasFileFilter;
import com.evribex.utils.SubmissionHeader;
import com.evribex.utils.FileBasedDB;
import com.evribex.utils.FormManager;
import com.evribex.utils.Logger;
import com.evribex.utils.ReferenceDataUtil;
import com.evribex.utils.ResponseManager;
import com.evribex.view.activity.BaseActivity;
import com.evribex.helper.TOCHelper;
import com.evribex.view.fragment.AppListFragment;
import com.evribex.xml.XMLEncoder;
import com.evribex.xml.XMLResponseLoader;
import com.evribex.xml.XMLSimplePullParser;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;

/**
 * The helper methods of the outer class are all static; the lint suppression covers the
 * locale-free lower-casing in getDeviceName and the default-locale SimpleDateFormat built in
 * getNow.
 */
@SuppressLint({"DefaultLocale", "SimpleDateFormat"})
public class AppFunctions
{
	private static final String	TAG_NAME	= "AppFunctions";

	// Attribute names of the single Content element that createContentFiles writes into each .cml
	// chunk file; REQ_MSG_NODE_CONTENT supplies the element name and XML_GT_SLASH the start of its
	// closing tag.
	private static String REQ_CONTENT_RESULT_FORM_GUID	= "ResultFormGUID";
	private static String REQ_CONTENT_ENTRY_ID			= "EntryID";
	private static String REQ_CONTENT_CONTENT_GUID		= "ContentGUID";
	private static String REQ_CONTENT_CONTENT_INDEX		= "ContentIndex";
	private static String REQ_CONTENT_CONTENT_LAST		= "ContentLast";
	private static String REQ_CONTENT_CONTENT_VALUE		= "Value";
	private static String	REQ_MSG_NODE_CONTENT		= "Content";
	// Configuration
	private static final String		Configuration_ATTR_MobileVideo				= "MobileVideoURL";	

	private static String XML_GT_SLASH					= "</";
	File	files = new File(AppEnvironment.getInstance().getConcealedDirectory());
	private static final String	DECRYPT_ERR							= "getFileContentsAsString - decryption failed";
	
	/**
	 * Walks the context chain of the view for its Activity, falling back to the
	 * currently resumed Activity.
	 */
	public static Activity getActivity(View view) 
	{
	    // Views inflated under a themed or wrapped context hold a ContextWrapper chain rather than
	    // the Activity itself, so base contexts are unwrapped until an Activity appears; an
	    // Application context ends the loop without a match and falls through to the reflective
	    // lookup.
	    Context context = view.getContext();
	    while (context instanceof ContextWrapper) {
	        if (context instanceof Activity) {
	            return (Activity)context;
	        }
	        context = ((ContextWrapper)context).getBaseContext();
	    }
	    return getActivity();
	}
	// Reads the hidden ActivityThread through reflection and returns the activity of the first
	// record whose private paused flag is false, in the map's iteration order. Any reflection
	// failure, such as a renamed field or blocked access, is swallowed by the empty catch; that
	// case and the case of no unpaused record both give null, so every caller must handle null.
	public static Activity getActivity()
	{
	    try {
	        Class activityThreadClass = Class.forName("android.app.ActivityThread");
	        Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
	        Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
	        activitiesField.setAccessible(true);

	        Map<Object, Object> activities = (Map<Object, Object>) activitiesField.get(activityThread);
	        if(activities == null)
	            return null;

	        for (Object activityRecord : activities.values()) 
	        {               
	            Class activityRecordClass = activityRecord.getClass();
	            Field pausedField = activityRecordClass.getDeclaredField("paused");
	            pausedField.setAccessible(true);
	            
	            if (!pausedField.getBoolean(activityRecord)) {
	                Field activityField = activityRecordClass.getDeclaredField("activity");
	                activityField.setAccessible(true);
	                Activity activity = (Activity) activityField.get(activityRecord);
	                return activity;
	            }
	        }
	    } catch (Exception e) {
	    }

	    return null;
	}
	
	  // Null and zero length both count as empty; a string of spaces is not empty here, unlike a
	  // trim-based check.
	  public static boolean isEmpty(@Nullable final CharSequence str){
		    if( str == null || str.length() == 0 ){
		      return true;
		    }else{
		      return false;
		    }
		}
	  
	  // Puts the separator only between tokens: join("@", {"a", "b"}) gives "a@b", an empty array
	  // gives "", and each token goes through StringBuilder.append, so a null token becomes the
	  // text null.
	  public static String join(CharSequence separator, Object[] tokens) {
	    StringBuilder sb = new StringBuilder();
	    boolean firstTime = true;
	    for (Object token: tokens) {
	      if (firstTime) {
	        firstTime = false;
	      } else {
	        sb.append(separator);
	      }
	      sb.append(token);
	    }
	    return sb.toString();
	  }
	  
	 
	// Shows the seasonal snow only when the last passive location lies above 35 degrees north and
	// the month is December, January or February; it then stretches the ground view vertically
	// over 40 seconds and returns false. In every other case it detaches R.id.snow from its
	// parent, when present, and returns true.
	public static boolean noSnow(Context mContext, View mView)
	{
		double latitude = 0;
		
		// Without the fine location permission, or with no cached location, latitude stays 0,
		// which fails the 35 degree test, so snow is not shown; southern latitudes are negative
		// and fail it too.
		if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
		{
			Location location = ((LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
			if (location !=null)latitude = location.getLatitude();
		}
		

		View snowView = mView.findViewById(R.id.snow);
		
		
	    Calendar c = Calendar.getInstance();
	    int month = c.get(Calendar.MONTH);

		boolean farNorth = (latitude > 35);
		// Calendar.MONTH is zero-based: month > NOVEMBER matches only DECEMBER, and month < MARCH
		// matches JANUARY and FEBRUARY.
		boolean snow = (farNorth && (month > Calendar.NOVEMBER || month < Calendar.MARCH));
		
		if (!snow)
		{
			if (snowView != null && snowView.getParent() != null)
				((ViewGroup)snowView.getParent()).removeView(snowView);
			return true;
		}
		else
		{
			// This branch dereferences snowView and its ground child without a null check, so the
			// view passed in must contain R.id.snow whenever the snow conditions hold.
			snowView.findViewById(R.id.ground).animate().scaleY(7).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(40000);
			return false;
		}
	}
	
    // Picks a device label from a user-agent-like string: a BlackBerry string gives Playbook or
    // Blackberry, anything else gives Android CUP when the HasUtilityPack setting is exactly TRUE,
    // otherwise Android.
    public static String getDeviceName(String userAgent) 
    {
        // The text is lower-cased first, so the match ignores case; indexOf(...) > 0 ignores a
        // match at position 0, and the string built by getDeviceInfo begins with a comma, so a
        // match there never sits at position 0.
        if (userAgent.toLowerCase().indexOf("blackberry") > 0) 
        {
            if (userAgent.toLowerCase().indexOf("playbook") > 0) 
            {
                return "Playbook";
            } 
            else 
            {
                return "Blackberry";
            }
        }
        // The comparison is case-sensitive, so a setting of true in lower case falls through to
        // plain Android.
        if (AppConfiguration.getValue("HasUtilityPack").equals("TRUE"))
        	return "Android CUP";
        else
        	return "Android";
    }

    // Divides by the system display density and truncates: 45 px at density 2.0 gives 22 dp. It
    // reads Resources.getSystem(), so it follows the device display rather than any app-level
    // density override.
    public static int pxToDp(int px) 
    {
    	DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
    	int dp = (int) (px / metrics.density);
    	return dp;
    }

	// Multiplies by the same system density and truncates: 10 dp at density 1.5 gives 15 px, and 3
	// dp at 1.5 gives 4 px from 4.5.
	public static int dpToPx(int dp) 
    {
	   DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
	   int px = (int) (dp * metrics.density);
	   return px;     
    }
	
	
	// Builds one comma-separated record; commas are stripped from every Build value so those
	// fields cannot shift the field count. Because the record starts with an empty field,
	// prepending the device name fills that slot, giving
	// name,version,now,release,brand,,model,product,fingerprint,locale.
	public static String getDeviceInfo() 
	{
		Logger.logDebug("getDeviceInfo", TAG_NAME);
		String deviceInfo = "";
		deviceInfo += "" + ",";
		deviceInfo += CanvasConstants.getVersionNumber() + ",";
		deviceInfo += getNow() + ",";
		deviceInfo += android.os.Build.VERSION.RELEASE.replace(",", "") + ",";
		deviceInfo += android.os.Build.BRAND.replace(",", "") + ",";
		deviceInfo += "" + ",";

		deviceInfo += android.os.Build.MODEL.replace(",", "") + ",";
		deviceInfo += android.os.Build.PRODUCT.replace(",", "") + ",";
		deviceInfo += android.os.Build.FINGERPRINT.replace(",", "") + ",";

		deviceInfo += java.util.Locale.getDefault().getDisplayName();
		// The record itself is passed as the user-agent text, so a Build field containing
		// blackberry would switch the label.
		String deviceName = getDeviceName(deviceInfo);
		deviceInfo = deviceName + deviceInfo;
		return deviceInfo;
	}

	// Formats the current time as two-digit month, day and year with a 24-hour clock in the
	// default locale; a new formatter is built on every call, so no formatter instance is shared
	// between threads.
	public static String getNow() 
	{
		String dateFormat = "MM/dd/yy HH:mm:ss";
		return new SimpleDateFormat(dateFormat).format(System.currentTimeMillis());
	}

	// Adds .sml files of any prefix, pending .rml and .frml files, and .cml chunks;
	// getPendingContent() contributes chunks only when the .rml or the .frml listing is empty.
	public static boolean hasNoSavedResponses() 
	{
		int totalCount = getSavedResponseCount()+ getResponseCount() + getPendingContent();
		return (totalCount == 0);
	}

	// Position 0 shows the current folder name when one is set; every other position, and position
	// 0 outside a folder, uses the fragment tag from BaseActivity.
	public static String getActivityTitle(int position) 
	{
		String folderName = AppEnvironment.getInstance().currentFolderName;
		
		if (position == 0 && !TextUtils.isEmpty(folderName))
		{
			return folderName;
		}
		else
		{
			return BaseActivity.getFragmentTagForPosition(position);
		}
	}
	
	public static void showRejectionDialog(Context context, String description, String rejector)
	{
		// Builds the body with or without the rejector's name: a rejector value R gives "Your
		// handoff was rejected by R with the following note:" followed by a blank line and the
		// note; an empty rejector drops the "by" part.
		String msg = (!TextUtils.isEmpty(rejector) ?
				"Your handoff was rejected by " + rejector  :
				"Your handoff was rejected")  + " with the following note:\n\n" + description;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg).setTitle("Handoff Rejected").setPositiveButton("OK", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	// Shows up to two dismissable dialogs, one listing newly received submissions and one listing
	// removed ones, each item followed by a blank line. clear() is called on each returned list
	// once its dialog is shown; when both lists have items the two dialogs appear together, the
	// second above the first.
	public static void showSyncDialog(Context context)
	{
		String msg;
		AppEnvironment env = AppEnvironment.getInstance();
		ArrayList<String> items = env.getNewSyncItems();
		if(!items.isEmpty())
		{
			msg = "The following submissions have been received:\n\n";
			
			for(String item : items)
			{
				msg += item + "\n\n";
			}
			
			showDismissableMessage(context, "Notification Message", msg);
			items.clear();
		}
			
		items = env.getRmvSyncItems();
			
		if(!items.isEmpty())
		{
			msg = "The following submissions have been removed:\n\n";
		
			for(String item : items)
			{
				msg += item + "\n\n";
			}
		
			showDismissableMessage(context, "Notification Message", msg);
			items.clear();
		}					
	}
	
	public static void displayBackMessage(final Activity mCallingActivity, DialogInterface.OnClickListener ourMsgListener) 
	{
		// Delegates with clearForm false, so confirming a restart exit leaves the form list and
		// editing flags as they are.
		displayBackMessage(mCallingActivity, ourMsgListener, false);
	}
	
	public static void displayBackMessage(final Activity mCallingActivity, DialogInterface.OnClickListener ourMsgListener, boolean clearForm) 
	{
		String qtnm;
		String qtxt;
		// While editing a list item, an item that already has a key index (>= 0) is stored in the
		// list and cannot be cancelled here, so only an information dialog appears and the
		// listener is not attached.
		if(AppEnvironment.getInstance().getInsideList())
		{
			if(AppEnvironment.getInstance().getCurrentStackItem().getKeyIndex() >= 0)
			{
				 showMessage(mCallingActivity, "Unable to Cancel", "This item has already been added to the list, delete the item from the list to discard the item.", "OK", null);
				 return;
			}
			
			qtxt = "Are you sure you wish to cancel this addition to the list?";
			qtnm = "Cancel?";
			buildShowDialog(mCallingActivity, ourMsgListener, qtxt, qtnm);
		
			return;
		}
		else
		{
			qtxt = mCallingActivity.getResources().getString(R.string.cancel_app_msg);
			qtnm = mCallingActivity.getResources().getString(R.string.cancel_app_title);
			// When willAutoRestart holds, the caller's listener is replaced, so Yes finishes the
			// activity with the restart result instead of running the caller's code; clearForm
			// only matters on this path.
			if (willAutoRestart(AppEnvironment.getInstance()))
			{
				qtnm = "Exit App?";
				qtxt = "Are you sure you wish to exit out of the app?";
				ourMsgListener = new RestartCallback(mCallingActivity, clearForm);
			}
			buildShowDialog(mCallingActivity, ourMsgListener, qtxt, qtnm);
		}
	}
	
	// Yes handler used when exiting should restart the app: finishes the given activity with
	// END_RESTART, first emptying the form list and clearing both editing flags when
	// willClearForms is set.
	static class RestartCallback implements DialogInterface.OnClickListener
	{
		final Activity act;
		final boolean willClearForms;
		
		RestartCallback(Activity act, boolean willClearForms)
		{
			// Rejecting null here makes a missing activity fail when the dialog is built, not
			// later inside the click.
			if (act == null)
				throw new IllegalArgumentException();
			this.act = act;
			this.willClearForms = willClearForms;
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			if (willClearForms)
			{
				AppEnvironment env = AppEnvironment.getInstance();
				env.removeAllFromFormList();
				env._isEditingExistingSubmission = false;
				env._isEditingExistingSubmissionAsNew = false;
			}
			// result code 403 tells the calling activity to restart the app
			act.setResult(CanvasConstants.Result.END_RESTART);
			act.finish();
		}
	}

	// Restart on exit is off while an existing submission is being edited, as is or as new.
	// Otherwise the first restartApp key (any case) decides: a null or empty value, or Disable in
	// any case, gives false, and any other value gives true; no such key gives false.
	private static boolean willAutoRestart(AppEnvironment env)
	{
		if (env._isEditingExistingSubmission || env._isEditingExistingSubmissionAsNew) return false;
		for (GenericKeyValue gkv : env.getAppConfiguration()) {
			if ("restartApp".equalsIgnoreCase(gkv.getKey())) {
				String action = gkv.getValue();
				if (action == null ||action.length() == 0)
					return false;
				return ! "Disable".equalsIgnoreCase(action);
			}
		}
		return false;
	}
	
	// Shows the delete-row confirmation from string resources; the listener runs only on Yes.
	public static void displayDeleteMessage(Context mContext, DialogInterface.OnClickListener ourMsgListener) 
	{
		String qtxt = mContext.getResources().getString(R.string.delete_row_msg);
		String qtnm = mContext.getResources().getString(R.string.delete_row_title);
		buildShowDialog(mContext, ourMsgListener, qtxt, qtnm);
	}

	public static void displayCancelMessage(Context mContext) {
		// The context itself must implement DialogInterface.OnClickListener; otherwise this cast
		// throws ClassCastException.
		DialogInterface.OnClickListener ourMsgListener = (DialogInterface.OnClickListener) mContext;
		displayCancelMessage(mContext, ourMsgListener);
	}
	
	// Same list-item guard as displayBackMessage, but without the auto-restart branch, so the
	// given listener is the Yes handler whenever a confirmation is offered.
	public static void displayCancelMessage(Context mContext, DialogInterface.OnClickListener ourMsgListener) 
	{
		String qtxt;
		String qtnm;
		
		if(AppEnvironment.getInstance().getInsideList())
		{
			if(AppEnvironment.getInstance().getCurrentStackItem().getKeyIndex() >= 0)
			{
				showMessage(mContext, "Unable to Cancel", "This item has already been added to the list, delete the item from the list to discard.", "OK", null);
				return;
			}
			
			qtxt = "Are you sure you wish to cancel this addition to the list?";
			qtnm = "Cancel?";
		}
		else
		{
			qtxt = mContext.getResources().getString(R.string.cancel_app_msg);
			qtnm = mContext.getResources().getString(R.string.cancel_app_title);
		}
		
		buildShowDialog(mContext, ourMsgListener, qtxt, qtnm);
	}
	
	
	// Non-cancelable, so Back or an outside touch cannot dismiss it; No has a null listener and
	// only closes the dialog, leaving Yes as the only path to ourMsgListener.
	static void buildShowDialog(Context mContext, DialogInterface.OnClickListener ourMsgListener, String qtxt, String qtnm)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(qtnm);
		builder.setMessage(qtxt).setCancelable(false).setPositiveButton("Yes", ourMsgListener).setNegativeButton("No", null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	
	// Appends a period when missing, so "Unable to open specified URL" is shown ending in a period
	// while "Unable to launch weblink." stays as is; msg must not be null. The dialog is
	// non-cancelable, so only the button closes it, and a null listener just dismisses.
	public static void showMessage(Context ctxt, String msgTitle, String msg, String btnText, DialogInterface.OnClickListener listener) 
	{
		String msgFixed = msg;
		
		if (!msgFixed.endsWith("."))
		{
			msgFixed = msgFixed + ".";
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(ctxt);
		builder.setMessage(msgFixed).setTitle(msgTitle).setCancelable(false).setPositiveButton(btnText, listener);

		AlertDialog alert = builder.create();
		alert.show();
	}


	// Cancelable message with an OK button; the shown dialog is returned so the caller can dismiss
	// it or attach listeners.
	public static AlertDialog showDismissableMessage(Context ctxt, String msgTitle, String msg) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(ctxt);
		builder.setMessage(msg).setTitle(msgTitle).setCancelable(true).setPositiveButton("OK", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
		
		return dialog;
	}
	
	// Builds but does not show the dialog; the title is set only when non-empty and the negative
	// button only when cancelText is non-empty, so a null cancelText gives a single-button prompt.
	public static AlertDialog getPrompt(Context context, String title, String msg, String btnText, DialogInterface.OnClickListener listener, String cancelText, DialogInterface.OnClickListener cancelListener) 
	{
	
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if(!TextUtils.isEmpty(title)) 
		{
			builder.setTitle(title);
		}
		builder.setMessage(msg).setPositiveButton(btnText, listener);
		
		if(!TextUtils.isEmpty(cancelText)) 
		{
			builder.setNegativeButton(cancelText, cancelListener);
		}
	
		AlertDialog dialog = builder.create();
		return dialog;
	}


	// Same setup as getPrompt, but returns the builder so the caller can add further options
	// before creating or showing.
	public static AlertDialog.Builder getPromptBuilder(Context context, String title, String msg, String btnText, DialogInterface.OnClickListener listener, String cancelText, DialogInterface.OnClickListener cancelListener) 
	{
	
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if(!TextUtils.isEmpty(title)) 
		{
			builder.setTitle(title);
		}
		builder.setMessage(msg).setPositiveButton(btnText, listener);
		
		if(!TextUtils.isEmpty(cancelText)) 
		{
			builder.setNegativeButton(cancelText, cancelListener);
		}
	
		return builder;
	}
	
	// Returns false only when an exception is thrown; a missing file, or a delete() that returns
	// false, still gives true.
	public static boolean deleteFormFile(String theDirectory, String theFileName) 
	{
		Logger.logDebug( "deleteFormFile", TAG_NAME);
		String strFileNameFull = theDirectory + "/" + theFileName;
		try
		{
			File newFile = new File(strFileNameFull);
			if (newFile.exists()) 
			{
				newFile.delete();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	// theFileName is given without extension; the soft delete renames theFileName.fml to
	// theFileName.dml in the same directory. The renameTo result is not checked, and a missing
	// .fml still returns true.
	public static boolean softDeleteFormFile(String theDirectory, String theFileName) 
	{
		Logger.logDebug( "softDeleteFormFile", TAG_NAME);
		String oldFileName = theFileName + ".fml";
		String newFileName = theFileName + ".dml";

		String oldFileNameFull = theDirectory + "/" + oldFileName;
		String newFileNameFull = theDirectory + "/" + newFileName;
		try
		{
			File oldFile = new File(oldFileNameFull);
			if (oldFile.exists())
			{
				File newFile = new File(newFileNameFull);
				oldFile.renameTo(newFile);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	// Deletes every list_<id>_*.lml file in the concealed directory and stops at the first failed
	// delete, returning false with earlier deletions already done; a directory listing that
	// returns null counts as success.
	public static boolean deleteListFiles(String theListID)
	{
		String theFilePrefix = "list_" + theListID + "_";
		String theFileExt = ".lml";
		File directoryfiles = new File(AppEnvironment.getInstance().getConcealedDirectory());
		String allFiles[] = directoryfiles.list(new CanvasFileFilter(theFilePrefix, theFileExt));
		if (allFiles != null)
		{
			for (int i = 0; i < allFiles.length; i++)
			{
				String strFileNamePartial = allFiles[i];
				if (!AppFunctions.deleteFile(AppEnvironment.getInstance().getConcealedDirectory(), strFileNamePartial))
					return false;
			}
		}
		return true;
	}
	
	// Writes the bytes, encrypted with CanvasCryptov3 when theCanEncrypt is set, to
	// directory/fileName, replacing any existing file. Returns false when encryption fails or any
	// file operation throws; the stream is closed in finally on every path.
	public static boolean saveStringToFile(String theDirectory, String theFileName, byte[] dataToSave, boolean theCanEncrypt) 
	{
		Logger.logDebug( "saveStringToFile", TAG_NAME);
		String strFileNameFull = theDirectory + "/" + theFileName;
		FileOutputStream theFileOutputStream = null;
		
			// A missing directory is only logged; the later create or open then throws, which the
			// catch turns into false.
			if (!(new File(theDirectory).exists()))
			{
				Logger.logDebug( "saveStringToFile - Directory does not exist for directory: " + theDirectory +" filename: " + theFileName, TAG_NAME);
			}
				try
				{
					if (theCanEncrypt)
					{
						try 
						{
							Log.d("saveStringToFile", strFileNameFull);
							dataToSave = CanvasCryptov3.encryptBytes(dataToSave);
						} 
						catch (Exception e) 
						{
							Logger.logAlways("saveStringToFile - encryption failed! directory:" + theDirectory + " file:" + theFileName, TAG_NAME);
							if( e.getMessage() != null){
								Logger.logError("saveStringToFile - encryption failed: "+e.getMessage(), TAG_NAME);
							}
							return false;
						}
					}
					// An existing file is deleted and created again so no old
					// data is left behind a shorter write.
					File newFile = new File(strFileNameFull);
					if (!newFile.exists())
					{
						boolean creationComplete = newFile.createNewFile();
						Logger.logDebug( "Creation of file: " + theDirectory + " " + theFileName + ((creationComplete == false) ? " not " : " ") + " successful", TAG_NAME);
					}
					else
					{
						boolean deletionComplete = newFile.delete();
						Logger.logDebug( "Deletion of file: " + theDirectory + " " + theFileName + ((deletionComplete == false) ? " not" : "") + " successful", TAG_NAME);
						boolean creationComplete = newFile.createNewFile();
						Logger.logDebug( "Creation of file: " + theDirectory + " " + theFileName + ((creationComplete == false) ? " not" : "") + " successful", TAG_NAME);
					}
					theFileOutputStream = new FileOutputStream(strFileNameFull);
					
					theFileOutputStream.write(dataToSave);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// Read-only storage and missing paths go through the exception logger together
					// with the target path; every other failure is logged as an error.
					if(e.getMessage().contains("Read-only file system") || e.getMessage().contains("No such file"))
					{
						Logger.log("Save Response exception occurred for directory: " + theDirectory +" filename: " +theFileName);
						Logger.logException(e); 
					}
					else
					{
						Logger.logError("saveStringToFile - " + e.getMessage(), TAG_NAME);
					}
					
					return false;
				}finally{
					if (theFileOutputStream != null){
						try{
							theFileOutputStream.close();
						}catch(Exception e){
							Logger.logAlways(e.getMessage(), TAG_NAME);
						}
					}
				}
				return true;
	}

		/**
		 * returns the contents of a file as a String. Decryption is attempted if
		 * canDecrypt is true; isOldSubFile selects the older decryption.
		 * 
		 * @param f
		 * @param canDecrypt
		 * @param isOldSubFile
		 * @return the file contents, or "" if the file is missing or decryption failed
		 */

	public static String getFileContentsAsString(File f, boolean canDecrypt, boolean isOldSubFile)
	{
		// Reads the whole file with one read call into a buffer sized from f.length() cast to int,
		// then decrypts or decodes it. A missing file or an I/O exception yields "", as does a
		// failed decryption after logging; old submission files use CanvasCrypto with the
		// ENCRYPTION_PASSWORD constant, all others CanvasCryptov3.
		Logger.logVerbose("getFileContentsAsString", TAG_NAME);
		String strResponse = "";
			try 
			{
				if (f.exists()) 
				{
					long fileLength = f.length();
					byte bytes[] = new byte[(int) fileLength];
					FileInputStream fis = new FileInputStream(f);
					fis.read(bytes);
					if (canDecrypt) 
					{
						// Records the path as a Crashlytics key before decrypting, so a crash
						// inside decryption is reported with the file being read.
						com.crashlytics.android.Crashlytics.setString("Last Decryption", f.getAbsolutePath());						
						try
						{
							if (isOldSubFile)
								strResponse = CanvasCrypto.decrypt(CanvasConstants.ENCRYPTION_PASSWORD, bytes);
							else
							{
								Log.d("getFileContentsAsString", f.getPath());		
								strResponse = CanvasCryptov3.decryptData(bytes);
							}
						}
						catch (Exception e) // decryption failed
						{
							String decryptError = "getFileContentsAsString - decryption failed!  File:" + f.getPath() + " file length:" + fileLength;
							String msg = e.getMessage() + "\n";
							StackTraceElement[] pmsg = e.getStackTrace();
							if (pmsg != null)
							{
								// Only the first nine stack frames go into the log message,
								// keeping it short.
								for (int i = 0; i < 9 && i < pmsg.length; ++i)
								{
									msg += pmsg[i] + "\n";
								}
							}
							Logger.logAlways( decryptError + "\n" + msg, TAG_NAME);
							// A zero-length .sml file cannot hold any encrypted content, so it is
							// removed here; other failing files stay on disk.
							if(fileLength == 0 && f.getName().contains(".sml"))
							{
								f.delete();
							}
							
							Logger.log(decryptError);
							Logger.logException(e);
							return "";
						}
					} 
					else {
						// Without decryption the bytes are decoded with the platform default
						// charset.
						String tmp = new String(bytes);
						strResponse = tmp;
					}
					fis.close();

					System.gc();
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			} 
			return strResponse;
		
		}
	
	/**
	 * opens a file in the given directory, reads and converts the contents to a
	 * String. The result is considered to be a character string, so if the
	 * storage format is binary, clients should use some other method.
	 * 
	 * @param directory
	 * @param fileName
	 * @param canDecrypt
	 * @param isOldSubFile
	 * @return the file contents
	 */
	public static String getFileContentsAsString(String directory, String fileName, boolean canDecrypt, boolean isOldSubFile) 
	{
			// Joins directory and file name with '/' before delegating; a doubled slash from a
			// directory ending in '/' still names the same file, since java.io.File normalises it.
			File f = new File(directory + "/" + fileName);
			return getFileContentsAsString(f, canDecrypt, isOldSubFile);
	}
	
	// isOldSubFile defaults to false in this overload and the next, so they decrypt with
	// CanvasCryptov3.
	public static String getFileContentsAsString(File f, boolean canDecrypt)
	{
		return getFileContentsAsString(f, canDecrypt, false);
	}
	
	public static String getFileContentsAsString(String directory, String fileName, boolean canDecrypt) 
	{
		return getFileContentsAsString(directory, fileName, canDecrypt, false);
	}
	
	// Returns File.delete's result, so a missing file gives false; deleteListFiles stops on that
	// false.
	public static boolean deleteFile(String directory, String fileName) 
	{
		Logger.logDebug("deleteFile", TAG_NAME);
		String fullName = directory + "/" + fileName;

		File file = new File(fullName);
		return file.delete();
	}
	
	public static String getServicesURL() 
	{
		String serviceURL = "";

		String startOfURL = "";

		if (Boolean.valueOf(AppConfiguration.getValue("WebServicesUseSSL")))
		{
			startOfURL = "https://";
		}
		else 
		{
			startOfURL = "https://";
		}

		// The host comes from the WebServicesURL setting, placed after the scheme, and the sync
		// path /sync/sync is appended.
		String hostURL = AppConfiguration.getValue("WebServicesURL");
		
		serviceURL = startOfURL + hostURL + "/sync/sync";

		Logger.logVerbose("EntryValue of SyncURL: " + serviceURL, TAG_NAME);

		return serviceURL;
	}
	
	public static String getAppStoreURL()
	{
		String serviceURL = "";
	
		String startOfURL = "";
	
		if (Boolean.valueOf(AppConfiguration.getValue("WebServicesUseSSL")))
		{
			startOfURL = "https://";
		}
		else 
		{
			startOfURL = "https://";
		}
	
		// Same host as getServicesURL, but with the /library_sync/sync path.
		String hostURL = AppConfiguration.getValue("WebServicesURL");
		
		serviceURL = startOfURL + hostURL + "/library_sync/sync";
		
		return serviceURL;
	}

	// Decrypts and parses every form_*.sml file and keeps only those whose dispatch item ID is
	// "-1", building a header from the response name (the file name when that is empty) and GUID.
	// A header is marked REJECTED_WF when the handoff is flagged rejected or a rejector is
	// recorded, else WORKFLOW; files that fail to parse are skipped.
	public static Vector<SubmissionHeader> getWorkflowsOnDevice() {
		Vector<SubmissionHeader> wfx = new Vector<SubmissionHeader>();
		File directoryfiles = new File(
				AppEnvironment.getInstance().getConcealedDirectory());
		String allFormFiles[] = directoryfiles
				.list(new CanvasFileFilter("form_", ".sml"));
		for (String fname : allFormFiles) {
			String xml = AppFunctions
					.getFileContentsAsString(
							AppEnvironment.getInstance().getConcealedDirectory(),
							fname, true);
			XMLResponseLoader resobject = new XMLResponseLoader(true);

			if (resobject.processXML(xml)) {
				String dispatchID = resobject.getDispatchItemID();
				String resname = resobject.getResponseName();
				if (TextUtils.isEmpty(resname)) {
					resname = fname;
				}
				if (dispatchID.equals("-1")){
					SubmissionHeader e = new SubmissionHeader(String.format("%s", resname), resobject.getResponseGUID());
							
					Boolean handoffW = resobject.getHandOffIsRejected() || !TextUtils.isEmpty(resobject.rejector);
					e.subType = handoffW != null && handoffW ?
							SubmissionHeader.SubType.REJECTED_WF :
								SubmissionHeader.SubType.WORKFLOW;
					e.fileName = fname;
					wfx.add(e);
				}
			}
		}
		return wfx;
	}

	// 1 selects the singular resource; every other count, including 0, is written before the
	// plural resource, so 3 gives "3 " followed by that string.
	public static String getResponseCountString(int anInt) 
	{
		Logger.logDebug("getResponseCountString", TAG_NAME);
		String countstr = "";
		if (anInt == 1)
		{
			countstr = CanvasApplication.getContext().getResources().getString(R.string.one_outstanding_results);
		}
		else
		{
			countstr = Integer.toString(anInt) + " " + CanvasApplication.getContext().getResources().getString(R.string.nnn_outstanding_results);
		}
		return countstr;
	}
	
	/**
	 * Returns the number of pending content files, or 0 if total is positive
	 */
	public static int getPendingContent(int total) {
		// Any positive total short-circuits to 0 without touching the disk; otherwise every
		// form_*.cml chunk file is counted, and a null listing counts as 0.
		int count = 0;
			if (total > 0)
				return 0;
			File directoryfiles = new File(
					AppEnvironment.getInstance().getConcealedDirectory());
			String allFormFiles[] = directoryfiles
				   .list(new CanvasFileFilter("form_", ".cml"));
			count = (allFormFiles == null ? 0 : allFormFiles.length);		
		return count;
			}
			
	// Counts form_*.cml chunk files, but only when the .rml listing or the .frml listing succeeded
	// and is empty. Example: two .rml files, no .frml files and five .cml files give 5; one .rml
	// and one .frml give 0 whatever the chunk count; if both listings return null the result is 0
	// too.
	public static int getPendingContent() {
		int count = 0;
			File directoryfiles = new File(
					AppEnvironment.getInstance().getConcealedDirectory());

		String allPendingResponse[] = directoryfiles
			       .list(new CanvasFileFilter("form_", ".rml"));
		String allPendingFormResponse[] = directoryfiles
			       .list(new CanvasFileFilter("form_", ".frml"));
		// content files are only counted when one of the pending response lists is empty
		if ((allPendingResponse != null && allPendingResponse.length <= 0)
				||
		(allPendingFormResponse != null && allPendingFormResponse.length <= 0))
		{
			String allFormFiles[] = directoryfiles
				       .list(new CanvasFileFilter("form_", ".cml"));
			count = (allFormFiles == null ? 0 : allFormFiles.length);
			return count;
		}
		return 0;
					 }
	// Sum of pending form_*.rml and form_*.frml files; a null listing adds nothing.
	public static int getResponseCount() {
		int rv = 0;
		File directoryfiles = new File(
   				AppEnvironment.getInstance().getConcealedDirectory());

		String allPendingResponse[] = directoryfiles
				.list(new CanvasFileFilter("form_", ".rml"));
		if (allPendingResponse != null)rv+=allPendingResponse.length;
		
		String allPendingFormResponse[] = directoryfiles
				.list(new CanvasFileFilter("form_", ".frml"));
		if (allPendingFormResponse != null)rv+=allPendingFormResponse.length;
		return rv;
	}

	// Logs the call and always returns an empty string; the resolver is not read.
	public static String getBundleID(ContentResolver contentResolver) 
	{
			String result = "";
	        Logger.logDebug("getBundleID",TAG_NAME); 
			return result;
	}
	
	// Starts Fabric with Crashlytics only once per process, but sets the user identity from the
	// Username, UserFirstName and UserLastName settings on every call, so calling it again after
	// those settings change refreshes the crash-report identity.
	public static void initializeCrashlytics(Context context)
	{
		if (!Fabric.isInitialized())
		{	
			Fabric.with(context, new Crashlytics());
		}
		com.crashlytics.android.Crashlytics.setUserEmail(AppConfiguration.getValue("Username"));
		com.crashlytics.android.Crashlytics.setUserIdentifier(AppConfiguration.getValue("Username"));
			
		com.crashlytics.android.Crashlytics.setUserName(AppConfiguration.getValue("UserFirstName") + " " + AppConfiguration.getValue("UserLastName"));
	}

	// this function requires a Hashset of permissions that will be used if not
	// null (Bypassed if null is passed in)
	// for admin permissions of lists
	// This parses a single list from raw text: a header line, a column name
	// line and then the column values
	public static ListData loadListColumn(ListsDataBase listsDataBase,
			String xmlString, HashSet<String> listPermissions, boolean isBeingAppended) {
		// Parses text laid out as a header line, a column-name line, then one value per line. The
		// header is split on commas into list ID, two further fields and an integer fourth field
		// for a new ListData; the values become one more entry of getColumnData(). Example:
		// "L1,Name,3,2\nColA\nx\ny" on a new list adds column ColA with values x and y, and marks
		// columns loaded only if the list's column count equals 1, the number of names in
		// getColumns().
		ListData theListData = null;
		Vector<String> columnData = new Vector<String>();
		

		String searchString = "\n";
		String strCurrentLine = "";
		int iLastFound = 0;
		int iStart = 0;
		iLastFound = xmlString.indexOf(searchString, iStart);

		while (iLastFound > -1) {
			strCurrentLine = xmlString.substring(iStart, iLastFound);
		
			if (theListData == null) 
			{
				String[] splitString = strCurrentLine.split(",");
				String listID = splitString[0];
				
				// With a permission set, a list whose ID is absent is skipped by returning null
				// before the database is read; a null set means no filtering.
				if (listPermissions != null)
				{
					if (!listPermissions.contains(listID))
					{
						return null;// if there is a list permission and we do not have the list ID we skip it.
					}
				}
				
				// An existing list is reused so further columns accumulate in the same object;
				// when appending, an existing list is returned unchanged and this column is not
				// added.
				theListData = listsDataBase.getList(listID);
				if (theListData == null) {
					theListData = new ListData(splitString[0], splitString[1],
							splitString[2], Integer.parseInt(splitString[3]));
				} else {
					if (isBeingAppended) {
						return theListData;
					}
				}
				
				// the line after the header holds the column name
				iStart = iLastFound + 1;
				iLastFound = xmlString.indexOf(searchString, iStart);
				String strColumnLine;
				// If the column-name line is the last line, no newline follows it, indexOf gives
				// -1 and substring throws; when appending, the list is then returned with
				// _listVersion set to "0", otherwise null.
				try
				{
					strColumnLine = xmlString.substring(iStart, iLastFound);
				}
				catch (Exception e)
				{
					Logger.logAlways("loadListColumn: currentLine error", TAG_NAME);
					Logger.logAlways("loadListColumn: strCurrentLine - " + strCurrentLine, TAG_NAME);
					Logger.logAlways("loadListColumn: iStart - " + String.valueOf(iStart), TAG_NAME);
					Logger.logAlways("loadListColumn: iLastFound - " + String.valueOf(iLastFound), TAG_NAME);
					
					Logger.logError("loadListColumn:" + xmlString, TAG_NAME);
					if (isBeingAppended)
					{
						theListData._listVersion = "0";
						return theListData;
					}
					else
					{
						return null;
					}
				}
				if (iLastFound <= -1)
				{
					break;
				}
				theListData.getColumns().add(strColumnLine.trim());
			} else {
				columnData.add(strCurrentLine.trim());
			}
			// Moves past the newline just consumed; the loop ends when no further newline exists.
			iStart = iLastFound + 1;
			iLastFound = xmlString.indexOf(searchString, iStart);
		}
		
		// the last line has no trailing newline
		strCurrentLine = xmlString.substring(iStart);
		
		if (strCurrentLine.length() > 0) {
			columnData.add(strCurrentLine);
		}

		if (theListData != null) {
			theListData.getColumnData().add(columnData);
			int theColumnCount = theListData.getColumns().size();
			theListData.setColumnsLoaded(theColumnCount == theListData.getColumnCount());
			return theListData;
		}
		
		Logger.logAlways("loadListColumn: listData not created", TAG_NAME);
		Logger.logAlways("loadListColumn:" + xmlString, TAG_NAME);
		return null;
	}
	
	/**
	 * Base64 encodes the given file in chunks of 200 KB and writes each chunk as a
	 * content file. Images are rescaled to a temporary file first when compression
	 * is enabled, when a rescale is forced or when the file is larger than 13 MB.
	 * 
	 * @param contentFilePrefix String prefix for the content file names
	 * @param responseFormGUID String Guid for the form
	 * @param entryID String Entry ID associated to the input with the uploaded file
	 * @param contentGUID String Guid for the input response on the form
	 * @param contentFileName String Path to the input file name that requires base64 encoding
	 * @return true if all chunks were written
	 */
	public static boolean createContentFiles(String contentFilePrefix, String responseFormGUID, String entryID, String contentGUID, String contentFileName, boolean forceImageRescale, Form form)
	{
		try 
		{
			// The CompressImages setting equal to Enable (any case) rescales every image;
			// otherwise only large files or forced calls are rescaled.
			boolean rescaleAllImages = AppConfiguration.getValue("CompressImages").equalsIgnoreCase("Enable");
			
			// The path is split at its last '/'; a path without '/' makes substring throw, which
			// the outer catch turns into false.
			String sourceDir = contentFileName.substring(0, contentFileName.lastIndexOf('/'));
			String sourceFileName = contentFileName.substring(contentFileName.lastIndexOf('/')+1);
			String targetDir1 = sourceDir;
			String targetFileName = sourceFileName;
			String rescaledImage = contentFileName;

			// The form's quality and size limit apply only when positive, defaulting to 90 and
			// 800.
			int compressQuality = form.compQuality > 0 ? form.compQuality : 90;
			int dimension = form.compDim > 0 ? form.compDim : 800;
			final double forceReScaleSize = 13.0; // MB
			final long forceReScaleBytes = 13631488L;
		
			File f = new File(sourceDir, sourceFileName);
			if (!f.exists()) {
				Logger.logAlways(String.format("createContentFiles: image file does not exist - <%s> ImgDir: <%s> SrcFileName: <%s>", contentFileName, sourceDir, sourceFileName), TAG_NAME);
				return false;
			}
			long fsize = f.length();
			// Size in MB is bytes divided by 1024 twice; a 20 MB file exceeds 13 and forces a
			// rescale at quality 90 and 800 px, overriding the form's values.
			if ((fsize/1024.0)/1024.0 > forceReScaleSize || forceImageRescale) {
				rescaleAllImages = true;
				compressQuality=90;
				dimension = 800;
			}
			
			// The rescaled output is a JPEG named tmp_<source name> in the temp image directory,
			// and the chunking below reads from that copy instead of the source.
			if (rescaleAllImages) {
				// create a scaled down bitmap and save that.
				 targetDir1 = AppEnvironment.getTempImageDirectory();
				 targetFileName =  "tmp_" + sourceFileName;
				 rescaledImage = targetDir1 + "/" + targetFileName;
				
				File file = new File(contentFileName);
				// Caps dimension at 800 and quality at 90 for a source larger than this byte
				// threshold, which matters when CompressImages enabled the rescale with larger
				// form values.
				if (file.exists() && file.length() > forceReScaleBytes)
				{
					if (dimension > 800)
						dimension = 800;
					if (compressQuality > 90) 
						compressQuality = 90;
				}
				Bitmap bmp = GetScaledBitmap(contentFileName, dimension );
				FileOutputStream out = new FileOutputStream(rescaledImage);
				// The image is always recompressed as JPEG, whatever the source format.
				bmp.compress(Bitmap.CompressFormat.JPEG, compressQuality, out);
				out.close();
				bmp.recycle();
				try
				{
					// The EXIF copy is best effort: a failure is logged and the chunks are still
					// produced from the rescaled image.
					copyExifAttributes(contentFileName, rescaledImage);
				}
				catch (IOException ioe)
				{
					Logger.logAlways("Problem copying exif data:" + ioe.getMessage(),  TAG_NAME);
				}
			}
		

			f = new File(targetDir1, targetFileName);
			if (!f.exists()) {
				Logger.logAlways(String.format("createContentFiles: image file does not exist - <%s> ImgDir: <%s> SrcFileName: <%s>", contentFileName, targetDir1, targetFileName), TAG_NAME);
				return false;
			}
			FileInputStream fis = new FileInputStream(f);
			// Each chunk holds up to 200 KB of raw bytes; Base64 grows a full chunk to 273,068
			// characters (68,267 groups of 4). A 450 KB file yields chunks of 200, 200 and 50 KB
			// with indexes 0, 1 and 2.
			final int maxSize = 200 * 1024;
			byte[] tmp = new byte[maxSize];
			int bytesRead = fis.read(tmp);
			boolean moreContent = (bytesRead > -1);
			// An empty file reads -1 at once, so no chunk file is written and the method still
			// returns true without recording the source.
			int index = -1;
			while(moreContent)
			{
				boolean uniqueFileName = false;
				String strFileName;
				// index only grows, so each chunk takes the next index whose file name is not yet
				// used in the concealed directory; names are prefix_<content file index>_<padded
				// index>.cml.
				while(uniqueFileName == false)
				{
					index+=1;
					strFileName = contentFilePrefix + "_" + String.valueOf(AppEnvironment.getInstance().getContentFileIndex())+"_" + AppFunctions.formatIndex(index) + ".cml";
					File file = new File(AppEnvironment.getInstance().getConcealedDirectory(), strFileName);
					uniqueFileName = !file.exists();
				}
				
				byte[] bytesArray = new byte[bytesRead];
				System.arraycopy(tmp, 0, bytesArray, 0, bytesRead);
				char tmpval[] = Base64Coder.encode(bytesArray);
				// The next block is read before this chunk is written so ContentLast can tell
				// whether this chunk is the final one.
				bytesRead = fis.read(tmp, 0, maxSize);
				moreContent = ( bytesRead > -1);
				
				strFileName = contentFilePrefix + "_" + String.valueOf(AppEnvironment.getInstance().getContentFileIndex())+"_" + AppFunctions.formatIndex(index) + ".cml";
				Logger.logAlways("creating Content file:" + strFileName +" from "+contentFileName, TAG_NAME);
				StringBuffer fg = new StringBuffer();
				// Each chunk file holds one Content element whose attributes carry form GUID,
				// entry ID, content GUID, chunk index and the last flag; the Base64 text goes into
				// the Value attribute.
				fg.append("<" + REQ_MSG_NODE_CONTENT + " " + REQ_CONTENT_RESULT_FORM_GUID + "=\"" + responseFormGUID + "\" ").append(REQ_CONTENT_ENTRY_ID + "=\"" + entryID + "\" " + REQ_CONTENT_CONTENT_GUID + "=\"" + contentGUID + "\" ").append(
						REQ_CONTENT_CONTENT_INDEX + "=\"" + String.valueOf(index) + "\" " + REQ_CONTENT_CONTENT_LAST + "=\"" + String.valueOf(!moreContent) + "\" " + REQ_CONTENT_CONTENT_VALUE + "=\"");
				Logger.logAlways("creating Content file for:" + fg, TAG_NAME);
				fg.append(tmpval).append("\" >").append(XML_GT_SLASH + REQ_MSG_NODE_CONTENT + ">");
				boolean savedOK = AppFunctions.saveStringToFile(AppEnvironment.getInstance().getConcealedDirectory(), strFileName, fg.toString().getBytes(), true);
				// A failed save ends the loop at once; that path returns false without recording
				// the source file.
				moreContent = moreContent && savedOK;
				
				if (!moreContent)
				{
					fis.close();

					// delete temp rescaled images
					if (!rescaledImage.equalsIgnoreCase(contentFileName))
					{
						boolean theImageFileDeleted = f.delete();
						if (theImageFileDeleted != true)
						{
							Logger.logError("createContentFiles: temp image file was not deleted - " + rescaledImage, TAG_NAME);
						}
					}
					new File(sourceDir, sourceFileName);
					// Only a complete, successfully written chunk set adds the source path to
					// getContentSourceFiles.
					if (savedOK)
						AppEnvironment.getInstance().getContentSourceFiles().add(contentFileName);
					else
						return false;
				}
			}
			fis.close();
			return true;
		} 
		catch (Exception e) 
		{
			if (e.getMessage() != null)
			{
				Logger.logAlways("createContentFiles: "+e.getMessage(), TAG_NAME);
				Logger.logException( e);
			}
			
		}
		return false;
	}
	

    // Copies orientation, GPS position, timestamps and camera make and model from the source to
    // the rescaled JPEG, since Bitmap.compress writes no EXIF data; without the orientation tag a
    // rotated photo would display unrotated.
    private static void copyExifAttributes(String srcImg, String destImg) throws IOException
	{
		ExifInterface inExif = new ExifInterface(srcImg);
		ExifInterface outExif = new ExifInterface(destImg);
		setExifData(inExif, outExif, ExifInterface.TAG_ORIENTATION);
		setExifData(inExif, outExif, ExifInterface.TAG_GPS_LATITUDE);
		setExifData(inExif, outExif, ExifInterface.TAG_GPS_LONGITUDE);
		setExifData(inExif, outExif, ExifInterface.TAG_DATETIME);
		setExifData(inExif, outExif, ExifInterface.TAG_DATETIME_DIGITIZED);
		setExifData(inExif, outExif, ExifInterface.TAG_GPS_TIMESTAMP);
		setExifData(inExif, outExif, ExifInterface.TAG_GPS_DATESTAMP);
		setExifData(inExif, outExif, ExifInterface.TAG_MAKE);
		setExifData(inExif, outExif, ExifInterface.TAG_MODEL);
		outExif.saveAttributes();
	}
	
	// Tags absent from the source are skipped, so the destination keeps whatever it had for them.
	public static void setExifData(ExifInterface inExif, ExifInterface outExif, String constTag)
	{
		String str = inExif.getAttribute(constTag);
		if (str != null)
			outExif.setAttribute(constTag,str);
	}

	
	/**
	 * Create a prompt info file for a response.
	 * @return true unless building the file content failed
	 */
	public static boolean createPromptFile(String promptInfo, String responseFileName, String description) 
	{
		try 
		{
			// The file is named prompt_<response file name>.pml; only the description is escaped
			// for a double-quoted attribute, while promptInfo and the response name are inserted
			// as they are. The result of the save is not checked.
			String name = "prompt_" + responseFileName + ".pml";
	
			Logger.logAlways("creating Prompt file:" + name, TAG_NAME);
	
			StringBuffer fg = new StringBuffer();
			fg.append("<Prompt ID=\"" + promptInfo + "\" Response=\"" + responseFileName
					+ "\" ResponseText=\"" + XMLEncoder.attributeValue(description,'"',true) + "\" >").append(XML_GT_SLASH + "Prompt>");
	
			AppFunctions.saveStringToFile(AppEnvironment.getInstance().getConcealedDirectory(), name, fg.toString().getBytes(), true);
			return true;	
		}
		catch (Exception e) 
		{
			Logger.logError("createPromptFile: "+e.getMessage(), TAG_NAME);
			return false;
		}	
	}
	
	/**
	 * Create a dispatch file. 
	 */
	public static boolean createDispatchFile(String dispatchID) 
	{
		Logger.logDebug("createDispatchFile", TAG_NAME);
		// Writes dispatch_<id>.dml, encrypted, holding one empty DI element with the ID; returns
		// whether the save succeeded.
		String name = "dispatch_" + dispatchID + ".dml";
		StringBuffer fg = new StringBuffer();
		fg.append("<DI ID=\"" + dispatchID + "\"" + "/>");
		return (AppFunctions.saveStringToFile(AppEnvironment.getInstance().getConcealedDirectory(), name, fg.toString().getBytes(), true));
	}
	
	// Pads one-digit indexes to three characters: 7 gives "007", while 42 and 123 stay as they
	// are.
	private static String formatIndex(int index) {
		String strIndex = String.valueOf(index);
		if (strIndex.length() == 1) {
			strIndex = "00" + strIndex;
		} else if (strIndex.length() == 1) {
			strIndex = "00" + strIndex;
		}
		return strIndex;
	}
	
	public static int getSavedResponseCount()
	{
		// Counts every .sml file in the concealed directory regardless of prefix; a missing
		// directory, or a listing that returns null (logged), gives 0.
		File directoryfiles = new File(AppEnvironment.getInstance().getConcealedDirectory());
		
		if (directoryfiles.exists() && directoryfiles.isDirectory())
		{
			String allFormFiles[] = directoryfiles
					.list(new CanvasFileFilter("", ".sml"));
			
			if (allFormFiles == null)
			{
				logFileListError(String.format("Null for file dir : %s", directoryfiles.toString()));
				return 0;
			}
			
			return allFormFiles.length;
		}
		
		return 0;
	}

	/**
	 * returns a number for how many saved responses there are 
	 * @param formID
	 *            String for the formID
	 * @return the number of saved responses for the form
	 */

	public static int getSavedResponseCount(String formID) 
	{
		
		// A null formID is logged but not rejected; string concatenation turns it into the prefix
		// form_null.
		if (formID == null)
		{
			Logger.logAlways("formID is null", TAG_NAME);
		}
		
		int returnCount = getSavedResponseList(formID).length;

		
		return returnCount;
		
	}

	/**
	 * returns true if there is a saved response or pending xml response
	 * 
	 * @param formID
	 * @return true if there is a saved response or pending xml response
	 */

	public static boolean hasSavedOrPendingResponses(String formID) 
	{
		
		// True when the form has any .sml file, else when its .rml, .frml and .zml files together
		// number at least one. A null .rml or .zml listing returns false at once, even if files of
		// another kind exist.
		if (formID == null)
		{
			Logger.logAlways("formID is null", TAG_NAME);
			return false;
		}
		
		String allFormFiles[] = getSavedResponseList(formID);
		
		if (allFormFiles != null && allFormFiles.length > 0)
			return true;

		File directoryfiles = new File(AppEnvironment.getInstance().getConcealedDirectory());
		
		String allFailedResponseFiles[] = directoryfiles
				.list(new CanvasFileFilter("form_" + formID, ".rml"));
		
		if (allFailedResponseFiles == null)
		{
			logFileListError(String.format("Null rml form files for formID: %s dir: %s", formID, directoryfiles.toString()));
			return false;
		}
		
		String allFormFiles2[] = directoryfiles.list(new CanvasFileFilter("form_" + formID, ".frml"));
		int rmlbased = allFailedResponseFiles.length + (allFormFiles2 == null ? 0 : allFormFiles2.length);
		
		String allPendingResponse[] = directoryfiles
				.list(new CanvasFileFilter("form_" + formID, ".zml"));
		
		if (allPendingResponse == null )
		{
			logFileListError(String.format("Null zml form files for formID: %s dir: %s", formID, directoryfiles.toString()));
			return false;
		}
		
		boolean hasContentPending =  rmlbased + allPendingResponse.length > 0;
		
		return hasContentPending;
	}

	private static void logFileListError(String message) 
	{
		// A new, unthrown NullPointerException supplies a stack trace showing which caller met the
		// null listing.
		Logger.logError(String.format("%s\n%s", message, Log.getStackTraceString(new NullPointerException())), TAG_NAME);
	}

	// Matches the content chunks of one base name: names starting with the base plus "_" and
	// ending in .cml, so base form_12_5 matches form_12_5_0_000.cml.
	static class ContentChunkFilter implements FilenameFilter
	{
		String fileStart;
		
		public ContentChunkFilter(String friend)
		{
			fileStart = friend + "_";
		}
		@Override
		public boolean accept(File dir, String filename) 
		{
			return filename.startsWith(fileStart) && filename.endsWith(".cml");
		}
		
	}
	
	/**
	 * returns a string[] of the saved files of a form.
	 * 
	 * @param formID
	 *            String for the formID
	 * @return the saved file names, empty if the directory could not be listed
	 */

	public static String[] getSavedResponseList(String formID)
	{
		// Returns an empty array instead of null when the directory cannot be listed, so callers
		// can read length directly.
		File directoryfiles = new File(
				AppEnvironment.getInstance().getConcealedDirectory());

		String allFormFiles[] = directoryfiles
				.list(new CanvasFileFilter("form_"
						+ formID, ".sml"));
		if (allFormFiles == null)
		{
		  logFileListError(String.format("Null form files for formID: %s dir: %s", formID, directoryfiles.toString()));
		  allFormFiles = new String[0];
		}
		return allFormFiles;
	}
	
	/**
	 * returns a number for how many pending responses there are 
	 * @param formID
	 *            String for the formID
	 * @return the number of pending responses for the form
	 */

	public static int getPendingResponseCount(String formID) 
	{
		return getPendingResponseList(formID).length;  
	}
	
	/**
	 * returns a string[] of the pending files of a form.
	 * 
	 * @param formID
	 *            String for the formID
	 * @return the pending file names, empty if the directory could not be listed
	 */
	public static String[] getPendingResponseList(String formID)
	{
		// Lists form_<id> files with the .rml or .frml suffix passed to the filter; a null listing
		// becomes an empty array.
		File directoryfiles = new File(
				AppEnvironment.getInstance().getConcealedDirectory());

		String allFormFiles[] = directoryfiles
				.list(new CanvasFileFilter("form_" + formID, 
						".rml",
						".frml"));
		
		if (allFormFiles == null)
		{
		  logFileListError(String.format("Null form files for formID: %s dir: %s", formID, directoryfiles.toString()));
		  allFormFiles = new String[0];
		}
		return allFormFiles;
	}

	
	/**
	 * returns the saved files of a form counted by kind:
	 * {0} without dispatch, {1} workflow items, {2} dispatched items,
	 * {3} rejected workflow items.
	 * 
	 * @param formID
	 *            String for the formID
	 * @return the four counts
	 */

	public static int[] getSavedResponseCountWithDispatch(String formID) 
	{
		if (formID == null)
		{
			Logger.logAlways("formID is null", TAG_NAME);
		}
		
		if ((AppEnvironment.getInstance().getConcealedDirectory() == null))
		{
			Logger.logAlways("getConcealedDirectory() is null", TAG_NAME);
		}

		// Each matching .sml file is decrypted and parsed by categorizeSML, which adds one to the
		// slot for its kind; a null listing returns all zeros.
		File directoryfiles = new File(AppEnvironment.getInstance().getConcealedDirectory());
		String filePrefix = "form_" + formID;
		String fileSuffix = ".sml";
		String formFiles[] = directoryfiles.list(new CanvasFileFilter(filePrefix, fileSuffix));
		
		int newCountIdxArray[] = new int[] { 0, 0, 0, 0 };
		
		if (formFiles == null)
		{
			Logger.logAlways(String.format("formFiles is null. dir: %s filePrefix: %s",
				directoryfiles.toString(), filePrefix), TAG_NAME);
			return newCountIdxArray;
		}
		for (int i = 0; i < formFiles.length; ++i)
		{
			String fileName = formFiles[i];
			newCountIdxArray = categorizeSML(fileName, newCountIdxArray);
		}
		
		return newCountIdxArray;
	}

	// Increments one slot of the array in place and returns it: an empty dispatch ID goes to slot
	// 0, "-1" to slot 3 when the handoff is rejected or a rejector is set and to slot 1 otherwise,
	// and any other ID, such as "57", to slot 2. Files that fail to parse add nothing.
	private static int[] categorizeSML(String fileName, int[] newCountIdxArray)
	{
		String strResponse = AppFunctions.getFileContentsAsString(
				AppEnvironment.getInstance().getConcealedDirectory(), fileName, true);
		if (strResponse == null)Logger.logAlways("strResponse is null", TAG_NAME);
		XMLResponseLoader anObject = new XMLResponseLoader(false);
		if ( anObject.processXML(strResponse))
		{
			String dispatchItemID = anObject.getDispatchItemID();
			if (dispatchItemID == null)
				Logger.logAlways("getDispatchItemID() is null", TAG_NAME);
			if (dispatchItemID.length() <= 0)
			{
				newCountIdxArray[0]++;
			} 
			else if 
			(dispatchItemID.equals("-1"))
			{
				if (anObject.getHandOffIsRejected() 
						|| !TextUtils.isEmpty(anObject.rejector))
				{
					newCountIdxArray[3]++;
				}
				else
				{
					newCountIdxArray[1]++;
				}
			}
			else 
			{
				newCountIdxArray[2]++;
			}
		}
		return newCountIdxArray;
	}
		/**
		 * returns the pending content files (.cml), sorted by name
		 * 
		 * @return the sorted content file names
		 */
		public static String[] getContentList()
		{
			// Lists all form_*.cml chunk files and sorts them case-insensitively by name, so
			// chunks sharing a prefix sit next to each other.
			File directoryfiles = new File(
					AppEnvironment.getInstance().getConcealedDirectory());
			
			String allPendingContent[] = directoryfiles
					.list(new CanvasFileFilter("form_", ".cml"));
			Arrays.sort(allPendingContent, String.CASE_INSENSITIVE_ORDER);
			
		    return allPendingContent;
		}

		/**
		 * encrypt and save the current response of the current form to a file.
		 */
		public static String saveResponse(boolean isChunking, boolean isComplete,	boolean isContinue, boolean isISManagerSave) {
		// Uses the current form and response held by ResponseManager.
		return saveResponse(isChunking, isComplete, isContinue, isISManagerSave, ResponseManager.getCurrentForm(), ResponseManager.getCurrentResponse());
	}
	
	/**
	 * encrypt and save the response to a file. The file name distinguishes
	 * between multiple responses for a form by the time of saving; the name is
	 * stored in the response afterwards.
	 * 
	 * @return "" on success, an error message otherwise
	 */
	public static String saveResponse(boolean isChunking, boolean isComplete,	boolean isContinue, boolean isISManagerSave, Form theForm, Response theResponse)
	{
		Logger.logDebug("saveResponse", TAG_NAME);
		Logger.logInfo("saveResponse - complete:" + isComplete + " continue:" + isContinue, TAG_NAME);
		
		// A chunking save starts with an empty imageErrors list, which is inspected after the
		// write: any entry keeps the old file in place.
		if (isChunking)
		{
			AppEnvironment appEnv = AppEnvironment.getInstance();
			appEnv.imageErrors = new Vector<>();
		}
		
		// With isContinue set, the passed response is replaced by ResponseManager's current one.
		if (isContinue == true) 
		{
			theResponse = ResponseManager.getCurrentResponse();
		} 
		
		String justFileName = "";
		String theFullSaveFileName = "";
		String oldRMLFileName = null;
		if (!isChunking)
		{
			// A non-chunking save reuses the response's own file name; justFileName is the text
			// before the first '.', so form_12_99.sml gives form_12_99.
			theFullSaveFileName = theResponse.getFileName();
			if (theFullSaveFileName.length() > 0)
			{
				justFileName = theFullSaveFileName.substring(0, theFullSaveFileName.indexOf("."));
				if (theFullSaveFileName.endsWith(".rml") == true)
				{
					// a pending .rml is saved under a new name and removed afterwards
					oldRMLFileName = theFullSaveFileName;
					theFullSaveFileName = "";
				}
			} 
		} 
		
		Logger.logDebug("saveResponse - filePrefix: "+justFileName, TAG_NAME);

		String fileExtension = "";
		// Extension by case: incomplete gives .sml whether chunking or not, complete without
		// chunking gives .zml, complete with chunking gives .rml.
		if (isComplete == false) 
		{
			fileExtension = ".sml";
		} 
		else if (isChunking == false) 
		{ 
			fileExtension = ".zml";
		} 
		else 
		{ 
			fileExtension = ".rml";
		}
		
		Logger.logDebug("saveResponse - checking for filename: "+theFullSaveFileName, TAG_NAME);

		// A fresh name is made for every complete save and whenever no name is known; an
		// incomplete save of a response that already has a name overwrites that same file.
		if (theFullSaveFileName.length() == 0 || isComplete == true)
		{
			justFileName = getSavedResponseFileNamePrefix(isChunking, isComplete, theResponse, "form_" + theResponse.getForm().getFormID() + "_", fileExtension);
			theFullSaveFileName = justFileName + fileExtension;
			Logger.logDebug("saveResponse - set fullFileName: " + theFullSaveFileName, TAG_NAME);
		} 

		Logger.logDebug("saveResponse - creating form Data from XML", TAG_NAME);
		
		// A non-chunking save without a description gets "*** " followed by getNow() as its
		// description.
		if(!isChunking && theResponse.getSaveDescription().length() == 0){
			theResponse.setDescription("*** "+getNow());
		}
		String xml = theResponse.createXML(justFileName, isChunking);

		Logger.logDebug("saveResponse - done creating form Data", TAG_NAME);
		String directory = AppEnvironment.getInstance().getConcealedDirectory();
		// The XML is stored encrypted; on failure nothing is deleted or renamed and the error text
		// is returned.
		boolean theResult = AppFunctions.saveStringToFile(directory, theFullSaveFileName, xml.getBytes(), true);
		
		if (theResult == false)
		{
			Logger.logAlways("Saved file failed for directory: " + directory +" and filename: " + theFullSaveFileName + " of length: " + xml.length() + ".  Complete bool is: " + isComplete + ".  Chunk bool is: " + isChunking, TAG_NAME);
			return "Error Saving Response";
		}
		
		Logger.logAlways("Saved file " + theFullSaveFileName + " of length: " + xml.length() + ".  Complete bool is: " + isComplete + ".  Chunk bool is: " + isChunking, TAG_NAME);
		
		String oldName = theResponse.getFileName();
		if (isChunking)
		{					
			AppEnvironment appEnv = AppEnvironment.getInstance();
			// With image errors the old file stays and only the updated name is recorded.
			// Otherwise the old file is deleted, its chunk files too when it was an .rml, and then
			// the response takes the new name.
			if (appEnv.imageErrors != null && appEnv.imageErrors.size() >= 1)
			{
				Logger.logAlways("image errors for submission: " +theResponse.getFileName(), TAG_NAME);
				for (int i = 0; i < appEnv.imageErrors.size(); ++i)
				{
					Logger.logAlways("image errors on: " + appEnv.imageErrors.get(i).fullFilePath, TAG_NAME);
				}
				theResponse.setUpdatedFileName(theFullSaveFileName);
			}
			else
			{
				if (new File(AppEnvironment.getInstance().getConcealedDirectory(), theResponse.getFileName()).delete() == true
						&& theResponse.getFileName().endsWith(".rml") == true)
				{
					Logger.logDebug("Delete successful for "+theResponse.getFileName(),TAG_NAME);
					deleteContentChunks(theResponse.getFileName());	
				}
				theResponse.setFileName(theFullSaveFileName);
			}
		}
		else // not chunking
		{
			// A complete save under a new name removes the old file and, for .rml or .frml names,
			// its chunks; names are compared ignoring case.
			if (isComplete == true && oldName.length() > 0 && oldName.equalsIgnoreCase(theFullSaveFileName) == false)
			{
				File f = new File(AppEnvironment.getInstance().getConcealedDirectory(), oldName);
				Logger.logDebug("Cleaning up old file","SUBCOMPLETION");
				if (f.exists() == true && f.delete() == true) 
				{
					Logger.logDebug("Delete successful for "+oldName, TAG_NAME);
					deleteContentChunks(oldName);
				}
			}
			theResponse.setFileName(theFullSaveFileName);
		}
		
		// The pending .rml captured before the save is removed only now, after the new file has
		// been written, so a failed write leaves it on disk.
		if (!TextUtils.isEmpty(oldRMLFileName))
		{
			File f = new File(AppEnvironment.getInstance().getConcealedDirectory(), oldRMLFileName);
			Logger.logDebug("Cleaning up old file","SUBCOMPLETION");
			if (f.exists() == true && f.delete() == true) 
			{
				Logger.logDebug("Delete successful for "+oldRMLFileName, TAG_NAME);
				deleteContentChunks(oldRMLFileName);
			}				
		}
		
		// A separate autosave file is removed once the response is saved under another name; a
		// complete save also deletes other .sml files of the form that carry the same GUID.
		if(theResponse.getAutoSaveFileName().length() > 0 
			&& !theResponse.getAutoSaveFileName().equalsIgnoreCase(theResponse.getFileName())){
			theResponse.deleteAutoSaveFile();
			if(isComplete){
				deleteResponseSiblings(theResponse.getForm().getFormID(), theResponse.getGUID(), theResponse.getFileName());
			}
		}
		
		return "";
	}

	// removes the other saved files of the form that hold the same response
	private static void deleteResponseSiblings(String formID, String responseGUID, String keepFileName)
	{
		// Decrypts and parses every .sml of the form and deletes each one whose response GUID
		// matches, ignoring case, except keepFileName; files that fail to parse are kept.
		for (String savedFile : getSavedResponseList(formID))
		{
			String xml = getFileContentsAsString(AppEnvironment.getInstance().getConcealedDirectory(), savedFile, true);
			XMLResponseLoader loader = new XMLResponseLoader(true);
			if (loader.processXML(xml) && loader.getResponseGUID().equalsIgnoreCase(responseGUID)
					&& !keepFileName.equalsIgnoreCase(savedFile))
			{
				Logger.logAlways("deleteResponseSiblings - " + responseGUID + ":" + savedFile, TAG_NAME);
				deleteFile(AppEnvironment.getInstance().getConcealedDirectory(), savedFile);
			}
		}
	}

	// Collects addresses from the form's email entries: entry IDs are parsed as long, blank or
	// hidden values are skipped, and duplicates are dropped after trimming and ignoring case,
	// keeping the first spelling seen.
	public static Vector<String> getEmailsFromForm(Response displayedResponse) {
		Vector<String> emailList = new Vector<String>();
		for (String emailEntry : displayedResponse.getForm().getEmailEntries()) {
			Vector<ResponseData> entries = displayedResponse.getResponsesForEntry(Long.parseLong(emailEntry));
			for (ResponseData resp : entries) {
				if(resp.getValue().trim().length() == 0 || !resp.getDisplayed()){
					continue;
				}
				boolean uniqueEmail = true;
				for (String uniqueEmailCheck : emailList) {
					if(uniqueEmailCheck.trim().equalsIgnoreCase(resp.getValue().trim())){
						uniqueEmail = false;
						break;
					}
				}
				
				if(uniqueEmail){
					emailList.add(resp.getValue().trim());
				}
			}
		}
		return emailList;
	}

	// Same rules as getEmailsFromForm, applied to the given form's always-email entries.
	public static Vector<String> getEmailsAlwaysFromForm(Form form, Response displayedResponse) {
		Vector<String> emailAlwaysList = new Vector<String>();
		for (String emailEntry : form.getEmailAlwaysEntries()) {
			Vector<ResponseData> anEntry = displayedResponse.getResponsesForEntry(Long.parseLong(emailEntry));
			for (ResponseData rd : anEntry) {
				if(rd.getValue().trim().length() == 0 || !rd.getDisplayed()){
					continue;
				}
				
				boolean uniqueEmail = true;
				for (String existing : emailAlwaysList) {
					if(existing.trim().equalsIgnoreCase(rd.getValue().trim())){
						uniqueEmail = false;
						break;
					}
				}
				
				if(uniqueEmail){
					emailAlwaysList.add(rd.getValue().trim());
				}
			}
		}
		return emailAlwaysList;
	}

	// Returns a base name without extension. For other saves it appends the current time in
	// milliseconds to prefix and counts upward while any file starts with that text: with prefix
	// form_12_ and time T, an existing form_12_T.sml makes it try T+1. For a complete chunking
	// save it reuses the response's .zml name as .rml, or as .frml when no such .rml exists.
	@NonNull
	public static String getSavedResponseFileNamePrefix(boolean isChunking, boolean isComplete, Response theResponse, String prefix, String fileExtension) {
		File directoryfiles = new File(AppEnvironment.getInstance().getConcealedDirectory());
		long theCountInt = System.currentTimeMillis();
		boolean gotFilePrefix = false;
		while (gotFilePrefix == false)
		{
			String testname = AppEnvironment.getInstance().getConcealedDirectory() + "/" + prefix + String.valueOf(theCountInt);
			if (!isChunking && isComplete)
			{
				String allFormFiles[] = directoryfiles
						.list(new CanvasFileFilter(prefix + String.valueOf(theCountInt)));
				if (allFormFiles != null && allFormFiles.length > 0)
					{
						Logger.logDebug("saveResponse - file exists: "+testname, TAG_NAME);
					theCountInt = theCountInt + 1;
					}
				else
					{
						Logger.logDebug("saveResponse - file does not exist: "+testname, TAG_NAME);
						prefix = prefix + String.valueOf(theCountInt);
						gotFilePrefix = true;
					}
				}
			else if (isChunking && isComplete) // delete chunked content when done chunking to use new name
				{
				String oldRML = theResponse.getFileName();
				// zml to rml
				String tmpFile = oldRML.replace(".zml", ".rml");
				File f = new File(AppEnvironment.getInstance().getConcealedDirectory(), tmpFile);
				if (f.exists() == false)
				{
					// zml to frml
					tmpFile = oldRML.replace(".zml", ".frml");
					f = new File(AppEnvironment.getInstance().getConcealedDirectory(), tmpFile);
				}
				// The old pending file and its chunks are deleted before the caller writes the new
				// .rml under the same base name; this path ends the loop after one pass.
				f.delete();
				deleteContentChunks(tmpFile);
				prefix = tmpFile.substring(0,tmpFile.lastIndexOf("."));
				gotFilePrefix = true;
			}
			else
			{
				 String allFormFiles[] = directoryfiles
						.list(new CanvasFileFilter(prefix + String.valueOf(theCountInt)));
				 if (allFormFiles != null && allFormFiles.length > 0)
					{
						Logger.logDebug("saveResponse - file index int in use: "+testname, TAG_NAME);
					theCountInt = theCountInt + 1;
				}
						else
					{
						Logger.logDebug("saveResponse - file index int available: "+testname, TAG_NAME);
						prefix = prefix + String.valueOf(theCountInt);
							gotFilePrefix = true;
						}
					}
				}
		return prefix;
	}

	// Applies only to .rml and .frml names: the base is the text before the first '.', and every
	// base_*.cml file is deleted, so form_12_77.rml removes form_12_77_0_000.cml. Returns true
	// unless an exception is thrown; single delete failures are not reported and the logged count
	// is of attempted deletes.
	public static boolean deleteContentChunks(String oldRML) {
		boolean result = true;
		try 
		{
			if (oldRML.endsWith(".rml") || oldRML.endsWith(".frml")) 
			{
				Logger.logAlways("Deleting chunks for " +oldRML, TAG_NAME);
				File f = new File(AppEnvironment.getInstance().getConcealedDirectory());
				int end = oldRML.indexOf(".");
				String friend = oldRML.substring(0,end);
				File[] chunkfiles = f.listFiles(new ContentChunkFilter(friend));
				int deleteCnt = 0;
				
				if (chunkfiles != null)
				{
					for(File chunkFile: chunkfiles)
					{
						deleteCnt++;
						chunkFile.delete();
					}
				}
				
				Logger.logAlways("Deleted " +deleteCnt+ " chunks for " +oldRML, TAG_NAME);
			}
		} 
		catch (Exception e) 
		{
			result = false;
			Logger.logAlways("Problem deleting chunk for " +oldRML, TAG_NAME);
			Logger.logException(e);
		} 
		
		return result;
	}

	/**
	 * Load the current response with all the data values from the
	 * response file specified by the string
	 * 
	 * @param fileName
	 *            File name for loading the response
	 * @return true if load succeeded, false otherwise
	 */
	public static boolean loadResponse(String fileName) 
	{
		// Decrypts the named file from the concealed directory and hands the text to
		// loadResponseFromDataString, which also makes the result the current response.
		Logger.logInfo("loadResponse - " +fileName, TAG_NAME);
		String fileAsString = AppFunctions.getFileContentsAsString(
				AppEnvironment.getInstance().getConcealedDirectory(), fileName,
				true);
		return AppFunctions.loadResponseFromDataString(fileAsString, fileName);
	}
	
	/**
	 * Load a response with all the data values from the response file in the
	 * given directory
	 * 
	 * @param fileName
	 *            File name for loading the response
	 * @param form
	 * 			Form the response belongs to
	 * @param dir
	 * 			Directory to load from
	 * @return A Response object with the loaded data, or null on failure
	 */
	public static Response loadResponseFormData(String fileName, Form form, String dir) 
	{
		Response theResponse;
		Logger.logInfo("loadResponseFormData - " +fileName, TAG_NAME);
		String err = "";
		String fileAsString = AppFunctions.getFileContentsAsString(dir, fileName,true);
		XMLResponseLoader xmlObject = new XMLResponseLoader(false);

		// Builds the Response for the given form rather than looking the form up, sets it as the
		// current response once all values are added, and returns it. On a parse failure it
		// returns null, reporting .rml files as exceptions and other files as errors.
		if (xmlObject.processXML(fileAsString)) 
		{
			ArrayList<ResponseValue> ourResponses = xmlObject.getResponseValues();
			if (ourResponses != null) 
			{
				theResponse = new Response(form);				
				theResponse.setDescription(xmlObject.getResponseName());
				theResponse.setGUID(xmlObject.getResponseGUID());
				theResponse.setDescription(xmlObject.getResponseName());
				theResponse.setGUID(xmlObject.getResponseGUID());
				theResponse.setEdit(xmlObject.getResponseEdit());
				theResponse.setDepartmentID(xmlObject.getDepartmentID());
				theResponse.setFileName(fileName);
				theResponse.setSaveDate(xmlObject.getSaveDateString());
				theResponse.setVisitedScreens(xmlObject.getVisitedScreens());
				xmlObject.setFormDataVariables(theResponse);
				theResponse.setSectionStartIndex(xmlObject.getStartSection());
				theResponse.setSheetStartIndex(xmlObject.getStartSheet());
				if(xmlObject.getResponseGUID().trim().length() == 0)
				{
					theResponse.setGUID(xmlObject.getResponseGUID());
				}
				
				// if the start section no longer exists, start from the first screen
				if(form.getSections().size() <= theResponse.getSectionStartIndex()){
					theResponse.setSectionStartIndex(0);
					theResponse.setSheetStartIndex(0);
				}
				
				theResponse.setDispatchID(xmlObject.getDispatchItemID());
				for (int i = 0; i < ourResponses.size(); i++) 
				{
					// ResponseX is the XML layer ...
					ResponseValue responseX = ourResponses.get(i);
					// ResponseY is the object layer ...
					ResponseData responseY = new ResponseData(responseX,form.getEntry(Long.parseLong(responseX.getEntryID())));
					
					// a keyed response without key ID belongs to a row of a repeating section
					if(responseX.getKeyValue().length() > 0 && responseY.getKeyID() == 0){
						// Each sheet that points to a repeating section template is checked; when
						// the template holds this entry's sheet, the key becomes the ID of the
						// latest response of that sheet's first entry. The break leaves only the
						// template loop, so a later matching sheet can still overwrite the key.
						for(Section s : form.getSections()){
							for(Sheet sh : s.getSheets()){
								if(sh.getSheetMultiSecID() == null){
									continue;
								}
								Section secTemplate = form.getSection(sh.getSheetMultiSecID());
								for(Sheet repeatingSheet : secTemplate.getSheets()){
									if(repeatingSheet.getSheetID().equals(responseY.getEntry().getEntryParentSheet().getSheetID())){
										// KeyID of this sheet is the last element in the row
										Entry foundRowEntry = sh.getFirstEntry();
										// lastElement throws when the row entry has no responses
										// yet, so the row's own responses must appear earlier in
										// the file than the values that belong to it.
										responseY.setKeyID(theResponse.getResponsesForEntry(foundRowEntry.getEntryIdAsLong()).lastElement().getID());
										break;
									}
								}
							}
						}
					}
					
					theResponse.addResponse(responseY);
				}
				ResponseManager.setCurrentResponse(theResponse);
			} 
			else 
			{
				theResponse = null;
				err = "Error no response found.";
			}
		} 
		else 
		{
			theResponse = null;
			err = "Failure processing response.";
		}

		if (err.length() != 0) 
		{
			Logger.logAlways(err, TAG_NAME);
			Logger.setString("Failed file: ",fileName);
			if(!fileName.endsWith(".rml")){
				Logger.logError(err, TAG_NAME);
			}else{
				Logger.logException(new Throwable(err));
			}
			return null;
		}
		else
		{
			return theResponse;
		}
	}

	/**
	 * Load the current response with all the data values from the
	 * response specified by the string
	 * 
	 * @param responseXML
	 *            a string of the response as XML
	 * @param fileName
	 *            File name for loading the response
	 * @return true if load succeeded, false otherwise
	 */
	public static boolean loadResponseFromDataString(String responseXML, String fileName) 
	{
		// Unlike loadResponseFormData, finds the form by the ID inside the XML, checks visited
		// screens for the table of contents, sets the response as current before values are added,
		// and afterwards recalculates calculated and reference values.
		Logger.logInfo("loadResponseFromDataString - " +fileName, TAG_NAME);
		String err = "";
		XMLResponseLoader xmlObject = new XMLResponseLoader(false);
		Logger.logVerbose(responseXML, TAG_NAME);
		if (xmlObject.processXML(responseXML)) 
		{
			ArrayList<ResponseValue> ourResponses = xmlObject.getResponseValues();
			if (ourResponses != null) 
			{
				AppEnvironment.getInstance();
				Form form = Form.findForm(xmlObject.getFormID());

				Response theResponse = new Response(form);
				theResponse.setDescription(xmlObject.getResponseName());				
				theResponse.setGUID(xmlObject.getResponseGUID());
				theResponse.setEdit(xmlObject.getResponseEdit());
				theResponse.setDepartmentID(xmlObject.getDepartmentID());
				theResponse.setFileName(fileName);
				theResponse.setSaveDate(xmlObject.getSaveDateString());
				theResponse.setVisitedScreens(xmlObject.getVisitedScreens());
				
				TOCHelper.checkVisitedScreenReqsForTOC(theResponse, form);
				
				xmlObject.setFormDataVariables(theResponse);
				theResponse.setSectionStartIndex(xmlObject.getStartSection());
				theResponse.setSheetStartIndex(xmlObject.getStartSheet());
				if(xmlObject.getResponseGUID().trim().length() == 0)
				{
					theResponse.setGUID(xmlObject.getResponseGUID());
				}
				
				// check if any sections aren't present
				if(form.getSections().size() <= theResponse.getSectionStartIndex()){
					theResponse.setSectionStartIndex(0);
					theResponse.setSheetStartIndex(0);
				}
				
				theResponse.setDispatchID(xmlObject.getDispatchItemID());
				
				ResponseManager.setCurrentResponse(theResponse);

				for (int i = 0; i < ourResponses.size(); i++) 
				{
					// ResponseX is the XML layer ...
					ResponseValue responseX = ourResponses.get(i);
					
					// ResponseY is the object layer ...
					Entry fromForm = form.getEntry(Long.parseLong(responseX.getEntryID()));
					ResponseData responseY = new ResponseData(responseX, fromForm);
					
					// a keyed response without key ID belongs to a row of a repeating section
					if(responseX.getKeyValue().length() > 0 && responseY.getKeyID() == 0){
						for(Section s : form.getSections()){
							for(Sheet sh : s.getSheets()){
								if(sh.getSheetMultiSecID() == null){
									continue;
								}
								Section secTemplate = form.getSection(sh.getSheetMultiSecID());
								for(Sheet repeatingSheet : secTemplate.getSheets()){
									if(repeatingSheet.getSheetID().equals(fromForm.getEntryParentSheet().getSheetID())){
										// KeyID of this sheet is the last element in the row
										Entry foundRowEntry = sh.getFirstEntry();									
										long keyID = theResponse.getResponsesForEntry(foundRowEntry.getEntryIdAsLong()).lastElement().getID();
										// When the value came from the server, the parent row is
										// chosen by matching its server value ID to this
										// response's server key value ID; without a match, or for
										// a local value, the latest row is kept.
										if(responseY.getServerValueID() > 0){
											// loop through this row to find the key with the serverID of our parent row
											searchRowLoop:
											for(ResponseData respRow : theResponse.getResponsesForEntry(foundRowEntry.getEntryIdAsLong())){
												if(respRow.getServerValueID() == responseY.getServerKeyValueID()){
													keyID = respRow.getID();
													break searchRowLoop;
												}
											}
										}
										responseY.setKeyID(keyID);
										break;
									}
								}
							}
						}
					}
					theResponse.addResponse(responseY);
				}
		
				// refresh the calculated and reference values of every sheet holding a loaded response
				Vector<ResponseData> theResponses = (Vector<ResponseData>) theResponse.getAllResponses().clone();
				Entry theParentEntry;
				Sheet sheetParent;
				long sheetID_Long;
				HashMap<Long, Vector<Long>> dateEntriesVisitedDict = new HashMap<Long, Vector<Long>>();
				Vector<Long> sheetVector;
				for (Iterator<ResponseData> iterator = theResponses.iterator(); iterator.hasNext();) 
				{
					ResponseData aResponseData = iterator.next();
					theParentEntry = aResponseData.getEntry();
					sheetParent = theParentEntry.getEntryParentSheet();
					sheetID_Long = sheetParent.getSheetID_Long();
					// Sheets of the multiple type are skipped; for every other sheet holding a
					// response, each entry of that sheet under the same key ID is looked up and
					// refreshed, calculations through CalculationUpdater and everything else
					// through ReferenceDataUtil.
					if(sheetParent.getSheetType() != Sheet.Sheet_TYPE_Multiple){
						if (dateEntriesVisitedDict.containsKey(sheetID_Long) == true) 
						{
							sheetVector = dateEntriesVisitedDict.get(sheetID_Long);
							if(sheetVector.contains(aResponseData.getKeyID()) == true)
							{
								// this sheet was already updated for this key ID
								continue;
							}
						}	
						else 
						{
							sheetVector = new Vector<Long>();
						}
						
						for(Entry ae:sheetParent.getEntries())
						{
							ResponseData currentResponse = theResponse.getResponseForEntry(ae.getEntryIdAsLong(), aResponseData.getKeyID(), true, false);
							// entry type 21 holds a calculated value
							if(currentResponse.getEntry().getEntryType() == Entry.Type.CALCULATION){
								String vl = CalculationUpdater.getCalculationValue(theResponse, currentResponse);
								currentResponse.setValue(vl);
								continue;
							}
							ReferenceDataUtil.updateReferenceData(theResponse, currentResponse);
						}
					}
					
				}
				
				
			} 
			else 
			{
				err = "Error no response found.";
			}
		} 
		else 
		{
			err = "Failure processing response.";
		}
		
		if (err.length() != 0) 
		{
			Logger.logAlways(err, TAG_NAME);
			return false;
		}
		else
		{
			return true;
		}

	}

	/**
	 * validates a string to see if it is formatted properly for email
	 */
	
	public static boolean validateEmailAddress(String anAddress) 
	{
		// Rejects null, empty, or missing text on either side of '@'. Apostrophes and ampersands
		// are removed from the local part and underscores from the domain part before
		// Patterns.EMAIL_ADDRESS is matched, so a local part x'y is checked as xy and a domain
		// part a_b as ab. Text with a second '@' is rejoined with '@' and left for the pattern to
		// reject.
		if(isEmpty(anAddress)){
			return false;
		}
		
		String[] split = anAddress.split("@");
		if(split.length < 2 || isEmpty(split[0]) || isEmpty(split[1])){
			return false;
		}
		
		
		split[0] = split[0].replace("'", "");
		split[0] = split[0].replace("&", "");
		
		split[1] = split[1].replace("_", "");
		
		String emailAddress = join("@",split);

		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		return emailPattern.matcher(emailAddress).matches();
	}
	
	public static boolean DataConnectionExists(Context context)
	{
		return DataConnectionExists(context, null);
	}
	
	// Shows a blocking message when offline and returns the result; additionalMsg replaces the
	// default sync advice after the first sentence.
	public static boolean DataConnectionExists(Context context, String additionalMsg)
	{
		boolean retVal = isConnected(context);
	
		if (!retVal)
		{
			showMessage(context, "Connection Not Found", additionalMsg == null ? "Your device does not have a cellular or WI-FI data connection.  Once you are connected, synchronize FieldForms to upload your data" : "Your device does not have a cellular or WI-FI data connection. " +additionalMsg , "OK", null);
		}
		
		return retVal;
	}
	
	// True when any network reported by ConnectivityManager is in the CONNECTED state; a missing
	// manager or a null list gives false.
	public static boolean isConnected(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if (cm == null)
		{
			return false;
		}
		
		NetworkInfo[] nis = cm.getAllNetworkInfo();
		
		if (nis == null)
		{
			return false;
		}

		for (int i=0;i<nis.length;i++)
		{
			if (nis[i].getState() == NetworkInfo.State.CONNECTED)
			{
				return true;
			}
		}
		
		return false;
	}
	// True only for the value-typed entries listed below (text, numbers, dates, times, value
	// lists, email, currency); hidden entries and undisplayed responses are excluded first. A null
	// response skips only that visibility check.
	@SuppressLint("SwitchIntDef")
	public static boolean isRememberType(Entry entry, ResponseData currentResponse)
	{
		if (currentResponse != null && (!currentResponse.getDisplayed() || !entry.isVisible()))
		{
			return false;
		}
		
		switch (entry.getEntryType())
		{
			case Entry.Type.TEXT:
			case Entry.Type.INTEGER:
			case Entry.Type.DECIMAL:
			case Entry.Type.DATE:
			case Entry.Type.TIME:
			case Entry.Type.VALUE_LIST:
			case Entry.Type.MULTIPLE_LINE_TEXT:
			case Entry.Type.EMAIL_ADDRESS:
			case Entry.Type.CURRENCY:
				return true;
			default:
				return false;
		}
	}
	// Every type is recallable except picture, charge, GPS, drawing and signature capture; hidden
	// entries or undisplayed responses give false, and a null response skips that check.
	@SuppressLint("SwitchIntDef")
	public static boolean isRecallType(Entry entry,ResponseData currentResponse){

		if (currentResponse != null && (!currentResponse.getDisplayed() || !entry.isVisible()))
		{
			return false;
		}
		
		switch (entry.getEntryType())
		{
			case Entry.Type.PICTURE_CAPTURE:
			case Entry.Type.CHARGE:
			case Entry.Type.GPS:
			case Entry.Type.DRAWING:
			case Entry.Type.SIGNATURE_CAPTURE:
				return false;
			default:
				return true;
		}
	}
	
	// Stores only the MobileVideoURL attribute into AppConfiguration; empty values are skipped, so
	// an existing setting is not cleared by an empty attribute.
	public static void processConfigurationXML(Attributes attributeEx)
	{
        for (int i = 0; i < attributeEx.getLength(); i++)
        {

            String classAttr = attributeEx.getLocalName(i);
            String value = attributeEx.getValue(i);

            if (isEmpty(value))
            {
                continue;
            }
     
            if (classAttr.equals(AppFunctions.Configuration_ATTR_MobileVideo))
            {
            	AppConfiguration.setValue(AppFunctions.Configuration_ATTR_MobileVideo, value);
            }
        }
	}
	
	// Deletes the user's files first, then clears login and background sync settings and the
	// current folder, saves the configuration, and resets the in-memory lists, forms and
	// file-based database after the files are gone.
	public static void clearUserData(String message)
	{		
		Logger.logAlways("*** " + message + " ***", "*** CLEARING DATA ***");
		String directory = AppEnvironment.getInstance().getConcealedDirectory();
		clearUserDataInDirectory(directory);
		AppConfiguration.setValue("LastLogin", "");
		AppConfiguration.setValue("SyncInBackground", "");
		AppConfiguration.setValue("SyncInBackgroundResult", "");
		AppEnvironment.getInstance().currentFolderName = "";
		AppConfiguration.saveConfiguration(null);
		AppLists.resetLists();
		FormsDataBase fdb = new FormsDataBase("");
		FormManager.setForms(fdb);
		FileBasedDB.getDB().clearDatabase();
		System.gc();
	}

	// The context must be an Activity and the icon's drawable a BitmapDrawable, since both are
	// cast; the icon bitmap is placed in a custom title built from R.layout.titlebar, and the
	// dialog is shown before being returned.
	@NonNull
	public static AlertDialog showListPopupDialog(Context mContext, String titleText, String messageText, ImageView iconImageView, DialogInterface.OnClickListener neutralListener, String neutralText, DialogInterface.OnClickListener negativeListener, String negativeText, DialogInterface.OnClickListener positiveListener, String positiveText) 
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
		View view = ((Activity)mContext).getLayoutInflater().inflate(R.layout.titlebar,null); 
		TextView titleView = (TextView)view.findViewById(R.id.title);		
		titleView.setText(titleText);
		
		BitmapDrawable bd = new BitmapDrawable(mContext.getResources(), ((BitmapDrawable) iconImageView.getDrawable()).getBitmap());
		bd.setBounds(0, 0, 56, 56);
        ((ImageView)view.findViewById(R.id.icon)).setImageBitmap(bd.getBitmap());
        
		alertDialogBuilder.setCustomTitle(view);
				
		alertDialogBuilder.setMessage(messageText);		
		alertDialogBuilder.setNeutralButton(neutralText, neutralListener);
		alertDialogBuilder.setNegativeButton(negativeText, negativeListener);
		alertDialogBuilder.setPositiveButton(positiveText, positiveListener);
		AlertDialog popupDialog = alertDialogBuilder.show();
		
		return popupDialog;
	}
	
	public static void createDirectoryIfMissing(String directoryPath)
	{
		createDirectoryIfMissing(new File(directoryPath));
	}
	
	// A path that exists but is not a directory, such as a plain file, is deleted first; mkdir
	// then creates only the last level, so the parent must already exist. The results of delete
	// and mkdir are not checked.
	public static void createDirectoryIfMissing(File dir)
	{
		if (!dir.isDirectory())
		{
			dir.delete();
		}
		
		if (!dir.exists())
		{
			dir.mkdir();
		}
	}
	
	// Deletes each stored kind by prefix and extension; img_ files go through the media-scanning
	// variant so the media index drops them as well.
	private static void clearUserDataInDirectory(String theDir)
	{
		clearFilesByPrefixSuffix(theDir, "form_", ".fml");
		clearFilesByPrefixSuffix(theDir, "form_", ".dml");
		clearFilesByPrefixSuffix(theDir, "list_", ".lml");
		
		clearFilesByPrefixSuffix(theDir, "form_", ".rml");
		clearFilesByPrefixSuffix(theDir, "form_", ".frml");
		clearFilesByPrefixSuffix(theDir, "form_", ".sml");
		clearFilesByPrefixSuffix(theDir, "form_", ".zml");
		clearFilesByPrefixSuffix(theDir, "form_", ".cml");
		
		clearFilesByPrefixSuffix(theDir, "dispatch_", ".dml");
		
		clearFilesByPrefixSuffix(theDir, "sig_", ".jpg");
		
		clearFilesByPrefixSuffix(theDir, "draw_", ".jpg");
		clearImageFilesByPrefixSuffix(theDir, "img_", ".jpg");
		clearFilesByPrefixSuffix(theDir, "wf_img_", ".jpg");
		clearFilesByPrefixSuffix(theDir, "prompt_", ".pml");
		
		Logger.logAlways("***CLEARING DATA***", "***CLEARING DATA***");
	}

	public static void clearFilesByPrefixSuffix(String theDir, String filePrefix, String filterSuffix) 
	{
		try 
		{
			File f = new File(theDir);
			// A null listing makes the for loop throw, which the catch logs, so nothing is deleted
			// in that case.
			File[] files = f.listFiles(new CanvasFileFilter(filePrefix, filterSuffix));

			Logger.logDebug( "Clearing " + filePrefix + " files.", TAG_NAME);

			for (File o : files) 
			{
				File file = o;
				file.delete();
			}
		} catch (Exception e) 
		{
			Logger.logAlways("Error deleting " + filePrefix + " image files", TAG_NAME);
		}
	}
	
	public static void clearImageFilesByPrefixSuffix(String theDir, String filePrefix, String filterSuffix)
	{
		try 
		{
			File f = new File(theDir);
			File[] files = f.listFiles(new CanvasFileFilter(filePrefix, filterSuffix));

			Logger.logDebug("Clearing " + filePrefix + " files.", TAG_NAME);

			for (File o : files) 
			{
				File file = o;
				file.delete();
				// Each deleted path is rescanned so the media store drops it; the context comes
				// from getActivity(), which can be null when no activity is resumed.
				MediaScannerConnection.scanFile(getActivity(), new String[]{file.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
		            @Override
		            public void onScanCompleted(String path, Uri uri) 
		            {
		                System.out.println("SCAN COMPLETED: " + path);

		            }
		        });
			}
		} catch (Exception e) 
		{
			Logger.logAlways("Error deleting " + filePrefix + " image files", TAG_NAME);
		}
	}
	
	// Totals the values of the summary's source entry that lie under keyID: a response counts when
	// its key equals keyID, when keyID is 0, or when its chain of parent keys reaches keyID.
	// Example: displayed values 2, 4 and 6 give 12 by default, 4 for AVERAGE and 3 for COUNT.
	public static String getSummary(Entry entry, long keyID)
	{
		long entryID = entry.getSourceEntryID();
		
		String entryLabel = entry.getReceiptLabel();
		
		boolean isAverage = entryLabel != null && entryLabel.equalsIgnoreCase("AVERAGE");
		boolean isCount = entryLabel != null && entryLabel.equalsIgnoreCase("COUNT");
		
		AppEnvironment.getInstance();
		Response currentResponse = ResponseManager.getCurrentResponse();
		Vector<ResponseData> theResponds = currentResponse.getResponsesForEntry(entryID);
		
		double total = 0;
		double count = 0;
		
		for (ResponseData respData : theResponds)
		{
			boolean isExists = false;
			
			if (respData.getKeyID() == keyID || keyID == 0)
			{
				isExists = true;
			}
			else
			{
				long theParentKeyID = respData.getKeyID();
				
				// Walks up the parent rows through getResponse(key) until a matching key or the
				// top (key 0) is reached; each step needs the parent response to exist.
				while (theParentKeyID != 0)
				{
					ResponseData d = ResponseManager.getCurrentResponse().getResponse(theParentKeyID);
					
					if (d.getKeyID() == keyID)
					{
						isExists = true;
						break;
					}
					else
					{
						theParentKeyID = d.getKeyID();
					}	
				}
				
			}
			
			if (isExists && respData.getDisplayed())
			{
				count ++;				
				total	+= CalculationUpdater.parseSummableValue(respData.getValue(), respData.getEntry(), respData);
			}
		}
		
		// For a row key, one more value from getEntryFromTree is added when that response's key
		// differs from keyID; a response whose key equals keyID was already counted in the loop.
		if (keyID > 0)
		{
			ResponseData respData = ResponseManager.getCurrentResponse().getEntryFromTree(entryID, keyID);
			if (respData != null && respData.getKeyID() != keyID) // entries in the same screen in same sheet could have same key value
			{
				count ++;
				total += CalculationUpdater.parseSummableValue(respData.getValue(), respData.getEntry(), respData);
			}
		}
			
		if(isAverage)
		{
			// An average over zero values is 0 rather than NaN.
			total = count == 0 ? 0 : total/count;
		}
		
		// count function returns the number of entries
		double v = isCount ? count : total;
		
		return CalculationUpdater.formatNumber(entry, v);		  	
	}
	
	// Counts sheets in normal-type sections only and finds the 1-based position of the response's
	// start sheet. Example: normal sections 0 and 1 with 3 and 2 sheets and a start at section 1,
	// sheet 0 give position 4 of 5, so 80. A start not found outside section 0 counts as 100; with
	// no normal sheets the division gives NaN, which the int cast turns into 0.
	public static int getProgressPercentage()
	{
		Form form = AppEnvironment.getInstance().getRootForm();
				
	    int loadSheetIdx = ResponseManager.getCurrentResponse().getSheetStartIndex();
	    int loadSecIdx = ResponseManager.getCurrentResponse().getSectionStartIndex();
	    int sheetCount = 0;
	    // sectionIndex counts every section, including skipped ones, so it lines up with the
	    // stored section start index.
	    int sectionIndex = -1;
	    int sheetIndex = 0;
	    int currentSheetIdx = 0;
	    
	    for (Section section : form.getSections())
	    {
			sectionIndex ++;
								
			if (section.getSectionType() != Section.Section_TYPE_Normal)
				continue;
								
			sheetIndex = -1;
								
			for (Sheet cancelSheet : section.getSheets())
			{
				sheetIndex ++;   
				sheetCount ++;
								   
				if (loadSheetIdx == sheetIndex && loadSecIdx == sectionIndex)
				{
					currentSheetIdx = sheetCount;
				}
			}
			
	    }
		
	    if ((currentSheetIdx == 0) && (loadSecIdx != 0))
		{
	    	currentSheetIdx = sheetCount;
	    }
	    
	    double percentage = ((double)currentSheetIdx/(double)sheetCount)*100;
	    
	    return (int)percentage;
	}

	// Returns the text between the first and last '_', so form_12_99.rml gives 12; with a single
	// '_' the end is the last '.', so form_12.sml gives 12. An ID containing '_' is kept whole, as
	// in form_a_b_99.rml giving a_b.
	public static String formIDFromFileName(String filename)
	{
		int start = filename.indexOf("_");
		int end = filename.lastIndexOf("_");
		
		if (start == end)
		{
			end = filename.lastIndexOf(".");
		}
		
		String formID = filename.substring(start + 1, end);
		
		return formID;
	}
	// For every pending .rml or .frml file, the form ID from its name is matched against the
	// non-folder entries, and the first match becomes a PendingSub; files whose form is not in the
	// list are left out. A missing or non-directory storage path logs and returns an empty list.
	public static ArrayList<PendingSub> getPendingSubmissionListNEW(ArrayList<AppListFragment.FormOrFolder> allFormsInAllFolders)
	{
		ArrayList<PendingSub> pendList = new ArrayList<PendingSub>();
		File directoryfiles = new File(AppEnvironment.getInstance().getConcealedDirectory());
						
		if (directoryfiles.exists() && directoryfiles.isDirectory())
		{
			String filePrefix = "form_";
			File[] file_list = directoryfiles.listFiles(new CanvasFileFilter(filePrefix, 
					".rml", 
					".frml"));
		
			if(file_list != null && file_list.length > 0)
			{					
				for (File f : file_list)  
				{ 	
					String name = f.getName();
					String formID = AppFunctions.formIDFromFileName(name);
				    
				    // Iterate through all forms, folders to match formid to form entry
					for(AppListFragment.FormOrFolder element : allFormsInAllFolders)  
					{
					    FormBase formBase = element.formBase;
					    
					    if (!element.isFolder && formBase.getFormID().equals(formID))
					    {
					    	PendingSub pend = getPendingSub(formBase, f);					    
				            pendList.add(pend);
				            break;
					    }
					}
				}
		 	}
		 	return pendList;
		}
		else
		{
			Logger.logAlways(String.format("Invalid Storage Directory\n%s" , Log.getStackTraceString(new NullPointerException())), TAG_NAME);
			return new ArrayList<PendingSub>();
		}
	}
	
	// The description comes from the decrypted XML; if parsing throws, the form name is kept.
	public static PendingSub getPendingSub(FormBase formBase, File f)
	{
		// default description to form name
		String desc = formBase.getFormName(); 
		String xml = getFileContentsAsString(AppEnvironment.getInstance().getConcealedDirectory(), f.getName(), true);
		try 
		{
			desc = XMLSimplePullParser.parsePendingSubDescription(xml);
		}
		catch (Exception e) 
		{
			Logger.logException(e);
		}
					
		PendingSub pend = new PendingSub(formBase, f, desc);
		return pend;
	}
	
	// Decodes an image so its longer side equals heightWidthMax and the shorter keeps the aspect
	// ratio; a square image takes the height branch. Example: 4000x3000 with 800 gives 800x600,
	// decoding with sample size round(4000/800) = 5 and then scaling exactly. The collected
	// diagnostic text is logged only when scaling fails.
	public static Bitmap GetScaledBitmap(String file, int heightWidthMax)
	{
		StringBuilder ourLogMsg = new StringBuilder();
		String filePath = file;
		
		File imageTmp = new File(file);
		
		boolean fileExists = imageTmp.exists();
		
		boolean fileRead = imageTmp.canRead();
		
		if (fileExists != true)
		{
			ourLogMsg.append("\nImage does not exist!");
		}
		
		if (fileRead != true)
		{
			ourLogMsg.append("\nCan't read image!");
		}
		
		ourLogMsg.append("\nFile: ");
		ourLogMsg.append(file);
		ourLogMsg.append("\nheightWidthMax: ");
		ourLogMsg.append(heightWidthMax);
		
		long imageLength = imageTmp.length();
		
		ourLogMsg.append("\nFileLength: ");
		ourLogMsg.append(imageLength);
		ourLogMsg.append("\nUsableSpace: ");
		ourLogMsg.append(imageTmp.getUsableSpace());
		ourLogMsg.append("\nTotalSpace: ");
		ourLogMsg.append(imageTmp.getTotalSpace());
		ourLogMsg.append("\nFreeSpace: ");
		ourLogMsg.append(imageTmp.getFreeSpace());
		ourLogMsg.append("\nLastModified: ");
		ourLogMsg.append(imageTmp.lastModified());
		
		long maxMem = Runtime.getRuntime().maxMemory();
		long totalMem = Runtime.getRuntime().totalMemory();
		long freeMem = Runtime.getRuntime().freeMemory(); 
		
		ourLogMsg.append("\nMax Memory: ");
		ourLogMsg.append(maxMem);
		ourLogMsg.append("\nTotal Memory: ");
		ourLogMsg.append(totalMem);
		ourLogMsg.append("\nFree Memory: ");
		ourLogMsg.append(freeMem);
		
		Bitmap scaledBitmap = null;
		BitmapFactory.Options bmpfo = new BitmapFactory.Options();
		bmpfo.inJustDecodeBounds = true;
		// The first pass reads only the dimensions, into outWidth and outHeight, without
		// allocating pixels.
		BitmapFactory.decodeFile(filePath, bmpfo);
		
		ourLogMsg.append("\nFirstOptions outHeight: " + bmpfo.outHeight);
		ourLogMsg.append("\nFirstOptions outWidth: " + bmpfo.outWidth);
		
		int height = 0;
		int width  = 0;
		
		// the longer side gets the maximum, the other one keeps the aspect ratio
		if (bmpfo.outHeight < bmpfo.outWidth)
		{
			ourLogMsg.append("\noutHeight less than outWidth");
			width = heightWidthMax;
		}
		else
		{
			height = heightWidthMax;
		}
		
		if (width == 0)
		{
			ourLogMsg.append("\nwidth is zero, setting width");
			float ratioProportion = (float)height/bmpfo.outHeight;
			width = (int)(bmpfo.outWidth * ratioProportion);		
			ourLogMsg.append("\nCalculated ratio: ");
			ourLogMsg.append(ratioProportion);
		}
		
		if (height == 0)
		{
			ourLogMsg.append("\nheight is zero, setting width");
			float ratioProportion = (float)width/bmpfo.outWidth;
			height = (int)(bmpfo.outHeight * ratioProportion);
			ourLogMsg.append("\nCalculated ratio: ");
			ourLogMsg.append(ratioProportion);
		}
		
		// set correct options then create the bitmap
		bmpfo.inJustDecodeBounds = false;
		bmpfo.inSampleSize = calculateInSampleSize(bmpfo, width, height);
		
		ourLogMsg.append("\nCalculated width: ");
		ourLogMsg.append(width);
		ourLogMsg.append("\nCalculated height: ");
		ourLogMsg.append(height);
		ourLogMsg.append("\nIn sample size: ");
		ourLogMsg.append(bmpfo.inSampleSize);
		
		// Decoding with the sample size keeps memory close to the target size instead of the full
		// image.
		scaledBitmap = BitmapFactory.decodeFile(filePath, bmpfo);
		
		if (scaledBitmap != null)
		{
			ourLogMsg.append("\nBitmapFactory decode succeeded.");
			ourLogMsg.append("\nscaledImage bytes: ");
			ourLogMsg.append(scaledBitmap.getByteCount());
			ourLogMsg.append("\nscaledImage height: ");
			ourLogMsg.append(scaledBitmap.getHeight());
			ourLogMsg.append("\nscaledImage width: ");
			ourLogMsg.append(scaledBitmap.getWidth());
		}
		else
		{
			ourLogMsg.append("\nBitmapFactory decode returned null!");
		}
		Bitmap b = null;
		try{
			// A null decode makes createScaledBitmap throw; the diagnostic is logged and the
			// exception rethrown, which createContentFiles catches and turns into false.
			b = Bitmap.createScaledBitmap(scaledBitmap, width, height, true);
		}catch(Exception e){
			ourLogMsg.append("\nBitmap.createScaledBitmap() failed with width ");
			ourLogMsg.append(width);
			ourLogMsg.append(" and height ");
			ourLogMsg.append(height);
			Logger.setString("ImageError", ourLogMsg.toString());
			Logger.logException(e);
			Logger.logAlways(ourLogMsg.append("\nFirst Stack trace: \n").append(Log.getStackTraceString(e)).toString(), "IMAGE ERROR");
			throw e;
		}
		// The intermediate bitmap is recycled only when scaling produced a new object;
		// createScaledBitmap can return its input unchanged, and recycling that would destroy the
		// result.
		if(b != scaledBitmap && scaledBitmap != null){
			scaledBitmap.recycle();
		}
		
		return b;
	}
	
	// Like GetScaledBitmap for a resource, but with explicit sizes; a zero side is derived after
	// decoding from the other side and the decoded aspect ratio.
	public static Bitmap GetScaledResource(Resources res, int resID, int reqWidth, int reqHeight)
	{
		Bitmap bmp = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		
		// First decode with inJustDecodeBounds=true to check our target
		// dimensions
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resID, options);
		
		// set correct options then create the bitmap
		options.inJustDecodeBounds = false;
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		
		bmp = BitmapFactory.decodeResource(res, resID, options);
		
		// a zero side is derived from the other one, keeping the aspect ratio
		if (reqWidth == 0)
		{
			float ratioProportion = (float)reqHeight/bmp.getHeight();
			reqWidth = (int)(bmp.getWidth() * ratioProportion);		
		}
		
		if (reqHeight == 0)
		{
			float ratioProportion = (float)reqWidth/bmp.getWidth();
			reqHeight = (int)(bmp.getHeight() * ratioProportion);
		}
		
		Bitmap b = Bitmap.createScaledBitmap(bmp, reqWidth, reqHeight, true);
		return b;
	}
	
	// Returns the decode divisor: 1 when the image already fits, otherwise the rounded ratio of
	// widths, or of heights when reqWidth is 0. Example: outWidth 3000 against reqWidth 600 gives
	// 5; 1000 against 600 gives round(1.67) = 2.
	public static int calculateInSampleSize(
	            BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	    
	    if (height > reqHeight || width > reqWidth) {
	        if (reqWidth == 0) {
	            inSampleSize = Math.round((float)height / (float)reqHeight);
	        } else {
	            inSampleSize = Math.round((float)width / (float)reqWidth);
	        }
	    }
	    return inSampleSize;  
	    
	}
	
	// True when either of the two store package names in the constants below appears among
	// installed packages, including packages uninstalled with their data kept.
	public static boolean getMarketInstalled(PackageManager pacman)
	{
		List<PackageInfo> packs = pacman.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		for(PackageInfo p : packs){
			if(p.packageName.equals(AppFunctions.GooglePlayStorePackageNameOld) || p.packageName.equals(AppFunctions.GooglePlayStorePackageNameNew)){
				return true;
			}
		}
		
		return false;
	}
	
	private static final String GooglePlayStorePackageNameOld = "com.android.market";

	private static final String GooglePlayStorePackageNameNew = "com.android.vending";

	// True when at least one activity can handle the intent, so startActivity will find a handler.
	public static boolean getIntentInstalled(PackageManager packageManager, Intent testIntent)
	{
	    boolean isIntentSafe = false;

	    List<ResolveInfo> activities = packageManager.queryIntentActivities(testIntent, 0);
	    if (activities.size() > 0) 
	    {
	        isIntentSafe = true;
	    }
	    
	    return isIntentSafe;
	}
	
	public static void lockScreenOrientation(Context con)
	{
		lockScreenOrientation(con, false);
	}
	
	// Locks the orientation to the current physical one. On a natural-portrait device rotations 0,
	// 90, 180 and 270 map to portrait, landscape, reverse portrait and reverse landscape; on a
	// natural-landscape device to landscape, reverse portrait, reverse landscape and portrait.
	// allowReverseOrientation replaces each portrait or reverse-portrait result with landscape.
	// The context must be an Activity.
	public static void lockScreenOrientation(Context con, boolean allowReverseOrientation)
	{
		int devicedefaultorientation = AppFunctions.getDeviceDefaultOrientation(con);
		
		if (devicedefaultorientation == Configuration.ORIENTATION_PORTRAIT)
		{
			WindowManager windowManager = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
			
			switch (windowManager.getDefaultDisplay().getRotation())
			{
				case (Surface.ROTATION_0): // 0
					if (allowReverseOrientation)
					{
						((Activity)con).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
					else
					{
						((Activity)con).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
					break;
				case (Surface.ROTATION_90): // 1
					((Activity)con).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					break;
				case (Surface.ROTATION_180): // 2
					if (allowReverseOrientation)
					{
						((Activity)con).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
					else
					{
						((Activity)con).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
					}
					break;
				case (Surface.ROTATION_270): // 3
					((Activity)con).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					break;
				default:
					if (allowReverseOrientation)
					{
						((Activity)con).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
					else
					{
						((Activity)con).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
			}
		}
		else
		{
			WindowManager windowManager = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
			
			switch (windowManager.getDefaultDisplay().getRotation())
			{
				case (Surface.ROTATION_0): // 0
					((Activity)con).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					break;
				case (Surface.ROTATION_90): // 1
					if (allowReverseOrientation)
					{
						((Activity)con).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
					else
					{
						((Activity)con).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
					}
					break;
				case (Surface.ROTATION_180): // 2
					((Activity)con).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					break;
				case (Surface.ROTATION_270): // 3
					if (allowReverseOrientation)
					{
						((Activity)con).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
					else
					{
						((Activity)con).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
					break;
				default:
					((Activity)con).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}
	
	// Infers the natural orientation: a landscape configuration at rotation 0 or 180, or a
	// portrait one at 90 or 270, means the device is naturally landscape; every other combination
	// counts as portrait.
	public static int getDeviceDefaultOrientation(Context con)
	{
		WindowManager windowManager =  (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
		
		Configuration config = con.getResources().getConfiguration();
		
		int rotation = windowManager.getDefaultDisplay().getRotation();
		
		if
		(
	       ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && 
	        config.orientation == Configuration.ORIENTATION_LANDSCAPE)
	      || 
	       ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && 
	        config.orientation == Configuration.ORIENTATION_PORTRAIT)
		)
		{
		    return Configuration.ORIENTATION_LANDSCAPE;
		}
		else
		{
			return Configuration.ORIENTATION_PORTRAIT;
		}
	}
	
	public static void launchWebLink(Context cx, String url)
	{
		if(url != null && !url.contains("://")){
			url = "http://"+url;
		}
		
		if(URLUtil.isValidUrl(url) && Patterns.WEB_URL.matcher(url).matches()){
		
			Intent weblinkIntent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse(url);
			
			weblinkIntent.setData(uri);
			
			try
			{
				cx.startActivity(weblinkIntent);
			}
			catch (Exception ex)
			{
				AppFunctions.showMessage(cx, "Weblink Error", "Unable to launch weblink.", "OK", null);
				Logger.logError("Weblink Error: "+ex.getMessage(), "CanvasField");
			}
		}else{
			AppFunctions.showMessage(cx, "Invalid URL", "Unable to open specified URL", "OK", null);
		}
	}
	// Returns the first device account name that passes validateEmailAddress, or "" when none
	// does.
	public static String getFirstEmail(Context ctx){
		AccountManager am = AccountManager.get(ctx);
		Account[] em = am.getAccounts();
		
		for (Account account : em) {
			if (AppFunctions.validateEmailAddress(account.name)) {
				return account.name;
			}
		}
		
		
		return "";
	}
	// Matches account names ignoring case; returns null when no account matches, which includes a
	// null email.
	public static Account accountThatMatchesEmail(Context ctx, String email){
		AccountManager am = AccountManager.get(ctx);

		Account[] accounts = am.getAccounts();
		for (Account ea : accounts) {
			if (ea.name.equalsIgnoreCase(email)) {
				return ea;
			}
		}
		
		return null;
	}
	
}
