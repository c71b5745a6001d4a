package com.evribex.builder;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evribex.R;
import com.evribex.helper.UIHelper;
import com.evribex.model.Entry;
import com.evribex.model.EntryValue;

/**
 * Bottom sheet that lists a field's choice values for editing, reusing the parent list's layout
 * and adding a button that appends blank choices.
 */
public class BottomSheetDropDownChoiceList extends BottomSheetSimpleList {
    private static final String TAG = BottomSheetDropDownChoiceList.class.getSimpleName();

    TextView addChoiceButton;

    private View.OnClickListener addChoiceButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The adapter was built on this same values list in initAdapter, so notifying it after
            // the add is enough for the new empty row to appear.
            field.getValues().add(new EntryValue(""));
            recycler.getAdapter().notifyDataSetChanged();
            UIHelper.showHideKeyboard(getActivity(), false);
            // After the add, getItemCount() is one past the last index, and scrolling toward it
            // brings the new row into view.
            recycler.smoothScrollToPosition(recycler.getAdapter().getItemCount());
        }
    };

    private View.OnClickListener bottomSheetBackButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Refreshes the rows, then hands the back action to the builder activity and hides the
            // keyboard.
            recycler.getAdapter().notifyDataSetChanged();
            builderAct.handleBackPressed();
            UIHelper.showHideKeyboard(getActivity(), false);
        }
    };

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addChoiceButton = (TextView)view.findViewById(R.id.addChoiceButton);
        addChoiceButton.setVisibility(View.VISIBLE);
        addChoiceButton.setOnClickListener(addChoiceButtonListener);
    }

    @Override
    public RecyclerView.Adapter initAdapter(Entry entry) {
        // Overrides the back button's listener when the adapter is created, so going back from
        // this sheet runs the refresh above first.
        bottomSheetBackButton.setOnClickListener(bottomSheetBackButtonListener);
        // The adapter gets the field's values list, the same one the add button appends to.
        return new BuilderEntryValueAdapter(builderAct, field.getValues());
    }

    @Override
    public String getTitle() {
        return "Choices";
    }
}
