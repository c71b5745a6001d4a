/*
 * Builds the builder's per-field settings sheet. It finds the selected field, either from a grid
 * row's columns or from an ordinary row's field list, and shows only the controls that fit that
 * field's type. Toggles and pickers write straight into the field's backing Entry. Other settings
 * open other bottom sheets through the activity's navController. Label edits go through the
 * TextWatcher callbacks into the sheet title, the PDFField and the Entry, and then redraw the
 * section. onViewCreated must bind every view before initTypeSpecificControls runs, because the
 * type-specific code reads those fields.
 */
package com.evribex.builder;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.evribex.R;
import com.evribex.helper.EvriBexDialogHelper;
import com.evribex.helper.UIHelper;
import com.evribex.model.Entry;
import com.evribex.model.EntryValue;
import com.evribex.model.Operation;
import com.evribex.model.Section;
import com.evribex.model.Sheet;
import com.evribex.model.builder.PDFField;
import com.evribex.model.builder.PDFGridColumn;
import com.evribex.model.builder.PDFRow;
import com.evribex.utils.CanvasMetrics;
import com.evribex.utils.CanvasUtils;
import com.evribex.view.builder.ButtonGroup;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Registers itself as the label EditText's TextWatcher, so afterTextChanged is the only path by
 * which typed label text reaches the model.
 */
public class BottomSheetFieldInfo extends Fragment implements TextWatcher {
    private static final String TAG = "BottomSheetFieldInfo";

    TextView fieldTypeDropDown;
    TextView fieldTypeDropDownLabel;
    TextView deleteButton;
    View requiredHolder;
    SwitchCompat requiredSwitch;
    View currencyHolder;
    SwitchCompat currencySwitch;
    private View lengthPickerHolder;
    ButtonGroup lengthPicker;
    private ButtonGroup valueListStylePicker;
    private View valueListStyleHolder;
    private TextView bottomsheetTitle;

    View styleHolder;
    private TextView styleTextView;

    private EditText labelEditText;
    private LinearLayout dateTimeDefaultHolder;
    private TextView dateTimeDefaultTV;
    private TextView dateTimeDefaultLabel;

    private LinearLayout dropDownHolder;
    private TextView dropDownTV;
    private TextView dropDownLabel;
    View summaryFieldHolder;
    private TextView summaryFieldHolderLabel;
    private TextView summaryFieldLabel;
    private View summarySectionSelectionHolder;
    private TextView summarySectionSelection;
    private TextView summarySectionSelectionHolderLabel;

    private LinearLayout calculationHolder;
    private LinearLayout calculationChildHolder;
    private View addCalculationButton;
    private ScrollView fieldInfoScrollView;

    /**
     * The field being edited, chosen in onViewCreated; every listener on this page reads or
     * changes it.
     */
    private PDFField pdfField;
    /**
     * The Entry behind pdfField. Switches, pickers and label edits write to it directly, with no
     * separate save step.
     */
    private Entry entryField;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState){
        // Inflated with attachToRoot false, so the fragment manager attaches the returned view
        // itself.
        return inflater.inflate(R.layout.builder_bottom_sheet_field_info,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The host must be a BuilderActivity, because the selected row, the field index and
        // navigation all come from it.
        final BuilderActivity builderActivity = (BuilderActivity) getActivity();
        PDFRow pdfRow = builderActivity.getPresenter().getSelectedPDFRow();

        fieldTypeDropDown = view.findViewById(R.id.fieldTypeDropDown);
        fieldTypeDropDownLabel = view.findViewById(R.id.fieldTypeDropDownLabel);
        deleteButton = view.findViewById(R.id.deleteButton);
        // Grid rows keep their fields as columns of the first grid-section element. Ordinary rows
        // index their fields section directly.
        if(pdfRow.isGridRow()){
            //Grid fields can change their type
            fieldTypeDropDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UIHelper.showHideKeyboard(getActivity(), false);
                    builderActivity.navController.navigate(R.id.action_bottomSheetFieldInfo_to_bottomsheet_field_types);
                }
            });
            // Black text on the type selector marks it as tappable, which only happens in grid
            // rows.
            fieldTypeDropDown.setTextColor(getResources().getColor(R.color.black));
            fieldTypeDropDownLabel.setTextColor(getResources().getColor(R.color.black));
            // The selected field index is used here as a grid column index.
            pdfField = (pdfRow.getGridSection().getFields().firstElement()).getGridColumns().get(builderActivity.getSelectedFieldIndex()).getPDFField();
        }
        else{
            // For non-grid rows the same selected index picks a field from the row's fields
            // section.
            pdfField = pdfRow.getFieldsSection().getField(builderActivity.getSelectedFieldIndex());
        }
        bottomsheetTitle = view.findViewById(R.id.bottomSheetHeaderTitle);
        bottomsheetTitle.setText(pdfField.getLabel());

        // This sheet is taken from the row's title section and is later passed to
        // BuilderUtils.deleteEntryFromForm when the field is deleted.
        Sheet sheet = pdfRow.getTitleSection().getFields().firstElement().getFormSection().getFirstSheet();

        entryField = pdfField.getEntry();

        //Label field
        builderActivity.initBottomSheetBackButton(view,pdfField.getLabel());
        labelEditText = view.findViewById(R.id.fieldEditText);
        labelEditText.setText(pdfField.getLabel());
        // The watcher is attached after the initial setText, so filling in the existing label does
        // not write back to the model or trigger a redraw.
        labelEditText.addTextChangedListener(this);

        labelEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // This runs on both focus gain and focus loss, and it checks the trimmed text each
                // time.
                String fieldLabel = labelEditText.getText().toString().trim();
                if (TextUtils.isEmpty(fieldLabel)){
                    //an empty label falls back to "new <field type>"
                    String fieldType = pdfField.getType().toString();
                    // An empty label becomes the _new string, a space and the type name. Because
                    // setText fires afterTextChanged, the fallback also reaches the PDFField and
                    // the Entry.
                    fieldLabel = getString(R.string._new) + " " + fieldType;
                    labelEditText.setText(fieldLabel);
                }
                else {

                    // A one-character label such as "A" gets the _1 string appended, and that new
                    // text is saved through afterTextChanged in the same way.
                    if(fieldLabel.length() == 1){
                        //a single character label gets a number appended to it.
                        fieldLabel+=getString(R.string._1);
                        labelEditText.setText(fieldLabel);
                    }

                }
            }
        });
        //Required
        requiredHolder = view.findViewById(R.id.requiredHolder);
        requiredSwitch = view.findViewById(R.id.requiredSwitch);

        //Currency / draw on photo
        currencyHolder = view.findViewById(R.id.currencyHolder);
        currencySwitch = view.findViewById(R.id.currencySwitch);

        //Short - Long Text
        lengthPickerHolder = view.findViewById(R.id.lengthHolder);
        lengthPicker = view.findViewById(R.id.lengthPicker);

        //needed for scrolling
        fieldInfoScrollView = view.findViewById(R.id.fieldInfoScrollView);

        //Multiple choice
        valueListStyleHolder = view.findViewById(R.id.valueListHolder);
        valueListStylePicker = view.findViewById(R.id.valueListPicker);

        //Style for date, time, calculation and summary fields
        styleHolder = view.findViewById(R.id.summaryStyleHolder);
        styleTextView = styleHolder.findViewById(R.id.right);

        //Summary
        summaryFieldHolder = view.findViewById(R.id.summaryFieldHolder);
        summaryFieldHolderLabel = summaryFieldHolder.findViewById(R.id.left);
        summaryFieldLabel = summaryFieldHolder.findViewById(R.id.right);
        summarySectionSelectionHolder = view.findViewById(R.id.summarySectionHolder);
        summarySectionSelection = summarySectionSelectionHolder.findViewById(R.id.right);
        summarySectionSelectionHolderLabel = summarySectionSelectionHolder.findViewById(R.id.left);

        //Calculation
        calculationHolder = view.findViewById(R.id.calculationHolder);
        calculationChildHolder = view.findViewById(R.id.calculationChildHolder);
        addCalculationButton = view.findViewById(R.id.addCalculationButton);

        //Date Time Default
        dateTimeDefaultHolder = view.findViewById(R.id.dateTimeValue);
        dateTimeDefaultTV = dateTimeDefaultHolder.findViewById(R.id.right);
        dateTimeDefaultLabel =dateTimeDefaultHolder.findViewById(R.id.left);

        //Drop Down/multiple choice
        dropDownHolder = view.findViewById(R.id.dropDownHolder);
        dropDownTV = dropDownHolder.findViewById(R.id.right);
        // The choices summary is a comma-joined list of every value, so it is kept to one line and
        // cut off with an ellipsis.
        dropDownTV.setMaxLines(1);
        dropDownTV.setEllipsize(TextUtils.TruncateAt.END);
        dropDownLabel = dropDownHolder.findViewById(R.id.left);

        // All views are bound before this call, because the type-specific setup shows, hides and
        // fills them.
        initTypeSpecificControls(view, builderActivity, pdfRow, sheet);
    }

    /**
     * Shows the controls for pdfField's type and wires each one to entryField. It then decides
     * whether the required switch and the delete button appear. Holders not switched on here keep
     * their layout visibility.
     */
    private void initTypeSpecificControls(@NonNull View view, BuilderActivity builderActivity, PDFRow pdfRow, final Sheet sheet) {

        // A metrics event is sent every time the sheet is built, not only when something changes.
        CanvasMetrics.sendEvent("Builder_Edit_Field");
        boolean gridAndFirstField = false;
        // Finds out whether the edited field is the grid's first column. Only TEXT uses this, to
        // hide the length picker.
        if(pdfRow.isGridRow()) {
            PDFField firstField = (pdfRow.getGridSection().getFields().firstElement()).getGridColumns().firstElement().getPDFField();
            gridAndFirstField =firstField.equals(pdfField);
        }

        PDFField.Type pdfFieldType = pdfField.getType();
        fieldTypeDropDown.setText(pdfField.getType().toString());

        // Every type except static text gets a single-line label. Static text gets a multi-line
        // editor in the STATIC_TEXT case below.
        if (pdfFieldType != PDFField.Type.STATIC_TEXT) {
            labelEditText.setMaxLines(1);
            labelEditText.setSingleLine(true);
        }

        switch (pdfFieldType) {
            case STATIC_TEXT:
                // For static text the label row is stretched to full width. The EditText gets
                // weight 1 and small top and bottom margins so it can hold 3 to 4 lines.
                LinearLayout labelLayout = view.findViewById(R.id.labelLayout);
                LinearLayout.LayoutParams labelLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                labelLayout.setLayoutParams(labelLayoutParams);

                TextView labelTitle = view.findViewById(R.id.labelTextView);
                labelTitle.setText(pdfFieldType.toString());

                LinearLayout.LayoutParams editTextParams = new LinearLayout.LayoutParams(labelEditText.getLayoutParams().width, ViewGroup.LayoutParams.WRAP_CONTENT);
                editTextParams.weight = 1.0f;
                editTextParams.gravity = Gravity.CENTER_VERTICAL;
                editTextParams.topMargin = UIHelper.dpToPx(2);
                editTextParams.bottomMargin = editTextParams.topMargin;
                labelEditText.setLayoutParams(editTextParams);

                labelEditText.setMinLines(3);
                labelEditText.setMaxLines(4);
                break;
            case TEXT:
                // Picker position 0 is chosen when the entry type is Entry.Type.TEXT. Every other
                // entry type starts at position 1.
                int initialPos = 0;
                if (entryField.getEntryType() == Entry.Type.TEXT)
                    initialPos = 0;
                else
                    initialPos = 1;

                lengthPicker.setSelected(initialPos);
                // In a grid, the first column's text field cannot change length, so the picker is
                // hidden and no listener is attached.
                if (gridAndFirstField) {
                    lengthPickerHolder.setVisibility(View.GONE);
                } else {
                    lengthPicker.setOnPositionChangedListener(new ButtonGroup.OnPositionChangedListener() {
                        @Override
                        public void onPositionChanged(int position) {
                            // Position 0 stores entry type 0 and any other position stores 8, so
                            // the picker choice is written to the Entry at once.
                            entryField.setEntryType((position == 0) ? 0 : 8);
                        }
                    });
                    lengthPickerHolder.setVisibility(View.VISIBLE);
                }
                break;
            case NUMBER:
                currencyHolder.setVisibility(View.VISIBLE);
                // The switch starts on only when the entry type equals Entry.Type.CURRENCY.
                currencySwitch.setChecked((entryField.getEntryType() == Entry.Type.CURRENCY));
                currencySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Turning the switch on sets entry type 201, style 4 and mask "2". Turning
                        // it off restores type 2, style 0 and an empty mask, so all three values
                        // always change together.
                        entryField.setEntryType((b) ? 201 : 2);
                        entryField.setStyle((b) ? 4 : 0);
                        entryField.setMask((b) ? "2" : "");
                    }
                });
                break;
            case SUMMARY:
                initSummaryUI(builderActivity);
                break;

            case TIME:
            case DATE:
                styleHolder.setVisibility(View.VISIBLE);
                String styleList[] ;
                if(pdfFieldType == PDFField.Type.DATE)
                    styleList = getResources().getStringArray(R.array.date_style_types);
                else
                    styleList = getResources().getStringArray(R.array.time_style_types);
                // The entry's style value is used directly as an index into the date or time style
                // array, so it must be a valid position in that array.
                styleTextView.setText(styleList[entryField.getStyle()]);
                styleTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        builderActivity.navController.navigate(R.id.bottomSheetDateTimeStyle);
                    }
                });
                String [] defaultValues;
                if(pdfField.getType() == PDFField.Type.DATE)
                    defaultValues = getResources().getStringArray(R.array.date_default_value);
                else
                    defaultValues = getResources().getStringArray(R.array.time_default_value);
                dateTimeDefaultHolder.setVisibility(View.VISIBLE);
                dateTimeDefaultLabel.setText("Default Value");
                int value;
                // A default value equal to "BLANK" in any letter case shows item 1 of the
                // default-value array. Any other value, including null, shows item 0.
                if("BLANK".equalsIgnoreCase(entryField.getDefaultValue()))
                    value =1;
                else
                    value = 0;

                dateTimeDefaultTV.setText(defaultValues[value]);
                dateTimeDefaultTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        builderActivity.navController.navigate(R.id.bottomSheetDefaultValueFragment);
                    }
                });
                break;
            case CALCULATION:
                styleHolder.setVisibility(View.VISIBLE);
                String styleListCalc[] = builderActivity.getResources().getStringArray(R.array.builder_summary_style);
                // The stored style indexes the summary style array, so calculation and summary
                // fields share one set of styles.
                styleTextView.setText(styleListCalc[entryField.getStyle()]);
                styleHolder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        builderActivity.navController.navigate(R.id.action_bottomSheetFieldInfo_to_bottomSheetSummaryStyle);
                    }
                });
                calculationHolder.setVisibility(View.VISIBLE);

                addCalculationButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // New operations start with useValue false. Their row therefore shows the
                        // referenced entry's label, or the default text when no entry with ID 0
                        // exists.
                        Operation operation = new Operation(0, 0L, Double.MIN_VALUE, false);
                        entryField.addOperation(operation);
                        // scrollDown is true only here, so just rows the user adds scroll the
                        // sheet to the bottom, and not rows restored from the Entry.
                        addCalculationView(operation, builderActivity, true);
                    }
                });

                // Saved operations are shown in stored order, so the first one gets the row
                // without an operator control.
                Operation[] previousOperations = entryField.getOperations();
                for (int i = 0; i < previousOperations.length; i++) {
                    Operation operation = previousOperations[i];
                    addCalculationView(operation, builderActivity, false);
                }

                break;
            case MULTIPLE_CHOICE:
                // Position 0 is radio buttons and position 1 is checkboxes. Any stored style other
                // than RADIOBUTTON opens on position 1.
                valueListStylePicker.setSelected(entryField.getStyle() == Entry.ValueListStyle.RADIOBUTTON ? 0 : 1);
                valueListStylePicker.setOnPositionChangedListener(new ButtonGroup.OnPositionChangedListener() {
                    @Override
                    public void onPositionChanged(int position) {
                        entryField.setStyle((position == 0) ? Entry.ValueListStyle.RADIOBUTTON : Entry.ValueListStyle.CHECKBOXES);
                    }
                });
                valueListStyleHolder.setVisibility(View.VISIBLE);
            // MULTIPLE_CHOICE has no break before this case, so multiple-choice fields also get
            // the choices list set up here.
            case DROP_DOWN:
                dropDownHolder.setVisibility(View.VISIBLE);

                dropDownLabel.setText(getString(R.string.builder_field_drop_down_choices_title));
                StringBuilder sb = new StringBuilder();
                // With no values a placeholder is shown. Otherwise the values are joined with ",
                // ", so the values "A", "B" and "C" show as "A, B, C".
                if (entryField.getValues().size() < 1) {
                    dropDownTV.setText(getString(R.string.builder_field_drop_down_add_choice_placeholder));
                } else {
                    for (EntryValue entryValue : entryField.getValues()) {
                        if (sb.length() > 0) {
                            sb.append(", ");
                        }
                        sb.append(entryValue.getValue());
                    }

                    dropDownTV.setText(sb.toString());
                }

                dropDownTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        builderActivity.navController.navigate(R.id.bottomSheetDropDownChoiceList);
                    }
                });
                break;
            case PHOTO:
                // Photo fields reuse the currency switch, relabelled, to store the draw-on-image
                // flag instead.
                currencyHolder.setVisibility(View.VISIBLE);
                currencySwitch.setText("Draw on Photo");
                currencySwitch.setChecked((entryField.getDrawOnImage()));
                currencySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        entryField.setDrawOnImage(b);
                    }
                });
                break;


        }

        // Calculation, summary, static text and checkbox fields hide the required switch. Every
        // other type gets it, set from and written to entryField.
        if (pdfField.getType() == PDFField.Type.CALCULATION ||
                pdfField.getType() == PDFField.Type.SUMMARY ||
                pdfField.getType() == PDFField.Type.STATIC_TEXT ||
                pdfField.getType() == PDFField.Type.CHECKBOX) {
            requiredHolder.setVisibility(View.GONE);
        } else {
            requiredSwitch.setChecked(entryField.isRequired());
            requiredSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    entryField.setIsRequired(b);
                }
            });
        }

        // Grid columns cannot be deleted from here. Only fields in ordinary rows get a delete
        // action.
        if(pdfRow.isGridRow()){
            deleteButton.setVisibility(View.GONE);
        }
        else{
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            CanvasMetrics.sendEvent("Builder_Delete_Field");
                            // Removes the field from the row's layout and its entry from the form.
                            // It then redraws and closes this sheet, because pdfField no longer
                            // exists.
                            pdfRow.getFieldsSection().getFields().remove(pdfField);
                            BuilderUtils.deleteEntryFromForm(builderActivity.getPresenter().getForm(), sheet, entryField, true);
                            builderActivity.redrawLastTouchedSectionFields();
                            builderActivity.navController.popBackStack();
                        }
                    };
                    // Deletion runs only after the positive button of the confirmation prompt is
                    // pressed. The negative button has no listener, so it simply dismisses.
                    Dialog dialogPrompt =  EvriBexDialogHelper.getPrompt(builderActivity, builderActivity.getResources().getString(R.string.builder_delete_field_prompt_title), String.format(builderActivity.getResources().getString(R.string.builder_delete_field_prompt_message), entryField.getEntryLabel()), builderActivity.getResources().getString(R.string.builder_delete_field_prompt_positive_button), dialogClickListener, builderActivity.getResources().getString(R.string.builder_delete_field_prompt_negative_button), null);
                    dialogPrompt.show();
                }
            });
        }
    }

    /**
     * Adds one row to calculationChildHolder for the given operation. The row gets an operator
     * picker, except on the first row, and a value label that opens the value editor for that row.
     */
    private void addCalculationView(final Operation operation, final BuilderActivity builderActivity, final boolean scrollDown) {
        LayoutInflater inflater = (LayoutInflater) builderActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final LinearLayout view = (LinearLayout) inflater.inflate(R.layout.builder_calculation_added, calculationChildHolder, false);

        ButtonGroup operationControl = view.findViewById(R.id.operationControl);

        // This is checked before addView, so only the very first row counts as first and hides its
        // operator, since nothing comes before it.
        final boolean isFirstChild = calculationChildHolder.getChildCount() == 0;
        calculationChildHolder.addView(view);

        // Operation types in the order of the buttons
        final List<Integer> operationsIndex = Arrays.asList(new Integer[]{0, 1, 3, 2});
        if (isFirstChild) {
            operationControl.setVisibility(View.GONE);
        } else {
            // Button positions map to operation types 0, 1, 3 and 2 in that order. For example,
            // stored type 3 selects button 2, and tapping button 3 stores type 2.
            operationControl.setSelected(operationsIndex.indexOf(operation.getOperationType()));
            operationControl.setOnPositionChangedListener(new ButtonGroup.OnPositionChangedListener() {
                @Override
                public void onPositionChanged(int position) {
                    operation.setOperationType(operationsIndex.get(position));
                }
            });
        }


        TextView calcNumberTv = view.findViewById(R.id.calcNumber);
        if (operation.getUseValue()) {
            // Values show up to six decimal places with trailing zeros dropped, so 2.50 shows as
            // "2.5" and 3.0 shows as "3".
            DecimalFormat decimalFormat = new DecimalFormat("#.######");
            calcNumberTv.setText(decimalFormat.format(operation.getValue()));
        } else {
            // Operations that refer to a field show that entry's label. An ID the form cannot
            // resolve falls back to the default calculation text.
            Entry entry = builderActivity.getPresenter().getForm().getEntry(operation.getEntryID());
            if (entry != null) {
                calcNumberTv.setText(entry.getEntryLabel());
            } else {
                calcNumberTv.setText(getResources().getString(R.string.builder_calculation_field_default));
            }
        }

        calcNumberTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // We need to find the index of the calculation we're working on
                ViewParent viewParent = view.getParent();
                // The tapped label's parent is compared with the holder's direct children, so
                // calcNumber must be a direct child of the inflated row. The row's position then
                // becomes the selected operation index.
                for (int i = 0; i < calculationChildHolder.getChildCount(); i++) {
                    if (calculationChildHolder.getChildAt(i) == viewParent) {
                        builderActivity.setSelectedOperationIndex(i);
                        break;
                    }
                }
                builderActivity.navController.navigate(R.id.action_bottomSheetFieldInfo_to_bottomSheetCalculationValue);
            }
        });

        if (scrollDown) {
            // Posted so the scroll happens after the new row is laid out; otherwise the scroll
            // would not reach it.
            fieldInfoScrollView.post(new Runnable() {
                @Override
                public void run() {
                    fieldInfoScrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
        }
    }

    /**
     * Shows the section, field and style selectors for a summary field and fills them from
     * entryField's source entry. The field selector works only once a section has been chosen.
     */
    private void initSummaryUI(final BuilderActivity builderActivity) {
        summaryFieldHolder.setVisibility(View.VISIBLE);
        styleHolder.setVisibility(View.VISIBLE);
        summarySectionSelectionHolder.setVisibility(View.VISIBLE);
        String styleList[] = builderActivity.getResources().getStringArray(R.array.builder_summary_style);
        // The stored style indexes the shared summary style array, just as in the calculation
        // case.
        styleTextView.setText(styleList[entryField.getStyle()]);

        summaryFieldHolderLabel.setText("Field");

        summarySectionSelectionHolderLabel.setText("Section");

        // A section counts as selected when the source entry ID is not 0. It must also resolve to
        // an entry in the form before its labels are shown.
        final boolean isSectionSelected = pdfField.getEntry().getSourceEntryID() != 0;
        Entry field = builderActivity.getPresenter().getForm().getEntry(entryField.getSourceEntryID());
        if (isSectionSelected && field != null) {

            Section selectedSection = builderActivity.getPresenter().getForm().getSection(field.getEntryParentSheet().getSheetID_Long());
            String sectionLabel = selectedSection.getSectionName();
            // For a multi-section, the name shown is that of the section whose first sheet's
            // multi-section ID matches this section's ID, compared without case.
            if (selectedSection.getSectionType() == Section.Section_TYPE_MultiSec) {
                //if it is a multi section, we need to name it after the root of the section which is the multisec.
                for (Section section : builderActivity.getPresenter().getForm().getSections()) {
                    if (!CanvasUtils.isEmpty(section.getFirstSheet().getSheetMultiSecID()) &&
                            section.getFirstSheet().getSheetMultiSecID().equalsIgnoreCase(selectedSection.getSectionID())) {
                        sectionLabel = section.getSectionName();
                        break;
                    }
                }
            }
            summarySectionSelection.setText(sectionLabel);

            summaryFieldHolderLabel.setTextColor(builderActivity.getResources().getColor(R.color.black));
            summaryFieldLabel.setTextColor(builderActivity.getResources().getColor(R.color.colorPrimary));

            // Here field is already known to be non-null. A source ID of -1 shows "None" instead
            // of the entry's label.
            if (entryField.getSourceEntryID() != -1) {
                summaryFieldLabel.setText(field.getEntryLabel());
            } else {
                summaryFieldLabel.setText("None");
            }
        } else {

            // Without a usable source entry, the ID is reset to 0 and the field selector is greyed
            // out until a section is picked.
            entryField.setSourceEntryID(0L);
            summaryFieldHolderLabel.setTextColor(builderActivity.getResources().getColor(R.color.grey_500));
            summaryFieldLabel.setTextColor(builderActivity.getResources().getColor(R.color.grey_500));
            summaryFieldLabel.setText("Choose Section First");

            summarySectionSelection.setText("None");
        }

        summarySectionSelectionHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builderActivity.navController.navigate(R.id.action_bottomSheetFieldInfo_to_BottomSheetSummarySection);
            }
        });

        summaryFieldHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isSectionSelected is captured when the sheet is built, so tapping the field row
                // does nothing until the sheet is rebuilt after a section is chosen.
                if (isSectionSelected) {
                    builderActivity.navController.navigate(R.id.action_bottomSheetFieldInfo_to_bottomSheetSummaryField);
                }
            }
        });
        styleHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builderActivity.navController.navigate(R.id.action_bottomSheetFieldInfo_to_bottomSheetSummaryStyle);
            }
        });
    }

    /**
     * Runs on every edit, including the setText calls in the focus handler. It keeps the title,
     * PDFField label and entry label the same, then redraws the last touched section.
     */
    public void afterTextChanged(Editable editable) {
        bottomsheetTitle.setText(editable.toString());
        pdfField.setLabel(editable.toString());
        entryField.setEntryLabel(editable.toString());
        BuilderActivity builderActivity = (BuilderActivity) getActivity();
        builderActivity.redrawLastTouchedSectionFields();
    }

    /**
     * Required by TextWatcher. All label handling happens in afterTextChanged.
     */
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
