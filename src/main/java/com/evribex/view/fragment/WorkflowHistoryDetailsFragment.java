/*
 * Lists a workflow submission's history: one row per handoff, followed by a final row with the
 * submission's own form details. onViewCreated reads the Submission from the "sub" argument and
 * hands it to the inner adapter. getTitle uses the same submission to label the action bar in
 * updateActionBar. Each row shows a rounded-rectangle badge with initials built by TextDrawable.
 * Back navigation pops the activity's moreNavController back stack.
 */
package com.evribex.view.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.evribex.R;
import com.evribex.helper.BaseActivityHelper;
import com.evribex.helper.DateTimeHelper;
import com.evribex.helper.UIHelper;
import com.evribex.model.Submission;
import com.evribex.model.WFHistory_Handoff;
import com.evribex.view.activity.BaseActivity;

import java.util.Calendar;
import java.util.TimeZone;

public class WorkflowHistoryDetailsFragment extends BaseActivityFragment implements IBaseActivityFragment {

    private RecyclerView recyclerView;
    private WFDetailsAdapter mAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.workflow_history_details, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // mAdapter stays null until this runs; getTitle falls back to a string resource until
        // then.
        mAdapter = new WFDetailsAdapter(getSubmissionFromIntent());
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Gets the submission from the fragment arguments
     * @return Submission saved in the arguments
     */
    private Submission getSubmissionFromIntent() {
        // Requires non-null arguments that hold a Submission under the key "sub".
        return (Submission)this.getArguments().getSerializable("sub");
    }

    /**
     * Gets the expected title
     * @return Title of the screen
     */
    public String getTitle() {
        // Once the adapter exists, the title is the submission name, or its number when the name
        // is null or empty.
        if (this.mAdapter == null)
            return getActivity().getString(R.string.show_the_flow_title);
        else
            return  (TextUtils.isEmpty(mAdapter.submission._name))?
                    mAdapter.submission._number :
                    mAdapter.submission._name;
    }

    private void setDrawableToTextDrawable(ImageView image, String s, String acronym) {
        if (!TextUtils.isEmpty(s)) {
            String colorString = String.format("#CC" + "%06X", (0xFFFFFF & s.hashCode()));

            int color = Color.parseColor(colorString);
        }
        // Draws the acronym in black on a fixed light-blue rounded rectangle with corner radius
        // 300, then sets it on the row's image.
        TextDrawable textDrawable = TextDrawable.builder()
                .beginConfig()
                .textColor(getResources().getColor(R.color.black)).endConfig()
                .buildRoundRect(acronym, Color.parseColor("#D4EBF7"), 300);
        // setting drawable to ImageView
        image.setImageDrawable(textDrawable);
    }

    @Override
    protected String getDisplayedEvent() {
        return "Workflow_Detail_Displayed";
    }

    /**
     * Positions 0 to size-1 map to handoffs at the same index, and the last position is the
     * submission row. With 3 handoffs there are 4 rows, and row 3 shows the submission.
     */
    class WFDetailsAdapter extends RecyclerView.Adapter<WFDetailsAdapter.WorkflowHistoryDetailViewHolder> {

        public Submission submission;

        public WFDetailsAdapter(Submission submission) {
            this.submission = submission;
        }

        @Override
        public WorkflowHistoryDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new WorkflowHistoryDetailViewHolder(getLayoutInflater(), parent, getActivity());
        }

        @Override
        public void onBindViewHolder(final WorkflowHistoryDetailViewHolder holder, int position) {
            String name, acronym;
            // Holders are recycled, so these visibilities are reset here and each branch below
            // sets the rest.
            holder.subText4.setVisibility(View.GONE);
            holder.subText1.setVisibility(View.VISIBLE);

            // The submission row gets 10dp of bottom padding and hides the connecting line. It
            // shows the form name, version, starter and GUID, and its badge uses the starter's
            // name and initials.
            if (position == this.getItemCount() - 1) {
                holder.itemView.setPadding(0, UIHelper.dpToPx(4), 0, UIHelper.dpToPx(10));
                name = submission._startedBy;
                acronym = submission._startedInitials;
                holder.name.setVisibility(View.VISIBLE);
                holder.name.setText(submission._formName);
                holder.line.setVisibility(View.GONE);
                WorkflowHistoryFragment.setTextViewMultiColor(holder.subText1, "Version: ", submission._formVersion);
                WorkflowHistoryFragment.setTextViewMultiColor(holder.subText2, "Started by: ", submission._startedBy);
                WorkflowHistoryFragment.setTextViewMultiColor(holder.subText3, "Submission ID: ", submission.getGUID());
                holder.subText3.setVisibility(View.VISIBLE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
                holder.name.setVisibility(View.GONE);

                if (position == 0) {
                    holder.itemView.setPadding(0, UIHelper.dpToPx(10), 0, 0);
                } else {
                    holder.itemView.setPadding(0, UIHelper.dpToPx(4), 0, 0);
                }

                // Dates are stored in seconds; the 1000L literal makes the millisecond product a
                // long. Times are read in UTC.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeZone(TimeZone.getTimeZone("UTC"));

                // When the submission has a completer, row 0 shows the completion details in place
                // of handoffs.get(0).
                if (position == 0 && !TextUtils.isEmpty(submission._completedBy)) {
                    acronym = submission._completedInitials;
                    name = submission._completedBy;
                    WorkflowHistoryFragment.setTextViewMultiColor(holder.subText1, "Completed by: ", submission._completedBy);
                    calendar.setTimeInMillis(submission._completedDate * 1000L);
                    WorkflowHistoryFragment.setTextViewMultiColor(holder.subText2, "Completed at: ", DateTimeHelper.getWhenFormattedDateString(calendar.getTime(), getActivity()));
                    holder.subText3.setVisibility(View.GONE);
                } else {
                    WFHistory_Handoff handoff = this.submission.handoffs.get(position);
                    name = handoff._assignedTo;
                    acronym = handoff._assignedToInitials;
                    WorkflowHistoryFragment.setTextViewMultiColor(holder.subText1, "Handoff name: ", handoff._name);

                    calendar.setTimeInMillis(handoff._submittedDate * 1000L);
                    WorkflowHistoryFragment.setTextViewMultiColor(holder.subText2, "Submitted at: ", DateTimeHelper.getWhenFormattedDateString(calendar.getTime(), getActivity()));

                    WorkflowHistoryFragment.setTextViewMultiColor(holder.subText3, "Assigned to: ", handoff._assignedTo);

                    calendar.setTimeInMillis(handoff._assignedDate * 1000L);
                    WorkflowHistoryFragment.setTextViewMultiColor(holder.subText4, "Assigned at: ", DateTimeHelper.getWhenFormattedDateString(calendar.getTime(), getActivity()));

                    holder.subText3.setVisibility(View.VISIBLE);
                    holder.subText4.setVisibility(View.VISIBLE);

                    // A rejected handoff hides its handoff name and the assigned-at line. It shows
                    // who it was rejected to, with the assigned date given as the rejection time.
                    if (handoff._rejected) {
                        holder.subText1.setVisibility(View.GONE);
                        WorkflowHistoryFragment.setTextViewMultiColor(holder.subText2, "Rejected to: ", handoff._assignedTo);
                        calendar.setTimeInMillis(handoff._assignedDate * 1000L);
                        WorkflowHistoryFragment.setTextViewMultiColor(holder.subText3, "Rejected at: ", DateTimeHelper.getWhenFormattedDateString(calendar.getTime(), getActivity()));
                        holder.subText4.setVisibility(View.GONE);
                    }
                }
            }
            // Only the row just before the submission row keeps space for the spacer (INVISIBLE);
            // all other rows remove it. With 3 handoffs, that is position 2.
            holder.spacer.setVisibility((position == this.getItemCount() - 2)? View.INVISIBLE : View.GONE);
            setDrawableToTextDrawable(holder.image, name, acronym);
        }

        @Override
        public int getItemCount() {
            // the last one is for the submission data, the rest for the handoffs
            return this.submission.handoffs.size()+1;
        }

        /**
         * Supplies the detail row layout to the shared WorkFlowViewHolder constructor.
         */
        public class WorkflowHistoryDetailViewHolder extends WorkflowHistoryFragment.WorkFlowViewHolder {

            public WorkflowHistoryDetailViewHolder(LayoutInflater layoutInflater, ViewGroup parent, Activity activity) {
                super(layoutInflater, parent, activity, R.layout.wf_history_detail_element);
            }
        }
    }

    @Override
    public void onBackPressed() {
        ((BaseActivity)getActivity()).moreNavController.popBackStack();
    }

    /**
     * Shows a back-style action bar titled by getTitle and hides the context menu.
     */
    @Override
    public void updateActionBar() {
        BaseActivityHelper.setBackActionBar((BaseActivity)getActivity(), getTitle());
        BaseActivityHelper.hideContextMenu((BaseActivity)getActivity());
    }
}
