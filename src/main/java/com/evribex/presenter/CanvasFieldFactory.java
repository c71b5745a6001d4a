/*
 * Builds one on-screen field for a form entry and wires it to the sheet activity's shared
 * listeners and the current response. buildCanvasFieldNEW picks a field class from the entry's
 * mobile field type. It normalises the stored value and inflates the layout, then sets up the
 * label, the required asterisk and the follow-up button. Standard fields (mobile type 0) then go
 * through a FieldViewBuilder chosen by entry type; other types call setupField instead. The
 * forGrid, forList, setFragmentManager and addFocusChangeCB setters only take effect if they are
 * called before building.
 */
package com.evribex.presenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.FragmentManager;

import com.evribex.R;
import com.evribex.helper.CanvasFieldHelper;
import com.evribex.helper.EvriBexDialogHelper;
import com.evribex.helper.EvriBexHelper;
import com.evribex.model.AppEnvironment;
import com.evribex.model.Entry;
import com.evribex.model.FollowUp;
import com.evribex.model.Form;
import com.evribex.model.Response;
import com.evribex.model.ResponseData;
import com.evribex.network.HTTPHelper;
import com.evribex.tasks.ViewPDFTask;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.CanvasMetrics;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.FormManager;
import com.evribex.utils.EvriBexTextStyles;
import com.evribex.utils.IndexedDataValue;
import com.evribex.utils.Logger;
import com.evribex.utils.ReferenceDataUtil;
import com.evribex.utils.ResponseManager;
import com.evribex.view.activity.CanvasSheetActivity;
import com.evribex.view.activity.DisplayFollowUpFormActivity;
import com.evribex.view.activity.FollowUpListActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import com.evribex.CanvasConstants;

/**
 * This class contains methods to build Canvas Field objects
 */
public class CanvasFieldFactory {


	/**
	 * Matched case-insensitively against an entry's receipt label to switch on duplicate removal
	 * for value lists.
	 */
	public static final String VLIST_REMOVE_DUPS = "REMOVE_DUPS";

	/**
	 * Click callback given only to checkbox fields, so that toggling one can re-evaluate which
	 * fields are visible.
	 */
	private View.OnClickListener updateVisCB;

	private CanvasSheetActivity context;
	private View.OnClickListener clickListener;
	private TextWatcher listener;
	private View.OnLongClickListener longClickListener;
	/**
	 * Entry style value that also switches on duplicate removal, as an alternative to the receipt
	 * label marker.
	 */
	static final int VALUELIST_STYLE_REMOVE_DUPS = 3;
	static final String TAG_NAME = "CanvasFieldFactory";

	/**
	 * Read by makeTimeField: time fields with a range style only get the start-time fragment
	 * callback when this is set.
	 */
	private boolean isForGrid = false;
	private boolean isForList = false;

	protected android.view.View.OnFocusChangeListener onFocusChangeCb = null;

	// For Date fields in grids, the context is fragment and not activity so needs to be set
	private FragmentManager mngr = null;

	/**
	 * Passed to Entry.getValueListValues when a value list is populated from the entry's own
	 * values.
	 */
	private Response response = null;

	private static final String AUTOMATION_HOLDER_SUFFIX = "_Holder";
	private static final String AUTOMATION_FIELD_SUFFIX = "_Field";
	private static final String AUTOMATION_LABEL_SUFFIX = "_Label";
	private static final String AUTOMATION_ERROR_SUFFIX = "_Error";

	/**
	 * The listeners are stored as given and handed to every field this factory builds, so all
	 * fields report to the same sheet callbacks.
	 */
	public CanvasFieldFactory(CanvasSheetActivity context, TextWatcher listener,
							  View.OnClickListener clickListener,
							  View.OnLongClickListener longClickListener, Response response) {

		this.context = context;
		this.clickListener = clickListener;
		this.longClickListener = longClickListener;
		this.listener = listener;
		this.response = response;
	}

	/**
	 * Returns this so it can be chained with the other setters; it must be set before building,
	 * because the callback is copied into each builder or field.
	 */
	public CanvasFieldFactory addFocusChangeCB(View.OnFocusChangeListener cb) {
		onFocusChangeCb = cb;
		return this;
	}

	public void addVisibilityChangedCB(View.OnClickListener cb) {
		updateVisCB = cb;
	}

	/**
	 * Switches grid behaviour on for every field built afterwards by this instance; there is no
	 * call that switches it off again.
	 */
	public CanvasFieldFactory forGrid() {
		isForGrid = true;
		return this;
	}

	public CanvasFieldFactory forList() {
		isForList = true;
		return this;
	}

	private Form getCurrentForm() {
		return ResponseManager.getCurrentForm();
	}

	/**
	 * Needed before building grid time fields and hyperlinks, which receive this manager.
	 */
	public CanvasFieldFactory setFragmentManager(FragmentManager fmgr) {
		mngr = fmgr;
		return this;
	}

	/**
	 * Create a Field Object
	 */
	public CanvasField buildCanvasFieldNEW(Entry eSpec, ResponseData responseData, LayoutInflater inflator, ViewGroup container) {
		// Passes readOnly as true, so fields built this way never show the follow-up button.
		return buildCanvasFieldNEW(eSpec, responseData, inflator, container, 1, true);
	}

	/**
	 * Create a Field Object
	 */
	@SuppressLint("SwitchIntDef")
	public CanvasField buildCanvasFieldNEW(
			final Entry eSpec
			, final ResponseData responseData
			, LayoutInflater inflator
			, ViewGroup container
			, int entrycount
			, boolean readOnly) {

		// Mobile types 1 to 5 get a specialised class; any other value falls back to the base
		// CanvasField. Only type 0 later goes through the entry-type builder.
		CanvasField field;
		// Create the Fields base on their Mobile Field Type
		switch (eSpec.getMobileFieldType()) {
			case 1:
				field = new CanvasFieldStepper(context, eSpec, responseData);
				break;
			case 2:
				field = new CanvasFieldSlider(context, eSpec, responseData);
				break;
			case 3:
				field = new CanvasFieldSegmented(context, eSpec, responseData);
				break;
			case 4:
				field = new CanvasFieldChips(context, eSpec, responseData);
				break;
			case 5:
				field = new CanvasFieldRating(context, eSpec, responseData);
				break;
			default:
				// The Base Canvas Field is the 0 Mobile Field Type value (Standard Field Types).
				// We don't have a Class for the base field type as of this time.
				field = new CanvasField(context, eSpec, responseData);
				break;
		}
		field.isVisible = eSpec.isVisible();


		final String currentValue = responseData.getValue();

		// Empty static text is treated as having no value
		final String currentEntryValue = (eSpec.getEntryType() == Entry.Type.STATIC_TEXT
				&& TextUtils.isEmpty(currentValue))
				? null : currentValue;

		// Responses already recorded for this entry and key in the current response; if there are
		// any, a value list is flagged to getDefaultValue as having follow-ups.
		Vector<ResponseData> valueListFollowUps = ResponseManager.getCurrentResponse().getResponsesForEntry(
				responseData.getEntry().getEntryIdAsLong(),
				responseData.getKeyID());

		boolean isValueListWithFollowUps = (eSpec.getEntryType() == Entry.Type.VALUE_LIST && !valueListFollowUps.isEmpty());

		String defaultEntryValue = CanvasFieldHelper.getDefaultValue(
				currentEntryValue,
				responseData,
				AppEnvironment.getInstance().getRootForm(),
				isValueListWithFollowUps);

		// Remove leading and trailing spaces from the default value. Change the value in displayEntry to the
		// trimmed value.
		defaultEntryValue = (defaultEntryValue == null) ? "" : defaultEntryValue.trim();
		// The stored value is replaced before the view is built, so for example "  5 " becomes
		// "5", and a null default becomes "" rather than staying null.
		responseData.setValue(defaultEntryValue);

		int entryIndex = responseData.getEntryIndex();
		int maxLength = eSpec.getLength();

		// Inflate the view for our current Field
		View field_root = inflator.inflate(field.getLayoutResourceID(), container, false);
		field.outerLayout = field_root;

		// Setup the field layout
		field.setFieldView(field_root.findViewById(R.id.field));
		// The view's tag points back to the CanvasField, so listeners that only receive the View
		// can find the field that owns it.
		field.m_vField.setTag(field);

		field.m_vLabel = ((TextView) field_root.findViewById(R.id.label));
		field.m_vLabel.setText(eSpec.getEntryLabel());

		EvriBexTextStyles.applyCanvasFieldLabelStyle(field.m_vLabel, eSpec);

		field.m_errorText = ((TextView) field_root.findViewById(R.id.error));
		TextView asterisk = ((TextView) field_root.findViewById(R.id.asterisk));
		// The asterisk is optional in the layout, so it is null-checked before use.
		if (eSpec.isRequired() && asterisk != null)
			asterisk.setVisibility(View.VISIBLE);


		TextView followUpImageView = ((TextView) field_root.findViewById(R.id.add_followup));
		// The follow-up button is set up only when the form, the entry and the installed follow-up
		// app all allow it, and the layout has the view.
		if (getCurrentForm().getAllowFollowUps()
				&& eSpec.getFollowUpsEnabled()
				&& followUpImageView != null
				&& FormManager.FollowUpAppExists()) {

			followUpImageView.setContentDescription(String.format("%s_FollowUp", eSpec.getGuid()));
			field.refreshFollowUpView();
			// By operator precedence, the button is hidden when readOnly is true, or when the
			// sheet can't be edited (history edit or no edit right) and there are no follow-ups
			// yet. An existing follow-up stays visible on a locked sheet.
			if (readOnly
					|| (ResponseManager.getCurrentResponse().isHistoryEdit() || !this.context.canEditSheet)
					&& field.getResponseData().getFollowUps().isEmpty()) {
				followUpImageView.setVisibility(View.GONE);
			} else {
				followUpImageView.setVisibility(View.VISIBLE);
				followUpImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CanvasMetrics.sendEventWithOneParameter("Submission_AddFollowUp_Tapped", "Source", "Entry");

						ResponseData rd = responseData;

						// An existing, already saved follow-up is opened for viewing; otherwise,
						// including when the only follow-up is still new, a follow-up form is
						// started.
						if (rd.getFollowUps().size() > 0 && !rd.getFollowUps().firstElement().isNew()) {

							final FollowUp followUp = rd.getFollowUps().firstElement();
							FollowUpListActivity.showFollowUpInfo(context, followUp);

						} else {
							// Launch the Activity to create a Follow-up Submission
							Intent followup = new Intent(context, DisplayFollowUpFormActivity.class);
							followup.putExtra("MultiEntryID", eSpec.getEntryIdAsLong());
							followup.putExtra("keyID", rd.getKeyID());

							// Set the response guid so we know it came from canvas parent
							followup.putExtra("ResponseGUID", ResponseManager.getCurrentResponse().getGUID());
							// The result comes back to the activity under the FOLLOW_UP_FORM
							// request code.
							context.startActivityForResult(followup, CanvasConstants.Activity.FOLLOW_UP_FORM);
						}
					}
				});
			}
		}

		// Only standard fields get a builder; the builder takes the shared listeners, the entry
		// index and the entry's length as maximum length.
		if (eSpec.getMobileFieldType() == 0) {
			CanvasField.FieldViewBuilder build = field.getFieldBuilder(context, listener, entryIndex,
					clickListener, longClickListener, maxLength);
			build.addFocusChangeCB(onFocusChangeCb);
			build.addFragmentManger(mngr);


			switch (eSpec.getEntryType()) {
				case Entry.Type.TEXT:
					// Text fields get the response's entry value, not the trimmed default used by
					// hyperlinks and agreements.
					makeTextField(build, eSpec, responseData.getEntryValue(), field);
					break;
				case Entry.Type.INTEGER:
					build.buildIntegerField();
					break;
				case Entry.Type.DECIMAL:
					build.buildDecimalField();
					break;
				case Entry.Type.DATE:
					build.buildDateField();
					break;
				case Entry.Type.TIME:
					makeTimeField(build, eSpec, field);
					break;
				case Entry.Type.VALUE_LIST:
					// Value lists may return a different field object (radio buttons or
					// checkboxes), so the reference is reassigned.
					field = makeValueList(build, eSpec, responseData, field, defaultEntryValue);
					break;
				case Entry.Type.CHECKBOX:
					makeCheckBox(field, build);
					break;
				case Entry.Type.MULTIPLE_LINE_TEXT:
					build.buildMultipleLineTextField();
					break;
				case Entry.Type.STATIC_TEXT:
					build.buildStaticTextField();
					break;
				case Entry.Type.PICTURE_CAPTURE:
				case Entry.Type.DRAWING:
				case Entry.Type.SIGNATURE_CAPTURE:
					// The wrapper is created from the base field before building, and it is what
					// gets returned.
					ImageCaptureField imgCaptureField = new ImageCaptureField(field);
					makeImageCaptureField(build, eSpec, responseData, imgCaptureField, entrycount);
					field = imgCaptureField;
					break;
				case Entry.Type.EMAIL_ADDRESS:
					build.buildEmailAddressField();
					break;
				case Entry.Type.HYPERLINK:
					makeHyperLink(build, eSpec, defaultEntryValue, field);
					break;
				case Entry.Type.CHARGE:
					build.buildChargeField();
					break;
				case Entry.Type.SUMMATION:
				case Entry.Type.MIRROR:
					build.buildSummationField();
					break;
				case Entry.Type.CALCULATION:
					build.buildCalculationField();
					break;
				case Entry.Type.GPS:
					// The field is swapped for the GPS wrapper before building so that the builder
					// fills in the wrapper.
					GpsFieldView gpsField = new GpsFieldView(field);
					field = gpsField;
					build.buildGPS_Field(gpsField);
					break;
				case Entry.Type.STATIC_IMAGE:
					build.buildStaticImageField();
					break;
				case Entry.Type.AGREEMENT:
					makeAgreement(eSpec, defaultEntryValue, field);
					break;
				case Entry.Type.CURRENCY:
					build.buildCurrencyField();
					break;
			}
		} else {
			// Initialize the field object.
			field.setupField(onFocusChangeCb, listener);
		}

		// Fresh ids are given after the switch, so they apply to whichever object is returned, and
		// views inflated from the same layout for different fields don't share an id.
		field.m_vField.setId(View.generateViewId());
		field.m_errorText.setId(View.generateViewId());
		field.m_vLabel.setId(View.generateViewId());
		setTestingAutomationIdentifiers(field);

		return field;
	}

	/**
	 * Content descriptions are the entry GUID plus a suffix for each part, for example a GUID g
	 * gives "g_Holder", "g_Label" and "g_Error".
	 */
	private void setTestingAutomationIdentifiers(CanvasField field) {
		String GUID = field.getEntry().getGuid();
		field.outerLayout.setContentDescription(GUID + AUTOMATION_HOLDER_SUFFIX);
		field.m_vLabel.setContentDescription(GUID + AUTOMATION_LABEL_SUFFIX);
		// A description already set by a builder, such as the agreement checkbox's
		// "_AgreementCheckbox", is kept instead of the generic "_Field" one.
		if (CanvasUtils.isEmpty(field.m_vField.getContentDescription()))
			field.m_vField.setContentDescription(GUID + AUTOMATION_FIELD_SUFFIX);
		field.m_errorText.setContentDescription(GUID + AUTOMATION_ERROR_SUFFIX);
	}

	// ======================================================================
	private void makeImageCaptureField(CanvasField.FieldViewBuilder build, Entry eSpec, ResponseData responseData, ImageCaptureField field, int entrycount) {
		// The capture kind (picture, drawing or signature) is derived from the entry type;
		// entrycount is passed through unchanged.
		build.buildPictureCaptureField(
				ImageCaptureField.ImageCaptureType.getType(eSpec.getEntryType()), responseData, field, entrycount);
	}

	/**
	 * The entry and field arguments are not used; only the fragment manager and value reach the
	 * builder.
	 */
	private void makeHyperLink(CanvasField.FieldViewBuilder build, Entry eSpec, String currentValue, CanvasField field) {
		build.buildHyperLink(mngr, currentValue);
	}

	private void makeAgreement(final Entry entry, String value, final CanvasField canvasField) {
		String url = entry.getMask();
		String agreement = context.getString(R.string.field_agreement_default);

		if (TextUtils.isEmpty(url))
			url = context.getString(R.string.tap_here);
		else if (url.contains(";")) {
			// A mask such as "Read terms;" splits into one part, so the button text keeps the
			// whole mask, semicolon included.
			String[] fields = url.split(";");
			if(fields.length > 1) {
				url = fields[0];
				agreement = fields[1];
			}
		}

		Button agreementButton = (Button) canvasField.outerLayout.findViewById(R.id.agreement);
		Drawable viewIcon = context.getResources().getDrawable(R.drawable.field_agreement, null);
		agreementButton.setCompoundDrawablesWithIntrinsicBounds(null, null, viewIcon, null);
		agreementButton.setText(url);
		agreementButton.setContentDescription(String.format("%s_AgreementButton", entry.getGuid()));

		TextView agreementLabelView = ((TextView) canvasField.outerLayout.findViewById(R.id.agreement_label).findViewById(R.id.label));
		EvriBexTextStyles.applyTextStyleSubTitle2(agreementLabelView);
		agreementLabelView.setText(agreement);

		if (entry.isRequired()) {
			TextView asterisk = ((TextView) canvasField.outerLayout.findViewById(R.id.agreement_asterisk));
			asterisk.setVisibility(View.VISIBLE);
		}

		canvasField.m_vField.setContentDescription(String.format("%s_AgreementCheckbox", entry.getGuid()));
		// An empty stored value keeps the checkbox disabled until the agreement link is opened;
		// any other value ticks it only when it equals "Agree", ignoring case.
		if (value.length() == 0) {
			disableAgreement(canvasField);
		} else {
			checkAgreeementField(canvasField);
		}

		// The link needs a connection; without one, a message is shown and the checkbox stays as
		// it was.
		agreementButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!HTTPHelper.isConnected()) {
					EvriBexDialogHelper.showMessage(context,
							context.getString(R.string.connection_required),
							context.getString(R.string.connection_required_to_view_message),
							context.getString(R.string._ok),
							null);
					return;
				}

				// URLs containing "/sync/" are opened through ViewPDFTask; all others go to the
				// general web link launcher.
				String entryURL = entry.getDefaultValue();
				if (entry.getDefaultValue().toLowerCase().contains("/sync/")) {
					entryURL = entryURL.startsWith("https") ?
							entryURL : entryURL.startsWith("http") ?
							entryURL.replace("http", "https") : "https://" + entryURL;  // Put https in front of URL when no http is used.
					entryURL = entryURL.replace("www", AppConfiguration.getServerDomain());
					String userName = AppConfiguration.getUsername();
					String passCode= AppConfiguration.getUserPassword();
					try {
						userName = URLEncoder.encode(userName, "UTF-8");
						passCode= URLEncoder.encode(passCode, "UTF-8");
					}
					catch (Exception e) {
						Logger.logException(e);
					}
					entryURL = String.format("%s?username=%s&password=%s", entryURL, userName, passCode);
					ViewPDFTask.ViewPDFURL(context, entryURL);
				} else {
					EvriBexHelper.launchWebLink(context, entryURL);
				}
				// Around 50 ms after the link is launched, the checkbox is enabled and its state
				// is written back, which records "Disagree" if it is still unticked.
				final Handler newHandler = new Handler();
				newHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						enableAgreement(canvasField);
					}
				}, 50);
			}
		});
		// Each tap on the checkbox rewrites the stored value and refreshes the error state.
		canvasField.m_vField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateAgreementValue(canvasField);
			}
		});

	}

	/**
	 * Only ticks the box; a value other than "Agree" leaves it in its layout default state.
	 */
	private void checkAgreeementField(final CanvasField canvasField) {
		if ("Agree".equalsIgnoreCase(canvasField.getResponseData().getValue()))
			((AppCompatCheckBox) canvasField.m_vField).setChecked(true);
	}

	/**
	 * Stores "Agree" or "Disagree" from the checkbox state, then recomputes validity so a required
	 * field shows or clears its error.
	 */
	private void updateAgreementValue(final CanvasField canvasField) {
		String value = "Agree";
		if (!((AppCompatCheckBox) canvasField.m_vField).isChecked())
			value = "Disagree";
		canvasField.getResponseData().setValue(value);
		canvasField.setError(canvasField.isFieldValid(), false);
	}

	/**
	 * Restores the label and asterisk colours that disableAgreement greyed out, then stores the
	 * current checkbox state.
	 */
	private void enableAgreement(final CanvasField canvasField) {
		((TextView) canvasField.outerLayout.findViewById(R.id.agreement_label).findViewById(R.id.label))
				.setTextColor(context.getResources().getColor(R.color.primaryTextColor));
		((TextView) canvasField.outerLayout.findViewById(R.id.agreement_asterisk))
				.setTextColor(context.getResources().getColor(R.color.red_500));
		canvasField.m_vField.setEnabled(true);
		updateAgreementValue(canvasField);
	}

	private void disableAgreement(final CanvasField canvasField) {
		((TextView) canvasField.outerLayout.findViewById(R.id.agreement_label).findViewById(R.id.label))
				.setTextColor(context.getResources().getColor(R.color.gcTextColor_disabled));
		((TextView) canvasField.outerLayout.findViewById(R.id.agreement_asterisk))
				.setTextColor(context.getResources().getColor(R.color.gcTextColor_disabled));
		canvasField.m_vField.setEnabled(false);
	}

	/**
	 * The visibility callback replaces any click listener the builder may have set on the checkbox
	 * view.
	 */
	private void makeCheckBox(CanvasField field, CanvasField.FieldViewBuilder build) {
		build.buildCheckBoxField();
		// For Visibility check
		field.m_vField.setOnClickListener(updateVisCB);
	}

	/**
	 * The list is populated first, so the wrappers and the button view are built from values
	 * already resolved into the response data.
	 */
	private CanvasField makeValueList(CanvasField.FieldViewBuilder build, Entry eSpec, ResponseData responseData, CanvasField field, String entry) {
		populateValueList(build, eSpec, responseData, field, entry);
		// Check for and return Value Lists with different views
		if (eSpec.isValueListRadioButton()) {
			ValueListRadioButtons valList = new ValueListRadioButtons(field);
			build.buildRadioButtonValueList(valList, field.getResponseData().getEntryIndex());
			return valList;

		} else if (eSpec.isValueListCheckboxes()) {
			ValueListCheckboxes valList = new ValueListCheckboxes(field);
			build.buildValueListCheckboxes(valList, entry);
			return valList;

		} else {
			// The button path sets the field value again from the response data, because the
			// reference-data branch of populateValueList does not set it.
			build.buildValueListButton();
			String defaultEntryValue = responseData.getEntryValue();
			field.setFieldValue(defaultEntryValue);
			field.setFieldIndex(responseData.getEntryIndex());
		}
		return field;
	}

	/**
	 * Decides the list of values and which one is selected, writing the selected index and value
	 * into the response data. The entry argument is the trimmed value already stored.
	 */
	private void populateValueList(final CanvasField.FieldViewBuilder build, Entry eSpec, ResponseData responseData, final CanvasField field, String entry) {

		// Reference-data lists only get their values here; the selected value and index are left
		// to the caller.
		if (eSpec.getRefEntryID() > 0) {
			// Ref data
			field.setValueListValues(ReferenceDataUtil.getValueListValues(responseData, null, true));

		} else {
			ArrayList<IndexedDataValue> sorted_values = eSpec.getValueListValues(response, responseData);
			int entry_index = responseData.getEntryIndex();     //This is the field that entryVal is coming from...the saved response

			// Duplicates are removed before choosing the default, so index 0 refers to the list
			// after deduplication.
			if (VLIST_REMOVE_DUPS.equalsIgnoreCase(eSpec.getReceiptLabel()) || eSpec.getStyle() == VALUELIST_STYLE_REMOVE_DUPS) {
				removeDuplicates(sorted_values);
			}

			//Select the first entry in the list to be the default for the value list
			if (!eSpec.isValueListRadioButton() && !eSpec.isValueListCheckboxes() && sorted_values.size() > 0) {
				// Button-style lists start on the first item unless a blank default is configured;
				// a matching stored value below overrides this.
				if (!eSpec.isValueListWithBlankDefault()) {
					responseData.setEntryIndex(0);
					responseData.setEntryValue(sorted_values.get(0).getValue());
				}
			}

			// Returning here leaves the field's value, index and list unset.
			if (entry == null) {
				return;      // no entry
			}

			// Update the ResponseData's entry value with that value from the displayResponse,
			// because the value in the response data may be the default value.
			// An entry index of -999 means the entry value is used as is.
			if (entry_index != CanvasConstants.USER_ADDED_VALUE_INDEX) {
				boolean containInValueList = false;
				for (IndexedDataValue data : sorted_values) {
					String value = data.getValue();
					if (value.equalsIgnoreCase(entry)) {
						// A value matches ignoring case; when the stored index is above zero the
						// index must match too. For [(1,"Red"),(3,"red")] with entry "red", index
						// 3 selects the second item and index 0 selects the first.
						if (entry_index <= 0 || data.getIndex() == entry_index) {
							containInValueList = true;
							// Set ResponseData value to entry response value
							responseData.setEntryIndex(data.getIndex());
							responseData.setEntryValue(data.getValue());
							break;
						}
					}
				}
				// A value that isn't in the list survives only if the entry allows other values
				// and the value isn't blank; otherwise the default chosen above stays.
				if (!containInValueList && eSpec.isAllowOther() && entry.trim().length() > 0) {
					// Keep a value that is not in the list when other values are allowed
					responseData.setEntryIndex(entry_index);
					responseData.setEntryValue(entry);
				}
			} else {
				// Set ResponseData value to entry response value
				responseData.setEntryIndex(entry_index);
				responseData.setEntryValue(entry);
			}

			// Set the Field's value from the ResponseData Object (after it has been updated above).
			String value = responseData.getEntryValue();
			field.setFieldValue(value);
			field.setFieldIndex(responseData.getEntryIndex());
			field.setValueListValues(sorted_values);
		}
	}

	/**
	 * Keeps one item per exact, case-sensitive value, at the position where that value first
	 * appeared, holding the last item seen. [(1,"A"),(2,"B"),(3,"A")] becomes [(3,"A"),(2,"B")].
	 */
	public static void removeDuplicates(ArrayList<IndexedDataValue> sortedValues) {
		Map<String, IndexedDataValue> dedupeValues = new LinkedHashMap<String, IndexedDataValue>(sortedValues.size());
		for (IndexedDataValue value : sortedValues) {
			// Later entries with the same value replace earlier ones, keeping the first position
			dedupeValues.put(value.getValue(), value);
		}
		// The caller's list is changed in place, so any reference to it sees the deduplicated
		// values.
		sortedValues.clear();
		for (IndexedDataValue value : dedupeValues.values()) {
			sortedValues.add(value);
		}
	}

	// ======================================================================
	private void makeTimeField(CanvasField.FieldViewBuilder build, Entry eSpec, CanvasField field) {
		build.buildTimeField();

		// Check Style for TimeRange, Start_Time, and End_Time Types
		int styles = eSpec.getStyle();
		// Styles 0 and 1 need nothing extra; any other style is a range-type time field.
		switch (styles) {
			case 0:
			case 1:
				break;
			default:
				// The start-time callback is only set for grids, and it uses the fragment manager,
				// which must already have been set.
				if (isForGrid)
					field.setStartTimeFragCB(mngr);
				break;
		}
	}

	/**
	 * Builds a barcode, hyperlink or plain text field depending on the entry
	 *
	 * @param entry : The value of the view
	 */
	private void makeTextField(CanvasField.FieldViewBuilder build, Entry eSpec, String entry, CanvasField field) {
		// Barcode takes precedence over the "LINK" receipt label, which is matched ignoring case.
		if (eSpec.getBarcodeEnabled()) {
			build.buildBarcodeField();
		} else {
			// Check if the Mobile Receipt Label is "LINK", make it a link field.
			if (eSpec.getReceiptLabel().equalsIgnoreCase("LINK"))
				build.buildHyperLink(mngr, entry);
			else
				build.buildTextField();
		}
	}

}
