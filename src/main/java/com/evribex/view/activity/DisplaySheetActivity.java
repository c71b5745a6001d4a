/*
 * Shows one sheet of a form response as a scrollable column of input fields, lets the user edit or
 * only view them, and writes the values back into the current Response. onCreate picks the layout
 * and builds every field in displaySheet. It then runs dependents, calculations, visibility and
 * mirror updates so derived fields match the stored data. Clicks and focus changes route through
 * canvasFieldClicked and the listener fields, which launch child activities; onActivityResult
 * sorts their results by request code and writes each into its field. mFields and
 * mImageCaptureFields are the shared lookup lists, and currentFieldIndex ties an image click to
 * its later result.
 */
package com.evribex.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.evribex.CanvasConstants;
import com.evribex.R;
import com.evribex.helper.DateTimeHelper;
import com.evribex.helper.EvriBexDialogHelper;
import com.evribex.helper.PhotoIntentHelper;
import com.evribex.helper.TOCHelper;
import com.evribex.model.AppEnvironment;
import com.evribex.model.Entry;
import com.evribex.model.FollowUp;
import com.evribex.model.Response;
import com.evribex.model.ResponseData;
import com.evribex.model.ResponseExtra;
import com.evribex.model.Section;
import com.evribex.model.Sheet;
import com.evribex.presenter.CanvasField;
import com.evribex.presenter.CanvasFieldFactory;
import com.evribex.presenter.GpsFieldView;
import com.evribex.presenter.ImageCaptureField;
import com.evribex.presenter.ValueListInterface;
import com.evribex.presenter.VisibilityController;
import com.evribex.utils.CalculationUpdater;
import com.evribex.utils.CanvasFieldUtils;
import com.evribex.utils.CanvasMetrics;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.IndexedDataValue;
import com.evribex.utils.Logger;
import com.evribex.view.fragment.ProgressDialogFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import com.evribex.utils.DefinedListUtils;

public class DisplaySheetActivity extends CanvasSheetActivity {
	private final static String TAG = "DisplaySheetActivity";
	/**
	 * Dialog owned by this screen; myOnDestroy dismisses it when it is set.
	 */
	public AlertDialog alertDialog;
	/**
	 * Set in displaySheet to the parent of fieldHolder, so that layout must wrap fieldHolder
	 * directly in a ScrollView; scrollTo and the clicked-field scroll in onCreate depend on it.
	 */
	public ScrollView scrollView;
	private CanvasField lastGPSFieldClicked = null;

	/**
	 * Tells the shared sheet code that this is a plain sheet, with no list of items.
	 */
	@Override
	CanvasSheetActivity.SHEET getSheetType() {
		return CanvasSheetActivity.SHEET.SIMPLE;
	}

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		// A subclass that finished before calling through (no follow-up form) shows no sheet.
		if (isFinishing())
			return;
		// Restores the shared environment first, so the form, response and stack item are
		// available before the code below reads them.
		if (savedInstance != null)
			AppEnvironment.restoreEnvironment(savedInstance);

		// Get info from previous activity
		Bundle extras = getIntent().getExtras();

		//Show TOC if enabled on form
		isTOCEnabled = extras.getBoolean("ShowMenu",
				AppEnvironment.getInstance().getCurrentStackItem().getForm().getShowMenu() > 0);

		//Set content view based on structure
		setContentView(getContentViewLayout());
		showHideListNavigation();

		TAG_NAME = DisplaySheetActivity.class.getSimpleName();
		// initVars must run before displaySheet, which reads mSheet, _keyID and canEditSheet to
		// build the fields.
		initVars(savedInstance);
		displaySheet();
		// Only on a fresh start: after a restore the ScrollView keeps its own position, so jumping
		// to the clicked field again would override it.
		if (savedInstance == null) {
			// A positive entry id asks to open the sheet scrolled to that field; 0 means no
			// target.
			int entryIDinWhichClick = getIntent().getExtras().getInt("CLICKEDONFIELD",
					0);
			if (entryIDinWhichClick > 0) {
				for (final CanvasField field : mFields) {
					if (field.getEntry().getEntryIdAsLong() == entryIDinWhichClick) {
						// Posting defers the scroll until after the first layout pass, when
						// outerLayout.getTop() holds a real offset rather than 0.
						Handler handler = new Handler();
						handler.post(new Runnable() {

							@Override
							public void run() {
								scrollView.smoothScrollTo(0,
										field.outerLayout.getTop() + 10);
							}
						});
						break;
					}
				}
			}
		}
		// A null argument refreshes every dependent. Calculations follow because they may read
		// those values, and visibility and mirror fields come last so they see the final values.
		// isScreenLoaded then lets nextSheet proceed.
		updateDependents(null);
		updateCalculations();
		updateVisiblity();
		updateMirrorFields();
		isScreenLoaded = true;
		if (getIntent().getBooleanExtra("showRejectNote", false)) {
			EvriBexDialogHelper.showRejectionDialog(this, getResponse().getRejectionNote(), getResponse().getRejector());
		}
		// The follow-up header shows only for a follow-up response, and only on the first sheet of
		// the first section, compared by sheet id ignoring case.
		if (getResponse().getFollowUpType() > 0 &&
				getResponse().getForm().getSections().firstElement().getSheets().firstElement()
						.getSheetID().equalsIgnoreCase(mSheet.getSheetID())) {
			//Show the follow up header
			View v = findViewById(R.id.followup_form_header);
			v.setVisibility(View.VISIBLE);
			v = findViewById(R.id.followup_duedate);
			if (getResponse().getFollowUpDueDate() > 0) {
				((TextView) v.findViewById(R.id.label)).setText("Due Date");
				Calendar cal = new GregorianCalendar();
				// The due date is stored in seconds; multiplying by the long literal 1000L gives
				// milliseconds in long arithmetic.
				cal.setTime(new Date(getResponse().getFollowUpDueDate() * 1000L));
				((Button) v.findViewById(R.id.field)).setText(DateTimeHelper.getFormattedDateFromCal(this, cal));
				((Button) v.findViewById(R.id.field)).setEnabled(false);
			} else {
				v.setVisibility(View.GONE);
			}
			v = findViewById(R.id.followup_type);
			((TextView) v.findViewById(R.id.label)).setText("Severity");
			((Button) v.findViewById(R.id.field)).setText(getResponse().getFollowUpTypeDesciption());
			((Button) v.findViewById(R.id.field)).setEnabled(false);
			v = findViewById(R.id.followup_assign);
			v.setVisibility(View.GONE);
			if (getResponse().getFollowUpEntryLabel().length() > 0) {
				// A value starting with this prefix is treated as Base64 image data: it is decoded
				// into a bitmap shown in the image row, and the text field is hidden. Any other
				// value is shown as plain text in the info row.
				if (getResponse().getFollowUpResponseValue().startsWith("/9j/")) {
					v = findViewById(R.id.followup_response_image);
					ImageView drawee = (ImageView) v.findViewById(R.id.drawee);
					byte[] decodedBytes = Base64.decode(getResponse().getFollowUpResponseValue(), 0);
					Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
					drawee.setImageBitmap(bitmap);
					drawee.setVisibility(View.VISIBLE);
					v.findViewById(R.id.field).setVisibility(View.GONE);
				} else {
					v = findViewById(R.id.followup_response_info);
					((TextView) v.findViewById(R.id.field)).setText(getResponse().getFollowUpResponseValue());
				}
				v.setVisibility(View.VISIBLE);
				((TextView) v.findViewById(R.id.label)).setText(getResponse().getFollowUpEntryLabel());
				((TextView) v.findViewById(R.id.field)).setEnabled(false);
			}
		}
	}

	protected int getContentViewLayout() {
		return isTOCEnabled ? R.layout.display_sheet_with_toc : R.layout.display_sheet;
	}

	/** Display the previous response data to the user */
	private void displaySheet() {
		Logger.logDebug("displaySheet", TAG_NAME);
		// The completion subclass has no entry fields, so it skips the build and leaves mFields
		// empty.
		if (this instanceof SubmissionCompletionActivity) {
			return;
		}

		Sheet sheet = mSheet;
		// The activity serves as every callback the factory asks for; the focus and visibility
		// callbacks added below are shared by all fields it builds.
		CanvasFieldFactory cff = new CanvasFieldFactory(this, this, this, this, getResponse());

		//Some fields require the activity to know when they lost focus.
		cff.addFocusChangeCB(onFocusChangeCB);
		cff.setFragmentManager(getSupportFragmentManager());
		cff.addVisibilityChangedCB(updateVisCB);

		Vector<Entry> entries = sheet.getEntries();
		final int size = entries.size();

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout fieldHolder = (LinearLayout) this
				.findViewById(R.id.fieldHolder);
		scrollView = (ScrollView) fieldHolder.getParent();

		for (int i = 0; i < size; i++) {

			Entry _entry = entries.elementAt(i);
			// The third argument asks for response data for this entry and key; the loop goes on
			// to write into it (setEntryValue) without a null check.
			ResponseData currentData = getResponse().getResponseForEntry(_entry.getEntryIdAsLong(), _keyID, true);
			if (_entry.getEntryType() == Entry.Type.VALUE_LIST) {
				m_iValueListCount++;
			}
			if (_entry.getEntryType() == Entry.Type.SUMMATION) {
				// A summation entry shows an aggregate computed by Response.getSummary for this
				// key, stored into its data before the field is built, so the field displays it.
				String summaryResponse = Response.getSummary(_entry, _keyID);
				currentData.setEntryValue(summaryResponse);
			}
			final CanvasField oField = cff.buildCanvasFieldNEW(_entry, currentData, inflater,
					null, sheet.getSheetType(), false);
			// try to get a gps fix if the GPS field is hidden when the screen first loads
			if (_entry.isHiddenGPS()){
				if (TextUtils.isEmpty(currentData.getEntryValue())
						&& !AppEnvironment.getInstance().m_visitedHiddenGPSFields.contains(currentData)){
					AppEnvironment.getInstance().m_visitedHiddenGPSFields.add(currentData);
					boolean success = launchTheGPSService(this, _entry,_keyID);
					if (!success){
						oField.setCurrentValue("Location Not Found");
						AppEnvironment.getInstance().m_visitedHiddenGPSFields.remove(currentData);
					}
				}
			}
			// Read-only sheets lock each field in the way its widget needs; hyperlinks and static
			// images are skipped so they stay tappable.
			if (!canEditSheet) {
				if (_entry.getEntryType() != Entry.Type.HYPERLINK
						&& _entry.getEntryType() != Entry.Type.STATIC_IMAGE) {
					if (oField instanceof ImageCaptureField) {
						ImageCaptureField oImageField = (ImageCaptureField) oField;
						Button oButton = (Button) oField.m_vField;
						// If field is empty, disable,
						// If filled with response, enable
						if (oButton.getText()
								.toString()
								.equalsIgnoreCase(
										oImageField.capType
												.getDefaultText(oImageField.useShortLabel))) {
							oImageField.m_vField.setEnabled(false);
						}
					} else if (_entry.getEntryType() == Entry.Type.MULTIPLE_LINE_TEXT) {
						oField.disableMultiLineField();
					} else if (_entry.isValueListRadioButton()
							|| _entry.isValueListCheckboxes()) {
						ViewGroup vgField = (ViewGroup) oField.m_vField;
						for (int iChild = 0; iChild < vgField.getChildCount(); iChild++) {
							// canEditSheet is false inside this branch, so every radio button or
							// checkbox child is disabled.
							vgField.getChildAt(iChild).setEnabled(
									canEditSheet);
						}
					} else if (_entry.getEntryType() == Entry.Type.CHECKBOX) {
						// The checkbox is dimmed to half opacity and made unclickable instead of
						// disabled. Its parent frame loses its background colour.
						AppCompatCheckBox checkBox = (AppCompatCheckBox) oField
								.getFieldView();
						FrameLayout layout = (FrameLayout) checkBox.getParent();
						layout.setBackgroundColor(Color.TRANSPARENT);
						checkBox.setAlpha(0.5f);
						checkBox.setClickable(false);
					} else {
						oField.getFieldView().setEnabled(false);
					}
				}
			}
			// Text typed by a barcode scanner arrives through the field itself; the watcher passes
			// each change to barcodeTextChange, which handles a trailing newline.
			if (_entry.getEntryType() == Entry.Type.TEXT
					&& oField.getFieldView() instanceof EditText) {
				// barcode scanner may write into the field
				// need to handle the change by either check newline or show popup
				((EditText) oField.getFieldView())
						.addTextChangedListener(new BarcodeTextWatcher(
								((EditText) oField.getFieldView())));
			}

			if (_entry.getEntryType() == Entry.Type.CHECKBOX) {
				((AppCompatCheckBox) oField.getFieldView()).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
						updateFieldError(oField);
					}
				});
			}

			// Only the hours-minutes-seconds and minutes-seconds time styles use the custom
			// picker. The button's current text is passed in so the picker opens on the existing
			// time.
			if (_entry.getEntryType() == Entry.Type.TIME) {
				final int entryStyle = _entry.getStyle();
				if (entryStyle == Entry.TimeStyle.HHMMSS
						|| entryStyle == Entry.TimeStyle.MMSS) {
					View.OnClickListener oListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Button b = (Button) v;
							String strExistingTime = b.getText().toString();
							dialog = CanvasSheetActivity.getHHMMSSpicker(
									DisplaySheetActivity.this, oField,
									strExistingTime, entryStyle);
						}
					};
					oField.getFieldView().setOnClickListener(oListener);
				}
			}

			// Text and number fields tied to a list (list id not 0) send key events to this
			// activity.
			if (_entry.getEntryType() == Entry.Type.TEXT
					|| _entry.getEntryType() == Entry.Type.DECIMAL || _entry.getEntryType() == Entry.Type.INTEGER) {
				if (oField.getFieldView() instanceof EditText
						&& _entry.getListID() != 0) {
					oField.getFieldView().setOnKeyListener(this);
				}
			}
			// Only picture, signature and drawing fields are collected. Their order in
			// mImageCaptureFields is what currentFieldIndex later indexes.
			if (oField instanceof ImageCaptureField) {
				if (_entry.getEntryType() == Entry.Type.PICTURE_CAPTURE
						|| _entry.getEntryType() == Entry.Type.SIGNATURE_CAPTURE
						|| _entry.getEntryType() == Entry.Type.DRAWING) {
					ImageCaptureField imageCaptureField = (ImageCaptureField) oField;
					imageCaptureField.isClearEnabled = canEditSheet;
					mImageCaptureFields.addElement(imageCaptureField);
				}
			}
			// Value-list fields report each selection through setValueListValue.
			addValueListCb(_entry, oField);
			// add the new field to the layout only if the entry is actually visible
			if (oField.getEntry().getVisible())
				fieldHolder.addView(oField.outerLayout);
			mFields.addElement(oField);
			if (oField.getEntry().getMobileFieldType() == 2
					|| oField.getEntry().getMobileFieldType() == 5) {
				if (!hasSliderOrRating && oField.getEntry().getReadOnly()) {
					hasSliderOrRating = false;
				}
				else
					hasSliderOrRating = true;
			}
		}

		// Applies the response's visibility rules to all built fields, including those not added
		// to the layout.
		VisibilityController.updateCanvasFieldVisiblity(getResponse(), mFields);

		if ( mImageCaptureFields != null && ! mImageCaptureFields.isEmpty() ) {
			Vector<ImageCaptureField> nativePhotoList = new Vector<>();
			for ( ImageCaptureField field : mImageCaptureFields ) {
				if ( field.capType != ImageCaptureField.ImageCaptureType.DRAWING )
					nativePhotoList.add(field);
			}
		}
		// Placed after the loop so the overlay sits over the fully built field list.
		addReadOnlyOverlay();
	}

	/** Save the state of any field that does not normally trigger a focus change CB */
	@Override
	protected void ensureUpdatesOnSheetClose() {
		// The focused EditText has not lost focus yet, so its change never went through
		// onFocusChangeCB; this pushes its value to dependents before the sheet closes.
		View curFocus = getCurrentFocus();
		if (curFocus != null && curFocus instanceof EditText) {
			if (curFocus.getTag() instanceof CanvasField) {
				CanvasField field = (CanvasField) curFocus.getTag();
				updateDependents(field);
			}
		}
	}

	/** As described in CanvasSheetActivity, some fields require us to trigger
	 * a focus change cb when they lose focus. Do a general trigger when that happens */
	protected void triggerFocusChangeCB() {
		// Acts as if the focused EditText lost focus, so its value is saved and its dependents
		// updated before something else is launched.
		View curFocus = getCurrentFocus();
		if (curFocus != null && curFocus instanceof EditText) {
			onFocusChangeCB.onFocusChange(curFocus, false);
		}
	}

	/**
	 * Update the current Response with the values of the current Sheet.
	 */
	@Override
	public boolean saveSheet() {
		Logger.logDebug("saveSheet", TAG_NAME);

		// Calculations run first, so calculated fields hold current results when each field's
		// update writes its value into the response. Mirror fields are refreshed after all writes.
		updateCalculations();
		for (int i = 0; i < mFields.size(); i++) {
			CanvasField oField = mFields.elementAt(i);
			Logger.logDebug("saveSheet " + oField.getFieldValue(), TAG_NAME);
			oField.update();
		}
		updateMirrorFields();
		if (isTOCEnabled) {
			//Check required fields on sheet
			TOCHelper.checkRequiredForTOC(mSheet, _keyID);
		}
		// Always returns true; nextSheet still checks the result before going on.
		return true;
	}

	/**
	 * Non-value-list entries and fields that do not implement ValueListInterface get no callback.
	 */
	private void addValueListCb(final Entry _entry, final CanvasField oField) {
		if (_entry.getEntryType() != Entry.Type.VALUE_LIST) {
			return;
		}
		if(oField instanceof ValueListInterface) {
			((ValueListInterface)oField).setValueListChangedCB(oField,
					new ValueListInterface.ValueListChangedCB() {

						@Override
						public void onValueChanged(CanvasField field, String value,
												   int index) {
							setValueListValue(field, value, index);
						}

					});
		}
	}

	/**
	 * Order matters: the display text, value and index are set and written to the response first.
	 * Visibility, dependents and the error state are then recomputed from the new value. A null
	 * field, such as an unmatched entry id from onValueListResult, is ignored.
	 */
	private void setValueListValue(CanvasField field, String value, int index) {
		if (field == null)
			return;

		field.setCurrentValue(value);    // Set for display
		field.setFieldValue(value);
		field.setFieldIndex(index);
		field.update();

		updateVisiblity();
		updateDependents(field);
		updateFieldError(field);
	}

	/**
	 * Call validateSheet with a default value of true
	 *
	 * @return true if valid
	 */
	public boolean validateSheet() {
		return validateSheet(true);
	}

	/**
	 * Only fields whose response data is displayed are checked; each gets its error state set, and
	 * invalid ones are collected in sheet order. With bMustComplete false, isFieldValid is asked
	 * for the relaxed check.
	 */
	public boolean validateSheet(boolean bMustComplete) {
		Logger.logDebug("validateSheet", TAG_NAME);
		ArrayList<CanvasField> invalidFields = new ArrayList<>();

		CanvasField firstInvalidField = null;
		for (int i = 0; i < mFields.size(); i++) {
			CanvasField oField = mFields.elementAt(i);

			if (oField.getResponseData().getDisplayed()) {
				String violationType = oField.isFieldValid(bMustComplete);

				// These list-style widgets, radio buttons, checkboxes and the listed mobile field
				// types, are flagged so setError can show the error in a list-style way.
				boolean isList = oField.getEntry().isValueListRadioButton() ||
						oField.getEntry().isValueListCheckboxes() ||
						(oField.getEntry().getMobileFieldType() == 4) ||
						(oField.getEntry().getMobileFieldType() == 5) ||
						(oField.getEntry().getMobileFieldType() == 3);
				oField.setError(violationType, isList, oField.getResponseData().getDisplayed() && oField.getEntry().isVisible());
				if (!TextUtils.isEmpty(violationType)) {
					invalidFields.add(oField);
					if (firstInvalidField == null)
						firstInvalidField = oField;
				}
			}
		}

		if (invalidFields.size() > 0) {
			// The dialog appears only if at least one invalid field is visible; invalid hidden
			// fields still block moving on, but without a message.
			boolean needsToShowMessage = false;
			for (CanvasField col : invalidFields) {
				if (col.isVisible) {
					needsToShowMessage = true;
					break;
				}
			}
			if (needsToShowMessage) {
				// Labels are appended one per line after the heading string, so two invalid fields
				// "Name" and "Phone" give the heading followed by "Name\n" and "Phone\n".
				String fields = getString(R.string.invalid_fields);
				for (CanvasField col : invalidFields) {
					fields += col.getEntry().getEntryLabel() + "\n";
				}
				EvriBexDialogHelper.showMessage(this, getString(R.string.validation_error), fields, getString(R.string._ok), null);
			}
		}
		if (firstInvalidField != null) {
			// Scrolls to the first invalid field and clears clickedFinishButton, so a pending
			// finish is dropped until the sheet is valid.
			scrollTo(firstInvalidField.outerLayout);
			clickedFinishButton = false;
			return false;
		}
		return true;
	}

    private final void scrollTo(final View fieldView) {
		scrollView.post(new Runnable() {
			public void run() {
				// Posted to the ScrollView so it runs after layout. It stops 10 pixels above the
				// field so its top edge stays visible.
				scrollView.smoothScrollTo(0, fieldView.getTop() - 10);
			}
		});
	}

    /**
     * Turns a picked content URI into a file path via the MediaStore image table. The image id
     * comes from the document id, or from the URI path when the URI is not a document URI. An
     * empty string means no id or no matching row.
     */
    public static String getFilePathFromContentURI(Context context, Uri uri) {
        String imageFileID = "";
        String documentId;
        try {
            Log.i(TAG, "Uri is: " + uri + " isDocumentUri: " + DocumentsContract.isDocumentUri(context, uri));
            // getDocumentId throws for a URI that is not a document URI, which sends control to
            // the path parsing below.
            documentId = DocumentsContract.getDocumentId(uri);
        } catch (Exception e) {
            Log.e(TAG, "Unable to parse Uri using getDocumentId: " + e.getMessage());
            String[] paths = new String[0];
            try {
                // The decoded path is split on "/". If decoding fails, paths stays an empty array.
                paths = URLDecoder.decode(uri.getPath(), "UTF-8").split("/");
            } catch (UnsupportedEncodingException ex) {
                Logger.logAlways("Unable to decode URI", TAG);
            }
            for (int i = 0; i < paths.length; i++) {
                String path = paths[i];
                try {
                    if (!TextUtils.isEmpty(path)) {
                        int test = Integer.parseInt(path);
                        // Picks the first positive integer segment directly after a "media"
                        // segment. Example: "/external/images/media/37" splits into "",
                        // "external", "images", "media", "37", so the id is "37".
                        if (test > 0 && i > 0 && paths[i - 1].toLowerCase().equals("media")) {
                            //the folder before it is "media" so this is the number we want
                            imageFileID = path;
                            break;
                        }
                    }
                } catch (NumberFormatException e1) {
                    Logger.logAlways("Not an integer", TAG);
                }
            }
            if (TextUtils.isEmpty(imageFileID)) {
                //OK didn't get the number yet, just use the last item in paths
                try {
                    // Fallback: the last path segment is used if it parses as an integer.
                    int test = Integer.parseInt(paths[paths.length - 1]);
                    imageFileID = String.valueOf(test);
                } catch (NumberFormatException e1) {
                    Logger.logAlways("Not an integer", TAG);
                }
            }
            // An empty document id skips the "type:id" step below, so the id taken from the path
            // is kept.
            documentId = "";
        }

        // Only a document id of the form "type:id" yields an id
        if (documentId != null && documentId.contains(":")) {
            // Keeps the part after the first colon: "image:42" gives "42".
            imageFileID = documentId.split(":")[1];
        }

        if (TextUtils.isEmpty(imageFileID))
            return "";

        String[] projection = {
                MediaStore.Images.Media.DATA
        };

        // Looks up the file path column of the image row whose _ID equals the id. When there is no
        // row, filePath stays empty.
        Cursor cursor = context.getContentResolver().
                query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        MediaStore.Images.Media._ID + "=?",
                        new String[]{imageFileID},
                        null);
        String filePath = "";
        int column_index = cursor.getColumnIndex(projection[0]);
        if (cursor.moveToFirst()) {
            filePath = cursor.getString(column_index);
        }
        cursor.close();
        return filePath;
    }

	/**
	 * Shared by every field the factory builds. On focus loss it writes the field's value into the
	 * response and reformats currency or decimal text. It then refreshes dependents and the error
	 * state; gaining focus only triggers the currency handling.
	 */
	private final View.OnFocusChangeListener onFocusChangeCB = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			CanvasField oField = (CanvasField) v.getTag();
			if (!hasFocus)
				oField.update();

			if (v.getTag() instanceof CanvasField) {
				oField = (CanvasField) v.getTag();
				if (oField.getEntry().isCurrency()) {
					currencyFieldFocusChanged(v, oField, hasFocus);
				} else {
					// Normalize the decimal text once the field loses focus
					if (oField.getEntry().getEntryType() == Entry.Type.DECIMAL && !hasFocus) {
						EditText field = (EditText) v;
						// Decimal text is reformatted from the entry's settings only when the
						// field loses focus, so the user's typing is not rewritten mid-edit.
						field.setText(CanvasFieldUtils.getDecimalEditTextValue(field.getText().toString(), oField.getEntry()));
					}
				}
			}
			if (!hasFocus) {
				updateDependents(oField);
				updateFieldError(oField);
			}
		}
	};

	/**
	 * Called when a field changes what is shown; reruns the full refresh chain in the same order
	 * as onCreate.
	 */
	private final View.OnClickListener updateVisCB = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			updateVisiblity();
			updateDependents(null);
			updateCalculations();
			updateMirrorFields();
			try {
				// getCurrentFocus returns null when nothing has focus; the exception from that is
				// swallowed.
				getCurrentFocus().clearFocus();
			} catch (Exception e) {
				// nothing has focus
			}
		}
	};

	@Override
	void updateSpecialtyField(String val, boolean showFinishButton) {
		// currentFieldIndex was set by onClickImageCapture when the capture started, so the result
		// goes to the field that launched it. The path is stored in the response data and the
		// field, then its error state is recomputed.
		ImageCaptureField icf = mImageCaptureFields
				.elementAt(currentFieldIndex);
		icf.getResponseData().setEntryValue(val);
		icf.setImageFilePath(val);
		icf.setError(icf.isFieldValid(), false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Logger.logDebug("onActivityResult", TAG_NAME);
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
			case CanvasConstants.Activity.DRAWABLE:
				if (intent == null) {
					Logger.logException(new Exception("Same area of code as DE11753"));
					return;
				}

				// Codes 100 and 101 go through the shared image capture handling; code 102 clears
				// the current image. Any other code refreshes the field named by MultiEntryID.
				int nCode = intent.getIntExtra("requestCode", 0);
				if (nCode == 101 || nCode == 100) {
					imageFileName = PhotoIntentHelper.onImageCaptureResult(this, resultCode, intent, imageFileName);
					updateSpecialtyField(imageFileName, true);
					return;
				}
				if (nCode == 102) {
					//handle delete
					ImageCaptureField field = mImageCaptureFields.elementAt(currentFieldIndex);
					field.clearImage();
					return;
				}

				onDrawableResult(intent);

				break;
			case CanvasConstants.Activity.MULTI_IMAGE: {
				// Refresh the current image field and its button text
				ImageCaptureField capturedField = mImageCaptureFields.elementAt(currentFieldIndex);
				capturedField.refreshView();
				if (!CanvasUtils.isEmpty(capturedField.getResponseData().getEntryValue())) {
					((Button) capturedField.m_vField)
							.setText(capturedField.capType.getCaptureText(this, capturedField.useShortLabel));
					capturedField.updateTextColor();
				} else {
					((Button) capturedField.m_vField)
							.setText(capturedField.capType.getDefaultText(this, capturedField.useShortLabel));
					capturedField.updateTextColor();
				}
				break;
			}
			case CanvasConstants.Activity.MAPS:
				if (resultCode != RESULT_OK)
					return;
				// The map screen returns the entry id and a coordinate string. The matching GPS
				// field is reset to an empty value and the capture text, and a recapture result
				// starts a new GPS capture for it.
				String lat = intent.getStringExtra(MapsActivity.COORD);
				String id = intent.getStringExtra(MapsActivity.ENTRY);
				CanvasField field = null;
				for (CanvasField temp : mFields) {
					if (temp.getEntry().getEntryID().equalsIgnoreCase(id)) {
						field = temp;
						break;
					}
				}
				if (field != null) {
					((GpsFieldView)field).setState("");
					Button button = (Button) field.m_vField;
					button.setText("Capture Location");
					field.getResponseData().setValue("");
					if (MapsActivity.RECAPTURE.equalsIgnoreCase(lat)) {
						handleGPSFieldClick(field);
					}
				}
				break;
			case CanvasConstants.Activity.PROCESS:
				if (intent == null)
					break;
				// A non-zero value id from the download process names the image to show: it is
				// either previewed or opened for capture/view. The search stops at the first
				// match.
				long imageValueID = intent.getLongExtra("ShowImagePreview", 0);
				boolean forPreview = intent.getBooleanExtra("downloadForPreview", false);
				if (imageValueID != 0) {
					for (ImageCaptureField imageField : mImageCaptureFields) {
						if (imageField.getResponseData().getServerValueID() == imageValueID) {
							if (forPreview)
								imageField.showPreview();
							else
								onClickImageCapture(imageField, canEditSheet);
							return;
						}
					}
				}
				break;
			case CanvasConstants.Activity.DISPLAY_PDF:
				setResult(CanvasConstants.Result.VIEW_PDF);
				finish();
				break;
			case CanvasConstants.Activity.BARCODE:
				if (resultCode == RESULT_OK) {
					// The scanned text replaces the field's value, and index -1 marks it as not
					// taken from a list. The button turns green when there is a value, or returns
					// to the capture label in black when the scan is empty.
					CanvasMetrics.SendBarcodeScanEvents(intent);
					String result = intent.getStringExtra(SimpleBarcodeScanActivity.SCAN_RESULT);
					CanvasField barcodeField = findFieldForEntryID(m_strBarcodeEntryID);
					if (barcodeField != null) {
						barcodeField.setFieldValue(result);
						barcodeField.getResponseData().setEntryValue(result);
						barcodeField.getResponseData().setEntryIndex(-1);
						if (TextUtils.isEmpty(result)) {
							((Button)barcodeField.m_vField).setText(getResources().getString(R.string.barcode_capture));
							((Button)barcodeField.m_vField).setTextColor(getResources().getColor(R.color.black));
						} else
							((Button)barcodeField.m_vField).setTextColor(getResources().getColor(R.color.secondaryGreenColor));
						updateDependents(barcodeField);
						updateFieldError(barcodeField);
					} else {
						Toast.makeText(this, R.string.try_again, Toast.LENGTH_LONG).show();
					}
				}
				// Orientation is unlocked after a barcode scan whether or not it succeeded.
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				break;
			case CanvasConstants.Activity.DISPLAY_VALUE_LIST:

				onValueListResult(resultCode, intent);
				break;
			case CanvasConstants.Activity.CAPTURE_PAYMENT:
				if (resultCode == RESULT_OK) {
					String responseToken = intent.getStringExtra("ChargeResponse");
					// m_strBarcodeEntryID holds the charge entry id set when the charge field was
					// clicked. The returned token is stored as the field's current value, and the
					// display text shows payment captured.
					CanvasField field2 = findFieldForEntryID(m_strBarcodeEntryID);
					field2.setFieldValue(getString(R.string.field_payment_captured));
					Button btn = (Button) field2.m_vField;
					btn.setTextColor(getResources().getColor(R.color.secondaryGreenColor));
					field2.setCurrentValue(responseToken);
				}
				break;
			case CanvasConstants.Activity.PROGRESS:
				if (resultCode == RESULT_CANCELED) {
					return;
				}
				// After the progress screen, an empty payment token shows an error. For the Square
				// method, the reader is checked before the payment screen opens with the amount,
				// any existing charge token and the integration token.
				if (env.getPaymentIntegration().getToken().length() <= 0) {
					EvriBexDialogHelper.showMessage(this, getString(R.string.invalid_payment_token),
							getString(R.string.invalid_payment_token_message), getString(R.string._ok), null);
				} else if (env.getPaymentIntegration().getMethod().equalsIgnoreCase("Square")) {
					CanvasField chargeField = findFieldForEntryID(m_strBarcodeEntryID);
					double chargeAmount = getChargeAmountForEntry(chargeField.getEntry().getParentEntryID());
					String chargeResponse = "";
					if (chargeField.getCurrentValue() != null)
						chargeResponse = chargeField.getCurrentValue();
					if (!CapturePaymentSquareActivity.isReaderAvailable()) {
						EvriBexDialogHelper.showMessage(this,
								getResources().getString(R.string.message_payment_init_error_title),
								getResources().getString(R.string.message_payment_init_error_message),
								getResources().getString(R.string._ok), null);
						return;
					}
					Intent paymentIntent = new Intent(this, CapturePaymentSquareActivity.class);
					paymentIntent.putExtra("ChargeAmount", chargeAmount);
					paymentIntent.putExtra("ChargeResponse", chargeResponse);
					paymentIntent.putExtra("ChargeEntryID", m_strBarcodeEntryID);
					paymentIntent.putExtra("ChargeToken", env.getPaymentIntegration().getToken());
					startActivityForResult(paymentIntent, CanvasConstants.Activity.CAPTURE_PAYMENT);
				}
				break;
			case CanvasConstants.Activity.DISPLAY_REMEMBER:
				// Only last-value recall is handled. Each field whose remember label appears in
				// the extras gets that value: plain-value types take it as is.
				if (resultCode == RESULT_OK && intent.getExtras().getInt("RememberMode") == CanvasConstants.REMEMBER_MODE_LAST) {
					//handle the recall
					for (CanvasField oField : mFields) {
						if (intent.getExtras().getString(oField.getEntry().getRememberLabel()) != null) {
							String sValue = intent.getExtras().getString(oField.getEntry().getRememberLabel());
							switch (oField.getEntry().getEntryType()) {
								case Entry.Type.TEXT:
								case Entry.Type.INTEGER:
								case Entry.Type.DECIMAL:
								case Entry.Type.DATE:
								case Entry.Type.TIME:
								case Entry.Type.MULTIPLE_LINE_TEXT:
								case Entry.Type.EMAIL_ADDRESS:
									oField.setFieldValue(sValue);
									break;
								case Entry.Type.VALUE_LIST:
									oField.getValueListValues();
									for (int i = 0; i < oField.getValueListValues().size(); i++) {
										// A value list accepts the recalled value only if it
										// matches a list value, ignoring case. Its index is then
										// set to that position; an unmatched value leaves the
										// field unchanged.
										if (oField.getValueListValues().get(i).getValue().equalsIgnoreCase(sValue)) {
											oField.setCurrentValue(sValue);
											oField.setFieldValue(sValue);
											oField.setFieldIndex(i);
											oField.setFieldValue(sValue);
											updateFieldError(oField);
											break;
										}
									}
									break;
							}
						}
					}
					// Recall may change several fields at once, so the full refresh chain runs
					// once after the loop.
					updateDependents(null);
					updateCalculations();
					updateVisiblity();
					updateMirrorFields();
				}
				break;

			case CanvasConstants.Activity.GALLERY:
			case CanvasConstants.Activity.CAMERA:
				imageFileName = PhotoIntentHelper.onImageCaptureResult(this, resultCode, intent, imageFileName);
				updateSpecialtyField(imageFileName, true);
				break;

			case CanvasConstants.Activity.DISPLAY_TIME:
				if (resultCode != RESULT_OK)
					return;

				String entry_id = intent.getExtras().getString("EntryID");
				String item = intent.getExtras().getString("EntryValue");
				// Only the first field whose entry id matches, ignoring case, receives the picked
				// time.
				for (CanvasField destField : mFields) {
					if (destField.getEntry().getEntryID().equalsIgnoreCase(entry_id)) {
						destField.setCurrentValue(item);
						destField.setFieldValue(item);
						break;
					}
				}

				// additional calculations required to update form after adding in the manage not having completed the form
				updateCalculations();
				updateVisiblity();
				updateMirrorFields();

				break;

			case CanvasConstants.Activity.DISPLAY_NAME_RESPONSE:
				if (resultCode == RESULT_OK) {
					passOnSaveEvent(resultCode, intent);
				}
				break;

			case CanvasConstants.Activity.FOLLOW_UP_FORM:
				if (intent != null) {
					// Any result code other than RESULT_OK counts as a cancel; either way the
					// result is merged into the response, and a follow-up tied to an entry
					// refreshes that entry's fields. The auto-save file is then rewritten.
					handleFollowUpResult(intent, getResponse(), resultCode == RESULT_OK ? false : true);
					FollowUp followUp = (FollowUp) intent.getSerializableExtra("FollowUp");
					if (followUp != null) {
						if (followUp.getEntryID() > 0) {
							for (CanvasField followUpField : mFields) {
								if (followUpField.getEntry().getEntryIdAsLong() == followUp.getEntryID()) {
									followUpField.refreshFollowUpView();
								}
							}
						}
						getResponse().saveAutoSaveFile();
					}
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Merges a follow-up returned by the follow-up form into the entry's list (entry id above 0)
	 * or into the response's own list. A null follow-up in the intent does nothing.
	 */
	public static void handleFollowUpResult(Intent intent, Response response, boolean isCanceled) {
		FollowUp newFollowUp = (FollowUp) intent.getSerializableExtra("FollowUp");
		if (newFollowUp == null)
			return;
		Vector<FollowUp> followUps;
		if (newFollowUp.getEntryID() > 0) {
			ResponseData rd = response.getResponseForEntry(newFollowUp.getEntryID(), newFollowUp.getKeyID());
			followUps = rd.getFollowUps();
		} else {
			followUps = response.getFollowUps();
		}
		// Removes at most one new follow-up whose response GUID matches, ignoring case, so a
		// re-edited follow-up replaces its earlier copy. The break right after remove keeps the
		// loop from iterating the changed list.
		for (FollowUp followUp : followUps) {
			if (followUp.isNew() && followUp.getResponse().getGUID().equalsIgnoreCase(newFollowUp.getResponse().getGUID())) {
				followUps.remove(followUp);
				break;
			}
		}
		// If request was not canceled - addFollowUp
		if (!isCanceled) {
			followUps.add(newFollowUp);
		}
	}

	/**
	 * Missing extras leave the id and value empty and the index 0.
	 */
	private void onValueListResult(int resultCode, Intent intent) {
		CanvasField updateField = null;
		String entryId = "";
		String entryValue = "";
		int entryIndex = 0;
		ResponseExtra resultExtra = null;
		if (intent != null && intent.getExtras() != null) {
			entryId = intent.getExtras().getString("ValueListEntryID");
			entryValue = intent.getExtras().getString("ValueListValue");
			entryIndex = intent.getExtras().getInt("ValueListIndex");
			resultExtra = (ResponseExtra) intent.getExtras().getSerializable("Extra");
		}
		// On success, the extra's column values are applied first and then the chosen value, so
		// dependents see both. On cancel, a named field just rewrites its current value into the
		// response.
		if (resultCode == RESULT_OK) {
			if (resultExtra != null)
				applyExtra(entryId, resultExtra, entryValue);

			setValueListValue(findFieldForEntryID(entryId), entryValue, entryIndex);
		} else {
			//Operation was canceled but update value list fields that are not being used
			if (!TextUtils.isEmpty(entryId)) {
				updateField = findFieldForEntryID(entryId);
				updateField.update();
			}
		}
	}

	/**
	 * Fills every field bound to the employee defined list from the extra's properties, keyed by
	 * the field's list column; a missing column gives an empty value. Each value uses the
	 * user-added index.
	 */
	private void applyExtra(String entryId, ResponseExtra resultExtra, String entryValue) {
		for (CanvasField field : mFields) {
			/**
			 * Get the entry from field and check list ID. If list ID == -1 then we have a list which is tied to a mobile list
			 */
			Entry temp = field.getEntry();
			if (temp.getListID() == DefinedListUtils.DEFINED_LIST_EMPLOYEE_LIST_ID) {
				String colValue = "";
				String colName = temp.getListColumn();
				if (resultExtra.getProperties().containsKey(colName))
					colValue = resultExtra.getProperties().get(colName);

				ResponseData rData = getResponse().getResponseForEntry(temp.getEntryIdAsLong(), _keyID);
				rData.setValue(colValue);
				rData.setIndex(CanvasConstants.USER_ADDED_VALUE_INDEX);
				// A field whose reference entry is the entry just chosen also gets the chosen
				// value as its parent value.
				if (temp.getRefEntryID() == Long.valueOf(entryId)) {
					rData.setParentValue(entryValue);
					rData.setParentIndex(CanvasConstants.USER_ADDED_VALUE_INDEX);
				}
				field.refreshFieldwithResponse(this);
			}
		}

		/**
		 * Clear out any response extras for the mobile value list cause it has been set in the code above.
		 * Then add the resultID to the Response Extras. So it can set correctly in the response object.
		 */
		getResponse().getExtras().clear();
		// The response ends up holding exactly this one extra.
		getResponse().getExtras().add(resultExtra);
	}

	private void onDrawableResult(Intent intent) {
		if (intent == null)
			return;
		String entryId = intent.getExtras().getString("MultiEntryID");
		CanvasField field = findFieldForEntryID(entryId);
		// Does nothing unless the entry id names an image capture field.
		if (field == null || !(field instanceof ImageCaptureField))
			return;
		ImageCaptureField image = (ImageCaptureField) field;
		image.refreshView();
	}

	/**
	 * Returns the charge amount as a double. It looks first among this sheet's fields and then in
	 * the response tree, and gives 0 when nothing is found or parsing fails.
	 */
	private double getChargeAmountForEntry(long entryId) {
		boolean chargeEntryFound = false;
		Entry chargeEntry = null;
		String chargeAmount = "0.00";
		for (int i = 0; i < mFields.size(); i++) {
			CanvasField field = mFields.elementAt(i);
			chargeEntry = field.getEntry();
			if (chargeEntry.getEntryID().equalsIgnoreCase(String.valueOf(entryId))) {
				// A sheet field that is not displayed keeps the "0.00" default, which the caller's
				// range check then rejects.
				if (field.getResponseData().getDisplayed())
					chargeAmount = field.getFieldValue();
				chargeEntryFound = true;
				break;
			}
		}
		if (!chargeEntryFound) {
			ResponseData response = this.getResponse().getEntryFromTree(entryId, _keyID);
			if (response != null) {
				chargeEntry = response.getEntry();
				chargeAmount = response.getEntryValue();
			}
		}
		double chargeAmountValue = 0;
		try {
			if (chargeAmount != null)
				if (chargeEntry.getStyle() == 4) {
					chargeAmountValue = CalculationUpdater.parseCurrencyField(chargeAmount);
				} else {
					Number val = NumberFormat.getInstance(Locale.getDefault()).parse(chargeAmount);
					chargeAmountValue = val.doubleValue();
				}
		} catch (Exception e) {
			Logger.logInfo("Error converting Charge Amount to double: " + chargeAmount, TAG_NAME);
		}
		return chargeAmountValue;
	}

	/**
	 * Finds the clicked field's position in mImageCaptureFields by matching outer layout tags. The
	 * position is stored in currentFieldIndex for the result handlers. Drawings skip this and
	 * always open the drawable screen.
	 */
	public void onClickImageCapture(CanvasField field, boolean needsToExpand) {
		int type = field.getEntry().getEntryType();
		if (type != Entry.Type.DRAWING) {
			int nCount = mImageCaptureFields.size();
			ImageCaptureField image = null;
			currentFieldIndex = 0;
			String strOutterLayoutTag = field.outerLayout.getTag().toString();

			for (int i = 0; i < nCount; i++) {
				if (strOutterLayoutTag
						.equalsIgnoreCase((String) mImageCaptureFields.elementAt(
								i).outerLayout.getTag())) {
					image = mImageCaptureFields.elementAt(i);
					currentFieldIndex = i;
					break;
				}
			}

			if ( field.getEntry().isMultiPhotoCapture() ) {
				//Start multipicture activity
				MultiImageActivity.launchMultiPhoto(this, image.getResponseData());
				return;
			}

			// A field whose value differs from the default text holds a capture. That capture is
			// downloaded first if needed, sending the entry id as the value id, or else opened
			// directly. An empty picture field starts the camera, and other empty image types open
			// the drawable screen.
			if (!image.getFieldValue().equalsIgnoreCase(
					image.capType.getDefaultText(mSheet.getSheetType() == Sheet.Sheet_TYPE_Short))) {
				// Field with response
				if (ImageCaptureField.needsToDownloadImage(field.getResponseData())) {
					long entryValueID = image.getEntry().getEntryIdAsLong();
					ImageCaptureField.sendDownloadImageMessage(this, entryValueID, false);
				} else
					startActDrawable(field, needsToExpand, type);
			} else {
				if (type == Entry.Type.PICTURE_CAPTURE) {
					// launch the intent to take a pic
					imageFileName = PhotoIntentHelper.launchImageIntent(this, field.getEntry());
				} else {
					startActDrawable(field, needsToExpand, type);
				}
			}
		} else {
			startActDrawable(field, needsToExpand, type);
		}
	}

	/**
	 * Makes one copy of the intent for each activity that can handle it, each pinned to that
	 * activity's package and carrying the allow-multiple flag, and appends them to list.
	 */
	@SuppressWarnings("unused")
	private static List<Intent> addIntentsToList(Context context, List<Intent> list,
												 Intent intent, boolean allowMultiple) {
		List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
		for (ResolveInfo resolveInfo : resInfo) {
			String packageName = resolveInfo.activityInfo.packageName;
			Intent targetedIntent = new Intent(intent);
			targetedIntent.setPackage(packageName);
			targetedIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
			list.add(targetedIntent);
		}
		return list;
	}

	@SuppressLint("SwitchIntDef")
	@Override
	void canvasFieldClicked(View v, boolean isShowing) {
		// Falls back to treating the view's tag as an entry id when the view is not a known field
		// view.
		CanvasField field = findFieldForView(v);
		if (field == null) {
			field = findFieldForEntryID((String) v.getTag());
		}
		//Anytime a field is updated and we launch something from the same stack we need to trigger a save
		triggerFocusChangeCBIfDisplaySheet();
		int type = field.getEntry().getEntryType();
		switch (type) {
			case Entry.Type.GPS:
				onClickGPSCapture(field);
				break;
			// Clicking a text field's button starts a barcode scan.
			case Entry.Type.TEXT:
				onClickBarcode(field);
				break;
			case Entry.Type.CHARGE:
				// The charge entry id is kept in m_strBarcodeEntryID so the payment results can
				// find this field again.
				m_strBarcodeEntryID = field.getEntry().getEntryID();
				final double chargeAmountValue = getChargeAmountForEntry(field.getEntry().getParentEntryID());
				final String strChargeToken = field.getCurrentValue() != null ? field
						.getCurrentValue() : "";
				// A field that already holds a charge token reopens the payment screen with it.
				// Otherwise the amount of the parent entry must lie in [1.00, 50000.00): 0.50 and
				// 50000.00 are rejected, while 49999.99 goes to the payment process.
				if (strChargeToken.length() > 0) {
					Intent i = new Intent(this,
							CapturePaymentSquareActivity.class);
					i.putExtra("ChargeAmount", chargeAmountValue);
					i.putExtra("ChargeResponse", strChargeToken);
					i.putExtra("ChargeEntryID",
							m_strBarcodeEntryID);
					startActivityForResult(i, CanvasConstants.Activity.CAPTURE_PAYMENT);
				} else {
					//Check chargeAmount if < 1.00 || >= 50000.00 do nothing and display error
					if (chargeAmountValue < 1.00 || chargeAmountValue >= 50000.00) {
						EvriBexDialogHelper.showMessage(this, getString(R.string.invalid_charge_amount),
								getString(R.string.invalid_charge_amout_message), getString(R.string._ok), null);
						return;
					}
					launchProcessPaymentActivity();
				}
				break;
			case Entry.Type.PICTURE_CAPTURE:
			case Entry.Type.SIGNATURE_CAPTURE:
			case Entry.Type.DRAWING:
				onClickImageCapture(field, canEditSheet);
				break;

			case Entry.Type.STATIC_IMAGE:
				startActDrawable(false, Entry.Type.STATIC_IMAGE, field._responseData);
				break;
			case Entry.Type.VALUE_LIST:
				onClickValueList(field, isShowing);
				break;

			default: // do nothing when clicked
		}
	}

	/**
	 * Starts the progress screen for a payment request; its result comes back under the PROGRESS
	 * request code.
	 */
	protected void launchProcessPaymentActivity() {
		Intent i = ProgressDialogFragment.getProgressDialogIntent(this);
		i.putExtra("ProgressType", CanvasConstants.Process.PAYMENT_REQUEST);
		startActivityForResult(i, CanvasConstants.Activity.PROGRESS);
	}

	@Override
	boolean canvasFieldLongClicked(View v) {
		CanvasField field = findFieldForView(v);
		if (field == null) {
			field = findFieldForEntryID((String) v.getTag());
		}
		// If Barcode has been enabled for manual entry
		if (field.getEntry().getBarcodeEnabled() && !field.getEntry().getReadOnly()) {
			showBarcodePopup(field);
		}
		return true;
	}

	public void startActDrawable(CanvasField field, boolean needsToExpand, int fieldType){
		startActDrawable(needsToExpand, fieldType, field.getResponseData());
	}

	@Override
	void nextSheet() {
		Logger.logDebug("nextSheet", TAG_NAME);
		if (!isScreenLoaded)
			return;

		if (!validateSheet())
			return;
		if (!saveSheet())
			return;
		if (!canGoToCompletionScreen())
			return;

		saveRecallValues();

		if (!env.getInsideList()) {
			// Auto save current data to file
			Logger.logInfo(
					"nextSheet - auto save.",
					TAG_NAME);
			launchSaveTask(-1);
		} else {
			closeSheet();
		}
	}

	/**
	 * This sheet has no item list, so the list hooks below do nothing.
	 */
	@Override
	void addToList(String messageID){return;}

	@Override
	void deleteSelectedMultiItems() {
		return;
	}

	@Override
	void clearAllSelected() {
		return;
	}

	@Override
	void refreshList(){
		return;
	}

	@Override
	void handleImageDownloadBroadcast(long entryValueID, boolean forPreview) {
		for (ImageCaptureField field : mImageCaptureFields) {
			if (field.getEntry().getEntryIdAsLong() == entryValueID) {
				showImageDownloadPrompt(field.getResponseData(), forPreview);
				return;
			}
		}
	}

	@Override
	void barcodeTextChange(EditText field, Editable s) {
		if (s.length() > 0) {
			String chars = s.subSequence(s.length() - 1, s.length()).toString();
			char c = chars.charAt(0);
			if (c == '\n') {
				field.setText(s.subSequence(0, s.length() - 1));
				updateDependents(null);
				updateCalculations();
				updateVisiblity();
				updateMirrorFields();
			} else {
				updateVisiblity();
			}
		} else {
			updateVisiblity();
		}
	}

	@Override
	public boolean backWithListItemsSelected() {
		return false;
	}

	@Override
	void myOnDestroy() {
		// Dismisses any dialog still open so it does not outlive the activity.
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
	}

	/**
	 * The overload that takes a CanvasField does nothing here; clicks are handled by the View
	 * overload.
	 */
	@Override
	void canvasFieldClicked(CanvasField oField, boolean isShowing){return;}
}
