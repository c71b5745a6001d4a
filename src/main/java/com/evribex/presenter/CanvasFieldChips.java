/*
 * A form field that shows a list's values as checkable chips inside the ChipGroup held in
 * m_vField. The selection is stored in the response data as the checked chip texts joined by CRLF.
 * refresh rebuilds the chips from the entry's value list and then checks those whose text appears
 * in the stored value. Every check change rewrites the value, refreshes the error state and
 * notifies the sheet controller. setupField and setValueListValues both trigger refresh, so the
 * field view must exist before either is called.
 */
package com.evribex.presenter;

import android.app.Activity;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;

import com.evribex.R;
import com.evribex.model.Entry;
import com.evribex.model.ResponseData;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.EvriBexTextStyles;
import com.evribex.utils.IndexedDataValue;
import com.evribex.view.activity.CanvasSheetActivity;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

public class CanvasFieldChips extends CanvasField
{
    private ArrayList<Chip> chips;

    /**
     * Captures the field itself, because inside the anonymous listener this would refer to the
     * listener.
     */
    private final CanvasField thisField = this;
    private CompoundButton.OnCheckedChangeListener changeListener =
            new CompoundButton.OnCheckedChangeListener()
            {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    // The value is rebuilt first so that the error check and the controller both
                    // see the new selection.
                    updateResponseData();
                    updateError(true);
                    sheetController.afterFieldChangeUpdates(thisField);
                }

            };

    public CanvasFieldChips(CanvasSheetActivity sheetController, Entry _control,
                            ResponseData _responseData)
    {
        super(sheetController, _control, _responseData);

        chips = new ArrayList<Chip>();
    }

    @Override
    public void setupField(View.OnFocusChangeListener entryFieldListener, TextWatcher entryTextWatcher)
    {
        super.setupField(entryFieldListener, entryTextWatcher);

        refresh();
    }

    // Stores the checked chip texts as a CRLF-separated list.
    private void updateResponseData()
    {
        // For example, checked chips "Red" and "Blue" give "Red\r\nBlue", and no checked chips
        // give "".
        String value = "";
        for (Chip chip : chips)
        {
            if (chip.isChecked())
            {
                if (value.length() > 0) value += "\r\n";

                value += chip.getText();
            }
        }

        this._responseData.setValue(value);
    }

    public void refresh()
    {
        // The field view must be a ChipGroup, and its context must be an Activity because the
        // inflater is taken from it.
        final ChipGroup chipGroup = (ChipGroup)m_vField;

        chipGroup.removeAllViews();
        chips.clear();

        int count = 0;
        for(IndexedDataValue item : this._responseData.getEntry().getValueListValues(this.sheetController.getResponse(), this._responseData)) {
            // Empty values are skipped and do not count toward the 15-chip limit.
            if(CanvasUtils.isEmpty(item.getValue()))
                continue;

            final Chip chip;
            if(isReadonly()) {
                chip = (Chip) ((Activity)m_vField.getContext()).getLayoutInflater().inflate(R.layout.field_chips_chip_disabled, chipGroup, false);
            } else {
                chip = (Chip) ((Activity)m_vField.getContext()).getLayoutInflater().inflate(R.layout.field_chips_chip, chipGroup, false);
            }

            chip.setText(item.getValue());
            chip.setTag(item.getIndex());

            chipGroup.addView(chip);
            EvriBexTextStyles.applyTextStyleBody(chip);
            chip.setEnabled(!isReadonly());
            // The listener is attached before applyFieldValue runs, so checking a chip there fires
            // it and rebuilds the value.
            chip.setOnCheckedChangeListener(changeListener);
            chips.add(chip);
            count++;
            // At most 15 chips are shown.
            if(count == 15) {
                break;
            }
        }

        applyFieldValue();
    }

    private void applyFieldValue()
    {
        // Trimming then splitting turns "A\r\nB" into {"A", "B"}. Clearing the value afterwards
        // means it is rebuilt only through the listener as chips become checked, so stored entries
        // that match no shown chip are dropped.
        String[] values = this._responseData.getValue().trim().split("\r\n");
        this._responseData.setValue("");

        Vector<String> selectedValues = new Vector<String>();
        selectedValues.addAll(Arrays.asList(values));

        for (Chip chip : chips)
        {
            chip.setChecked(selectedValues.contains(chip.getText()));
        }
    }

    @Override
    public String getFieldValue()
    {
        return this._responseData.getValue();
    }

    @Override
    public void setFieldValue(String fieldValue)
    {
        // Only the response data changes; the chips' checked states stay as they are until the
        // next refresh.
        this._responseData.setValue(fieldValue);
    }

    @Override
    public void setValueListValues(ArrayList<IndexedDataValue> m_aValues)
    {
        // Stores the new list and rebuilds the chips, re-checking them from the current value.
        this.m_aValues = m_aValues;
        refresh();
    }

    @Override
    public int getLayoutResourceID()
    {
        return R.layout.field_chips;
    }

}
