/*
 * Shows available tasks as an endlessly scrolling list, fetched from the server one page at a
 * time. The list's pager calls shouldLoad and loadNextPage. Each load runs the request on a
 * background thread, then passes the parsed page or the error text to setAvailableAdapterItems on
 * the UI thread. The adapter holds the items and page counters, the loading flag keeps one request
 * in flight, and loadGeneration lets a refresh discard older pages. Tapping a row fetches that
 * submission and opens its details for a result; a returned GUID removes the row.
 */
package com.evribex.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.yasevich.endlessrecyclerview.EndlessRecyclerView;
import com.evribex.R;
import com.evribex.helper.BaseActivityHelper;
import com.evribex.helper.DateTimeHelper;
import com.evribex.helper.EvriBexDialogHelper;
import com.evribex.model.AppEnvironment;
import com.evribex.model.Form;
import com.evribex.model.Submission;
import com.evribex.network.HTTPRequests;
import com.evribex.network.ResponseStatus;
import com.evribex.network.SyncItemInterface;
import com.evribex.tasks.AssignmentGetSubmissionTask;
import com.evribex.utils.CanvasMetrics;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.Logger;
import com.evribex.view.activity.AvailableTaskDetailsActivity;
import com.evribex.view.activity.BaseActivity;
import com.evribex.xml.XMLSimplePullParser;

import java.util.Date;
import java.util.Vector;

import org.jetbrains.annotations.NotNull;
import com.evribex.CanvasConstants;

public class AvailableTasksFragment extends BaseActivityFragment implements EndlessRecyclerView.Pager, IBaseActivityFragment
{
	private static final String TAG = "AvailableTasksFragment";
	public final AvailabeTaskAdapter adapter = new AvailabeTaskAdapter();
	private boolean loading = false;
	/**
	 * Each refresh bumps this value. A background load remembers the value it started with, and
	 * its result is applied only if the value is still the same.
	 */
	private int loadGeneration = 0;
	private EndlessRecyclerView list;
	private LinearLayout nullState;
	
	public AvailableTasksFragment()
	{
	}
	
	@Override public View onCreateView(@NotNull final LayoutInflater inflater, final ViewGroup container,
	                                   final Bundle savedInstanceState)
	{
		// The list outlives a destroyed view. If it still has its parent layout, that layout is
		// returned instead of inflating a new one, after the list is reattached to the activity's
		// swipe handler.
		if (list != null && list.getParent() != null)
		{
			((BaseActivity) getActivity()).swiper.setInternalRecyclerView(list);
			return (View) list.getParent();
		}
		
		final View ret = inflater.inflate(R.layout.available_tasks, null);
		
		nullState = ret.findViewById(R.id.null_state);
		list = ret.findViewById(R.id.availableList);
		
		((BaseActivity) getActivity()).swiper.setInternalRecyclerView(list);
		
		list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
		list.setProgressView(R.layout.sub_history_progress);
		// With the pager registered, the list calls shouldLoad and loadNextPage as the user
		// scrolls toward the end.
		list.setPager(this);
		list.setAdapter(adapter);
		return ret;
	}
	
	@Override public void onResume()
	{
		super.onResume();
	}
	
	/**
	 * This only delegates; the base class updates the action bar here.
	 */
	@Override public void onViewStateRestored(@Nullable final Bundle savedInstanceState)
	{
		super.onViewStateRestored(savedInstanceState);
	}
	
	@Override public void onViewCreated(@NotNull final View view, final Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		// The first page is requested once the view exists. The base class sends the displayed
		// event in its own onViewCreated.
		loadNextPage();
	}
	
	/**
	 * Forgets all pages and items, then reloads from page 1. A page still in flight is discarded.
	 */
	public void refreshAvailabeTasksList()
	{
		adapter.receivedPages = 0;
		adapter.submissions.clear();
		// The generation is invalidated and loading cleared so the new request starts at once,
		// while the result of any older thread is ignored.
		loadGeneration++;
		loading = false;
		adapter.notifyDataSetChanged();
		loadNextPage();
	}
	
	@Override public boolean shouldLoad()
	{
		// Example: the initial totalPages of 1 allows the first load. Once a page reports 3 total
		// pages, loads continue while receivedPages is 1 or 2 and stop at 3.
		return !loading &&
		       adapter.receivedPages < adapter.totalPages;
	}
	
	@Override public void loadNextPage()
	{
		if (!shouldLoad() || list == null)
			return;
		
		list.setRefreshing(true);
		loading = true;
		// The generation is captured before the thread starts, so the result can be matched
		// against the generation that was current when it was requested.
		final int generation = loadGeneration;
		
		new Thread(new Runnable()
		{
			@Override public void run()
			{
				final StringBuilder errorString = new StringBuilder();
				Vector<Submission> items = new Vector<Submission>();
				
				try
				{
					Logger.logInConsole(TAG, "Fetching another set of submissions");
					
					// Pages are numbered from 1: the next page is one past the number already
					// received.
					final ResponseStatus resp = HTTPRequests.availableTasksRequest(adapter.receivedPages + 1);
					if (!resp.isSuccess())
					{
						errorString.append(resp.getDisplayMessage());
					}
					else
					{
						items = XMLSimplePullParser.parseSubmissions(resp.originalHttpResponseObject.responsePayload);
					}
				}
				catch (final Exception e)
				{
					// The error is only logged; no items are added to the list
					Logger.logAndPrintStackTrace(e, TAG);
				}
				
				// Only a failed response fills the error text. An exception leaves both the text
				// and the items empty.
				final String ers = errorString.toString();
				if (getActivity() != null)
				{
					final Vector<Submission> submissions = items;
					getActivity().runOnUiThread(new Runnable()
					{
						@Override public void run()
						{
							// A refresh that happened while this request was running changes
							// loadGeneration, so this page is dropped.
							if (generation == loadGeneration)
								setAvailableAdapterItems(ers, submissions);
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Runs on the UI thread. An error message takes precedence over items. An empty page,
	 * including one after a caught exception, changes nothing unless the list is still empty.
	 * A page that arrives after the user has left the screen is dropped.
	 */
	private void setAvailableAdapterItems(final String errorString, final Vector<Submission> items)
	{
		// Refreshing and loading are cleared before the view check, so the pager can load again
		// even when the view is gone.
		list.setRefreshing(false);
		loading = false;
		if (getView() == null)
			return;
		
		if (!TextUtils.isEmpty(errorString))
		{
			Toast.makeText(this.getContext(), errorString, Toast.LENGTH_LONG).show();
			getView().findViewById(R.id.null_state_top).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.null_state).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.null_state_bottom).setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
			((TextView) nullState.findViewById(R.id.emptyListMessage)).setText(
					"Please check your network connection\nand pull down to refresh");
		}
		else if (!items.isEmpty())
		{
			getView().findViewById(R.id.null_state_top).setVisibility(View.GONE);
			getView().findViewById(R.id.null_state).setVisibility(View.GONE);
			getView().findViewById(R.id.null_state_bottom).setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
			// addItems is reached only with a non-empty page. It needs one, because it reads the
			// total page count from the first item.
			adapter.addItems(items);
		}
		else if (adapter.getItemCount() < 1)
		{
			showPullDownMessage();
		}
	}
	
	private void showPullDownMessage()
	{
		getView().findViewById(R.id.null_state_top).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.null_state).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.null_state_bottom).setVisibility(View.VISIBLE);
		list.setVisibility(View.GONE);
		((TextView) nullState.findViewById(R.id.emptyListMessage)).setText(
				"Pull down to refresh and check for new available tasks.");
	}
	
	@Override public boolean fragmentOnOptionsItemSelected(final MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			// Up navigation clears the shared form list and pops the back stack up to and
			// including this fragment.
			AppEnvironment.getInstance().removeAllFromFormList();
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override public void onBackPressed()
	{
		((BaseActivity) getActivity()).appsNavController.popBackStack(R.id.available_tasks_fragment, true);
	}
	
	@Override public void updateActionBar()
	{
		BaseActivityHelper.setBackActionBar((BaseActivity) getActivity(), R.string.assignments_available_tasks);
		BaseActivityHelper.refreshContextMenu((BaseActivity) getActivity(), false, false, false, false);
	}
	
	@Override public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		if (resultCode != Activity.RESULT_OK)
			return;

		// The details activity returns the GUID of the submission it handled. The matching row is
		// removed, comparing case-insensitively.
		String subID = data.getStringExtra("SubmissionGUID");
		if (!CanvasUtils.isEmpty(subID))
		{
			for (final Submission s : adapter.submissions)
			{
				if (subID.equalsIgnoreCase(s.getGUID()))
				{
					adapter.submissions.remove(s);
					// Iteration stops right after the removal, so the loop never continues over
					// the collection it just changed.
					break;
				}
			}
			
			adapter.notifyDataSetChanged();
			if (adapter.submissions.size() == 0)
				showPullDownMessage();
			
		}
		
	}
	
	/**
	 * This is returned to the base class, which sends it when the view is created.
	 */
	@Override protected String getDisplayedEvent()
	{
		return "History_Displayed";
	}
	
	private final class AvailabeTaskAdapter extends RecyclerView.Adapter<ViewHolder>
	{
		/**
		 * receivedPages counts the pages appended since the last refresh. totalPages starts at 1
		 * so the first page can load; after that it comes from the latest page.
		 */
		int receivedPages;
		int totalPages = 1;
		
		public Vector<Submission> submissions = new Vector<Submission>();
		
		@Override public ViewHolder onCreateViewHolder(@NotNull final ViewGroup parent, final int viewType)
		{
			final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.submission_element, parent,
					false);
			// Rows here are never grouped, so the row layout's group header is hidden.
			view.findViewById(R.id.group_header).setVisibility(View.GONE);
			return new ViewHolder(view);
		}
		
		@Override public void onBindViewHolder(final ViewHolder holder, final int position)
		{
			final Submission sub = submissions.get(position);
			holder.sub = sub;
			
			holder.submissionName.setText(sub.getName());
			holder.appName.setText(sub._formName);
			
			// Without a submission name, the app name moves into the first line and the second
			// line is hidden. Visibility is set in both branches because holders are recycled.
			if (CanvasUtils.isEmpty(sub.getName()))
			{
				holder.submissionName.setText(sub._formName);
				holder.appName.setVisibility(View.GONE);
			}
			else
				holder.appName.setVisibility(View.VISIBLE);
			
			final Form form = Form.findForm(sub._formID);
			String dateString;
			try
			{
				// The date is seconds since the epoch, held as text; for example 90 becomes 90000
				// milliseconds. A missing or non-numeric value lands in the catch and shows ???.
				final Date subdate = new Date(1000L * Long.valueOf(sub.getDate()));
				dateString = DateTimeHelper.getWhenFormattedDateString(subdate, holder.context);
			}
			catch (final Exception e)
			{
				Logger.logAndPrintStackTrace(e, TAG);
				dateString = "???";
			}
			
			holder.submitTime.setText(dateString);
			holder.submitter.setText(String.format("From %s", sub.getLastWorkFlowUser()));
			
			// The activity's default app image is passed as the replacement when no form is found
			// or the form has no image.
			final Bitmap bm = CanvasUtils.replaceNull((form != null) ? form.getImage() : null,
					((BaseActivity) getActivity()).defaultAppImage);
			holder.image.setImageBitmap(bm);
		}
		
		@Override public int getItemCount()
		{
			return submissions.size();
		}
		
		void addItems(final Vector<Submission> vs)
		{
			totalPages = vs.get(0).getTotalPages();
			submissions.addAll(vs);
			receivedPages++;
			notifyDataSetChanged();
		}
		
	}
	
	/**
	 * A click acts on the submission last bound into sub by onBindViewHolder.
	 */
	private final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		CardView cardView;
		public BaseActivity act;
		public Submission sub = null;
		public Context context;
		
		final TextView submissionName;
		final TextView appName;
		final TextView submitter;
		final TextView submitTime;
		
		public final ImageView image;
		
		ViewHolder(@NonNull final View v)
		{
			super(v);
			v.setOnClickListener(this);
			context = v.getContext();
			cardView = v.findViewById(R.id.cardView);
			submissionName = v.findViewById(R.id.description);
			appName = v.findViewById(R.id.secondline);
			submitter = v.findViewById(R.id.thirdline);
			submitTime = v.findViewById(R.id.fourthline);
			image = v.findViewById(R.id.img);
		}
		
		@Override public void onClick(final View view)
		{
			// The submission is fetched first. Only on success is the details screen opened for a
			// result, which comes back to onActivityResult carrying the GUID.
			AssignmentGetSubmissionTask.getAvailableSubmission(new SyncItemInterface()
			{
				@Override public void syncSuccess(final ResponseStatus presp)
				{
					CanvasMetrics.sendEventWithOneParameter("Available_Task_Selected", "SubmissionGUID", sub.getGUID());
					final Intent intent = new Intent(getActivity(), AvailableTaskDetailsActivity.class);
					intent.putExtra("SubmissionGUID", sub.getGUID());
					intent.putExtra("SubmissionDate", sub.getDate());
					intent.putExtra("SubmissionLastUser", sub.getLastWorkFlowUser());
					startActivityForResult(intent, CanvasConstants.Activity.AVAILABLE_TASK);
				}
				@Override public void syncFailure(final ResponseStatus presp)
				{
					// On failure, the response's error title and message are shown in a dialog and
					// nothing is opened.
					EvriBexDialogHelper.showMessage(getActivity(), presp.errorTitle,
							presp.getDisplayMessage(), "OK", null);
				}
			}, getActivity(), sub);
		}
	}
	
	
}
