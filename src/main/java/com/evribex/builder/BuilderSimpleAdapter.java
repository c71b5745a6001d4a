/*
 * Base list of strings that shows a check mark on the row at the index given at construction.
 * Tapping a row hands its position to the subclass's doOnItemClick and then pops the navigation
 * back stack. The selected index never changes here, so -1 or any out-of-range value means no row
 * is checked.
 */
package com.evribex.builder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evribex.R;

import java.util.List;

public abstract class BuilderSimpleAdapter extends RecyclerView.Adapter<BuilderSimpleAdapter.BuilderSimpleViewHolder> {
    private List<String> data;
    BuilderActivity builderActivity;
    private int selectedIndex;

    public static class BuilderSimpleViewHolder extends RecyclerView.ViewHolder {
        View parentView;
        TextView textView;

        public BuilderSimpleViewHolder(View view) {
            super(view);
            parentView = view;
            textView = (TextView) view.findViewById(R.id.fieldNameText);
        }
    }

    public BuilderSimpleAdapter(BuilderActivity builderActivity, List<String> dataSet, int selIndex) {
        this.builderActivity = builderActivity;
        data = dataSet;
        selectedIndex = selIndex;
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
        holder.textView.setText(data.get(position));
        // The check icon goes only on the row whose position equals selectedIndex.
        holder.textView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                position == selectedIndex ? R.drawable.ic_check_black_24dp : 0, 0);

        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subclass handles the choice before the screen is popped; the position is the
                // one captured when the row was bound.
                doOnItemClick(position);
                builderActivity.navController.popBackStack();
            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Called with the tapped row's bound position, just before navigation pops back.
     */
    public abstract void doOnItemClick(int position);
}
