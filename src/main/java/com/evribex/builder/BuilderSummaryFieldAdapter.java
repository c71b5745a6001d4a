/*
 * Lists entries by label so one can be picked as the source of the field being edited. A check
 * mark marks the entry whose ID equals the given selected ID, and -1 means none. Tapping a row
 * takes the presenter's selected PDF row and the activity's selected field index, sets that field
 * entry's source entry ID to the tapped entry's ID, and pops back.
 */
package com.evribex.builder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evribex.R;
import com.evribex.model.Entry;

import java.util.List;

public class BuilderSummaryFieldAdapter extends RecyclerView.Adapter<BuilderSummaryFieldAdapter.BuilderSimpleViewHolder> {
    private List<Entry> data;
    BuilderActivity builderActivity;
    /**
     * -1 means no selection; the check is suppressed for it even if an entry's ID is also -1.
     */
    private long selectedEntryID;

    public static class BuilderSimpleViewHolder extends RecyclerView.ViewHolder {
        View parentView;
        TextView textView;

        public BuilderSimpleViewHolder(View view) {
            super(view);
            parentView = view;
            textView = (TextView) view.findViewById(R.id.fieldNameText);
        }
    }

    public BuilderSummaryFieldAdapter(BuilderActivity builderActivity, List<Entry> dataSet, long selectedEntryID) {
        this.builderActivity = builderActivity;
        data = dataSet;
        this.selectedEntryID = selectedEntryID;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public BuilderSimpleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.builder_simple_list_item, parent, false);

        BuilderSimpleViewHolder vh = new BuilderSimpleViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(@NonNull BuilderSimpleViewHolder holder, final int position) {
        holder.textView.setText(data.get(position).getEntryLabel());
        // Compares the entry's numeric ID with the selected ID; both must match and the selection
        // must not be -1.
        holder.textView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                data.get(position).getEntryIdAsLong() == selectedEntryID && selectedEntryID!=-1 ? R.drawable.ic_check_black_24dp : 0, 0);

        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry's ID string is parsed with Long.parseLong, which throws
                // NumberFormatException if it is not a decimal number.
                builderActivity.getPresenter()
                        .getSelectedPDFRow()
                        .getFieldsSection()
                        .getField(builderActivity.getSelectedFieldIndex())
                        .getEntry()
                        .setSourceEntryID(Long.parseLong(data.get(position).getEntryID()));
                builderActivity.navController.popBackStack();
            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return data.size();
    }
}
