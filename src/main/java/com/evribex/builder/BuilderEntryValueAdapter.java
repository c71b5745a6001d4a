/*
 * Shows a list of editable choice values, one row per EntryValue, each with a text field and a
 * delete button. Typed text is written back into its EntryValue only when the text field loses
 * focus, and empty text is ignored. The delete button shows only while its row's field has focus.
 * Pressing it removes the item at the position saved when the row was bound, refreshes every row
 * and closes the soft keyboard. The adapter works on the caller's list object itself, so these
 * changes are visible to whoever passed the list in.
 */
package com.evribex.builder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evribex.R;
import com.evribex.helper.UIHelper;
import com.evribex.model.EntryValue;

import java.util.List;

public class BuilderEntryValueAdapter extends RecyclerView.Adapter<BuilderEntryValueAdapter.BuilderEntryValueViewHolder> {

    private static final String TAG = BuilderEntryValueAdapter.class.getSimpleName();
    /**
     * Holds the caller's own list reference, not a copy, so removals here change the caller's data
     * directly.
     */
    private List<EntryValue> data;
    BuilderActivity activity = null;

    static class BuilderEntryValueViewHolder extends RecyclerView.ViewHolder{
        View parentView;
        Button deleteButton;
        EditText editText;

        BuilderEntryValueViewHolder(View view) {
            super(view);
            parentView = view;
            deleteButton = (Button) view.findViewById(R.id.deleteChoice);
            editText = (EditText) view.findViewById(R.id.editText);
        }
    }

    /**
     * Initialize the dataset of the Adapter
     *
     */
    BuilderEntryValueAdapter(BuilderActivity context, List<EntryValue> dataSet) {
        data = dataSet;
        activity = context;
    }

    //Delete the choice from the data list
    private void deleteEntryValue(int position) {
        // Removes by the index captured at bind time; a stale index would remove the wrong item or
        // throw.
        data.remove(position);
        // Every row is rebound instead of only the removed one, because each delete button's tag
        // holds its bound position. For example, after deleting index 1 of 3, the old third row
        // becomes index 1, and its tag must be rewritten from 2 to 1.
        notifyDataSetChanged();
        UIHelper.showHideKeyboard(activity, false);
    }

    //Update the choice with the edited value from the view
    private void updateEntryValue(EntryValue choiceValue, String editTextValue) {
        // Null or empty text leaves the stored value unchanged, so clearing a field does not blank
        // the choice.
        if (editTextValue != null && !editTextValue.equals("")) {
            choiceValue.setValue(editTextValue);
            return;
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public BuilderEntryValueAdapter.BuilderEntryValueViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.builder_drop_down_choice_list_item, parent, false);

        BuilderEntryValueAdapter.BuilderEntryValueViewHolder vh = new BuilderEntryValueAdapter.BuilderEntryValueViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(@NonNull BuilderEntryValueAdapter.BuilderEntryValueViewHolder holder, int position) {

        final BuilderEntryValueAdapter.BuilderEntryValueViewHolder viewHolder = holder;
        final EntryValue entryValue = data.get(position);

        viewHolder.editText.setText(entryValue.getValue());
        // The tag ties this EditText to the EntryValue bound now, so the focus listener updates
        // that item even after the view is recycled and rebound.
        viewHolder.editText.setTag(entryValue);
        viewHolder.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                // The delete button is visible only while this row's text has focus.
                if (focused) {
                    viewHolder.deleteButton.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.deleteButton.setVisibility(View.GONE);
                    // Edits are committed only here, on focus loss; text still being typed is not
                    // yet in the model.
                    EntryValue choiceValue = (EntryValue) view.getTag();
                    String editTextValue = ((EditText) view).getText().toString();
                    updateEntryValue(choiceValue, editTextValue);
                }
            }
        });
        // Stores the bound position for the click handler; it stays correct because a delete
        // rebinds all rows.
        viewHolder.deleteButton.setTag(position);
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteEntryValue((Integer) view.getTag());
            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return data.size();
    }
}
