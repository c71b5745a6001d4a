package com.evribex.builder;

import androidx.annotation.NonNull;

import com.evribex.R;
import com.evribex.model.Entry;
import com.evribex.model.builder.PDFField;

import java.util.Arrays;

/**
 * The default value of a date or time field (the nav destination bottomSheetDefaultValueFragment
 * that BottomSheetFieldInfo opens): index 0 is the current date or time (no default value), index
 * 1 is "BLANK".
 */
public class BottomSheetDefaultValue extends BottomSheetSimpleList {
    @NonNull
    @Override
    public String getTitle() {
        return "Default Value";
    }

    @Override
    public BuilderSimpleAdapter initAdapter(Entry field) {
        String[] values = builderAct.getResources().getStringArray(pdfField.getType() == PDFField.Type.DATE
                ? R.array.date_default_value : R.array.time_default_value);
        int selected = "BLANK".equalsIgnoreCase(field.getDefaultValue()) ? 1 : 0;
        return new BuilderSimpleAdapter(builderAct, Arrays.asList(values), selected) {
            @Override
            public void doOnItemClick(int position) {
                BottomSheetDefaultValue.this.field.setDefaultValue(position == 1 ? "BLANK" : "");
            }
        };
    }
}
