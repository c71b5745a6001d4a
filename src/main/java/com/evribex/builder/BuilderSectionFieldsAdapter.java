/*
 * Lists the fields of one section by label and supports reordering and deleting them. Two vectors
 * are kept index-aligned: the PDF field descriptions and the form entries. Each move swaps the
 * same positions in both, and each dismissal removes the same position from both. Tapping a row
 * records the field's current index in the BuilderActivity and navigates from the section sheet to
 * the field info sheet.
 */
package com.evribex.builder;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evribex.R;
import com.evribex.model.Entry;
import com.evribex.model.builder.PDFField;

import java.util.Collections;
import java.util.Vector;

public class BuilderSectionFieldsAdapter extends RecyclerView.Adapter<BuilderSectionFieldsAdapter.BuilderViewHolder> implements IBuilderAdapter {
    /**
     * This vector and formFields must stay the same length and in the same order, because every
     * change applies to the same index in both.
     */
    private Vector<PDFField> pddfFields;
    private Vector<Entry> formFields;

    public static class BuilderViewHolder extends RecyclerView.ViewHolder implements IBuilderViewHolder{
        private View parentView;
        private TextView mTextView;
        public BuilderViewHolder(View view) {
            super(view);
            parentView = view;
            mTextView = (TextView) view.findViewById(R.id.fieldNameText);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(0);
        }
    }

    /**
     * Cast to BuilderActivity on move and on click, so it must be one.
     */
    Context context;
    public BuilderSectionFieldsAdapter(Context context, Vector<PDFField> pddfFields, Vector<Entry> formFields) {
        this.context = context;
        this.pddfFields = pddfFields;
        this.formFields = formFields;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Swaps rather than removes and reinserts; moving 0 to 1 exchanges elements 0 and 1 in
        // both vectors.
        Collections.swap(pddfFields, fromPosition, toPosition);
        Collections.swap(formFields, fromPosition, toPosition);
        // After telling the list about the move, the activity redraws the section's fields.
        notifyItemMoved(fromPosition, toPosition);
        ((BuilderActivity)context).redrawLastTouchedSectionFields();
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes the same index from both vectors to keep them aligned; unlike a move, no redraw
        // is requested from the activity.
        pddfFields.remove(position);
        formFields.remove(position);
        notifyItemRemoved(position);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public BuilderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.builder_field_list_item, parent, false);

        BuilderViewHolder vh = new BuilderViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(@NonNull BuilderViewHolder holder, int position) {
        // - get element from your data at this position
        // - replace the contents of the view with that element

        final BuilderViewHolder viewHolder = holder;

        holder.mTextView.setText(
                pddfFields.get(position)
                        .getLabel());
        // The tag holds the PDFField so the click can find its current index with indexOf. The
        // bind-time position goes stale after drags, because a move only calls notifyItemMoved and
        // does not rebind. indexOf returns the first equal element, or -1 if there is none.
        holder.parentView.setTag(pddfFields.get(position));
        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((BuilderActivity)context).setSelectedFieldIndex(pddfFields.indexOf(viewHolder.parentView.getTag()));
                ((BuilderActivity)context).navController.navigate(R.id.action_bottomsheetSectionInfo_to_bottomSheetFieldInfo);

            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return pddfFields.size();
    }

}
