/*
 * Shows the user's past submissions as a paged, endlessly scrolling list. onCreateView builds the
 * list and registers the fragment as its pager, and onViewCreated requests the first page.
 * loadNextPage fetches a page on a worker thread and hands the results to setHistoryAdapterItems
 * on the UI thread, which shows an error, appends the page or shows an empty-list message. The
 * adapter's page counters and the loading flag together decide in shouldLoad whether another page
 * may be requested. Tapping a viewable row opens that submission's PDF.
 */
package com.evribex.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.yasevich.endlessrecyclerview.EndlessRecyclerView;
import com.evribex.R;
import com.evribex.helper.DateTimeHelper;
import com.evribex.helper.UIHelper;
import com.evribex.model.FormBase;
import com.evribex.model.Submission;
import com.evribex.network.HTTPRequests;
import com.evribex.network.HttpResponse;
import com.evribex.tasks.ViewPDFTask;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.CanvasMetrics;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.DateTimeUtils;
import com.evribex.utils.Logger;
import com.evribex.view.activity.SubmissionHistoryActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

import org.jetbrains.annotations.NotNull;

public class SubmissionHistoryFragmentToolkit extends Fragment implements EndlessRecyclerView.Pager {
	
	private static final String TAG = SubmissionHistoryFragmentToolkit.class.getSimpleName();
	private EndlessRecyclerView list;
	private TextView noAppsPostFilter;
	/**
	 * Static, so every instance shares them; they are set in onCreateView before any row is bound
	 * and read in onBindViewHolder.
	 */
	private static int greyColor, whiteColor;

	
	/**
	 * True from the moment a request starts until its result is applied on the UI thread, so
	 * scrolling cannot start overlapping page requests.
	 */
	private boolean loading = false;

	public final CompletedAdapter adapter = new CompletedAdapter();

	@Override
	public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// When the list is already attached, its existing parent is returned instead of inflating
		// again, so rows that are already loaded stay in place.
		if (list != null && list.getParent() != null)
			return (View)list.getParent();
		
		whiteColor = getResources().getColor(R.color.white);
		greyColor = getResources().getColor(R.color.GreyOfficial);

		View view = inflater.inflate(R.layout.completed, null);

		noAppsPostFilter = (TextView) view.findViewById(R.id.emptyListMessage);

		list = (EndlessRecyclerView)view.findViewById(R.id.completedList);
		list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
		list.setProgressView(R.layout.sub_history_progress);
		// Registering the fragment as pager lets the list ask shouldLoad and call loadNextPage as
		// more rows are needed.
		list.setPager(this);
		list.setAdapter(adapter);

		return view;
	}
	
	@Override
	  public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
	    super.onViewCreated(view, savedInstanceState);

	    updateFilterDisplay();
	    
	    loadNextPage();
	  }
	
	private void updateFilterDisplay() {
		View completedFilter = getView() != null ? getView().findViewById(R.id.completedFilter) : null;

		if (completedFilter == null)
			return;

		completedFilter.setVisibility(View.GONE);
	}

	@Override
	public boolean shouldLoad() {
		// With receivedPages 0 and totalPages 1 at start, the first load is allowed; if that page
		// reports 3 pages in total, loads continue until receivedPages reaches 3.
		return !loading && adapter.receivedPages < adapter.totalPages;
	}

	@Override
	public void loadNextPage() {
		if (!shouldLoad())
			return;
        if (list == null)
        	return;
		// The flag is set before the thread starts, so a second call made meanwhile fails
		// shouldLoad.
		list.setRefreshing(true);
		loading = true;

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Both are filled on the worker thread and read only after the hand-off to the UI
				// thread.
				final StringBuilder errorMessage = new StringBuilder();
				final Vector<Submission> submissionList = new Vector<>();
				try {
					Logger.logInConsole(TAG, "Fetching another set of submissions");

					// The requested page is one past the pages received so far, so the first call
					// asks for page 1; submissionList is passed in and is what the UI thread later
					// reads as the page's items.
					final HttpResponse response = HTTPRequests.submissionListRequest(
							"",
							adapter.receivedPages + 1,
							submissionList,
							DateTimeUtils.getFromDate(),
							DateTimeUtils.getToDate(),
							"");

					// A non-empty message here makes setHistoryAdapterItems take its error branch.
					if (!response.isSuccess())
						errorMessage.append(response.manualMessage);

					HashMap<String, String> params = new HashMap<>();
					// The counters are read before the new page is added, so the very first fetch
					// (0 < 1) is also tagged "More".
					if (adapter.receivedPages < adapter.totalPages)
						params.put("How", "More");
					CanvasMetrics.sendEventWithParameters("History_Requested", params);
				} catch (Exception e) {
					// An exception is only logged, so the UI step still runs with whatever message
					// and items were gathered.
					Logger.logAndPrintStackTrace(e, TAG);
				}
				final String errorString = errorMessage.toString();
				// If the fragment has no activity by now, the result is dropped.
				if (getActivity() != null)
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setHistoryAdapterItems(errorString, submissionList);
						}
					});
			}
		}).start();

	}
    
/**
 * Runs on the UI thread. An error takes precedence even when items arrived. An empty page after
 * earlier pages changes nothing.
 */
private void setHistoryAdapterItems(final String submissionError, final Vector<Submission> listOfSubmissions) {
	list.setRefreshing(false);
	loading = false;
	if(!TextUtils.isEmpty(submissionError)) {
		Toast.makeText(getContext(), submissionError, Toast.LENGTH_LONG).show();
		noAppsPostFilter.setVisibility(View.VISIBLE);
		noAppsPostFilter.setText("Please check your network connection\nand pull down to refresh");
	}
	else if(!listOfSubmissions.isEmpty()) {
		adapter.addItems(listOfSubmissions);
		noAppsPostFilter.setVisibility(View.GONE);
	}
	else if (adapter.getItemCount() < 1) {
		noAppsPostFilter.setVisibility(View.VISIBLE);
		noAppsPostFilter.setText("Hmm, it looks like you haven't filled out any apps yet.\nGo to Home and fill one out.");
	}

}

	/**
	 * Holds one row's views plus the permission flags that onBindViewHolder sets for the
	 * submission bound to it.
	 */
	private final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		final TextView whenCompleted;
		CardView cardView;
		TextView appName;
		TextView appVersion;
		final TextView submissionName;
		final TextView submitTime;
		final TextView searchMatch;
		public final ImageView image;
		public Submission sub = null;
		public Context context;

		boolean canCopy, canEdit, canView;

		ViewHolder(@NonNull View v) {
			super(v);

			v.setOnClickListener(this);
			context = v.getContext();

			cardView = (CardView)v.findViewById(R.id.cardView);
			whenCompleted = (TextView) v.findViewById(R.id.group_header);
			appName = (TextView) v.findViewById(R.id.description);
			appVersion = (TextView) v.findViewById(R.id.secondline);
			submissionName = (TextView) v.findViewById(R.id.thirdline);
			submitTime = (TextView) v.findViewById(R.id.fourthline);
			searchMatch = (TextView) v.findViewById(R.id.fifthline);
			image = (ImageView) v.findViewById(R.id.img);
		}

		@Override
		public void onClick(View view) {
			UIHelper.showHideKeyboard(getActivity(), false);

			// A row enabled only because it is editable still receives the click but opens
			// nothing.
			if (!canView)
				return;

			CanvasMetrics.sendEvent("Submission_View_PDF");

			// The cast requires the host activity to be a SubmissionHistoryActivity.
			ViewPDFTask.ViewPDF((SubmissionHistoryActivity)getActivity(), sub.getGUID());
		}
	}

	private final class CompletedAdapter extends RecyclerView.Adapter<ViewHolder> {
		/**
		 * totalPages starts at 1 so the first request is allowed; each added page replaces it with
		 * the total reported by its first item.
		 */
		int receivedPages, totalPages = 1;
		public Vector<Submission> submissions = new Vector<Submission>();

		@Override
		public @NotNull ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.submission_element, parent, false);
			return new ViewHolder(v);
		}

		@Override
		public void onBindViewHolder(ViewHolder viewHolder, int i) {
			final Submission s = submissions.get(i);

			viewHolder.sub = s;

			// Show the date header only for the first submission of each date group
			String header = DateTimeHelper.determineDateHeader(s.getDate());
			// Rows are assumed to be ordered by date: if rows 3 and 4 share a header, row 4 hides
			// its own header.
			if (i > 0 && header.equals(DateTimeHelper.determineDateHeader(adapter.submissions.get(i - 1).getDate())))
				viewHolder.whenCompleted.setVisibility(View.GONE);
			else {
				viewHolder.whenCompleted.setVisibility(View.VISIBLE);
				viewHolder.whenCompleted.setText(header);
			}

			// The form name is the default label. The submission's own name replaces it only when
			// it is non-empty and getHIPAA() is false.
			String name = viewHolder.sub._formName;
			if (s.getName().length() > 0 && !AppConfiguration.getHIPAA())
				name = s.getName();
			viewHolder.appName.setText(name);
			if (s._formVersion.length() > 0) {
				viewHolder.appVersion.setText(String.format(getActivity().getResources().getString(R.string.version_info), 
						s._formVersion));
				viewHolder.appVersion.setVisibility(View.VISIBLE);
			}
			else
				viewHolder.appVersion.setVisibility(View.GONE);

			boolean hasForm = false;
			// hasForm becomes true only when a form with the same ID (ignoring case) exists and is
			// not retired.
			for (FormBase fb : AppListFragment.loadForms()) {
				if (fb.getFormID().equalsIgnoreCase(s._formID)) {
					hasForm = !fb.isRetired();
					break;
				}
			}
			viewHolder.canCopy = hasForm && s._canEdit;
			viewHolder.canEdit = s._formID != null && s._canEdit;
			viewHolder.canView = s._canView;
			// A row is enabled and white when it can be edited or viewed; otherwise it is grey.
			boolean enableView = viewHolder.canEdit || viewHolder.canView;
			viewHolder.itemView.setEnabled(enableView);
			if (enableView)
				viewHolder.cardView.setCardBackgroundColor(whiteColor);
			else
				viewHolder.cardView.setCardBackgroundColor(greyColor);

			// A submission without a form ID gets no icon and a centred name.
			if (viewHolder.sub._formID == null) {
				viewHolder.image.setVisibility(View.GONE);
				viewHolder.appName.setGravity(Gravity.CENTER);
				viewHolder.itemView.setBackgroundColor(whiteColor);
			}
			else {
				viewHolder.image.setVisibility(View.VISIBLE);
				viewHolder.appName.setGravity(Gravity.LEFT);
			}

			if (s.getGUID() != null) {
				final String guid = s.getGUID();
				// The submission number is preferred as the label; the GUID is used when the
				// number is empty.
				String submissionNameText = guid;
				if (s.getNumber().length() > 0)
					submissionNameText = s.getNumber();

				viewHolder.submissionName.setText(submissionNameText);
				viewHolder.submissionName.setVisibility(View.VISIBLE);
			}
			else
				viewHolder.submissionName.setVisibility(View.GONE);

			if (s.getDate() != null) {
				// Submission dates are stored in UTC
				DateFormat submitDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss Z", Locale.ENGLISH);

				// Shown as-is if the parse fails.
				String submitDate = "???";
				try {
					submitDate = DateTimeHelper.getWhenFormattedDateString(submitDateFormat.parse(s.getDate() + " UTC"),
							viewHolder.context);
				} catch (ParseException e) {
					Logger.logAndPrintStackTrace(e, TAG);
				}

				viewHolder.submitTime.setText(String.format("Submitted at: %s", submitDate));
				viewHolder.submitTime.setVisibility(View.VISIBLE);

			} else
				viewHolder.submitTime.setVisibility(View.GONE);

			if (!CanvasUtils.isEmpty(s.getSearchMatchField())) {
				// For example, field "Order" with value "42" gives "Order: 42". A field that
				// already ends in ":" skips the added colon, so "Order:" also gives "Order: 42".
				String extended = String.format("%s: %s", s.getSearchMatchField().trim(), s.getSearchMatchValue().trim());
				if (s.getSearchMatchField().trim().endsWith(":"))
					extended = String.format("%s %s", s.getSearchMatchField().trim(), s.getSearchMatchValue().trim());
				viewHolder.searchMatch.setText(extended);
				viewHolder.searchMatch.setVisibility(View.VISIBLE);
			} else
				viewHolder.searchMatch.setVisibility(View.GONE);
			
			if (!TextUtils.isEmpty(viewHolder.sub._formID))
				viewHolder.image.setImageResource(R.drawable.ic_history_app);
			else
				viewHolder.image.setImageResource(android.R.color.transparent);
			
		}

		@Override
		public int getItemCount() {
			return submissions.size();
		}

		void addItems(Vector<Submission> newItems) {
			// Requires a non-empty page; setHistoryAdapterItems only calls this after checking for
			// that.
			totalPages = newItems.get(0).getTotalPages();
			submissions.addAll(newItems);
			receivedPages++;
			// All rows are rebound, and each row's date header depends on the row before it.
			notifyDataSetChanged();
		}
	}

	/**
	 * Returns the metrics event name for this screen; subclasses may override it.
	 */
	protected String getDisplayedEvent() {
		return "History_Displayed";
	}
}
