package com.evribex.builder;

import androidx.annotation.NonNull;

import com.evribex.R;
import com.evribex.model.Entry;
import com.evribex.model.builder.PDFField;

import java.util.Arrays;

/**
 * The style list of a date or time field (the nav destination bottomSheetDateTimeStyle that
 * BottomSheetFieldInfo opens). The style is stored as its index in date_style_types or
 * time_style_types.
 */
public class BottomSheetDateTimeStyle extends BottomSheetSimpleList {
    @NonNull
    @Override
    public String getTitle() {
        return "Style";
    }

    @Override
    public BuilderSimpleAdapter initAdapter(Entry field) {
        String[] style = builderAct.getResources().getStringArray(pdfField.getType() == PDFField.Type.DATE
                ? R.array.date_style_types : R.array.time_style_types);
        return new BuilderSimpleAdapter(builderAct, Arrays.asList(style), field.getStyle()) {
            @Override
            public void doOnItemClick(int position) {
                BottomSheetDateTimeStyle.this.field.setStyle(position);
            }
        };
    }
}
