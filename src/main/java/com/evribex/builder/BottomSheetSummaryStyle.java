/*
 * Summary-style picker: it lists the builder_summary_style string array and stores the clicked
 * position as the entry's style, so the stored style is an index into that array.
 */
package com.evribex.builder;

import androidx.annotation.NonNull;

import com.evribex.R;
import com.evribex.model.Entry;

import java.util.Arrays;

public class BottomSheetSummaryStyle extends BottomSheetSimpleList {
    @NonNull
    @Override
    public String getTitle() {
        return "Style";
    }

    @Override
    public BuilderSimpleAdapter initAdapter(Entry field) {
        String[] style = builderAct.getResources().getStringArray(R.array.builder_summary_style);
        // The entry's current style is passed as the initially selected position.
        return new BuilderSimpleAdapter(builderAct, Arrays.asList(style), field.getStyle()) {
            @Override
            public void doOnItemClick(int position) {
                BottomSheetSummaryStyle.this.field.setStyle(position);
            }
        };
    }
}
