/*
 * Shows the user's past submissions as a paged, endlessly scrolling list, filtered by the app IDs,
 * date range and search text stored in the configuration. Each page is fetched on a background
 * thread and applied on the UI thread; a generation counter drops any page fetched under filters
 * that have since changed. The adapter keeps the loaded rows and page counters, and shouldLoad and
 * loadNextPage read those counters to decide when to fetch the next page. Tapping a row opens its
 * PDF or an action bottom sheet, and that selection and the search text survive recreation through
 * the saved instance state.
 */
package com.evribex.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.yasevich.endlessrecyclerview.EndlessRecyclerView;
import com.evribex.R;
import com.evribex.helper.BaseActivityHelper;
import com.evribex.helper.DateTimeHelper;
import com.evribex.helper.UIHelper;
import com.evribex.model.Form;
import com.evribex.model.Submission;
import com.evribex.network.HTTPHelper;
import com.evribex.network.HTTPRequests;
import com.evribex.network.HttpResponse;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.CanvasMetrics;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.DateTimeUtils;
import com.evribex.utils.Logger;
import com.evribex.utils.ProgressThread;
import com.evribex.view.activity.BaseActivity;
import com.evribex.view.activity.SubmissionHistoryFilterActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

import org.jetbrains.annotations.NotNull;
import com.evribex.CanvasConstants;

public class SubmissionHistoryFragment extends BaseActivityFragment implements EndlessRecyclerView.Pager, IBaseActivityFragment{

    private EndlessRecyclerView list;
    /**
     * The single adapter instance; onBindViewHolder also reads the previous row through this
     * field, so the list must keep using this adapter.
     */
    public final CompletedAdapter adapter = new CompletedAdapter();
    /**
     * True from the moment a page request is started until its result is applied on the UI thread
     * or a refresh abandons it; shouldLoad refuses to start another request while it is set.
     */
    private boolean loading = false;
    /**
     * Bumped by each refresh; a background request records the value it started with, and its
     * result is applied only if the two still match.
     */
    private int loadGeneration = 0;
    /**
     * Set when a load is put off because the activity's form list is not yet available, and
     * cleared when a page result is applied.
     */
    private boolean waitingForFormData = false;
    private TextView noAppsPostFilter;
    private static final String TAG = "SubmissionHistoryFragment";

    private final static String BOTTOM_SHEET_SUBMISSION_KEY = "submissionKey";
    private final static String BOTTOM_SHEET_SUBMISSION_NAME_KEY = "submissionNameKey";
    private final static String BOTTOM_SHEET_SUBMISSION_TIME_KEY = "submissionTimeKey";
    private final static String HISTORY_SEARCH_STRING = "historySearchString";

    /**
     * The submission chosen for the bottom sheet, with its display name and time line, kept so the
     * sheet can be rebuilt after recreation.
     */
    private Submission submission;
    private String appNameSubmission = "";
    private String submissionTime = "";
    private static MenuItem filterMenuItem;

    /**
     * Static, so they are shared by all instances; they are read from resources on each fresh view
     * creation and used as card backgrounds.
     */
    private static int whiteColor, greyColor;

    /**
     * Day of the year of the last successful fetch attempt, compared with today in
     * refreshHistoryIfNeeded.
     */
    private int lastRefreshDay = 0;

    /**
     * Always stored lower-cased by searchHistory and sent with every page request; an empty string
     * means no search.
     */
    private String searchString = "";

    public void resetSearchString() {
        searchString = "";
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // When the view already exists, its parent view is handed back after the swipe-to-refresh
        // is pointed at the list again, so the loaded rows and paging state are kept without
        // inflating anything.
        if (list != null && list.getParent() != null) {
            ((BaseActivity) getActivity()).swiper.setInternalRecyclerView(list);
            return (View) list.getParent();
        }

        whiteColor = getResources().getColor(R.color.white);
        greyColor = getResources().getColor(R.color.GreyOfficial);

        // No parent is passed, so the layout's root layout parameters are not applied here; the
        // fragment container attaches the returned view.
        View formView = inflater.inflate(R.layout.completed, null);

        noAppsPostFilter = formView.findViewById(R.id.emptyListMessage);

        list = formView.findViewById(R.id.completedList);
        ((BaseActivity) getActivity()).swiper.setInternalRecyclerView(list);

        list.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        list.setProgressView(R.layout.sub_history_progress);
        // The fragment is the pager, so the endless list calls shouldLoad and loadNextPage as the
        // user scrolls toward the end.
        list.setPager(this);
        list.setAdapter(adapter);
        return formView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no rows loaded yet, the activity is asked to start loading its app list;
        // loadNextPage cannot proceed until that form list exists.
        if (adapter.getItemCount() < 1)
                ((BaseActivity) getActivity()).startLoadingAppList();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // Because onSaveInstanceState always writes the submission key, even when the value is
        // null, a bundle saved by this fragment passes this check, and the search text is restored
        // with it.
        if (savedInstanceState != null){
            if (savedInstanceState.containsKey(BOTTOM_SHEET_SUBMISSION_KEY)){
                submission = (Submission) savedInstanceState.getSerializable(BOTTOM_SHEET_SUBMISSION_KEY);
                appNameSubmission = savedInstanceState.getString(BOTTOM_SHEET_SUBMISSION_NAME_KEY);
                submissionTime = savedInstanceState.getString(BOTTOM_SHEET_SUBMISSION_TIME_KEY);
                searchString = savedInstanceState.getString(HISTORY_SEARCH_STRING);
                // bottom bar position 1 is the completed tab
                if (submission != null && ((BaseActivity)getActivity()).getBottomBarPosition() == 1){
                    Form form = Form.findForm(submission._formID);
                    // Editing from the restored sheet is allowed only when the form is still known
                    // locally, is not retired and the submission itself permits editing.
                    boolean canEdit = !(form == null || form.isRetired() || !submission._canEdit);
                    BaseActivityHelper.setCompletedBottomSheet(appNameSubmission,submission, submissionTime, getContext(), canEdit);
                }
            }
        }
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The filter summary is drawn first, and then the first page is requested, which returns
        // early if a request is already running or all pages are in.
        updateFilterDisplay();
        loadNextPage();

    }

    @Override
    public boolean fragmentOnOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuFilter) {
            Intent filterIntent = new Intent(getActivity(), SubmissionHistoryFilterActivity.class);
            startActivityForResult(filterIntent, CanvasConstants.Activity.SUB_FILTER);
            return true;
        } else {
            // Items other than the filter button are passed to the fragment's default handler.
            return super.onOptionsItemSelected(item);
        }
    }

    private void updateFilterIcon() {
        if (((BaseActivity) getActivity()).menu == null)
            return;
        MenuItem filterButton = ((BaseActivity) getActivity()).menu.findItem(R.id.menuFilter);

        if (filterButton == null)
            return;

        // A non-empty filter string switches to the highlighted icon, so the user can see that a
        // filter is active.
        if (SubmissionHistoryFilterActivity.getFilterString().length() > 0) {
            filterButton.setIcon(R.drawable.ic_filter_selected_24);
        } else {
            filterButton.setIcon(R.drawable.ic_tune_white_24dp);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CanvasConstants.Activity.SUB_FILTER) {
            sendDisplayedEvent();
            // The list is refetched only when the filter screen reports a change; the action bar
            // is rebuilt in either case.
            if (data.getExtras().getBoolean("hasChanged")) {
                updateFilterIcon();
                refreshHistoryWithCurrentFilters();
            }
            updateActionBar();
        }
    }

    private void updateFilterDisplay() {
        View filterContainer = null;

        if (getView() != null)
            filterContainer = getView().findViewById(R.id.completedFilter);

        if (filterContainer == null)
            return;

        // App names, with their separators turned into commas, and dates held as strings of epoch
        // milliseconds; an empty date means no limit on that side.
        String displayFilters = getFormNames();
        String toDate = AppConfiguration.getFilterToDate();
        String fromDate = AppConfiguration.getFilterFromDate();

        filterContainer.setVisibility(View.VISIBLE);
        Calendar cal = null;
        if (!TextUtils.isEmpty(toDate)){
            // Each stored millisecond value is read in UTC before formatting, so the shown day
            // does not move with the device's time zone.
            cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            cal.setTimeInMillis(Long.parseLong(toDate));
            toDate = DateTimeHelper.getFormattedDateFromCal(getContext(), cal);
        }

        if (!TextUtils.isEmpty(fromDate)){
            cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            cal.setTimeInMillis(Long.parseLong(fromDate));
            fromDate = DateTimeHelper.getFormattedDateFromCal(getContext(), cal);
        }
        // The summary bar is hidden when no app filter and no date limit are set; the search text
        // does not count here.
        if (TextUtils.isEmpty(displayFilters) && TextUtils.isEmpty(toDate) && TextUtils.isEmpty(fromDate)) {
            filterContainer.setVisibility(View.GONE);
        } else {
            filterContainer.setVisibility(View.VISIBLE);
            // A stored literal "null" counts as no app filter, giving "Apps: All Apps".
            displayFilters = "Apps: " + (TextUtils.isEmpty(displayFilters) || displayFilters.equals("null") ? "All Apps" : displayFilters);
            ((TextView) getView().findViewById(R.id.appFilter)).setText(displayFilters);

            String displayDates = "Date: ";
            // The four cases: only an end date gives "up until", only a start date gives "after",
            // neither gives "any", and both give "start to end".
            if (!TextUtils.isEmpty(toDate) && TextUtils.isEmpty(fromDate)) {
                displayDates += " up until " + toDate;
            } else if (!TextUtils.isEmpty(fromDate) && TextUtils.isEmpty(toDate)) {
                displayDates += " after " + fromDate;
            } else if (TextUtils.isEmpty(fromDate) && TextUtils.isEmpty(toDate)) {
                displayDates += (TextUtils.isEmpty(fromDate) ? "any" : fromDate);
            } else {
                displayDates += fromDate + " to " + toDate;
            }
            ((TextView) getView().findViewById(R.id.dateFilter)).setText(displayDates);
        }
    }

    public void refreshAfterSync(){
           // Refreshes only if at least one page was loaded, so a list that has never loaded is
           // not fetched here.
           if (adapter.receivedPages > 0)
               refreshHistoryWithCurrentFilters();
    }

    public void refreshHistoryWithCurrentFilters() {
        // Paging starts again at one expected page with none received, so shouldLoad allows the
        // first request.
        adapter.receivedPages = 0;
        adapter.totalPages = 1;
        adapter.submissions.clear();
        // A request still in flight belongs to the old filters; its page is discarded.
        loadGeneration++;
        loading = false;

        // The adapter is told its rows are gone before the new first page is requested.
        adapter.notifyDataSetChanged();
        updateFilterDisplay();
        loadNextPage();
    }

    @Override
    public boolean shouldLoad() {
        //go down the list to view more submissions if the list is not loading anything, right there, or retrieving something
        if (!loading && adapter.receivedPages < adapter.totalPages) {
            return true;
        }
        return false;
    }

    public static String getFormIDs(){
        String formIDs = AppConfiguration.getFilterIDs();
        // The configuration may hold the literal text "null"; that is read as no app filter.
        if (formIDs.equals("null"))
            return "";
        return formIDs.trim();
    }

    private static String getFormNames(){
        String formNames = AppConfiguration.getFilterNames();
        // Stored names are joined by "%|%|"; for example "A%|%|B" is shown as "A, B".
        return formNames.equals("null") ? "" : formNames.replace("%|%|", ", ");
    }

    @Override
    public void loadNextPage() {
        // Nothing happens while a request is running, when every page is in, or before the view
        // exists.
        if (!shouldLoad() || list == null)
            return;

        list.setRefreshing(true);
        // Without the activity's form list the load is put off; the refresh spinner stays on, and
        // no request is sent.
        if (((BaseActivity) getActivity()).allFormsOrFolders == null) {
            waitingForFormData = true;
            return;
        }

        // Set before the thread starts so shouldLoad() returns false and the endless list cannot
        // launch a second request for the same page. It is cleared in setHistoryAdapterItems
        // on the UI thread, or when a refresh discards the request.
        loading = true;
        // The generation is captured here so the UI callback can tell whether a refresh has
        // happened since this request began.
        final int generation = loadGeneration;
        new Thread(new Runnable() {
            public void run() {
                StringBuilder err = new StringBuilder();
                final Vector<Submission> submissions = new Vector<Submission>();
                try {
                    Logger.logInConsole(TAG, "Fetching another set of submissions");
                    HttpResponse response = null;

                    // Asks for the page after the last one received, with the current app IDs,
                    // date range and search text; the vector passed in is the one later handed to
                    // the UI thread.
                    response = HTTPRequests.submissionListRequest(getFormIDs(), adapter.receivedPages + 1, submissions, DateTimeUtils.getFromDate(), DateTimeUtils.getToDate(), searchString);

                    // A failed response puts its message into the error text; a thrown exception
                    // is only logged, so it leaves the error text empty.
                    if (!response.isSuccess()) {
                        err.append(response.manualMessage);
                    }

                    HashMap<String, String> map = new HashMap<>();
                    String syncFrom = ((BaseActivity)getActivity()).willSyncFrom;
                    // The metrics reason is a pull-down refresh if the activity flagged one, and
                    // that flag is cleared so it is counted once; otherwise it is a search, or a
                    // request for more rows.
                    if (syncFrom != null && syncFrom.equalsIgnoreCase("Pull_Down")){
                        ((BaseActivity)getActivity()).willSyncFrom = null;
                        map.put("How", syncFrom);
                    } else if (searchString.length() > 0){
                        map.put("How", "Search");
                    } else if (adapter.receivedPages < adapter.totalPages){
                        map.put("How", "More");
                    }

                    CanvasMetrics.sendEventWithParameters("History_Requested", map);

                    lastRefreshDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
                } catch (Exception e) {
                    Logger.logAndPrintStackTrace(e, TAG);
                }

                final String errorString = err.toString();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // A result from an earlier generation is dropped, so rows fetched
                            // under old filters never mix with the new list.
                            if (generation == loadGeneration)
                                setHistoryAdapterItems(errorString, submissions);
                        }
                    });
                }
            }
        }).start();
    }

    private void setHistoryAdapterItems(String errorString, Vector<Submission> submissions) {
        // Both flags are cleared first, so whichever branch runs, the pager may ask again,
        // including a retry of the same page after an error.
        list.setRefreshing(false);
        loading = false;
        waitingForFormData = false;
        // On an error no page is counted as received, and the user is asked to check the network
        // and pull down to refresh.
        if (!TextUtils.isEmpty(errorString)) {
            Toast.makeText(getContext(), errorString, Toast.LENGTH_LONG).show();
            noAppsPostFilter.setVisibility(View.VISIBLE);
            noAppsPostFilter.setText("Please check your network connection\nand pull down to refresh");

            return;
        } else if (!submissions.isEmpty()) {
            noAppsPostFilter.setVisibility(View.GONE);
            submissions = tagSubmissionsWithDateHeader(submissions);
            // Only a non-empty page reaches addItems, which reads the page count from the first
            // row.
            adapter.addItems(submissions);
        } else if (adapter.getItemCount() < 1) {
            noAppsPostFilter.setVisibility(View.VISIBLE);

            String message;
            String formIds = getFormIDs();
            String toDate = DateTimeUtils.getToDate();
            String fromDate = DateTimeUtils.getFromDate();

            // With no app, date or search filter set, the empty list means nothing was ever
            // submitted; otherwise the filters are suggested as the cause.
            if (TextUtils.isEmpty(formIds) && TextUtils.isEmpty(toDate) && TextUtils.isEmpty(fromDate) && searchString.trim().length() == 0) {
                message = "Hmm, it looks like you haven't filled out any apps yet.\nGo to Home and fill one out.";
            } else {
                message = "Hmm, there doesn't seem to be anything here.\nTry adjusting your filter.";
            }
            noAppsPostFilter.setText(message);
        }
    }

    void quickRefresh() {
        adapter.notifyDataSetChanged();
    }


    private Vector<Submission> tagSubmissionsWithDateHeader(Vector<Submission> results) {
        // copies the submissions in their original order; date headers are drawn by the adapter
        Vector<Submission> newSubmissions = new Vector<Submission>();

        for (Submission submission : results) {
            newSubmissions.add(submission);
        }

        return newSubmissions;
    }

    private final class CompletedAdapter extends RecyclerView.Adapter<ViewHolder>{

        /**
         * Holds rows from every received page in arrival order; a refresh clears it.
         */
        public Vector<Submission> submissions = new Vector<Submission>();

        /**
         * Pages received so far, and the page count reported by the server; the starting value of
         * one lets the first request happen.
         */
        int receivedPages;
        int totalPages = 1;

        @NonNull
        @NotNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.submission_element, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Submission submission = submissions.get(position);
            holder.sub = submission;
            //for the header
            String currentHeader = DateTimeHelper.determineDateHeader(submission.getDate());
            if (position > 0 && currentHeader.equals(DateTimeHelper.determineDateHeader(adapter.submissions.get(position - 1).getDate()))) {
                holder.whenCompleted.setVisibility(View.GONE);
            } else {
                holder.whenCompleted.setVisibility(View.VISIBLE);
                holder.whenCompleted.setText(currentHeader);
            }

            String appName = holder.sub._formName;
            String typedTitle = submission.getName();
            // A title typed by the user is shown only when there is one and HIPAA mode is off;
            // otherwise the app's name is shown.
            boolean userTypedTitle = typedTitle.length() > 0 && !AppConfiguration.getHIPAA();
            String displayName = userTypedTitle ? submission.getName() : appName;
            holder.appName.setText(displayName);

            String appVersion = submission._formVersion;
            if (appVersion.length() > 0) {
                holder.appVersion.setText(String.format(getActivity().getResources().getString(R.string.version_info), appVersion));
                holder.appVersion.setVisibility(View.VISIBLE);
            } else {
                holder.appVersion.setVisibility(View.GONE);
            }

            boolean canShowActiveForm = false;
            // Copying needs a matching entry in the activity's form list that is not retired; with
            // no match, copying stays off.
            for (AppListFragment.FormOrFolder formOrFolder : ((BaseActivity) getActivity()).allFormsOrFolders) {
                if (formOrFolder.equals(submission)) {
                    canShowActiveForm = !(formOrFolder.formBase.isRetired());
                    break;
                }
            }
            holder.canCopy = canShowActiveForm && submission._canEdit;
            // Editing needs a form ID and the submission's own edit flag, while viewing depends
            // only on its view flag.
            holder.canEdit = submission._formID != null && submission._canEdit;
            holder.canView = submission._canView;

            boolean clickableElement = holder.canEdit || holder.canView;

            // A row that can be neither edited nor viewed is disabled and greyed out.
            holder.itemView.setEnabled(clickableElement);
            if (clickableElement) {
                holder.cardView.setCardBackgroundColor(whiteColor);
            } else {
                holder.cardView.setCardBackgroundColor(greyColor);
            }

            // Rows without a form ID hide the icon and center their name.
            if (holder.sub._formID == null) {
                holder.image.setVisibility(View.GONE);
                holder.appName.setGravity(Gravity.CENTER);
                holder.itemView.setBackgroundColor(whiteColor);
            } else {
                holder.image.setVisibility(View.VISIBLE);
                holder.appName.setGravity(Gravity.LEFT);
            }

            String submissionName;
            String guid = submission.getGUID();
            // The reference line shows the submission number, or the GUID when the number is
            // empty, and is hidden when there is no GUID.
            if (guid != null) {
                submissionName = submission.getNumber();
                if (submissionName.length() <= 0)
                    submissionName = guid;
                holder.submissionName.setText(submissionName);
                holder.submissionName.setVisibility(View.VISIBLE);
            } else {
                holder.submissionName.setVisibility(View.GONE);
            }

            String completedAt;
            if (submission.getDate() != null) {
                DateFormat parseDate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss Z", Locale.ENGLISH);
                try {
                    // The stored date has no zone, so " UTC" is appended and matched by the Z
                    // pattern, making it read as UTC; if parsing fails, the time shows as "???".
                    Date date = parseDate.parse(submission.getDate() + " UTC");
                    completedAt = DateTimeHelper.getWhenFormattedDateString(date, holder.context);
                } catch (ParseException e) {
                    Logger.logAndPrintStackTrace(e, TAG);
                    completedAt = "???";
                }
                submissionName = String.format("Submitted at: %s", completedAt);
                holder.submitTime.setText(submissionName);
                holder.submitTime.setVisibility(View.VISIBLE);
            } else {
                holder.submitTime.setVisibility(View.GONE);
            }

            String searchField = "";
            if (!CanvasUtils.isEmpty(submission.getSearchMatchField())) {
                // Example: field "Name" and value "42" give "Name: 42"; a field that already ends
                // in a colon, such as "Name:", gives "Name: 42" without a second colon.
                searchField = String.format("%s: %s", submission.getSearchMatchField().trim(), submission.getSearchMatchValue().trim());
                if (submission.getSearchMatchField().trim().endsWith(":"))
                    searchField = String.format("%s %s", submission.getSearchMatchField().trim(), submission.getSearchMatchValue().trim());
                holder.searchMatch.setText(searchField);
                holder.searchMatch.setVisibility(View.VISIBLE);
            } else {
                holder.searchMatch.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(holder.sub._formID)){
                holder.image.setImageResource(R.drawable.ic_history_app);
            } else {
                holder.image.setImageResource(android.R.color.transparent);
            }
        }

        @Override
        public int getItemCount() {
            return submissions.size();
        }

        void addItems(Vector<Submission> submissions) {
            // Needs a non-empty page, since the total page count is read from its first row; each
            // call counts one more page received.
            totalPages = submissions.get(0).getTotalPages();
            this.submissions.addAll(submissions);
            receivedPages++;
            notifyDataSetChanged();
        }
    }

    private final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public final ImageView image;

        final TextView submissionName;
        final TextView submitTime;
        final TextView searchMatch;

        /**
         * Set on each bind; copying allows the bottom sheet's copy action, editing chooses the
         * bottom sheet over the PDF, and viewing with editing decides whether the row is enabled.
         */
        public boolean canCopy;
        public boolean canEdit;
        public boolean canView;
        public Context context;

        CardView cardView;
        TextView whenCompleted;
        TextView appName;
        TextView appVersion;


        ViewHolder(@NonNull @NotNull View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            this.context = itemView.getContext();
            this.cardView = itemView.findViewById(R.id.cardView);
            this.whenCompleted = itemView.findViewById(R.id.group_header);
            this.appName = itemView.findViewById(R.id.description);
            this.appVersion = itemView.findViewById(R.id.secondline);
            this.submissionName = itemView.findViewById(R.id.thirdline);
            this.submitTime = itemView.findViewById(R.id.fourthline);
            this.searchMatch = itemView.findViewById(R.id.fifthline);
            image = itemView.findViewById(R.id.img);

        }

        public Submission sub = null;
        public BaseActivity act;

        @Override
        public void onClick(View v) {
            UIHelper.showHideKeyboard(getActivity(), false);
            ((BaseActivity) context).canClickHistoryList = false;

            // Rows that cannot be edited open the PDF of the submission by its GUID.
            if (!canEdit) {
                CanvasMetrics.sendEvent("History_View");

                ((BaseActivity) context).viewPdf(sub.getGUID());
            } else {
                // The selection is stored in the fragment's fields, so onSaveInstanceState keeps
                // it and the sheet can be rebuilt after recreation.
                submission = sub;
                appNameSubmission = appName.getText().toString();
                submissionTime = submitTime.getText().toString() + " | " + appVersion.getText().toString();

                // The sheet's edit option follows canCopy here, which also needs an active form.
                BaseActivityHelper.setCompletedBottomSheet(appNameSubmission,submission, submissionTime, context, canCopy);

                ((BaseActivity) context).getBottomSheetBehavior().setState(BottomSheetBehavior.STATE_EXPANDED); // Modify state to expanded
            }
        }

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The submission key is written even when no row is selected, and onViewStateRestored
        // relies on it being present.
        outState.putSerializable(BOTTOM_SHEET_SUBMISSION_KEY, submission);
        outState.putString(BOTTOM_SHEET_SUBMISSION_NAME_KEY, appNameSubmission);
        outState.putString(BOTTOM_SHEET_SUBMISSION_TIME_KEY, submissionTime);
        outState.putString(HISTORY_SEARCH_STRING, searchString);

        super.onSaveInstanceState(outState);
    }

    /**
     * Starts a background edit or copy request for a submission, and returns silently when there
     * is no data connection.
     */
    public static void showProgress(int evt, String formID, String localFormID, Activity activity) {
        if (!HTTPHelper.DataConnectionExists(activity))
            return;
        Bundle bundle = new Bundle();
        // The submission ID is sent only for the two edit request types; the local form ID and
        // request type are always sent.
        if (evt == CanvasConstants.Process.EDIT_DETAILS || evt == CanvasConstants.Process.EDIT_AS_NEW) {
            bundle.putString("EditSubmissionID", formID);
        }
        bundle.putInt("EditRequestType", evt);
        bundle.putString("EditFormID", localFormID);
        // The request type also serves as the dialog ID, and the activity's edit handler receives
        // the thread's result.
        activity.showDialog(evt);
        new ProgressThread(evt, ((BaseActivity)activity).editSubmissionHandler, bundle).start();
    }

    @Override
    public void onBackPressed() {
        ((BaseActivity)getActivity()).completedNavController.popBackStack(R.id.completed_fragment, false);
    }

    @Override
    public void updateActionBar() {
        BaseActivityHelper.setDefaultActionBar((BaseActivity)getActivity(), R.string.completed);
        BaseActivityHelper.refreshContextMenu((BaseActivity)getActivity(), true, false, false, true);
        updateFilterIcon();

        if (((BaseActivity)getActivity()).menu != null) {
            MenuItem searchMenuItem = ((BaseActivity)getActivity()).menu.findItem(R.id.action_search);
            final SearchView searchView = (SearchView) searchMenuItem.getActionView();
            // Expanding the search box fills in the current search; collapsing it on the history
            // tab after its text has been cleared drops an active search and reloads the full
            // list.
            searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem menuItem) {
                    TextView filterSearchTextView = menuItem.getActionView().findViewById(R.id.search_src_text);
                    filterSearchTextView.setText(searchString);
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                    int position = ((BaseActivity)getActivity()).getBottomBarPosition();
                    if (position == 1) {
                        TextView filterSearchTextView = menuItem.getActionView().findViewById(R.id.search_src_text);
                        String searchTextField = filterSearchTextView.getText().toString();

                        if (CanvasUtils.isEmpty(searchTextField) && !CanvasUtils.isEmpty(searchString)) {
                            searchHistory(searchTextField);
                        }
                    }
                    return true;
                }
            });

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    UIHelper.showHideKeyboard(getActivity(),false);

                    // A new search is refused while a page is loading, because the refresh would
                    // discard that request; resubmitting the current query, ignoring case, is
                    // ignored with no toast.
                    if (loading) {
                        if (!searchString.toLowerCase().equalsIgnoreCase(query.toLowerCase())) {
                            Toast.makeText(getActivity(), "Search in progress, please try again later.", Toast.LENGTH_LONG).show();
                        }
                        return true;
                    }

                    searchHistory(query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return true;
                }
            });
            TextView filterSearchTextView = searchView.findViewById(R.id.search_src_text);

            // The search box is opened or closed to match the stored search, so an active search
            // stays visible when the action bar is rebuilt.
            if (CanvasUtils.isEmpty(searchString)) {
                searchMenuItem.collapseActionView();
            } else {
                searchMenuItem.expandActionView();
            }
            filterSearchTextView.setText(searchString);
            UIHelper.showHideKeyboard(getActivity(),false);
        }
        refreshHistoryIfNeeded();
    }

    private void refreshHistoryIfNeeded() {
        // When the day has changed since the last fetch, rows are bound again so that headers and
        // times computed at bind time are recomputed; no new data is fetched.
        if (lastRefreshDay  != Calendar.getInstance().get(Calendar.DAY_OF_YEAR)){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs a search with whatever text is currently in the action bar's search box, and does
     * nothing before the menu exists.
     */
    public void searchHistory(){
        if (((BaseActivity)getActivity()).menu != null) {
            MenuItem searchMenuItem = ((BaseActivity)getActivity()).menu.findItem(R.id.action_search);
            final SearchView searchView = (SearchView) searchMenuItem.getActionView();
            TextView filterSearchTextView = searchView.findViewById(R.id.search_src_text);
            String searchTextField = filterSearchTextView.getText().toString();
            searchHistory(searchTextField);
        }
    }

    public void searchHistory(String searchTextString){
        // The text is lower-cased before it is stored, and the list restarts from the first page
        // with it.
        searchString = searchTextString.toLowerCase();
        refreshHistoryWithCurrentFilters();
    }

    @Override
    protected String getDisplayedEvent() {
        return "History_Displayed";
    }
}
