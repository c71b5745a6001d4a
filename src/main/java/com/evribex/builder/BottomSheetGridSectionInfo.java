/*
 * Shows and edits the selected grid row's section settings in a bottom sheet: a title field, a
 * column-count picker and a resizable grid preview. On view creation it takes the selected row
 * from the presenter. It then syncs the picker and the grid to the row's current column count.
 * Picker changes add or remove trailing grid columns until the count matches. Each added or
 * removed column is also added to or deleted from the template sheet of its form section. After
 * each change every column gets an equal share of the maximum grid weight.
 */
package com.evribex.builder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.evribex.R;
import com.evribex.model.Entry;
import com.evribex.model.Sheet;
import com.evribex.model.builder.PDFField;
import com.evribex.model.builder.PDFGridColumn;
import com.evribex.model.builder.PDFRow;
import com.evribex.view.builder.BuilderResizableGridView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.michaelmuenzer.android.scrollablennumberpicker.ScrollableNumberPickerListener;

import java.util.Vector;

public class BottomSheetGridSectionInfo extends BottomSheetSectionInfo {

    private BuilderResizableGridView gridView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.builder_bottom_sheet_grid_section_info, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        BuilderActivity act = (BuilderActivity) getActivity();

        // The row must be set before the title, picker and grid setup below, because each of them
        // reads it.
        this.row = act.getPresenter().getSelectedPDFRow();

        titleEditText = view.findViewById(R.id.titleEditText);
        titleEditText.setText(this.row.getTitleSection().getField(0).getLabel());
        titleEditText.addTextChangedListener(this);
        titleEditText.setOnFocusChangeListener(this);

        initColumnPicker(view);


        act.initBottomSheetBackButton(view, this.row.getTitleSection().getField(0).getLabel());
        gridView = view.findViewById(R.id.resizableGrid);
        // The grid gets its row before the first display update, which calls setColumnCount on it.
        gridView.setPDFRow(row);

        updateSectionInfoDisplay(this.row, null, true);
    }


    @Override
    public void updateSectionInfoDisplay(PDFRow row, Vector<Entry> templateEntries, boolean fromViewHolder) {
        // Passing the row's own count with fromListener false only resyncs the picker and the
        // grid, because updateColumnCount finds nothing to add or remove. This also ends the call
        // chain that starts in updateColumnsToEqualWeights.
        columnCountChanged(getColumnCount(), (BuilderActivity) getActivity(), false);

        if (((BuilderActivity) getActivity()).bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            ((BuilderActivity) getActivity()).bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }


    @Override
    ScrollableNumberPickerListener getNumberPickerListener(final BuilderActivity act) {

        return new ScrollableNumberPickerListener() {
            @Override
            public void onNumberPicked(int value) {
                // Each picked value goes through the listener path, so it only changes the row
                // when it differs from the grid's current count.
                columnCountChanged(value, act, true);
            }
        };
    }


    public void columnCountChanged(int value, BuilderActivity act, boolean fromListener) {

        // A user pick is checked against the grid's count, and on a change the last-touched
        // section's fields are redrawn. The start-up path instead forces the picker and the grid
        // to the given value.
        if (fromListener) {
            if (gridView.getColumnCount() != value) {
                updateColumnCount(value);
                act.redrawLastTouchedSectionFields();
            }
        }
        else {
            // this is on start-up: set the picker value without triggering the listener
            columnsPicker.setListener(null);
            columnsPicker.setValue(value);
            columnsPicker.setListener(getNumberPickerListener((BuilderActivity) getActivity()));
            updateColumnCount(value);
        }

        updateColumnCountButtonColors(value);
    }


    /**
     * Brings the row to exactly value columns by removing from the end or appending one at a time.
     * Going from 5 to 3 removes the last two columns, and going from 2 to 4 appends two. Each step
     * re-weights the columns.
     */
    private void updateColumnCount(int value) {

        while (getColumnCount() > value) {
            removeGridColumn();
        }

        while (getColumnCount() < value) {
            addGridColumn();
        }

        gridView.setColumnCount(value, row.getGridSection().getFields().firstElement().getGridColumns());
    }


    private int getColumnCount() {
        return row.getGridSection().getFields().firstElement().getGridColumns().size();
    }


    /**
     * The new cell's label takes the next number from the row's grid column count. The section ID
     * is read from the first column's entry, so that column must already belong to a sheet. The
     * new entry is then attached to that section's first sheet, so it lives in the form as well as
     * in the grid.
     */
    private void addGridColumn() {
        Entry newCell = new Entry();
        newCell.setEntryLabel("Col " + String.valueOf(row.getGridColumnCount() + 1));

        Vector<PDFGridColumn> gridColumns = row.getGridSection().getFields().firstElement().getGridColumns();
        gridColumns.add(new PDFGridColumn(new PDFField(newCell)));

        String sectionMultiSecID = row.getGridSection().getFields().firstElement().getGridColumns().firstElement().getPDFField()
                .getEntry().getEntryParentSheet().getSheetMultiSecID();
        Sheet templateSheet = ((BuilderActivity) getActivity()).getPresenter().getForm().getSection(sectionMultiSecID).getFirstSheet();

        newCell.setSheet(templateSheet);
        templateSheet.getEntries().add(newCell);
        updateColumnsToEqualWeights(gridColumns);
    }


    /**
     * The trailing column is removed first, and the section ID is then read from the new first
     * column. At least one column must therefore remain after the removal. The removed column's
     * entry is deleted from the form through its section's first sheet.
     */
    private void removeGridColumn() {
        Vector<PDFGridColumn> gridColumns = row.getGridSection().getFields().firstElement().getGridColumns();
        PDFGridColumn pdfGridColumn = gridColumns.lastElement();
        gridColumns.remove(pdfGridColumn);

        String sectionMultiSecID = gridColumns.firstElement().getPDFField().getEntry()
                .getEntryParentSheet().getSheetMultiSecID();
        Sheet templateSheet = ((BuilderActivity) getActivity()).getPresenter().getForm().getSection(sectionMultiSecID).getFirstSheet();

        BuilderUtils.deleteEntryFromForm(((BuilderActivity) getActivity()).getPresenter().getForm(), templateSheet, pdfGridColumn.getPDFField().getEntry(), true);
        updateColumnsToEqualWeights(gridColumns);
    }


    private void updateColumnsToEqualWeights(Vector<PDFGridColumn> gridColumns) {
        // The maximum weight is split evenly. With a maximum of 100 and 4 columns, each column
        // gets a width of 25.
        float newWeight = (float) getActivity().getResources().getInteger(R.integer.builder_max_grid_weight) / (float) gridColumns.size();

        for (PDFGridColumn col : gridColumns)
            col.setWidth(newWeight);

        updateSectionInfoDisplay(this.row, null, true);
    }
}
