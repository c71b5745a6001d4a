/*
 * Lists the available PDFField types, with a check mark beside the type the given field currently
 * has. Tapping a row pops the navigation back stack and then switches the field to the chosen type
 * by resetting its entry, setting the type, passing its current entry back to setEntry and
 * updating the entry type. The row holders give visual feedback for selection: light gray when
 * selected, transparent when cleared.
 */
package com.evribex.builder;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evribex.R;
import com.evribex.model.builder.PDFField;

import java.util.Vector;

public class BuilderFieldTypesAdapter extends RecyclerView.Adapter<BuilderFieldTypesAdapter.BuilderViewHolder> {
    private Vector<PDFField.Type> dataSet;

    public static class BuilderViewHolder extends RecyclerView.ViewHolder implements IBuilderViewHolder{
        private View parentView;
        private TextView textView;
        public BuilderViewHolder(View view) {
            super(view);
            parentView = view;
            textView = (TextView) view.findViewById(R.id.fieldNameText);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            // A color value of 0 is fully transparent, which removes the selection highlight.
            itemView.setBackgroundColor(0);
        }
    }

    BuilderActivity context;
    private PDFField pdfField;
    public BuilderFieldTypesAdapter(BuilderActivity context, Vector<PDFField.Type> dataSet, PDFField pdfField) {
        this.dataSet = dataSet;
        this.context = context;
        this.pdfField = pdfField;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public BuilderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.builder_field_type_list_item, parent, false);

        BuilderViewHolder vh = new BuilderViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(@NonNull final BuilderViewHolder holder, final int position) {
        final int fposition = position;

        // The end drawable is the check icon only when this row's type is identical to the field's
        // current type; 0 means no drawable.
        holder.textView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                pdfField.getType() == dataSet.get(fposition) ? R.drawable.ic_check_black_24dp : 0, 0);

        holder.textView.setText(
                dataSet.get(position)
                        .toString());

        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen is popped first, and the field is changed afterwards in this order:
                // reset the entry, set the new type, re-set the entry with its current value, then
                // update the entry type.
                context.navController.popBackStack();
                pdfField.resetEntry();
                pdfField.setPdfType(dataSet.get(fposition));
                pdfField.setEntry(pdfField.getEntry());
                pdfField.updateEntryType();
            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return dataSet.size();
    }
}
