/*
 * Abstract base for builder bottom sheets that show a single list about the currently selected
 * field. onViewCreated resolves that field from the activity's selected row and selected field
 * index, together with the form sheet and section it belongs to. It then builds the list through
 * the subclass's initAdapter under the subclass's getTitle. Subclasses read the shared fields
 * builderAct, pdfField, field, sheet and section, which are set only once onViewCreated has run.
 */
package com.evribex.builder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evribex.R;
import com.evribex.model.Entry;
import com.evribex.model.Section;
import com.evribex.model.Sheet;
import com.evribex.model.builder.PDFField;
import com.evribex.model.builder.PDFGridColumn;
import com.evribex.model.builder.PDFRow;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

abstract public class BottomSheetSimpleList extends Fragment {

    private final static String TAG = "BottomSheetSimpleList";

    RecyclerView recycler;
    ImageButton bottomSheetBackButton;

    Entry field;
    BuilderActivity builderAct;

    PDFField pdfField;
    PDFRow pdfRow;
    Sheet sheet;
    Section section;
    int sectionIndex;

    public abstract String getTitle();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.builder_bottom_sheet_generic_list_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        recycler = view.findViewById(R.id.fields_recycler_view);
        builderAct = ((BuilderActivity) getActivity());
        pdfRow = builderAct.getPresenter().getSelectedPDFRow();
        if (pdfRow.isGridRow()) {

            /*第一次先拿到表格的field,然后再根据selectedFieldIdx拿到想要的column*/
            PDFField firstCase = pdfRow.getGridSection().getFields().firstElement();
            /*通过查Gridcolumn拿到我们真正selected的pdf field json*/
            pdfField = firstCase.getGridColumns().get(builderAct.getSelectedFieldIndex()).getPDFField();

            // For grid rows the section is found through the entry's parent sheet ID, and its
            // index is its position in the form's section list.
            sheet = pdfField.getEntry().getEntryParentSheet();
            section = builderAct.getPresenter().getForm().getSection(sheet.getSheetID_Long().longValue());
            sectionIndex = builderAct.getPresenter().getForm().getSections().indexOf(section);
        } else {
            // For other rows the row's position in the template's row list is used as the
            // section's position in the form. E.g. the third template row maps to the third form
            // section.
            pdfField = pdfRow.getFieldsSection().getField(builderAct.getSelectedFieldIndex());
            sectionIndex = builderAct.getPresenter().getPDFTemplate().getRows().indexOf(pdfRow);

            section = builderAct.getPresenter().getForm().getSections().get(sectionIndex);
            sheet = section.getFirstSheet();
        }

        // field is the model entry behind pdfField; subclasses read it or change its style or
        // source entry ID.
        field = pdfField.getEntry();
        bottomSheetBackButton = view.findViewById(R.id.bottomSheetBackButton);

        builderAct.initBottomSheetBackButton(view, getTitle());
        initRecyclerViews();
    }

    /**
     * Vertical list with horizontal dividers; the adapter is built once per view creation from the
     * resolved entry.
     */
    private void initRecyclerViews() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(builderAct);
        recycler.setLayoutManager(linearLayoutManager);
        recycler.setAdapter(initAdapter(field));
        recycler.addItemDecoration(new HorizontalDividerItemDecoration.Builder(builderAct).build());
    }

    /**
     * Called once from initRecyclerViews, after every shared field has been set, and must return a
     * non-null adapter.
     */
    @NonNull
    public abstract RecyclerView.Adapter initAdapter(Entry field);
}
