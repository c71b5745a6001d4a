/*
 * Bottom-sheet fragment that edits the currently selected non-grid row of the PDF builder: its
 * title, its column count and the order of its fields. onViewCreated reads the selected row from
 * the activity's presenter and wires the title editor, field list and column picker. It then fills
 * them through updateSectionInfoDisplay, which can also be called again later to show another row.
 * Title edits and column picks are written back into the row and the linked form section, and the
 * canvas is redrawn. The activity's field count is shared state: the add-field button stores the
 * item count there before navigating, and when this sheet is shown again an in-range value
 * triggers a delayed scroll and is reset to -1.
 */
package com.evribex.builder;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evribex.R;
import com.evribex.helper.UIHelper;
import com.evribex.model.Entry;
import com.evribex.model.Section;
import com.evribex.model.builder.PDFField;
import com.evribex.model.builder.PDFRow;
import com.evribex.model.builder.PDFSection;
import com.evribex.model.builder.PDFTemplate;
import com.evribex.utils.CanvasMetrics;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.Logger;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.michaelmuenzer.android.scrollablennumberpicker.ScrollableNumberPicker;
import com.michaelmuenzer.android.scrollablennumberpicker.ScrollableNumberPickerListener;

import java.util.Vector;
import com.evribex.model.Sheet;

/**
 * Registered as both the title's TextWatcher and its focus listener, so every edit and every focus
 * change on titleEditText comes back into this fragment; only afterTextChanged and onFocusChange
 * do any work.
 */
public class BottomSheetSectionInfo extends Fragment implements TextWatcher, View.OnFocusChangeListener {
    /**
     * Row being edited, set once in onViewCreated from the presenter's selection and read by the
     * title and column listeners; updateSectionInfoDisplay takes its own row argument and does not
     * assign this field.
     */
    protected PDFRow row;
    static final String TAG_NAME = "BottomSheetSectionInfo";
    EditText titleEditText;
    private View noFieldsMessage;
    private RecyclerView fieldsRecyclerView;
    ScrollableNumberPicker columnsPicker;
    /* NumberPicker toggle selected color*/
    private AppCompatImageView minusButton;
    private AppCompatImageView plusButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.builder_bottom_sheet_section_info, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // The cast fails unless the host is a BuilderActivity; the row read here is kept for the
        // listeners below.
        BuilderActivity builderActivity = ((BuilderActivity) getActivity());
        row = builderActivity.getPresenter().getSelectedPDFRow();

        titleEditText = view.findViewById(R.id.titleEditText);
        titleEditText.addTextChangedListener(this);

        noFieldsMessage = view.findViewById(R.id.no_fields_message);
        // The recycler and picker must exist before updateColumnCountButtonColors and
        // updateSectionInfoDisplay further down, because both dereference them.
        initFieldsRecycler(view, builderActivity);
        initColumnPicker(view);

        builderActivity.initBottomSheetBackButton(view, row.getTitleSection().getField(0).getLabel());

        view.findViewById(R.id.addFieldButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showHideKeyboard(getActivity(), false);
                // The item count is the index a newly appended field would take; it is stored on
                // the activity, and onViewCreated reads it back when this sheet is shown again.
                int lastFieldPos = fieldsRecyclerView.getAdapter().getItemCount();
                builderActivity.setFieldCount(lastFieldPos);
                builderActivity.navController.navigate(R.id.action_bottomsheetSectionInfo_to_bottomSheetAddField);
            }
        });
        /*第一个title的PDFField的Section*/
        Section section = row.getTitleSection().getFields().firstElement().getFormSection();
        updateColumnCountButtonColors(row.getFieldsSection().getColumnCount());
        // Entries come from the first sheet of the form section linked to the row's first title
        // field; for grid rows the call returns at once and the list is left unfilled.
        updateSectionInfoDisplay(row, section.getFirstSheet().getEntries(), true);

        int fieldPos = ((BuilderActivity)getActivity()).getFieldCount();
        // Only a stored count strictly between 0 and the current item count scrolls. E.g. the
        // button stored 3, a field was added and the list now has 4 items, so 0<3<4 holds; 0, -1
        // or a count equal to the item count do not scroll. The scroll is posted to run 100 ms
        // later, and the count is reset to -1 at once, so the next view creation does not scroll
        // unless the button sets it again.
        if (0<fieldPos && fieldPos < fieldsRecyclerView.getAdapter().getItemCount()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    fieldsRecyclerView.scrollToPosition(fieldsRecyclerView.getAdapter().getItemCount() - 1);
                }
            }, 100);
            ((BuilderActivity)getActivity()).setFieldCount(-1);
        }
    }

    /**
     * Vertical list with drag-to-reorder: up and down drags are allowed, swipe flags are 0, and
     * each move is handed to the adapter's onItemMove with the from and to positions.
     */
    private void initFieldsRecycler(@NonNull View view, BuilderActivity builderActivity) {
        fieldsRecyclerView = view.findViewById(R.id.fields_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        fieldsRecyclerView.setLayoutManager(linearLayoutManager);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                int movement = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                return makeMovementFlags(movement, 0);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                // Returning true accepts the move so the drag continues from the new position; the
                // analytics event is sent on every step of a drag, not once per drag.
                CanvasMetrics.sendEvent("Builder_Move_Field");
                ((BuilderSectionFieldsAdapter)fieldsRecyclerView.getAdapter()).onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                Toast.makeText(getActivity(), "Swiped", Toast.LENGTH_SHORT).show();
            }

            @Override
            public int interpolateOutOfBoundsScroll(@NonNull RecyclerView recyclerView, int viewSize, int viewSizeOutOfBounds, int totalSize, long msSinceStartScroll) {
                // Auto-scroll while dragging past an edge moves a fixed 30 px per call in the
                // direction of the overflow, e.g. -30 above the top and 30 below the bottom, and
                // does not speed up with time or distance; zero overflow gives 0.
                int direction = (int) Math.signum(viewSizeOutOfBounds);
                int divide = 30;
                return direction * divide;
            }
        });
        itemTouchHelper.attachToRecyclerView(fieldsRecyclerView);
    }

    void initColumnPicker(@NonNull View view) {
        columnsPicker = view.findViewById(R.id.number_picker_horizontal);
        //Get the plus and minus buttons of layout
        minusButton = (AppCompatImageView) columnsPicker.getChildAt(0);
        plusButton = (AppCompatImageView) columnsPicker.getChildAt(2);
    }

    /**
     * A pick writes the column count into the held row's fields section, asks the activity to
     * redraw the last touched section's fields, and retints the buttons.
     */
    ScrollableNumberPickerListener getNumberPickerListener(BuilderActivity builderActivity) {
        return new ScrollableNumberPickerListener() {

            @Override
            public void onNumberPicked(int value) {
                row.getFieldsSection().setColumnCount(value);
                builderActivity.redrawLastTouchedSectionFields();
                updateColumnCountButtonColors(value);
            }
        };
    }

    /**
     * Greys minus at 1 and plus at 6 and gives every other value the primary color, mixed into the
     * icon by MULTIPLY. E.g. 1 greys minus only, 3 colors both, 6 greys plus only.
     */
    void updateColumnCountButtonColors(int value) {
        //Determine the colors of the plus and minus buttons depending of the state of the picker
        if (value == 1) {
            minusButton.setColorFilter(getResources().getColor(R.color.GreyOfficial), PorterDuff.Mode.MULTIPLY);
        } else {
            minusButton.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        }
        if (value == 6) {
            plusButton.setColorFilter(getResources().getColor(R.color.GreyOfficial), PorterDuff.Mode.MULTIPLY);
        } else {
            plusButton.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Rebuilds the sheet for a row: it swaps in a new fields adapter, shows either the list or the
     * empty message, refills the title and column picker, and expands a collapsed sheet. Grid rows
     * return before anything is touched.
     */
    public void updateSectionInfoDisplay(PDFRow row, Vector<Entry> entries, boolean isTextUpdate) {
        if(row.isGridRow()) {
            return ;
        }

        Logger.logAlways("updateSectionInfoDisplay: " + row.getTitleSection().getField(0).getLabel(), TAG_NAME);
        PDFSection section = row.getFieldsSection();
        BuilderSectionFieldsAdapter fieldsAdapter = new BuilderSectionFieldsAdapter(getActivity(), section.getFields(), entries);
        // Passing false keeps the current item views so the new adapter can reuse them instead of
        // having them removed and recycled.
        fieldsRecyclerView.swapAdapter(fieldsAdapter, false);
        boolean hasFields = fieldsAdapter.getItemCount() > 0;
        noFieldsMessage.setVisibility(hasFields ? View.GONE : View.VISIBLE);
        fieldsRecyclerView.setVisibility(hasFields ? View.VISIBLE : View.GONE);

        String label = row.getTitleSection().getFields().firstElement().getLabel();

        // The watcher is detached while the text is set, so this programmatic fill does not run
        // afterTextChanged and push the label back into the model and redraw.
        titleEditText.removeTextChangedListener(this);
        titleEditText.setText(label);
        titleEditText.addTextChangedListener(this);
        titleEditText.setOnFocusChangeListener(this);
        /*Set listener to null to make sure the setValue method don't go into listener method to cause a repaint even there's no property changed*/
        columnsPicker.setListener(null);
        columnsPicker.setValue(row.getFieldsSection().getColumnCount());
        columnsPicker.setListener(getNumberPickerListener((BuilderActivity) getActivity()));
        updateColumnCountButtonColors(row.getFieldsSection().getColumnCount());
        // Only a collapsed sheet is expanded; other states, such as hidden, are left unchanged.
        if(((BuilderActivity)getActivity()).bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            ((BuilderActivity)getActivity()).bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        BuilderActivity builderActivity = ((BuilderActivity) getActivity());

        if (builderActivity.getPresenter().getSelectedPDFRow() != null) {
            PDFField field = row.getTitleSection().getFields().firstElement();
            field.setLabel(s.toString());
            ((BuilderActivity) getActivity()).redrawLastTouchedSectionTitle();
            field.getFormSection().setSectionName(s.toString());
            field.getFormSection().getFirstSheet().setSheetName(s.toString());
            // Header sheet of a multi-section: rename its detail section too
            if (field.getFormSection().getFirstSheet().getSheetType() == Sheet.Sheet_TYPE_Multiple) {
                // The detail section is looked up by the header sheet's multi-section ID.
                Section multiSection = ((BuilderActivity) getActivity()).getPresenter().getForm().getSection(field.getFormSection().getFirstSheet().getSheetMultiSecID());
                multiSection.setSectionName(s.toString() + " (Detail)");
                multiSection.getFirstSheet().setSheetName(multiSection.getSectionName());
            }
            ((TextView) builderActivity.findViewById(R.id.bottomSheetHeaderTitle)).setText(row.getTitleSection().getField(0).getLabel());
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        String newTittle = titleEditText.getText().toString().trim();
        if (CanvasUtils.isEmpty(newTittle)) {
            PDFTemplate template = ((BuilderActivity) getActivity()).getPresenter().getPDFTemplate();
            newTittle = this.getString(R.string.builder_new_section) + " " + (row.getPositionIndex(template) + 1);
            titleEditText.setText(newTittle);
        }
        else if (newTittle.length() ==  1) {
            newTittle += getString(R.string._1);
            titleEditText.setText(newTittle);
        }
    }

}
