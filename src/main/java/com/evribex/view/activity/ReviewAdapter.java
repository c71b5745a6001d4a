/*
 * Supplies rows for a review list built from ReviewItem entries, where each item is either a
 * section header or a label/value pair for one response field. setList swaps in a new list, and
 * getView binds each row into a recycled submission_review_item view through the ViewHolder stored
 * in its tag. Whether the first header also shows a future-dispatch warning is decided once in the
 * constructor from the current response's scheduled time, together with the isInList flag.
 */
package com.evribex.view.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evribex.R;
import com.evribex.helper.DateTimeHelper;
import com.evribex.model.Response;
import com.evribex.utils.ResponseManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class ReviewAdapter extends BaseAdapter {
    private Context context;
    /**
     * When true, the future-dispatch warning is never shown.
     */
    private boolean isInList;
    private List<ReviewItem> reviewList = new ArrayList<>();
    private boolean isFutureDispatch;

    public ReviewAdapter(Context context, boolean isInList) {
        this.context = context;
        this.isInList = isInList;
        // Evaluated only once, at construction.
        this.isFutureDispatch = Response.isFutureDispatch(ResponseManager.getCurrentResponse().getScheduledAt());
    }

    public static class ViewHolder {
        final LinearLayout reviewLayout;
        public final TextView header;
        final TextView labelText;
        final TextView valueText;
        final View futureDispatchWarning;
        final TextView futureDispatchText;
        final View textHolder;

        ViewHolder(LinearLayout reviewLayout,
                   TextView reviewHeader,
                   TextView reviewLabel,
                   TextView reviewValue,
                   TextView futureDispatchText,
                   View futureDispatchWarning,
                   View textHolder) {

            this.reviewLayout = reviewLayout;
            this.header = reviewHeader;
            this.labelText = reviewLabel;
            this.valueText = reviewValue;
            this.futureDispatchWarning = futureDispatchWarning;
            this.futureDispatchText = futureDispatchText;
            this.textHolder = textHolder;
        }
    }

    public void setList(List<ReviewItem> newItems) {
        // Keeps the given list itself rather than a copy, so later removeItem calls change that
        // same list.
        reviewList = newItems;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view;
        if (convertView == null) {
            view = buildView(parent);
        } else {
            view = convertView;
        }

        ReviewItem ri = getItem(position);
        // Every view made by buildView carries a ViewHolder tag, and this cast relies on that for
        // recycled views too.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // Reset on every bind because a recycled view may still show the warning from an earlier
        // first row.
        viewHolder.futureDispatchWarning.setVisibility(View.GONE);

        if (ri.screenHeader) {
            viewHolder.header.setText(ri.label);
            viewHolder.labelText.setText(ri.label);
            viewHolder.valueText.setText(ri.value);
            viewHolder.header.setVisibility(View.VISIBLE);
            viewHolder.textHolder.setVisibility(View.GONE);
            // Only the first row can carry the warning, only if it is a header, and not when
            // isInList is set.
            if (position == 0 &&
                    isFutureDispatch &&
                    !isInList) {

                viewHolder.futureDispatchWarning.setVisibility(View.VISIBLE);
                // scheduledAt is trimmed and parsed as whole seconds, then multiplied by 1000 for
                // Date's milliseconds, so " 90 " gives 90000 ms.
                long scheduleDate = Long.parseLong(ResponseManager.getCurrentResponse().getScheduledAt().trim());
                String date = DateTimeHelper.getDateTimeFormattedString(new Date(scheduleDate * 1000), context);
                viewHolder.futureDispatchText.setText(String.format(context.getString(R.string.future_dispatch_text_warning), date));
            }

            // Content descriptions come from the label for headers and from the entry's GUID for
            // fields, such as Review_<guid>_value.
            String sectionTitle = String.format("Review_Screen_Title_%s", ri.label);
            viewHolder.header.setContentDescription(sectionTitle);
        } else {
            viewHolder.reviewLayout.setContentDescription(String.format("Review_%s_cell", ri.responseData.getEntry().getGuid()));
            viewHolder.header.setText(ri.label);
            viewHolder.labelText.setText(ri.label);
            viewHolder.labelText.setContentDescription(String.format("Review_%s_label", ri.responseData.getEntry().getGuid()));
            viewHolder.valueText.setText(ri.value);
            viewHolder.valueText.setContentDescription(String.format("Review_%s_value", ri.responseData.getEntry().getGuid()));
            viewHolder.header.setVisibility(View.GONE);
            viewHolder.textHolder.setVisibility(View.VISIBLE);

            // Values linked to a list key response use the primary colour; all others use the
            // normal text colour.
            if (ri.listKeyResponseData == null) {
                viewHolder.valueText.setTextColor(context.getResources().getColor(R.color.primaryTextColor));
            } else {
                viewHolder.valueText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            }

            // An empty label hides the label view so the value stands alone.
            if (ri.label.length() == 0) {
                viewHolder.labelText.setVisibility(View.GONE);
            } else {
                viewHolder.labelText.setVisibility(View.VISIBLE);
            }
        }

        return view;
    }

    @Override
    public int getCount() {
        return reviewList.size();
    }

    @Override
    public ReviewItem getItem(int position) {
        return reviewList.get(position);
    }

    /**
     * Returns the removed item and refreshes the list; positions after it shift down by one.
     */
    public ReviewItem removeItem(int position) {
        ReviewItem item = reviewList.remove(position);
        notifyDataSetChanged();
        return item;
    }

    private View buildView(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.submission_review_item, parent, false);

        view.setTag(new ViewHolder((LinearLayout) view.findViewById(R.id.reviewLayout),
                (TextView) view.findViewById(R.id.reviewHeader),
                (TextView) view.findViewById(R.id.reviewLabel),
                (TextView) view.findViewById(R.id.reviewValue),
                (TextView) view.findViewById(R.id.future_dispatch_warning),
                view.findViewById(R.id.future_dispatch_warning_holder),
                view.findViewById(R.id.textHolder)));

        return view;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item after removals.
        return position;
    }
}
