/*
 * Summary-field source picker: it lists the numeric-like entries of the section that holds the
 * field's current source entry. Those entries and the current source entry ID are passed to
 * BuilderSummaryFieldAdapter.
 */
package com.evribex.builder;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evribex.model.Entry;
import com.evribex.model.Section;

import java.util.ArrayList;

public class BottomSheetSummaryField extends BottomSheetSimpleList {
    @NonNull
    @Override
    public String getTitle() {
        return "Field";
    }

    @Override
    public RecyclerView.Adapter initAdapter(Entry field) {

        Entry srcField = builderAct.getPresenter().getForm().getEntry(pdfField.getEntry().getSourceEntryID());
        // When the source entry cannot be found, the adapter gets an empty list but still carries
        // the current source ID.
        if (srcField == null) {
            return new BuilderSummaryFieldAdapter(builderAct, new ArrayList<Entry>(), field.getSourceEntryID());
        }
        // The list comes from the source entry's section, not from the summary field's own
        // section.
        Section section = builderAct.getPresenter().getForm().getSection(srcField.getEntryParentSheet().getSheetID_Long().longValue());

        ArrayList<Entry> entries = new ArrayList<>();
        // Only the section's first sheet is scanned, and the kept entries stay in sheet order.
        for (Entry entry : section.getFirstSheet().getEntries()) {
            // Only these entry types can be used as a summary source
            if (entry.getEntryType() == Entry.Type.CURRENCY
                    || entry.getEntryType() == Entry.Type.INTEGER
                    || entry.getEntryType() == Entry.Type.DECIMAL
                    || entry.getEntryType() == Entry.Type.CALCULATION
                    || entry.getEntryType() == Entry.Type.CHARGE
            ) {
                entries.add(entry);
            }

        }

        return new BuilderSummaryFieldAdapter(builderAct, entries, field.getSourceEntryID());
    }
}
