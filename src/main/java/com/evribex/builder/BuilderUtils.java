/*
 * Static editing operations on a form's sections, sheets and entries. They find the sections that
 * can feed a summary field, delete an entry while clearing every reference to it, and delete a
 * section together with its linked multi-row section. Deleting a section first runs the entry
 * deletion for each of its entries, so references to those entries elsewhere in the form are
 * cleared before the section is removed.
 */
package com.evribex.builder;

import com.evribex.model.Entry;
import com.evribex.model.Form;
import com.evribex.model.Operation;
import com.evribex.model.Section;
import com.evribex.model.Sheet;
import com.evribex.utils.CanvasUtils;

import java.util.Vector;

public class BuilderUtils {

    /**
     * A section qualifies only if it is of normal type and an entry passes isValidSummaryEntry,
     * either on its first sheet or, failing that, on the first sheet of the section linked by that
     * sheet's multi-section ID. Other sheets are never checked.
     */
    public static Vector<Section> getSectionsForSummaryField(Form form) {
        Vector<Section> sections = new Vector<>();
        for(Section section : form.getSections()){
            boolean isValidSection = false;
            if(section.getSectionType()!=Section.Section_TYPE_Normal){
                continue;
            }
            for(Entry entry:section.getFirstSheet().getEntries()){
                // The flag holds the last tested entry's result; the loop stops at the first valid
                // one.
                isValidSection = entry.isValidSummaryEntry();
                if(isValidSection){
                    break;
                }
            }
            // The linked section is consulted only when the direct check failed and the link ID is
            // non-empty.
            if (!isValidSection && !CanvasUtils.isEmpty(section.getFirstSheet().getSheetMultiSecID())) {
                for(Entry entry:form.getSection(section.getFirstSheet()
                        .getSheetMultiSecID())
                        .getFirstSheet()
                        .getEntries()){
                    isValidSection = entry.isValidSummaryEntry();
                    if(isValidSection){
                        break;
                    }
                }
            }
            if (isValidSection) {
                sections.add(section);
            }
        }

        return sections;
    }
    /**
     * Optionally removes the entry from the given sheet, then scans every entry in every sheet of
     * the form. Any source entry ID pointing at the deleted entry is reset to 0, and any operation
     * that references it is removed.
     */
    public static void deleteEntryFromForm(Form form, Sheet sheet, Entry entry, boolean deleteFromSheet){
        if(deleteFromSheet){
            sheet.getEntries().remove(entry);
        }
        for(Section section:form.getSections()){
            for(Sheet formSheet:section.getSheets()){
                for(Entry fieldEntry:formSheet.getEntries()){
                    if(fieldEntry.getSourceEntryID()==entry.getEntryIdAsLong()){
                        fieldEntry.setSourceEntryID(0);
                    }
                    // Matching operations are collected first and removed afterwards, because
                    // removing from a Vector while iterating it with for-each throws
                    // ConcurrentModificationException.
                    Vector<Operation> deletedOperations = new Vector<>();
                    for(Operation operation:fieldEntry.getOperationsVector()){
                        if(operation.getEntryID()==entry.getEntryIdAsLong()){
                            deletedOperations.add(operation);
                        }
                    }
                    for(Operation operation:deletedOperations){
                        fieldEntry.getOperationsVector().remove(operation);
                    }

                    // When operations were removed and some remain, the first remaining one gets
                    // type 0. For example, with operations [B on the deleted entry, C], removing B
                    // leaves [C], and C's type becomes 0.
                    if(deletedOperations.size()>0 && fieldEntry.getOperationsVector().size()>0){
                        fieldEntry.getOperationsVector()
                                .firstElement()
                                .setOperationType(0);
                    }
                }
            }


        }
    }
    /**
     * Passes false so entries are not removed from the sheet being iterated. The entry stays in
     * place while its references are cleared, and it goes when the section is removed.
     */
    public static void deleteSectionFromForm(Form form, Section section){
        for(Sheet sheet:section.getSheets()){
            for(Entry entry:sheet.getEntries()){
                deleteEntryFromForm(form, sheet, entry, false);
            }
        }
        form.getSections().remove(section);
        // Sheet type 3: the section has an attached multi-row section, removed along with it
        if (section.getFirstSheet().getSheetType()==Sheet.Sheet_TYPE_Multiple) {
            // The linked section is found by the first sheet's multi-section ID and deleted
            // recursively, which also clears references to its entries.
            Section multiRowSection = form.getSection(section.getFirstSheet()
                    .getSheetMultiSecID());
            deleteSectionFromForm(form, multiRowSection);
            form.getSections().remove(multiRowSection);
        }

    }
}
