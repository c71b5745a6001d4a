/*
 * Adapter for a spinner of string choices. Its closed view shows a label above the current item,
 * while the drop-down list keeps ArrayAdapter's default rows. The isForOptions flag picks between
 * a multi-select options layout and a plain drop-down field layout, each with its own id for the
 * value text.
 */
package com.evribex.presenter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evribex.R;
import com.evribex.view.activity.SubmissionCompletionActivity;

public class CustomOptionsSpinner extends ArrayAdapter<String> {

    public Context context;
    public Activity activity;
    public String label;
    public boolean isForOptions;

    public CustomOptionsSpinner(Context context, Activity activity, int textViewResourceId,
                               String[] objects, String label) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.activity = activity;
        this.label = label;
        this.isForOptions = false;
    }

    public CustomOptionsSpinner(Context context, Activity activity, int textViewResourceId,
                                String[] objects, String label, boolean forOptions) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.activity = activity;
        this.label = label;
        this.isForOptions = forOptions;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return super.getDropDownView(position, convertView, parent);
    }

    /**
     * Builds a new view on each call, so the label and value text are set every time.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        int layout = this.isForOptions ? R.layout.options_multi_select : R.layout.dropdown_field;
        View customView = inflater.inflate(layout, parent, false);

        TextView tvLabel = customView.findViewById(R.id.label);
        tvLabel.setText(this.label);

        int fieldId = this.isForOptions ? R.id.selected : R.id.field;
        TextView tvField = customView.findViewById(fieldId);

        // Inside SubmissionCompletionActivity, items are reworded when the label contains
        // 'handoff' in any case. An item containing 'unassigned' shows a fixed sentence, and any
        // other item shows 'Handoff to: ' followed by the item. The exact class is compared, so a
        // subclass of that activity gets the plain text.
        if ((this.activity.getClass() == SubmissionCompletionActivity.class) && this.label.toLowerCase().contains("handoff")) {
            if (getItem(position).toLowerCase().contains("unassigned")) {
                tvField.setText("Handing the submission off as unassigned.");
            } else {
                tvField.setText("Handoff to: " + getItem(position));
            }
        } else {
            tvField.setText(getItem(position));
        }

        return customView;
    }

}
