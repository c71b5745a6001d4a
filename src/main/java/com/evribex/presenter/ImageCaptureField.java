/*
 * Implements a form field whose button captures a signature, drawing or photo and opens a preview
 * of the stored image. init picks the capture type and label size, and it must run before the
 * label methods, because they read _responseData and capType. setImageFilePath and clearImage move
 * the field between the captured and empty states, keeping button text, text color and stored path
 * in step. showPreview either broadcasts a download request when the image is not on the device
 * yet, or decodes the file on a thread pool and shows it in a dialog. The decoded bitmap is shared
 * under imgLock and dropped whenever the dialog closes.
 */
package com.evribex.presenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evribex.CanvasApplication;
import com.evribex.CanvasConstants;
import com.evribex.R;
import com.evribex.helper.BitmapHelper;
import com.evribex.helper.EvriBexHelper;
import com.evribex.model.ResponseData;
import com.evribex.model.ResponseDataExtra;
import com.evribex.utils.DataMigrationUtilities;
import com.evribex.utils.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import com.evribex.model.Entry;

public class ImageCaptureField extends CanvasField implements android.view.View.OnClickListener,
				DialogInterface.OnClickListener {

	static final String TAG_NAME = "ImageCaptureField";

	/**
	 * Wraps an existing field by reusing its controller, entry, response data, views, value list,
	 * index and visibility, so this field takes over the same on-screen widgets.
	 */
	public ImageCaptureField(CanvasField field) {
		super(field.sheetController, field.getEntry(), field
				.getResponseData());
		m_vLabel = field.m_vLabel;
		m_vField = field.m_vField;
		m_vExtView = field.m_vExtView;
		m_errorText = field.m_errorText;
		outerLayout = field.outerLayout;
		this.setValueListValues(field.getValueListValues());
		m_iFieldIndex = field.m_iFieldIndex;
		isVisible = field.isVisible;

	}

	/**
	 * Defines which image capture types are available
	 *
	 */
	public static enum ImageCaptureType {
		SIGNATURE, DRAWING, PHOTO;

		/**
		 * Shorthand that resolves the label against the application context.
		 */
		public String getDefaultText(boolean useShortLabel) {
			return getDefaultText(CanvasApplication.getContext(), useShortLabel);
		}

		/**
		 * Label shown before anything is captured. The short form ignores the type and is chosen
		 * when init received a size of 0.
		 */
		public String getDefaultText(Context context, boolean useShortLabel) {
			// First, check if we want to use the short button label
			if (useShortLabel) {
				return EvriBexHelper.getLocalizedString(context, R.string.field_capture);
			}

			// Depending on the capture type, return the default button label
			switch (this) {
				case DRAWING:
					return EvriBexHelper.getLocalizedString(context, R.string.field_capture_drawing);
				case SIGNATURE:
					return EvriBexHelper.getLocalizedString(context, R.string.field_capture_signature);
				case PHOTO:
					return EvriBexHelper.getLocalizedString(context, R.string.field_capture_image);
				default:
					return EvriBexHelper.getLocalizedString(context, R.string.field_capture);
			}
		}

		public String getCaptureText(boolean useShortLabel) {
			return getCaptureText(CanvasApplication.getContext(), useShortLabel);
		}

		/**
		 * Label shown once an image exists. updateTextColor compares the button text against this,
		 * ignoring case, so both must use the same useShortLabel setting.
		 */
		public String getCaptureText(Context context, boolean useShortLabel) {
			// First, check if we want to use the short button label
			if (useShortLabel) {
				return EvriBexHelper.getLocalizedString(context, R.string.field_captured);
			}

			// Depending on the capture type, return the capture button label
			switch (this) {
				case DRAWING:
					return EvriBexHelper.getLocalizedString(context, R.string.field_captured_drawing);
				case SIGNATURE:
					return EvriBexHelper.getLocalizedString(context, R.string.field_captured_signature);
				case PHOTO:
					return EvriBexHelper.getLocalizedString(context, R.string.field_captured_image);
				default:
					return EvriBexHelper.getLocalizedString(context, R.string.field_captured);
			}
		}

		/**
		 * Maps an entry type code to a capture type. The signature and picture codes map directly,
		 * and every other code, including unknown ones, falls back to DRAWING.
		 */
		public static ImageCaptureType getType(int fT) {
			if (fT == Entry.Type.SIGNATURE_CAPTURE) {
				return SIGNATURE;
			} else if (fT == Entry.Type.PICTURE_CAPTURE) {
				return PHOTO;
			}

			return DRAWING;
		}

	}

	/**
	 * Set by init and never null afterwards, since a null argument is replaced with DRAWING.
	 */
	public ImageCaptureType capType;
	private final Object imgLock = new Object();  // A lock on our in-memory image

	/**
	 * Created on the first preview and reused for later ones.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Path of the captured file, or the EDIT_NO_CHANGE marker when the image must come from the
	 * response's drawing path. It is null when the field is empty.
	 */
	private String imageFilePath = null;

	/**
	 * Decoded preview bitmap, held only while a preview loads or is shown. Always read and written
	 * under imgLock.
	 */
	private Bitmap image = null;
	boolean isPreviewEnabled = false;
	public boolean isClearEnabled = true;
	boolean hasDrawOnImage = false;



	/**
	 * Update the text color of the drawing/signature button.  If the drawing/signature has been captured, then
	 * use green text.  Otherwise, use dark gray text.
	 */
	public void updateTextColor() {
		// The color follows the label text rather than the stored data, so any code that sets the
		// button text must call this afterwards for the color to match.
		if (((Button)m_vField).getText().toString().equalsIgnoreCase(capType.getCaptureText(useShortLabel))) {
			((Button)m_vField).setTextColor(m_vField.getResources().getColor(R.color.secondaryGreenColor));
		} else {
			((Button)m_vField).setTextColor(m_vField.getResources().getColor(R.color.primaryTextColor));
		}
	}

	public ResponseData _responseData = null;

	public boolean useShortLabel = false;

	/**
	 * Call this after construction and before any label update, because updateButtonText
	 * dereferences _responseData and capType. Signature and drawing types always allow drawing on
	 * the image, while photos allow it only after enableDrawOnImage.
	 */
	public void init(ImageCaptureType capType, int size, ResponseData responseData) {
		_responseData = responseData;
		useShortLabel = (size == 0);

		if (capType == null) {
			this.capType = ImageCaptureType.DRAWING;
		} else {
			this.capType = capType;
		}

		if (this.capType != ImageCaptureType.PHOTO) {
			hasDrawOnImage = true;
		}

		updateButtonText();
		isPreviewEnabled = false;
	}

	/**
	 * Uses the captured label only when the response value is non-empty. A null or empty value
	 * keeps the default label, so an empty PHOTO field shows the photo default label.
	 */
	public void updateButtonText() {
		String buttonStr = capType.getDefaultText(useShortLabel);

		// If we have image data, update the text accordingly
		if ((_responseData.getValue() != null) && (_responseData.getValue().length() > 0)) {
			buttonStr = capType.getCaptureText(useShortLabel);
		}

		((Button) m_vField).setText(buttonStr);
		updateTextColor();
	}

	/**
	 * Re-derives the label from the response value and refreshes the error state from
	 * isFieldValid.
	 */
	public void refreshView() {
		updateButtonText();
		setError(isFieldValid(), false);
	}

	public String getText() {
		return ((Button) m_vField).getText().toString();
	}

	/**
	 * True only for a non-empty path naming a file that exists and can be read. Null or empty
	 * input returns false without touching the file system.
	 */
	private boolean isValidFile(String fn) {
		if (null != fn && fn.length() > 0) {
			File f = new File(fn);
			if (f.exists() && f.canRead()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Accepts a path only if it names a readable file, is the EDIT_NO_CHANGE marker, or becomes a
	 * readable file after DataMigrationUtilities rewrites it to the new directory. A rejected path
	 * returns early and leaves the label, preview flag and stored path untouched.
	 */
	public void setImageFilePath(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			//User has canceled or there was an error while downloading the image
			return;
		} else if (isValidFile(filePath) || CanvasConstants.EDIT_NO_CHANGE.equalsIgnoreCase(filePath)) {
			//Filepath is valid
		} else {
			// In some cases, the image file no longer exists in the specified path.  We need to check both the external storage and internal
			// storage paths, since the file may have moved.
			filePath = DataMigrationUtilities.convertImageFilePathToNewDirectory(filePath);
			if (!isValidFile(filePath) && !CanvasConstants.EDIT_NO_CHANGE.equalsIgnoreCase(filePath)) {
				// The file isn't valid, but it's not a EDIT_NO_CHANGE type either.  This probably means the image hasn't been downloaded yet, so don't do anything.
				return;
			}
		}

		((Button) m_vField).setText(capType.getCaptureText(useShortLabel));
		updateTextColor();
		isPreviewEnabled = true;
		// Dropping the cached bitmap makes the next preview decode the new path instead of showing
		// the old image.
		setImage(null);
		this.imageFilePath = filePath;
	}

	/**
	 * Resets the label, forgets the path and revalidates. The file is deleted only for signature
	 * and drawing captures; photo files stay on disk and are only dropped from the response's
	 * image list.
	 */
	public void clearImage() {
		// When clearing the image, set the button text based on the capture type
		((Button) m_vField).setText(capType.getDefaultText(useShortLabel));
		updateTextColor();

		if (capType != ImageCaptureType.PHOTO) {
			// With no stored path, new File(null) throws NullPointerException, and this catch
			// swallows it along with any delete failure.
			try {
				File f = new File(imageFilePath);
				if (f.exists()) {
					f.delete();
				}
			} catch (RuntimeException e) {
				// Ignore failures to delete the file.
			}

		}

		setImage(null);

		// This must run before imageFilePath is set to null, since it is passed the old path.
		_responseData.deleteFromImageList(imageFilePath);
		imageFilePath = null;

		setError(isFieldValid(), false);
	}

	private void setImage(Bitmap bm) {
		synchronized (imgLock) {
			image = bm;
		}
	}

	public void enableDrawOnImage() {
		hasDrawOnImage = true;
	}

	/**
	 * Decides whether the image must be fetched before previewing. For a single capture, that is
	 * when the stored value is the EDIT_NO_CHANGE marker and no drawing path is known. For a
	 * multi-photo entry, it is when any listed image has an empty filename; three photos with one
	 * blank filename returns true.
	 */
	public static boolean needsToDownloadImage(ResponseData responseData) {

		boolean showDlgOnPreview = !responseData.getEntry().isMultiPhotoCapture() && responseData.getEntryValue().equals(CanvasConstants.EDIT_NO_CHANGE) &&
							TextUtils.isEmpty(responseData.getDrawingPath());
		if (responseData.getEntry().isMultiPhotoCapture()) {
			for (ResponseDataExtra struct : responseData.getImageList()) {
				if (struct.getFilename().length() == 0) {
					showDlgOnPreview = true;
					break;
				}
			}
		}
		return showDlgOnPreview;
	}

	/**
	 * Dialog button handler. It closes the dialog and releases the cached bitmap so it is not held
	 * after the dialog is gone.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		setImage(null);
	}

	/**
	 * Posts a local broadcast with the entry ID and a preview flag. Only receivers registered
	 * through LocalBroadcastManager in this process for the image-download-intent action receive
	 * it.
	 */
	public static void sendDownloadImageMessage(Context context, long entryID, boolean isPreview) {
		Intent downloadIntent = new Intent("image-download-intent");
		downloadIntent.putExtra("entryID", entryID);
		downloadIntent.putExtra("isPreview", isPreview);
		LocalBroadcastManager.getInstance(context).sendBroadcast(downloadIntent);
	}

	/**
	 * Either requests a download and returns, or shows the spinner and decodes imageFilePath on
	 * the shared thread pool. The result arrives in LoadPreview.onPostExecute on the main thread.
	 */
	public void showPreview() {
		if (needsToDownloadImage(_responseData)) {
			// Long.parseLong throws NumberFormatException if the entry ID is not a decimal number.
			sendDownloadImageMessage(outerLayout.getContext(), Long.parseLong(getResponseData().getEntry().getEntryID()), true);
		}
		else {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(outerLayout.getContext());
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("Loading image...");
			}
			progressDialog.show();

			new LoadPreview().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageFilePath);
		}
	}


	/**
	 * Decodes the preview off the main thread and returns null on any failure, which onPostExecute
	 * turns into an error dialog.
	 */
	private class LoadPreview extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bm = null;
			try {
				int[] size = calculatePreviewSize();
				String path = params[0];
				// The EDIT_NO_CHANGE marker means no new file was chosen, so the saved drawing
				// path is loaded instead.
				if (CanvasConstants.EDIT_NO_CHANGE.equals(path))
					path = _responseData.getDrawingPath();

				// We need to check if the file location needs to be updated before loading the image.
				path = DataMigrationUtilities.convertImageFilePathToNewDirectory(path);
				// Decodes scaled for 80% of the screen, then copies the result to a mutable
				// ARGB_8888 bitmap.
				bm = BitmapHelper.decodeScaleRotateBitmap(path, size[0], size[1]).copy(Bitmap.Config.ARGB_8888, true);


			} catch (Exception e) {
				Logger.logAndPrintStackTrace(e, TAG_NAME);
				BitmapHelper.recycleBitmap(bm);
			}
			return bm;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// The spinner is dismissed on both paths, through previewImage on success.
			if (result != null) {
				setImage(result);
				previewImage();
			} else {
				progressDialog.dismiss();
				showPreviewErrorDialog();
			}
		};
	}

	private void previewImage() {
		progressDialog.dismiss();
		showPreviewWindow();
	}

	/**
	 * Holds the field weakly so a preview dialog that outlives the field does not keep it
	 * reachable. On dismiss, it drops the cached bitmap if the field still exists.
	 */
	static class DimissCB implements DialogInterface.OnDismissListener {

		WeakReference<ImageCaptureField> view;

		DimissCB(ImageCaptureField view) {
			this.view = new WeakReference<ImageCaptureField>(view);
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			dismiss();

		}

		private void dismiss() {
			ImageCaptureField cap = view.get();
			if (cap == null)
				return;
			cap.setImage(null);
		}
	};

	/**
	 * Builds the image view under imgLock so the bitmap cannot be cleared midway, and returns
	 * quietly if it was already cleared. Tapping the image or outside it closes the dialog, and
	 * every dismissal passes through DimissCB, which releases the bitmap.
	 */
	private void showPreviewWindow() {
		ImageView view;
		synchronized (imgLock) {
			if (image == null)
				return;

			view = new ImageView(outerLayout.getContext());
			view.setScaleType(ImageView.ScaleType.CENTER);
			view.setImageBitmap(image);
		}

		final AlertDialog ad = new AlertDialog.Builder(outerLayout.getContext()).setView(view).create();
		ad.setCanceledOnTouchOutside(true);

		DimissCB cb = new DimissCB(this);

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clicked) {
				ad.dismiss();
			}
		});

		ad.setOnDismissListener(cb);

		ad.show();
	}

	private DisplayMetrics getDisplaySize() {
		DisplayMetrics metrics = AppLayout.getDisplayMetrics(m_vLabel.getContext());
		return metrics;
	}

	/**
	 * Fraction of the screen width and height that the decoded preview is sized for.
	 */
	private final static double PERCENTAGE_OF_WINDOW_W = .80;
	private final static double PERCENTAGE_OF_WINDOW_H = .80;

	/**
	 * Returns {width, height} rounded up; for example, a 1080x1920 display gives {864, 1536}.
	 */
	private int[] calculatePreviewSize() {
		DisplayMetrics metrics = getDisplaySize();
		return new int[] { (int) Math.ceil(metrics.widthPixels * PERCENTAGE_OF_WINDOW_W),
				(int) Math.ceil(metrics.heightPixels * PERCENTAGE_OF_WINDOW_H) };

	}

	/**
	 * Shown when decoding returned null. A tap outside closes it.
	 */
	private void showPreviewErrorDialog() {
		AlertDialog alert = new AlertDialog.Builder(m_vLabel.getContext()).setMessage("Error Loading Preview Image.").create();
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	}
}
