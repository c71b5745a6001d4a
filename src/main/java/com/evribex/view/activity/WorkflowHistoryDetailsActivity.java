/*
 * Shows the step-by-step history of one submitted form, taken from the serialized Submission in
 * the launching intent's "sub" extra. onCreate sets up a vertical RecyclerView with the inner
 * adapter and titles the action bar. The adapter draws one row per handoff position plus a final
 * form-details row. Every row gets a rounded initials badge from setDrawableToTextDrawable. The up
 * arrow in the action bar acts like back.
 */
package com.evribex.view.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.evribex.R;
import com.evribex.model.Submission;
import com.evribex.model.WFHistory_Handoff;
import com.evribex.presenter.AppFunctions;
import com.evribex.helper.DateTimeHelper;
import com.evribex.view.fragment.WorkflowHistoryFragment;

import java.util.Calendar;
import java.util.TimeZone;

public class WorkflowHistoryDetailsActivity extends AppCompatActivity {

	private RecyclerView recyclerView;
	private WFDetailsAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workflow_history_details);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setElevation(20);
		
		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(
				getApplicationContext());
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		
		// The Submission comes only from the intent. A launch without the "sub" extra fails here
		// or as soon as the adapter counts handoffs.
		mAdapter = new WFDetailsAdapter(getSubmissionFromIntent());
		recyclerView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		
		// Uses the submission number as the title and falls back to the submission name when the
		// number is null or empty.
		actionBar.setTitle(TextUtils.isEmpty(mAdapter.submission._number) ? 
				mAdapter.submission._name : mAdapter.submission._number);
	}
	
	/**
	 * getExtras returns null when the intent has no extras, so every launcher must put a
	 * Submission under "sub".
	 */
	private Submission getSubmissionFromIntent(){
		Bundle b = getIntent().getExtras();
		return (Submission) b.getSerializable("sub");
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home/up item is handled here; returning false leaves any other item to default
		// handling.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return false;
	}

	/**
	 * Row layout: positions 0 to handoffs.size()-1 show completion or handoff details, and the
	 * extra last row shows the form itself. For example, 3 handoffs give 4 rows, and row 3 is form
	 * details.
	 */
	class WFDetailsAdapter extends RecyclerView.Adapter<WFDetailsAdapter.WorkflowHistoryDetailViewHolder> {
		public Submission submission;
		
		public WFDetailsAdapter(Submission submission){
			this.submission = submission;
		}
		
		@Override
		public int getItemCount() {
			// The +1 reserves the last row for form details, so an empty handoff list still shows
			// one row.
			return submission.handoffs.size() + 1;
		}

		@Override
		public WorkflowHistoryDetailViewHolder onCreateViewHolder(
				ViewGroup parent, int position) {
			LayoutInflater.from(parent.getContext()) .inflate(
					R.layout.wf_history_detail_element, parent, false);
			return new WorkflowHistoryDetailViewHolder(getLayoutInflater(), parent, WorkflowHistoryDetailsActivity.this);
		}

		@Override
		public void onBindViewHolder(
				WorkflowHistoryDetailViewHolder holder, int position) {
			// Each branch below fills name and initials, and the badge at the end of the method
			// uses them.
			String initials = "", name = "";
			
			// Holders are recycled, so subText1 and subText4 go back to a known visibility before
			// each branch switches on what it needs.
			holder.subText4.setVisibility(View.GONE);
			holder.subText1.setVisibility(View.VISIBLE);
			if(position == getItemCount()-1){//form details
				holder.itemView.setPadding(0, AppFunctions.dpToPx(4), 0, AppFunctions.dpToPx(10));
				
				initials = this.submission._startedInitials;
				name = this.submission._startedBy;					
				
				holder.name.setVisibility(View.VISIBLE);
				holder.name.setText(this.submission._formName);
				holder.line.setVisibility(View.GONE);
				WorkflowHistoryFragment.setTextViewMultiColor(holder.subText1, "Version: ", this.submission._formVersion);				
				WorkflowHistoryFragment.setTextViewMultiColor(holder.subText2, "Started by: ", this.submission._startedBy);
				WorkflowHistoryFragment.setTextViewMultiColor(holder.subText3, "Submission ID: ", this.submission.getGUID());
			}
			else{//complete and handoff details
				holder.line.setVisibility(View.VISIBLE);
				holder.name.setVisibility(View.GONE);
				// The first row gets extra top padding to separate it from the top of the list.
				if (position == 0) {
					holder.itemView.setPadding(0, AppFunctions.dpToPx(10), 0, 0);
				} else {
					holder.itemView.setPadding(0, AppFunctions.dpToPx(4), 0, 0);
				}
				
				// One UTC calendar is reused for every timestamp in the row. The stored dates are
				// in seconds, which is why each one is multiplied by 1000 before setTimeInMillis.
				Calendar cal = Calendar.getInstance();
				cal.setTimeZone(TimeZone.getTimeZone("UTC"));
				
				// Row 0 shows completion only when the submission has a non-empty completer.
				// Otherwise it falls through and renders handoffs.get(0) like any other handoff
				// row.
				if(position == 0 && !TextUtils.isEmpty(this.submission._completedBy)){
					initials = this.submission._completedInitials;
					name = this.submission._completedBy;					
					
					WorkflowHistoryFragment.setTextViewMultiColor(holder.subText1, "Completed by: ", this.submission._completedBy);
					cal.setTimeInMillis(this.submission._completedDate*1000);
					WorkflowHistoryFragment.setTextViewMultiColor(holder.subText2, "Completed at: ", DateTimeHelper.getWhenFormattedDateString(cal.getTime(), WorkflowHistoryDetailsActivity.this));
					holder.subText3.setVisibility(View.GONE);
				}
				else{
					// The row position is used directly as the handoff index.
					WFHistory_Handoff hf = this.submission.handoffs.get(position);					
					initials = hf._assignedToInitials;
					name = hf._assignedTo;
					
					WorkflowHistoryFragment.setTextViewMultiColor(holder.subText1, "Handoff name: ", hf._name);
					cal.setTimeInMillis(hf._submittedDate*1000);
					WorkflowHistoryFragment.setTextViewMultiColor(holder.subText2, "Submitted at: ", DateTimeHelper.getWhenFormattedDateString(cal.getTime(), WorkflowHistoryDetailsActivity.this));
					WorkflowHistoryFragment.setTextViewMultiColor(holder.subText3, "Assigned to: ", hf._assignedTo);
					cal.setTimeInMillis(hf._assignedDate*1000);
					WorkflowHistoryFragment.setTextViewMultiColor(holder.subText4, "Assigned at: ", DateTimeHelper.getWhenFormattedDateString(cal.getTime(), WorkflowHistoryDetailsActivity.this));
					
					holder.subText3.setVisibility(View.VISIBLE);
					holder.subText4.setVisibility(View.VISIBLE);
					
					// A rejected handoff reuses the same text views. subText1 is hidden, subText2
					// and subText3 are relabelled with the rejection target and the assigned time,
					// and subText4 is hidden.
					if(hf._rejected){
						holder.subText1.setVisibility(View.GONE);
						WorkflowHistoryFragment.setTextViewMultiColor(holder.subText2, "Rejected to: ", hf._assignedTo);
						cal.setTimeInMillis(hf._assignedDate*1000);
						WorkflowHistoryFragment.setTextViewMultiColor(holder.subText3, "Rejected at: ", DateTimeHelper.getWhenFormattedDateString(cal.getTime(), WorkflowHistoryDetailsActivity.this));
						holder.subText4.setVisibility(View.GONE);
					}
				}
			}
			// Only row count-2, the row just above form details, keeps its spacer's space
			// (INVISIBLE); every other row collapses it with GONE. With 3 handoffs that is row 2.
			int paddingTop = getItemCount() - 2;
			holder.spacer.setVisibility(position == paddingTop ? View.INVISIBLE : View.GONE);
			setDrawableToTextDrawable(holder.image, name, initials);
		}	
		
		/**
		 * Reuses the fragment's WorkFlowViewHolder, inflated with this screen's detail element
		 * layout.
		 */
		public class WorkflowHistoryDetailViewHolder extends WorkflowHistoryFragment.WorkFlowViewHolder{
			public WorkflowHistoryDetailViewHolder(LayoutInflater inflater, ViewGroup parent, Activity activity) {
				super(inflater, parent, activity, R.layout.wf_history_detail_element);
			}
		}
	}

	private void setDrawableToTextDrawable(ImageView image, String name, String initials){
		if(!TextUtils.isEmpty(name)){
			int colorInt = name.hashCode(); //hash of name as color
			colorInt = colorInt & 0x00FFFFFF; //ignore the alpha
			String colorString = "#CC" + String.format("%06X", colorInt);
			int color = Color.parseColor(colorString);
		}
		// The badge shows the initials in black on a fixed light-blue rounded rectangle, with 300
		// passed as the corner radius.
		TextDrawable tempDrawable = TextDrawable.builder()
        		.beginConfig()
        			.textColor(getResources().getColor(R.color.black))
        		.endConfig()
        		.buildRoundRect(initials, Color.parseColor("#D4EBF7"), 150*2);
		image.setImageDrawable(tempDrawable);
	}
}
