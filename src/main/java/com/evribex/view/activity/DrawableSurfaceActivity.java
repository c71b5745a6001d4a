/*
 * Hosts a full-screen surface for capturing a signature, drawing on a sheet, or marking up a photo
 * for one response entry, then writes the result back to that response. Creation reads the
 * response ID and image index from the intent extras, builds the surface and its layout, and loads
 * any stored image or list underlay. Those loads decode on worker threads and pass the bitmap to
 * the main thread through the static MessageHandler. Done, back and home go through doClose or
 * doActivityCancel. A dirty surface is saved by a ProgressThread whose outcome reaches the handler
 * field, which updates the response's image list and finishes with a result intent.
 */
package com.evribex.view.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.evribex.CanvasConstants;
import com.evribex.R;
import com.evribex.helper.BitmapHelper;
import com.evribex.helper.EvriBexDialogHelper;
import com.evribex.helper.PhotoIntentHelper;
import com.evribex.helper.UIHelper;
import com.evribex.model.AppEnvironment;
import com.evribex.model.ResponseData;
import com.evribex.presenter.AppLayout;
import com.evribex.utils.DataMigrationUtilities;
import com.evribex.utils.FormManager;
import com.evribex.utils.ImageDB;
import com.evribex.utils.Logger;
import com.evribex.utils.ProgressThread;
import com.evribex.utils.ResponseManager;
import com.evribex.xml.ImageData;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.larswerkman.lobsterpicker.ColorAdapter;
import com.larswerkman.lobsterpicker.LobsterPicker;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;
import com.evribex.model.Entry;

/**
 * The activity is its own color adapter for the picker and the click listener for views and
 * dialogs; initActionBarAndInputHider checks whether the instance is an ImageViewActivity to
 * switch the menu to viewer items.
 */
@SuppressLint("UseValueOf")
public class DrawableSurfaceActivity extends AppCompatActivity implements View.OnClickListener, 
DialogInterface.OnClickListener,  ColorAdapter {
	
	private static final String TAG_NAME = "DrawableSurfaceActivity";
	
	//Launch detection handling to prevent concurrent launches
	private static final AtomicBoolean isLaunching = new AtomicBoolean(false);
	
	/**
	 * Message codes for MessageHandler: both load codes carry a Bitmap in msg.obj, while the
	 * cancel code carries nothing and only dismisses the loading dialog.
	 */
	private static final int LOAD_BITMAP = 66506;
	private static final int LOAD_UNDERLAY = 66507;
	private static final int LOAD_CANCELED = 66508;
	
	/**
	 * Static so background loaders started by any instance post to one handler; myOnCreate creates
	 * it on the main thread, so handleMessage runs there, and repoints its weak reference at the
	 * newest activity on each create.
	 */
	private static MessageHandler msgHandler; //Shared message handler 
	
	/**
	 * Holds the activity only through a WeakReference, so a pending load message does not keep a
	 * destroyed activity alive; a cleared reference turns the message into a no-op.
	 */
	static class MessageHandler extends Handler {
		
		//Prevent leak with lint code
		WeakReference <DrawableSurfaceActivity> actRef = new WeakReference <DrawableSurfaceActivity> (null); //Activity reference
		
		@Override
		public void handleMessage(Message msg) { //Handle a message that updates the background image
			
			//Get the activity to work on
			DrawableSurfaceActivity activity = actRef.get(); 
			if (activity == null)
				return; //No operation if object destroyed
			
			// Both load codes fall through into default, so every message, including
			// LOAD_CANCELED, ends by dismissing the loading dialog.
			switch (msg.what) {
				
				case (LOAD_BITMAP) :
				case (LOAD_UNDERLAY) :
					Bitmap image = (Bitmap) msg.obj; 
					// The decode can end before the surface's first layout gives it its size;
					// View.post hands the image over after that layout.
					((View) activity.surface).post(() -> activity.surface.loadBgImage(image));
					
				default :
					dismissLoadingDialog(activity);		
			}
			
		}	
		/**
		 * Nulls diaBmpLoad only when it was showing; a created but hidden dialog is kept and
		 * reused by showLoadingDialogFragment. Also called from onPause.
		 */
		private void dismissLoadingDialog(final DrawableSurfaceActivity activity) { //Hide loading dialog
			if (activity.diaBmpLoad != null) {
				if (activity.diaBmpLoad.isShowing()) {
					activity.diaBmpLoad.dismiss();
					activity.diaBmpLoad = null;
				}
			}
			
		}
	}


	/**
	 * Read from the CandEditSheet extra; when false every cancel ends with RESULT_CANCELED and the
	 * signature overlay stays in place.
	 */
	protected boolean canEdit;
	/**
	 * White frame laid over a signature surface to block drawing and to show the stored signature;
	 * stays null when an editable entry has no stored signature.
	 */
	private View inputHider;
	
	protected ResponseData _responseData = null;
	/**
	 * Position in the response's image list; in multi-photo mode it selects the file to load and
	 * the slot the saved file replaces.
	 */
	protected int imageIndex = 0;
	/**
	 * Set once a background load has started, so clearSurface tries to reload the list underlay
	 * after wiping the canvas.
	 */
	private boolean onClearLoadUnderlay = false;
	
	/**
	 * The single tracked prompt; dismissPrompt, onPause and onBackPressed close whatever it
	 * currently holds.
	 */
	protected AlertDialog dialog = null;
	private DrawableSurface surface = null;
	protected Menu menu;

	/**
	 * Loading dialog shown while a background bitmap decode runs.
	 */
	private ProgressDialog diaBmpLoad = null; 
	
	/**
	 * Set by clearSurface; lets doClose drop the stored value of a non-photo entry that was
	 * cleared and then left unchanged.
	 */
	private boolean wasCleared = false;
	
	/**
	 * Static saving dialog built in onCreateDialog and dismissed by handler when the save thread
	 * reports back.
	 */
	private static ProgressDialog m_oCurrentDialog = null;
	
	/**
	 * True for picture entries that allow drawing on the photo; computed both when loading and
	 * when building the menu.
	 */
	boolean photoWithDrawOnImage;
	
	/**
	 * Receives the ProgressThread save result on the main thread, where the activity is
	 * constructed. ProcessResult 1 means success: with 2 images, imageIndex 1 renames slot 1 while
	 * imageIndex 2 appends the new path, then the activity closes with RESULT_OK. Any other result
	 * shows the error text, or a generic one when it is empty, and keeps the screen open.
	 */
	final Handler handler = new Handler() {
		
        @Override
        public void handleMessage(Message msg)  {
    		Logger.logDebug("handleMessage", TAG_NAME);
            int processResult = msg.getData().getInt("ProcessResult");
            String filepath = msg.getData().getString("Filepath");
            
            if(processResult == 1){	
				if(_responseData.getImageList().size() > imageIndex){
					_responseData.updateImageFileName(imageIndex, filepath);
				}
				else {
					_responseData.addToImageList(filepath);
				}
				
				endActivity(RESULT_OK);	
            }
            else  {
        		String  errMsg = msg.getData().getString("ProcessErrorMessage");
        		if (errMsg.length() == 0 )
        			errMsg = getString(R.string.error_occured);
        		AlertDialog.Builder builder = new AlertDialog.Builder(DrawableSurfaceActivity.this);
        		builder.setMessage(errMsg).setCancelable(false).setNeutralButton(R.string._ok, new DialogInterface.OnClickListener() {
        			@Override
					public void onClick(DialogInterface dialog, int which) {} });
        		dialog = builder.create();
        		dialog.show();        		
            }
            
            // Runs on both outcomes so the saving dialog does not stay up after the thread
            // answers.
            m_oCurrentDialog.dismiss();
        }
    };
	
	/**
	 * Builds a fresh path in the image directory named from the current time, e.g. a clock of
	 * 12345 ms gives sig_12345.jpg, creating the directory if missing; launchSaveTask falls back
	 * to it when its target cannot be written.
	 */
	public static File getNewImagePath() {		
		File mediaStorageDir = new File(AppEnvironment.getImageDirectory());
		if (!mediaStorageDir.isDirectory()) { //Remove a non-directory entry in place of the image directory
			mediaStorageDir.delete();
		}
		if(!mediaStorageDir.exists()) {
			mediaStorageDir.mkdir();
			
		}
		String fileName = "sig_"+Long.toString(System.currentTimeMillis())+".jpg";		
		File mediaFile = new File(mediaStorageDir,fileName);
		return mediaFile;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myOnCreate(savedInstanceState);
	}
	/**
	 * Order matters: the response must be resolved before the title and surface, setSurface must
	 * run before displaySheet adds the surface to the layout, and loadBMPIfExist comes last
	 * because it reads the surface's parent and width.
	 */
	public void myOnCreate(Bundle savedInstanceState) {
		
		FirebaseCrashlytics.getInstance().setCustomKey("Last screen",TAG_NAME);
		
		//Prevent overlay category activities from running at the same time
		if(!isLaunching.compareAndSet(false, true)){
			finish();
			return;
		}
		
		// The finally clears the launch flag even when setup throws, so a failed create does not
		// block later launches.
		try {		
			AppEnvironment.restoreEnvironment(savedInstanceState); //Restore environment
			
			if (msgHandler == null) {
				msgHandler = new MessageHandler(); //Verify exist
			}
			
			msgHandler.actRef = new WeakReference<DrawableSurfaceActivity>(this); //Create new weak reference to use in handler
			
			getIntent().getExtras();
			
			canEdit =  getIntent().getExtras().getBoolean("CandEditSheet",false);
			long responseID = getIntent().getExtras().getLong("ResponseDataID");
	        // Looks in the current responses first, then in the follow-up set when that app
	        // exists; the code below expects a response to be found.
	        _responseData = ResponseManager.getCurrentResponse().getResponse(responseID);
	        if(_responseData == null && FormManager.FollowUpAppExists()) {
	        	_responseData = AppEnvironment.getFollowUpResponse().getResponse(responseID);
	        }
			// Defaults to the first image.
			imageIndex = getIntent().getExtras().getInt("MultiImageIndex", 0);
	
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			getSupportActionBar().setElevation(20);
			
			// Multi-photo titles show a one-based position, e.g. imageIndex 0 of 3 images reads as
			// photo 1 of 3.
			if(_responseData.getEntry().isMultiPhotoCapture()){
				setTitle(getResources().getString(R.string.selected_photo, imageIndex+1, _responseData.getImageList().size()));
			}
			else {
				setTitle(_responseData.getEntry().getEntryLabel());
			}
			
			setSurface();
			
			// Signatures get a sensor-driven landscape screen; other types call
			// UIHelper.lockScreenOrientation instead.
			if(_responseData.getEntry().getEntryType() == Entry.Type.SIGNATURE_CAPTURE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
			else {
				UIHelper.lockScreenOrientation(this);
			}
			displaySheet();
			loadBMPIfExist();
		}finally {
			isLaunching.set(false);
		}
	}
	
	/**
	 * A signature counts as existing only when signatureFile resolves to a file present on disk.
	 */
	private boolean signatureExists() {
		return signatureFile().length() > 0 ;
	}
		
	/**
	 * Uses the response value, or the drawing path when the value is the EDIT_NO_CHANGE marker in
	 * any case, maps it to the current image directory, and returns an empty string if it is empty
	 * or the file is missing.
	 */
	private String signatureFile() {
		String filename = _responseData.getValue();
		if (CanvasConstants.EDIT_NO_CHANGE.equalsIgnoreCase(filename)) {
			filename = _responseData.getDrawingPath();
		}
		if(TextUtils.isEmpty(filename)) {
			return "";
		}
		String path = DataMigrationUtilities.convertImageFilePathToNewDirectory(filename);
		File file = new File(path);
		if (!file.exists()) {
			return "" ;
		}
		return path;
	}

	/**
	 * Adds a clickable white frame over the surface unless the entry is editable with no stored
	 * signature, so a read-only signature cannot be drawn on. With a stored signature the frame
	 * shows it centered, and tapping the frame or the image asks to clear it, but only when
	 * editing is allowed.
	 */
	private void setupSignatureOverlay(RelativeLayout bg) {
		FrameLayout.LayoutParams fillp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		boolean signatureExists = signatureExists();
		if(canEdit && !signatureExists){
			return; //No input-hiding frame for an empty stored signature
		}
		inputHider = new FrameLayout(this);
		// Clickable so taps are consumed by the frame and do not reach the surface underneath.
		inputHider.setClickable(true);
		inputHider.setFocusableInTouchMode(false);
		inputHider.setFocusable(false);
		inputHider.setBackground(null);
		inputHider.setLayoutParams(fillp);
		inputHider.setBackgroundColor(Color.WHITE);
		bg.addView(inputHider);
		
		//If signature exists, add signature image, and a coordinator for input handling
		if(signatureExists){
			String path =signatureFile();
			// Decoded on the main thread at full size.
			Bitmap bm=BitmapFactory.decodeFile(path);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity=Gravity.CENTER;
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(lp);
			imageView.setImageBitmap(bm);
			((FrameLayout)inputHider).addView(imageView);
			
			//Only signatures with stored pic should get an event handler to prompt for clear
			View.OnClickListener l = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (canEdit) {
						promptForClear(false);
					}					
				}
			};
			inputHider.setOnClickListener(l);
			imageView.setOnClickListener(l);						
		}	
	}

	/**
	 * Reached through showDialog(23) in launchSaveTask; the id is ignored, and any previous saving
	 * dialog is dismissed before a new non-cancelable one replaces it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
	    if (m_oCurrentDialog != null) {
	        m_oCurrentDialog.dismiss();
	    }
 
	    m_oCurrentDialog = new ProgressDialog(this);
	    m_oCurrentDialog.setMessage(getString(R.string.saving));
	    m_oCurrentDialog.setCancelable(false);

	    return m_oCurrentDialog;
	}

	/**
	 * Packs the entry type, the surface bounds, its bitmap and the target path into a bundle for a
	 * ProgressThread doing SAVE_BITMAP; the outcome comes back through handler, which closes the
	 * activity on success.
	 */
	private void launchSaveTask(File f) {
		
		//Check if given file is writable. If not, it may be on an external storage that is currently not writable.
		if (f == null || !f.canWrite()) {
			// Null, unwritable and nonexistent targets all get a new timestamped path.
			f = getNewImagePath();
		}
		
		final Bundle bundle = new Bundle();
		
		bundle.putInt("EntryTypeID", _responseData.getEntry().getEntryType());
		bundle.putInt("surfacet", surface.getBoundTop());
		bundle.putInt("surfaceb", surface.getBoundBottom());
		bundle.putInt("surfacel", surface.getBoundLeft());
		bundle.putInt("surfacer", surface.getBoundRight());
		bundle.putParcelable("Bitmap", surface.getBitmap());
		bundle.putString("Filepath", f.getAbsolutePath());
		
		showDialog(23);
		ProgressThread pt = new ProgressThread(CanvasConstants.Process.SAVE_BITMAP, handler, bundle);
	    pt.start();
	}

	/**
	 * Color adapter for the picker: each of the 15 entries in colors is one group with no extra
	 * shades, and color ignores the shade argument.
	 */
	@Override
	public int size() {
		return colors.length;
	}

	@Override
	public int shades(int group) {
		return 0;
	}

	/**
	 * Palette offered in the picker; selectedColorPosition indexes into it.
	 */
	int[] colors = {
		0xff000000, Color.RED, Color.rgb(255, 153, 0), Color.YELLOW,
		Color.rgb(204, 255, 51), Color.GREEN, Color.rgb(0, 255, 153),
		Color.CYAN, Color.rgb(100, 160, 255), Color.BLUE,
		Color.rgb(191, 0, 255), Color.MAGENTA, Color.rgb(255, 51, 153),
		Color.WHITE, Color.rgb(180, 180, 180)
	};

	/**
	 * Remembered so the picker reopens on the last applied color.
	 */
	private int selectedColorPosition;

	@Override
	public int color(int group, int shade) {
		return colors[group];
	}
	
	/**
	 * Shows the picker in a dialog; Apply stores the chosen position and passes the color to the
	 * surface, while Cancel changes nothing.
	 */
	public void launchColorPicker(){
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.colorpicker, null, false);
		final LobsterPicker lobsterPicker = (LobsterPicker)view.findViewById(R.id.lobsterpicker);
		lobsterPicker.setColorAdapter(this);
		lobsterPicker.setColorPosition(selectedColorPosition);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
    	
		builder.setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectedColorPosition = lobsterPicker.getColorPosition();
				surface.changeColor(lobsterPicker.getColor());
			}
		})
		.setNegativeButton(R.string._cancel, null);
		
		dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Keeps the menu so initActionBarAndInputHider can set each item's visibility, which also
	 * resets the signature overlay.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_image_edit, menu);
		this.menu = menu;
		initActionBarAndInputHider();
		return true;
	}
	
	/**
	 * Undo and clear both go through the clear prompt; done saves and home cancels.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.undo || id == R.id.clearInput) {
			promptForClear(true);
		}
		else if (id == R.id.color) {
			launchColorPicker();
		}
		else if (id == R.id.done) {
			doClose();
		} else if (id == R.id.deletePhoto) {
			// Confirming returns requestCode 102 with the current image path, or the drawing path
			// when imageIndex is past the list, and finishes the activity.
			EvriBexDialogHelper.showDeletePhotoDialog(this, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					final Intent intent = new Intent(DrawableSurfaceActivity.this, DrawableSurfaceActivity.class);
					intent.putExtra("ResponseDataID", _responseData.getID());
					intent.putExtra("Path", _responseData.getImageList().size() > imageIndex ? _responseData.getImageList().get(imageIndex).getFilename() : _responseData.getDrawingPath());
					intent.putExtra("requestCode", 102);
					setResult(RESULT_OK, intent);
					finish();
				}
			});
		} else if (id == R.id.changePhoto) {
			// The launched capture's file name goes to CanvasSheetActivity.imageFileName; the
			// camera or gallery result returns through onActivityResult.
			CanvasSheetActivity.imageFileName = PhotoIntentHelper.launchImageIntent(this , _responseData.getEntry());
		} else if (id == android.R.id.home) {
			doActivityCancel();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * isFieldClear is true from the menu and false from a tap on the stored signature, choosing
	 * between the two signature messages; other types always use the drawing message. Confirming
	 * hides a signature overlay so the surface takes input, then clears.
	 */
	private void promptForClear(boolean isFieldClear) {		
		String message = getString(R.string.field_drawing_clear);
		if(_responseData.getEntry().getEntryType() == Entry.Type.SIGNATURE_CAPTURE) {
			message = isFieldClear? 
					getString(R.string.field_signature_clear) :
					getString(R.string.field_signature_clear_stored);
		}
		dialog = EvriBexDialogHelper.getPrompt(this, null, message, getString(R.string.clear), 
				new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(inputHider != null && _responseData.getEntry().getEntryType() == Entry.Type.SIGNATURE_CAPTURE){
					inputHider.setVisibility(View.GONE);
				}
				clearSurface();
			}			
				
		}, getString(R.string._cancel), null);
		dialog.show();	
	}
	
	/**
	 * Only RESULT_OK is handled. Camera and gallery results are forwarded with requestCode and
	 * imageIndex added, using an empty intent if none came back; DRAWABLE results are forwarded
	 * unchanged, and both of these finish the activity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			switch (requestCode) {
				case CanvasConstants.Activity.CAMERA:
				case CanvasConstants.Activity.GALLERY:
					if (data == null) {
						data = new Intent();
					}
					data.putExtra("requestCode", requestCode);
					data.putExtra("imageIndex", imageIndex);
					setResult(resultCode, data);
					finish();
					break;
				case CanvasConstants.Activity.MULTI_IMAGE:
					Toast.makeText(this, "HIT SAVE_BITMAP", Toast.LENGTH_LONG).show();

					break;
				case CanvasConstants.Activity.DRAWABLE:
					setResult(RESULT_OK, data);
					finish();
					break;
			}
			
		}
	}
	
	/**
	 * Saves the shared environment that myOnCreate restores after recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		Logger.logDebug("onSaveInstanceState", TAG_NAME);
		AppEnvironment.saveEnvironment(savedInstanceState); //Save the environment
		super.onSaveInstanceState(savedInstanceState);
	}
		
	/**
	 * Dismisses both the prompt and the loading dialog so neither stays attached to a paused
	 * activity.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(surface != null) {
			surface.onPause();
		}
		dismissPrompt();
		if (msgHandler != null) {
			msgHandler.dismissLoadingDialog(this);	
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(surface != null) {
			surface.onResume();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Picks the stored file to show: the response value, or in multi-photo mode the image at
	 * imageIndex. An empty value or a missing file falls back to the list underlay, and a missing
	 * file also clears the value.
	 */
	private void loadBMPIfExist() {
		int type = _responseData.getEntry().getEntryType();
		String filepath = _responseData.getValue();
		if(_responseData.getEntry().isMultiPhotoCapture()){
			// Multi-photo capture with no image at the index returns without loading an underlay.
			if(_responseData.getImageList().size() <= imageIndex)
				return; 
			filepath = _responseData.getImageList().get(imageIndex).getFilename();
		}
		if (TextUtils.isEmpty(filepath)) {
			loadImageUnderlay();
			return;
		}

		String translatedFilename = DataMigrationUtilities.convertImageFilePathToNewDirectory(
				CanvasConstants.EDIT_NO_CHANGE.equalsIgnoreCase(filepath) ? _responseData.getDrawingPath() : filepath);
		
		File file = new File(translatedFilename);
		
		if (!file.exists()) { //If the path defined but image doesn't exists, reset base bitmap
			_responseData.setValue("");
			loadImageUnderlay();
			return;
		}
		
		final String fileName = translatedFilename;
		
    	//Keep backwards compatible with older settings for drawing on image
		photoWithDrawOnImage  = (type == Entry.Type.PICTURE_CAPTURE && ("ALLOW_EDITING".equalsIgnoreCase(_responseData.getEntry().getReceiptLabel()) ||
		    			(!TextUtils.isEmpty(_responseData.getEntry().getMask()) && _responseData.getEntry().getMask().charAt(0) == '1')));
		// photoWithDrawOnImage is true for a picture whose receipt label is ALLOW_EDITING or whose
		// mask starts with 1, e.g. mask 10 gives true and mask 01 false. Plain photos load
		// straight from the path, skipping the decode thread.
		if (type == Entry.Type.PICTURE_CAPTURE && !photoWithDrawOnImage) {
			surface.loadBgImage(translatedFilename);
			return;
		}
		
		// Signature entries match neither branch; their stored image is shown by
		// setupSignatureOverlay. The surface's parent must already be the RelativeLayout built by
		// displaySheet for the cast below.
		if (photoWithDrawOnImage ||	type == Entry.Type.DRAWING) { //Load bitmap if picture with possible drawing over it or image from external source draw (expensive)
		 	 ((RelativeLayout)( ((View) surface).getParent())).setBackgroundResource(android.R.color.black);
			 
			 showLoadingDialogFragment();
			 
			 new Thread(new Runnable() {
			    @Override
				public void run() {
			    	// Set before decoding so a later clear tries to reload the list underlay.
			    	onClearLoadUnderlay = true; 
			    	Bitmap bmp = null;
			    	try {
						// If the orientation-aware decode throws, a plain decode is tried; either
						// result goes to msgHandler, which also hides the loading dialog.
						bmp = BitmapHelper.getCorrectlyOrientedImage(DrawableSurfaceActivity.this, fileName);
					} catch (Exception e) {
						Logger.logException(e);
						bmp = BitmapFactory.decodeFile(fileName);
					}

		    		Message msg = msgHandler.obtainMessage(LOAD_BITMAP, bmp);
		    		msgHandler.sendMessage(msg);
			    }
			  }).start();
		}		
	}
	
	
	/**
	 * For DRAWING entries with a positive list ID, reads the stored list image on a worker thread,
	 * scales it to the surface and posts LOAD_BITMAP; every other case returns at once without a
	 * dialog.
	 */
	private void loadImageUnderlay() {
		if(_responseData.getEntry().getEntryType() != Entry.Type.DRAWING || _responseData.getEntry().getListID() <= 0) //Only load if saved image list elem.
			return;
		
		onClearLoadUnderlay = true;
		showLoadingDialogFragment(); 
		
		 new Thread(new Runnable() {
		    @Override
			public void run() {
		    	ImageData imageData = ImageDB.getImageData(_responseData.getEntry().getListID());
		    	if(imageData == null) {
		    		//Cancel loading when there is no stored image
		    		Message msg = msgHandler.obtainMessage(LOAD_CANCELED);
		    		msgHandler.sendMessage(msg);
		    		return;
		    	}
		    	final byte[] data = imageData.data;
				final int length = imageData.data.length;
				final Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, length);
				// Polls the surface width up to 20 times, 200 ms apart, so it waits about four
				// seconds at most; if the width is still zero, the load is canceled and only the
				// dialog is dismissed.
				int iterations = 0;
				
				//Unavailable width as long as activity is being recreated
	    		while (((View) surface).getWidth() == 0 && iterations < 20) { 
	    			iterations++;
	    			try {
	    				 Thread.sleep(200);
	    			 } catch (InterruptedException e) {
	    				Logger.logAndPrintStackTrace(e, TAG_NAME);
	    			}
				}
				
				if (((View) surface).getWidth() == 0) {
					Message msg = msgHandler.obtainMessage(LOAD_CANCELED);
		    		msgHandler.sendMessage(msg);
		    		return;
				}
				// Scaled to the surface's measured width and height before handing off.
				final Bitmap bmp2 = BitmapHelper.scaleBitMap(bmp, ((View) surface).getWidth(), ((View) surface).getHeight());
				Message msg = msgHandler.obtainMessage(LOAD_BITMAP, bmp2);
				
	    		msgHandler.sendMessage(msg);
		    }
		  }).start();
	}

	/**
	 * Reuses the existing dialog when there is one.
	 */
	private void showLoadingDialogFragment() {
		if (diaBmpLoad == null) {
			diaBmpLoad = new ProgressDialog(this);
			diaBmpLoad.setMessage("Loading...");
		}
		
		diaBmpLoad.show();
	}
	
	/**
	 * Clears the field in any case so a dismissed prompt is not reused.
	 */
	private void dismissPrompt(){
		if(dialog == null)
			return;
		if(dialog.isShowing()){
			dialog.dismiss();
			
		}
		
		dialog = null;
	}
	
	/**
	 * Editable surfaces that are dirty, or that report startedDirty, ask whether to save;
	 * everything else ends with RESULT_CANCELED.
	 */
	protected void doActivityCancel(){
		if (canEdit && surface != null) {
			if (surface.isSurfaceDirty()) {
				savePrompt(); //Inform user of lost edited/dirty state if editing	
			}
			else if(surface.startedDirty()) { //Handle signature revert
				savePrompt();
			}
			else 
				endActivity(RESULT_CANCELED);
		}
		else
			endActivity(RESULT_CANCELED); //Launching image viewers or signed sig.
	}
	
	/**
	 * Save runs doClose; Discard closes with RESULT_OK without saving the surface.
	 */
	private void savePrompt(){
		dialog = EvriBexDialogHelper.getPrompt(this, null, getString(R.string.save_changes), getString(R.string.save), 
				new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						doClose();		
					}			
						
				}, getString(R.string._discard), new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						endActivity(RESULT_OK);
					}			
						
				});
		dialog.show();	
	}
	
	/**
	 * Wipes the surface and marks it clean; loadImageUnderlay then redraws the list image only for
	 * DRAWING entries with a list ID.
	 */
	public void clearSurface(){
		surface.clearAndSetClean();
		wasCleared = true;
		if (onClearLoadUnderlay) {
			loadImageUnderlay();
		}
	}
	
	/**
	 * Any view click finishes editing as Done does.
	 */
	@Override
	public void onClick(View v) {
		doClose();		
	}
	
	/**
	 * The target file comes from the image list at imageIndex, and only for types other than
	 * signature and picture; otherwise mediaFile stays null and launchSaveTask makes a new path. A
	 * dirty surface is saved and the activity closes from handler, while a clean one closes here
	 * at once.
	 */
	protected void doClose(){
		int type = _responseData.getEntry().getEntryType();

		String filepath = _responseData.getImageList().size() > imageIndex
				? _responseData.getImageList().get(imageIndex).getFilename()
				: "";

		//There exists a path if drawing not from signature
		File mediaFile = null; //Based on image index
		if(!TextUtils.isEmpty(filepath) && type != Entry.Type.SIGNATURE_CAPTURE && type != Entry.Type.PICTURE_CAPTURE) {
			String translatedFilName = CanvasConstants.EDIT_NO_CHANGE.equalsIgnoreCase(
					filepath) ? _responseData.getDrawingPath() : filepath;
			translatedFilName = DataMigrationUtilities.
					convertImageFilePathToNewDirectory(translatedFilName);
			mediaFile = new File(translatedFilName);
		}
		//Store field as file if dirty
		if(surface.isSurfaceDirty()) {
			launchSaveTask(mediaFile);
		}
		else {
			//If not intended to overlay image and not dirty, stored data on device is no more.
			if (type != Entry.Type.PICTURE_CAPTURE && wasCleared) {
				if (mediaFile != null && mediaFile.canWrite()) {
					mediaFile.delete();
				}
				_responseData.setValue("");
			}
			endActivity(RESULT_OK);
		}
	}

	/**
	 * The result intent carries the entry ID under MultiEntryID.
	 */
	public void endActivity(int onClose) {
		Intent i = new Intent(this, DrawableSurfaceActivity.class);
		i.putExtra("MultiEntryID", _responseData.getEntry().getEntryID());
		setResult(onClose, i);
		finish();
	}
	
	/**
	 * Back closes an open prompt first; only a later press with no prompt showing cancels the
	 * screen.
	 */
	@Override
    public void onBackPressed() {
    		Logger.logDebug("onBackPressed", TAG_NAME);

    		if(dialog != null && dialog.isShowing()){
    			dismissPrompt();    		
    		}
    		else {
    			doActivityCancel();
    		}	
    }
	
	/**
	 * Builds the signature frame or the centered drawing layout, stretches it to fill, and sets it
	 * as the content view wrapped through AppLayout.
	 */
	private void displaySheet() {
		Logger.logDebug("displaySheetNew", TAG_NAME);
		RelativeLayout screenContent;
		if (_responseData.getEntry().getEntryType() == Entry.Type.SIGNATURE_CAPTURE) {
			screenContent = buildSignatureFrame();		
		}
		else {
			screenContent = buildDrawingBg(_responseData.getEntry().getEntryType());
		}
		screenContent.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		LinearLayout ll = AppLayout.getScreenLayoutWithSpacer(this, screenContent, true, null, false);
		ll.setBackgroundColor(getResources().getColor(R.color.gcBackground));
		setContentView(ll);	
	}	
	
	/**
	 * Signatures use DrawableFieldView and all other types use SignatureAndDrawingView; must run
	 * before any builder adds the surface to a layout.
	 */
	private void setSurface() {
		if(_responseData.getEntry().getEntryType() == Entry.Type.SIGNATURE_CAPTURE){
			surface = new DrawableFieldView(this, _responseData.getEntry().getEntryType());
		}
		else {
			surface = new SignatureAndDrawingView(this, _responseData.getEntry().getEntryType(), null);
		}
	}
	
	/**
	 * Layers go in order: signature layout, then surface, then the overlay on top. Without a
	 * stored signature the background turns gray.
	 */
	private RelativeLayout buildSignatureFrame() {
		// Create image
		RelativeLayout bg = buildSignatureBg();
		setupSignatureOverlay(bg);
		
		surface.setFlags(DrawableSurface.SurfaceFlags.SIGNATURE);
		if(!signatureExists())
			bg.setBackgroundColor(getResources().getColor(R.color.signature_gray));	
				
		return bg;
	}
	
	/**
	 * Builds the background around the drawable surface
	 * @param type type of the surface
	 * @return adjusted drawable surface view
	 */

	private RelativeLayout buildDrawingBg(int type) {
		RelativeLayout adjustedDrawingView = new RelativeLayout(this);
		RelativeLayout evribexBg = new RelativeLayout(this);
		evribexBg.setBackgroundResource(R.color.gcBackground);
        // The same wrap-content, centered params place the surface in evribexBg and evribexBg in
        // the outer layout.
        RelativeLayout.LayoutParams drawingParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        drawingParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		evribexBg.addView((View) surface, drawingParams);
		adjustedDrawingView.addView(evribexBg, drawingParams);
		return adjustedDrawingView;
	}
	
	/**
	 * Recomputes photoWithDrawOnImage because the menu can be built apart from loadBMPIfExist. In
	 * editor mode undo shows for pictures, clear for other types and color for non-signatures; an
	 * ImageViewActivity instead gets clearField, edit and photo when editing is allowed. The
	 * overlay is hidden only for an editable entry with no stored signature.
	 */
	private void initActionBarAndInputHider(){
		boolean isImageView =  this instanceof ImageViewActivity;
		
		if (menu != null) {
			String mask = _responseData.getEntry().getMask();
			photoWithDrawOnImage  = (_responseData.getEntry().getEntryType() == Entry.Type.PICTURE_CAPTURE && ("ALLOW_EDITING".equalsIgnoreCase(_responseData.getEntry().getReceiptLabel()) ||
				(!TextUtils.isEmpty(mask) && mask.charAt(0) == '1')));
			menu.findItem(R.id.undo).setVisible(!isImageView && _responseData.getEntry().getEntryType() == Entry.Type.PICTURE_CAPTURE);
			menu.findItem(R.id.clearInput).setVisible(!isImageView && _responseData.getEntry().getEntryType() != Entry.Type.PICTURE_CAPTURE);
			menu.findItem(R.id.color).setVisible(!isImageView && _responseData.getEntry().getEntryType() != Entry.Type.SIGNATURE_CAPTURE);
			menu.findItem(R.id.done).setVisible(!isImageView);
			
			
			menu.findItem(R.id.clearField).setVisible(canEdit && isImageView);
			menu.findItem(R.id.edit).setVisible(canEdit && photoWithDrawOnImage && isImageView);
			menu.findItem(R.id.photo).setVisible(canEdit && _responseData.getEntry().getEntryType() == Entry.Type.PICTURE_CAPTURE && isImageView);
		}
		if(inputHider != null){
			if(canEdit && !signatureExists()){
				inputHider.setVisibility(View.GONE);
			}
			else{
				inputHider.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * The inflated signature layout is added first and the full-size surface after it, so the
	 * surface is drawn above it.
	 */
	private RelativeLayout buildSignatureBg() {
		RelativeLayout imageBg = new RelativeLayout(this);
		imageBg.setBackgroundColor(Color.TRANSPARENT);
		LinearLayout sig_area = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.signature, imageBg, false);
		((View)surface).setLayoutParams(new RelativeLayout.LayoutParams(
			    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		imageBg.addView(sig_area);
		imageBg.addView((View)surface);
		return imageBg;
	}

	/**
	 * Dialog button clicks routed here cancel the screen as back does.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		doActivityCancel();
	}

}
