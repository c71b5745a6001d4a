/*
 * Lists the form entries that can be picked as a value for a calculation operation and adds a
 * delete button that removes an operation from the edited entry. initAdapter stores the entry and
 * collects candidate entries from the form's sections up to the entry's own section. The adapter
 * reports clicks through onItemClicked, which records selectedOperation. The delete button shows a
 * confirmation prompt, and its positive action removes that operation from the entry's operations
 * vector and goes back through the activity.
 */
package com.evribex.builder;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evribex.R;
import com.evribex.helper.EvriBexDialogHelper;
import com.evribex.model.Entry;
import com.evribex.model.Operation;
import com.evribex.model.Section;

import java.util.ArrayList;
import com.evribex.model.Sheet;

public class BottomSheetCalculationValue extends BottomSheetSimpleList  implements  BuilderCalculationValueAdapter.RecyclerViewItemListener{

    private static final String TAG = "BottomSheetCalculationValue";

    Button deleteButton;

    private Entry entry;
    private Operation selectedOperation;

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);

        deleteButton = view.findViewById(R.id.deleteFromCalculation);

        deleteButton.setVisibility(View.VISIBLE);

        deleteButton.setOnClickListener(deleteListener);
    }

    private View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    // If no item was clicked, selectedOperation is null and Vector.remove(null)
                    // changes nothing unless the vector holds a null element.
                    entry.getOperationsVector().remove(selectedOperation);
                    builderAct.handleBackPressed();
                }
            };

            EvriBexDialogHelper.getPrompt(builderAct,
                    builderAct.getResources().getString(R.string.builder_delete_field_prompt_title),builderAct.getResources().getString(R.string.builder_delete_calculation_message),
                    builderAct.getResources().getString(R.string.builder_delete_field_prompt_positive_button) ,
                    positiveListener,
                    builderAct.getResources().getString(R.string.builder_delete_field_prompt_negative_button),
                    null).show();
        }
    };

    @Override
    public RecyclerView.Adapter initAdapter(Entry entry) {

        this.entry = entry;

        // Finds the section whose ID matches the long ID of the entry's parent sheet; later steps
        // compare other sections against it.
        Section currentSection = builderAct.getPresenter().getForm().getSection(entry.getEntryParentSheet().getSheetID_Long().longValue());

        ArrayList<Entry> entries = new ArrayList<>();
        boolean currentSectionFound = false;
        // Collect calculation entries from sections up to and including the current one
        for(Section section : builderAct.getPresenter().getForm().getSections()){
            // The break is checked at the start of the next pass, so the current section is still
            // searched before the loop stops.
            if(currentSectionFound)
                break;
            int focusSectionType = currentSection.getSectionType();
            boolean continueSearch = false;

            currentSectionFound = (currentSection.getSectionID().equalsIgnoreCase(section.getSectionID()) );
            // Normal sections qualify only when their first sheet is not of the multiple type.
            boolean sameSectionType = ((section.getSectionType() ==  Section.Section_TYPE_Normal) && (section.getFirstSheet().getSheetType()!= Sheet.Sheet_TYPE_Multiple));
            boolean multiSectionFocus = (focusSectionType == Section.Section_TYPE_MultiSec) ;
            // Example: with sections A (normal, single sheet), B (multi-section, current) and C, A
            // qualifies through sameSectionType, B qualifies because the focus is multi-section
            // and its ID matches, and C is never reached.
            continueSearch = (sameSectionType || ( multiSectionFocus && currentSection.getSectionID().equalsIgnoreCase(section.getSectionID())));
           if(continueSearch) {
               for (Entry compEntry : section.getFirstSheet().getEntries()) {
                   // Keeps only valid calculation entries and leaves out the entry being edited,
                   // matched by its long ID.
                   if(compEntry.isValidCalculationEntry() && compEntry.getEntryIdAsLong() != this.entry.getEntryIdAsLong() ){
                       entries.add(compEntry);
                   }
               }
           }

        }

        // The adapter gets the operation at the activity's selected operation index in the field's
        // operations array.
        RecyclerView.Adapter adapter = new BuilderCalculationValueAdapter(builderAct, entries, field.getOperations()[builderAct.getSelectedOperationIndex()], entry, this);

        return adapter;
    }



    @Override
    public void onItemClicked(Operation operation) {
        selectedOperation = operation;
    }

    @Override
    public String getTitle() {
        return "Value";
    }
}
