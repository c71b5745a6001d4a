/*
 * Summary-section picker: it lists, by first-sheet name, the sections from
 * BuilderUtils.getSectionsForSummaryField that come before the summary field's own section. It
 * marks the section holding the field's current source entry. A multi-section header is swapped
 * for its detail section on both sides of that comparison. Clicking a row picks a section and sets
 * the summary entry's source ID to a valid entry in it or in its multi-section partner.
 */
package com.evribex.builder;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evribex.model.Entry;
import com.evribex.model.Section;
import com.evribex.utils.CanvasUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class BottomSheetSummarySection extends BottomSheetSimpleList {
    @NonNull
    @Override
    public String getTitle() {
        return "Section";
    }

    @Override
    public RecyclerView.Adapter initAdapter(Entry field) {
        List<String> sections = new ArrayList<>();
        // selectedField is -1 whenever the field has an entry, and stays -1 unless the source
        // section shows up in the listed sections.
        int selectedField = 0;
        if (pdfField.getEntry() != null) {
            selectedField = -1;
        }

        // summarySec is the section that holds the summary field itself.
        Section summarySec = builderAct.getPresenter().getForm().getSection(pdfField.getEntry().getEntryParentSheet().getSheetID_Long().longValue());

        String summarySection = "";

        int i = 0;
        Entry firstFieldAbove = builderAct.getPresenter().getForm().getEntry(pdfField.getEntry().getSourceEntryID());
        Section summaryDefaultSection = null;
        if (firstFieldAbove != null) {
            summaryDefaultSection = builderAct.getPresenter().getForm().getSection(firstFieldAbove.getEntryParentSheet().getSheetID_Long().longValue());
            // summarySection holds a section ID string, the target for the initial selection.
            summarySection = summaryDefaultSection.getSectionID();

            /*
            如果summary默认的添加区域是MultiSec
            那么指向detail而不是header
             */
            if (summaryDefaultSection.getSectionType() == Section.Section_TYPE_MultiSec) {
                for (Section multiDetailSection : builderAct.getPresenter().getForm().getSections()) {
                    if (!CanvasUtils.isEmpty(multiDetailSection.getFirstSheet().getSheetMultiSecID())
                            && multiDetailSection.getFirstSheet().getSheetMultiSecID().equalsIgnoreCase(summarySection)) {
                        summarySection = multiDetailSection.getSectionID();
                        break;
                    }
                }
            }

        }

        // Likewise, a multi-section header holding the summary field is replaced by its detail
        // section: the first section whose first sheet's multi-section ID matches the header ID,
        // ignoring case.
        if (summarySec.getSectionType() == Section.Section_TYPE_MultiSec) {
            for (Section multiDetailSection : builderAct.getPresenter().getForm().getSections()) {
                if (!CanvasUtils.isEmpty(multiDetailSection.getFirstSheet().getSheetMultiSecID())
                        && multiDetailSection.getFirstSheet().getSheetMultiSecID().equalsIgnoreCase(summarySec.getSectionID())) {
                    summarySec = multiDetailSection;
                    break;
                }
            }
        }

        // Sections are listed in order up to the summary field's own section, which ends the list
        // and is itself excluded. i counts the listed items, so selectedField is the list index of
        // the source section. E.g. A, B, then own section C, with the source in B, gives the names
        // [A, B] and selectedField 1. If the own section is absent, every section is listed.
        Vector<Section> summarySectionList = BuilderUtils.getSectionsForSummaryField(builderAct.getPresenter().getForm());
        for (Section section : summarySectionList) {
            if (section.getSectionID().equalsIgnoreCase(summarySec.getSectionID())) {
                break;
            } else {
                if (section.getSectionID().equalsIgnoreCase(summarySection)) {
                    selectedField = i;

                }
                i++;
                sections.add(section.getFirstSheet().getSheetName());
            }
        }

        /*
        返回summary列表的adapter
         */
        return new BuilderSimpleAdapter((BuilderActivity) getActivity(), sections, selectedField) {
            @Override
            public void doOnItemClick(int position) {

                Section summarySection = null;
                Vector<Section> summarySectionList = BuilderUtils.getSectionsForSummaryField(BottomSheetSummarySection.this.builderAct.getPresenter().getForm());
                // A position past the end of the current list falls back to the first section.
                if (position < summarySectionList.size()) {
                    summarySection = summarySectionList.get(position);
                } else {
                    summarySection = summarySectionList.firstElement();
                }


                // 0 means nothing found yet. The first valid summary entry is taken, but the
                // summary field's own entry ID wins if it appears. The partner section named by
                // the first sheet's multi-section ID is scanned after the section itself. E.g.
                // valid entries 11 and 12 give 11, unless the own ID is 12, which gives 12.
                long firstIdField = 0;
                // Find first valid field ID.
                for (Entry entry : summarySection.getFirstSheet().getEntries()) {
                    if (!entry.isValidSummaryEntry()) {
                        continue;
                    }
                    if (firstIdField == 0) {
                        firstIdField = entry.getEntryIdAsLong();
                    }
                    if (entry.getEntryIdAsLong() == BottomSheetSummarySection.this.pdfField.getEntry().getEntryIdAsLong()) {
                        firstIdField = entry.getEntryIdAsLong();
                    }
                }
                if (!CanvasUtils.isEmpty(summarySection.getFirstSheet().getSheetMultiSecID())) {
                    Section multiSec = BottomSheetSummarySection.this.builderAct.getPresenter().getForm().getSection(summarySection.getFirstSheet().getSheetMultiSecID());
                    for (Entry entry : multiSec.getFirstSheet().getEntries()) {
                        if (!entry.isValidSummaryEntry()) {
                            continue;
                        }
                        if (firstIdField == 0) {
                            firstIdField = entry.getEntryIdAsLong();
                        }
                        if (entry.getEntryIdAsLong() == BottomSheetSummarySection.this.pdfField.getEntry().getEntryIdAsLong()) {
                            firstIdField = entry.getEntryIdAsLong();
                        }
                    }
                }

                // The result is written straight into the summary entry, and is 0 when neither
                // section has a valid entry.
                BottomSheetSummarySection.this.pdfField.getEntry().setSourceEntryID(firstIdField);

            }
        };
    }
}
