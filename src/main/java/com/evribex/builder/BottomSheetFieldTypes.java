/*
 * Lists the field types the selected field can switch to, using a grid-specific list when the
 * first grid column is being edited.
 */
package com.evribex.builder;

import androidx.recyclerview.widget.RecyclerView;

import com.evribex.model.Entry;
import com.evribex.model.builder.PDFField;

import java.util.Vector;

public class BottomSheetFieldTypes extends BottomSheetSimpleList {


    @Override
    public RecyclerView.Adapter initAdapter(Entry entryField) {

        // The grid list applies only when the row is a grid and the selected index is 0.
        boolean isGrid = pdfRow.isGridRow() && builderAct.getSelectedFieldIndex() == 0;
        Vector<PDFField.Type> types = PDFField.getPDFFieldTypeList(isGrid);
        return  new BuilderFieldTypesAdapter((BuilderActivity)getActivity(), types, pdfField);
    }

    @Override
    public String getTitle() {
        return "Type";
    }
}
