/*
 * Shows a paged, filterable list of workflow submissions fetched from the server. The
 * EndlessRecyclerView calls shouldLoad and loadNextPage as the user scrolls, and onViewCreated and
 * filter changes call loadNextPage too. loadNextPage fetches the next page on a background thread,
 * runs AppListFragment.loadForm for each submission, then posts to the UI thread, where the
 * adapter appends the page or an error or empty message is shown. The page counters live in the
 * adapter, and the loading flag and requestGeneration are shared between the UI thread and the
 * worker. Picking a filter bumps requestGeneration and resets the adapter, so a late reply from an
 * older request is dropped.
 */
package com.evribex.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.yasevich.endlessrecyclerview.EndlessRecyclerView;
import com.evribex.R;
import com.evribex.helper.BaseActivityHelper;
import com.evribex.helper.DateTimeHelper;
import com.evribex.model.AppEnvironment;
import com.evribex.model.Submission;
import com.evribex.network.HTTPRequests;
import com.evribex.network.HttpResponse;
import com.evribex.utils.CanvasMetrics;
import com.evribex.utils.Logger;
import com.evribex.view.activity.BaseActivity;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.TimeZone;
import java.util.Vector;
import com.evribex.CanvasConstants;

/**
 * Acts as the list's pager: shouldLoad and loadNextPage decide when the EndlessRecyclerView asks
 * for more rows.
 */
public class WorkflowHistoryFragment extends BaseActivityFragment implements EndlessRecyclerView.Pager, IBaseActivityFragment {

    private static final String TAG = "WorkflowHistoryFragment";
    static int whiteColor;
    static int greyColor;
    private final HistoryAdapter adapter = new HistoryAdapter();
    /**
     * Maps each label shown in the filter dialog to the value sent to the server. Insertion order
     * matters, because showFilterDialog turns a list position back into a key by index.
     */
    private static final LinkedHashMap<String, String> filterOptions =
            new LinkedHashMap<String,String>(){{
                put("All",""); // keep blank as default empty filter value
                put("Assigned to me","AssignedToMe");
                put("Assigned to someone else","AssignedToSomeoneElse");
                put("Completed","Completed");
            }};
    /**
     * Holds a display label, that is, a key of filterOptions, not the server value. While it is
     * null, filterOptions.get returns null, which is treated like "All".
     */
    public String currentFilter;
    TextView emptyListMessage;
    /**
     * Stops a second page request from starting while one is in flight. It is set and cleared only
     * on the UI thread.
     */
    private boolean loading = false;
    /**
     * Each background request captures this value. Its result is applied only if the value has not
     * changed by the time it returns.
     */
    private int requestGeneration = 0;
    private EndlessRecyclerView list;

    public static WorkflowHistoryFragment newInstance () {
        WorkflowHistoryFragment workflowHistoryFragment = new WorkflowHistoryFragment();
        return workflowHistoryFragment;
    }

    /**
     * When the fragment comes back from the back stack, the existing list and its parent are
     * returned as they are. The loaded pages are kept, and the swipe layout is pointed at the same
     * list again.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //From Back hitting
        if (list != null && list.getParent() != null) {
            ((BaseActivity) getActivity()).swiper.setInternalRecyclerView(list);
            return (View) list.getParent();
        }

        whiteColor = getResources().getColor(R.color.white);
        greyColor = getResources().getColor(R.color.GreyOfficial);

        View view = inflater.inflate(R.layout.sub_history, null);

        // Initialize our RecyclerView, hand it to the activity's swipe refresh layout
        // to enable pull to refresh, and give it a layout manager
        // with which to layout items within the list.
        list = view.findViewById(R.id.list);
        ((BaseActivity) getActivity()).swiper.setInternalRecyclerView(list);
        // A vertical, non-reversed list, so page 1 is at the top and later pages are added below
        // it.
        list.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL,
                false));
        // Specify a progress view which will appear when the list is in the loading state
        list.setProgressView(R.layout.sub_history_progress);
        list.setAdapter(adapter);
        // Lets the list call shouldLoad and loadNextPage when the user scrolls near the end.
        list.setPager(this);

        emptyListMessage = view.findViewById(R.id.emptyListMessage);

        return view;
    }


    /**
     * This also runs when onCreateView returns the cached view. loadNextPage then fetches only if
     * shouldLoad allows it. For example, once 2 of 2 pages are loaded, nothing is requested.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        updateFilterDisplay();
        loadNextPage();
    }

    /**
     * Returns before updating the action bar if the view or filter bar is missing. The bar is
     * hidden for "All" or a null filter. Otherwise it is shown with the label, and the date filter
     * and top spacer are hidden.
     */
    public void updateFilterDisplay() {
        if (getView() == null || getView().findViewById(R.id.filters) == null)
            return;

        if (TextUtils.isEmpty(filterOptions.get(currentFilter))) {
            getView().findViewById(R.id.filters).setVisibility(View.GONE);
        }
        else {
            getView().findViewById(R.id.filters).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.dateFilter).setVisibility(View.GONE);
            getView().findViewById(R.id.filterSpaceTop).setVisibility(View.GONE);

            ((TextView)getView().findViewById(R.id.appFilter)).setText("Filter: " + currentFilter);
        }
        updateActionBar();
    }

    /**
     * Rebinds the rows without fetching. Binding checks again whether each response file exists on
     * disk.
     */
    public void quickRefresh() {
        adapter.notifyDataSetChanged();
    }

    /**
     * The order matters. Bumping the generation first makes any in-flight reply stale. Clearing
     * loading lets loadNextPage start at once. Setting totalPages to 1 with receivedPages at 0
     * makes shouldLoad allow page 1.
     */
    public void refreshWorkflowWithCurrentFilters() {
        requestGeneration++;
        loading = false;
        adapter.receivedPages = 0;
        adapter.totalPages = 1;
        adapter.submissions.clear();
        adapter.notifyDataSetChanged();
        updateFilterDisplay();
        loadNextPage();
    }

    @Override
    public boolean shouldLoad() {
        // Example: with receivedPages 2, totalPages 3 and no request running, this returns true.
        // After page 3 arrives, receivedPages is 3 and it returns false.
        return !loading && adapter.receivedPages < adapter.totalPages;
    }

    @Override
    public void loadNextPage() {
        // list is null until onCreateView has run, so calls made before then do nothing.
        if (!shouldLoad() || list == null)
            return;

        loading = true;
        list.setRefreshing(true);
        // Captured so that the UI callback can tell whether a refresh happened while this request
        // ran.
        final int generation = requestGeneration;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // If the request throws, this default response is the one kept, and its
                // manualMessage decides whether an error is shown.
                HttpResponse response = new HttpResponse("");
                Vector<Submission> subs = new Vector<>();

                try {
                    // Pages are 1-based: with no pages received, page 1 is asked for. The request
                    // fills subs, and the filter value is "" for "All" or null when no filter was
                    // chosen.
                    response = HTTPRequests.workflowHistoryRequest(adapter.receivedPages + 1, subs, filterOptions.get(currentFilter));

                    HashMap<String,String> params = new HashMap<>();
                    // Records how the load was triggered. A "Pull_Down" flag is consumed so it is
                    // reported only once. Any other load with pages left is reported as "More".
                    String willSyncFrom = ((BaseActivity)getActivity()).willSyncFrom;
                    if (willSyncFrom!= null && willSyncFrom.equalsIgnoreCase("Pull_Down")) {
                        ((BaseActivity)getActivity()).willSyncFrom = null;
                        params.put("How", willSyncFrom);
                    }
                    else if (adapter.receivedPages < adapter.totalPages) {
                        params.put("How", "More");
                    }
                    CanvasMetrics.sendEventWithParameters("Workflow_Requested", params);
                } catch (Exception e) {
                    Logger.logAndPrintStackTrace(e, TAG);
                }

                // loadForm runs here on the worker thread, before the UI update, so that binding
                // can use formBase for the row image.
                if (subs.size() > 0) {
                    for (Submission s : subs) {
                        s.formBase = AppListFragment.loadForm(s._formID);
                    }
                }

                final String errorString = response.manualMessage;

                // If the fragment is detached by now, the UI update is skipped.
                final Activity activity = getActivity();
                if (activity != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Drops the reply of a request made before a filter change. The
                            // refresh has already reset loading and started its own request.
                            if (generation != requestGeneration)
                                return;
                            list.setRefreshing(false);
                            loading = false;

                            // There are three outcomes. An error hides the filters and the list
                            // and shows a network hint. New rows are appended. An empty reply with
                            // an empty list shows an empty message. An empty reply after earlier
                            // pages only stops the spinner.
                            if (!TextUtils.isEmpty(errorString)) {
                                Toast.makeText(getContext(), errorString, Toast.LENGTH_LONG).show();
                                View filters = activity.findViewById(R.id.filters);
                                if(filters!=null) {
                                    filters.setVisibility(View.GONE);
                                }
                                emptyListMessage.setText("Please check your network connection\nand pull down to refresh");
                                emptyListMessage.setVisibility(View.VISIBLE);
                                list.setVisibility(View.GONE);
                            }
                            else if(!subs.isEmpty()){
                                emptyListMessage.setVisibility(View.GONE);
                                list.setVisibility(View.VISIBLE);
                                // subs is known to be non-empty here, which addItems needs.
                                adapter.addItems(subs);
                            }
                            else if(adapter.getItemCount() < 1){
                                View filters = activity.findViewById(R.id.filters);
                                if(filters!=null) {
                                    filters.setVisibility(View.GONE);
                                }
                                String message = "Hmm, it looks like you don't have any workflows yet.";
                                // The hint to adjust the filter is shown only when a filter with a
                                // non-blank server value is active.
                                if (!TextUtils.isEmpty(currentFilter) && !TextUtils.isEmpty(filterOptions.get(currentFilter))) {
                                    message = "Hmm, there doesn't seem to be anything here.\nTry adjusting your filter.";
                                }
                                emptyListMessage.setText(message);
                                emptyListMessage.setVisibility(View.VISIBLE);
                                list.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * Both parts are drawn in the same color.
     */
    public static void setTextViewMultiColor(TextView view, String textString1, String textString2) {
        setTextViewMultiColor(view, textString1, 0xff777777, textString2, 0xff777777);
    }

    /**
     * Sets the first part colored as a whole, then appends the second part only when it is not
     * null. For example, ("Completed by: ", name) shows the label followed by the name.
     */
    public static void setTextViewMultiColor(TextView view, String textString1, int textString1Color, String textString2, int textString2Color) {
        // Initialize a new spannable to wrap the string blocks
        Spannable s1 = new SpannableString(textString1);
        // Apply ForegroundColorSpan to spannable for text string 1
        s1.setSpan(
                new ForegroundColorSpan(textString1Color),
                0, // Start
                s1.length(), // End
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE // Span type
        );

        // Display your text strings
        view.setText(s1);

        // Apply ForegroundColorSpan to spannable for text string 2
        if(textString2!=null) {
            // Initialize a new spannable to wrap the string blocks
            Spannable s2 = new SpannableString(textString2);
            s2.setSpan(
                    new ForegroundColorSpan(textString2Color),
                    0, // Start
                    s2.length(), // End
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE // Span type
            );

            // Add another text string
            view.append(s2);
        }
    }

    /**
     * Metrics event name this screen supplies to its base class.
     */
    @Override
    protected String getDisplayedEvent() {
        return "Workflow_Displayed";
    }

    /**
     * The chosen item takes effect only when Search is pressed. Cancel leaves currentFilter and
     * the list as they are.
     */
    public void showFilterDialog() {
        // setup dialog box
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Filter Workflows");

        String[] filterItems = filterOptions.keySet().toArray(new String[filterOptions.size()]);
        // The match ignores case. A null or unknown currentFilter leaves index 0, which is "All".
        int defaultIndex = 0;
        for (int i=0; i < filterItems.length; i++) {
            if (filterItems[i].equalsIgnoreCase(currentFilter)) {
                defaultIndex = i;
                break;
            }
        }
        // A null listener lets a tap only move the check mark. The checked position is read when
        // Search is pressed.
        builder.setSingleChoiceItems(filterItems, defaultIndex, null);

        // onclick listeners
        builder.setPositiveButton("Search", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int selectedFilterIndex = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                // This relies on keySet giving the same order as filterItems did, which
                // LinkedHashMap keeps.
                currentFilter = filterOptions.keySet().toArray()[selectedFilterIndex].toString();
                HashMap<String,String> params = new HashMap<>();
                params.put("by:",currentFilter);
                CanvasMetrics.sendEventWithParameters("Workflow_Filter", params);

                // Clears the loaded pages and fetches page 1 with the new filter.
                refreshWorkflowWithCurrentFilters();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // show dialog box
        builder.create().show();
    }


    @Override
    public void onBackPressed() {
        ((BaseActivity) getActivity()).moreNavController.popBackStack();
    }

    @Override
    public void updateActionBar() {
        // The last refreshContextMenu flag is the only one enabled. The filter item it shows is
        // handled in fragmentOnOptionsItemSelected.
        BaseActivityHelper.setBackActionBar((BaseActivity) getActivity(), R.string.handoff_status);
        BaseActivityHelper.refreshContextMenu((BaseActivity) getActivity(), false, false, false, true);
    }

    @Override
    public boolean fragmentOnOptionsItemSelected(MenuItem item) {
        // The filter item opens the dialog. Every other item goes to the default handling.
        if (item.getItemId() == R.id.menuFilter) {
            showFilterDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // =================================================================
    // ADAPTER
    // =================================================================

    public static class WorkFlowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public Context context;
        /**
         * Set on each bind, and read later by the click listeners, so a tap uses the row's current
         * submission.
         */
        public Submission sub = null;
        public BaseActivity act;
        public final TextView name;
        public final TextView subText1;
        public final TextView subText2;
        public final TextView subText3;
        public final TextView subText4;
        public final View spacer;
        public final TextView showFlowText;
        public final ImageView image;
        public final ImageView statusImage;
        public final View redCircle;
        public final TextView workRequired;
        public final View line;
        public final LinearLayout textHolder;
        /**
         * Recomputed on each bind. It decides whether the row is enabled and whether the red
         * marker shows.
         */
        public boolean fileOnDevice;

        /**
         * The click listeners are attached only when the layout has showFlowText, and statusImage
         * is then expected to exist too.
         */
        public WorkFlowViewHolder(LayoutInflater inflater, ViewGroup parent, final Activity activity, int resource) {
            super(inflater.inflate(resource, parent, false));
            context = parent.getContext();
            name = itemView.findViewById(R.id.name);
            subText1 = itemView.findViewById(R.id.subText1);
            subText2 = itemView.findViewById(R.id.subText2);
            subText3 = itemView.findViewById(R.id.subText3);
            subText4 = itemView.findViewById(R.id.subText4);
            spacer = itemView.findViewById(R.id.spacer);
            showFlowText = itemView.findViewById(R.id.showFlowText);
            image = itemView.findViewById(R.id.imageView);
            statusImage = itemView.findViewById(R.id.statusImage);
            redCircle = itemView.findViewById(R.id.redCircle);
            workRequired = itemView.findViewById(R.id.workRequired);
            line = itemView.findViewById(R.id.line);
            textHolder = itemView.findViewById(R.id.textHolder);

            if(showFlowText!=null) {
                showFlowText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Navigates only while the list is the current destination. A tap arriving
                        // after the detail screen is open does nothing.
                        if(((BaseActivity)activity).moreNavController.getCurrentDestination().getId() == R.id.workflowFragment) {
                            CanvasMetrics.sendEvent("Workflow_Show_Flow");
                            Bundle bundle = new Bundle();
                            // The detail screen gets the bound submission under the key "sub".
                            bundle.putSerializable("sub", sub);
                            ((BaseActivity) activity).moreNavController.navigate(R.id.action_workflowFragment_to_workflowDetailFragment, bundle);
                        }
                    }
                });

                statusImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(((BaseActivity)activity).moreNavController.getCurrentDestination().getId() == R.id.workflowFragment) {
                            CanvasMetrics.sendEvent("Workflow_Show_Flow");
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("sub", sub);
                            ((BaseActivity) activity).moreNavController.navigate(R.id.action_workflowFragment_to_workflowDetailFragment, bundle);
                        }
                    }
                });

                // A tap on the row goes to onClick. Rows bound without a local file are disabled,
                // so they don't perform the click.
                itemView.setOnClickListener(this);
            }
            // act stays null for any other activity type, yet onClick and binding read it.
            if(activity instanceof BaseActivity) {
                act = (BaseActivity)activity;
            }

        }

        /**
         * Finds this fragment as the first child of the nav host. canClickWfStatus on the activity
         * is cleared after the first tap, so later quick taps don't open a second dialog.
         */
        @Override
        public void onClick(View view) {
            // disable clicking through to status progress dialog on double+ quick click
            WorkflowHistoryFragment f = (WorkflowHistoryFragment)act.moreNavHostFragment.getChildFragmentManager().getFragments().get(0);
            if (act.canClickWfStatus) {
                f.showProgress(sub);
                act.canClickWfStatus = false;
            }
        }
    }

    private void showProgress(Submission sub) {
        // A submission with no file name has nothing to load, so the tap is ignored.
        if (TextUtils.isEmpty( sub._fileName)) {
            return;
        }
        CanvasMetrics.sendEventWithParameters("Workflow_Show_Submission", null);
        AppEnvironment.getInstance();

        //set up the dialog
        Intent intent = ProgressDialogFragment.getProgressDialogIntent(getActivity());
        // The progress activity is told to load the response stored under this file name. Its
        // result comes back to the hosting activity with the PROGRESS request code.
        intent.putExtra("ResponseFilename", sub._fileName);
        intent.putExtra("ProgressType", CanvasConstants.Process.LOAD_RESPONSE);
        getActivity().startActivityForResult(intent, CanvasConstants.Activity.PROGRESS);
    }

    /**
     * Holds every submission received so far, in page order. totalPages starts at 1 so that
     * shouldLoad allows the first request.
     */
    private final class HistoryAdapter extends RecyclerView.Adapter<WorkFlowViewHolder> {
        public int totalPages = 1;
        public int receivedPages;
        public Vector<Submission> submissions = new Vector<>();

        @NonNull
        @Override
        public WorkFlowViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // The parent's context is cast to BaseActivity, so the list must be hosted in one.
            return new WorkFlowViewHolder(LayoutInflater.from(viewGroup.getContext()),
                    viewGroup, (BaseActivity) viewGroup.getContext(), R.layout.workflow_history_element);
        }

        @Override
        public void onBindViewHolder(@NonNull WorkFlowViewHolder holderWorkflowTab, int position) {
            final Calendar cal;
            holderWorkflowTab.sub = submissions.get(position);
            // True only when the submission has a file name and that file exists in the concealed
            // directory.
            holderWorkflowTab.fileOnDevice = !TextUtils.isEmpty(holderWorkflowTab.sub._fileName) && (new File(AppEnvironment.getInstance().getConcealedDirectory(),  holderWorkflowTab.sub._fileName)).exists();
            // The row shows the name when there is one, and otherwise the number.
            if(!TextUtils.isEmpty(holderWorkflowTab.sub.getName())) {
                setTextViewMultiColor(holderWorkflowTab.subText4, "Name: ", holderWorkflowTab.sub.getName());
            } else {
                setTextViewMultiColor(holderWorkflowTab.subText4, "No. ", holderWorkflowTab.sub.getNumber());
            }

            // indicate if file is on device and activate related event listeners
            if (holderWorkflowTab.fileOnDevice) {
                holderWorkflowTab.itemView.setEnabled(true);
                holderWorkflowTab.redCircle.setVisibility(View.VISIBLE);
                holderWorkflowTab.workRequired.setVisibility(View.VISIBLE);

            }
            else { // disable event listeners if file is not on device
                holderWorkflowTab.itemView.setEnabled(false);
                holderWorkflowTab.redCircle.setVisibility(View.GONE);
                holderWorkflowTab.workRequired.setVisibility(View.GONE);
            }

            // reset views
            holderWorkflowTab.subText1.setVisibility(View.VISIBLE);
            holderWorkflowTab.subText2.setVisibility(View.VISIBLE);
            holderWorkflowTab.subText3.setVisibility(View.VISIBLE);
            // subText4 is hidden only when both the number and the name are empty.
            holderWorkflowTab.subText4.setVisibility(TextUtils.isEmpty(holderWorkflowTab.sub.getNumber()) && TextUtils.isEmpty(holderWorkflowTab.sub.getName()) ? View.GONE : View.VISIBLE);

            // set views
            holderWorkflowTab.name.setText(holderWorkflowTab.sub._formName);

            // The first handoff is read as the current one. Completion, checked first, wins over a
            // rejected flag on that handoff.
            if (!holderWorkflowTab.sub.handoffs.isEmpty()) {
                cal = Calendar.getInstance();
                cal.setTimeZone(TimeZone.getTimeZone("UTC"));
                boolean rejected = holderWorkflowTab.sub.handoffs.firstElement()._rejected;
                if (holderWorkflowTab.sub._completedDate > 0) {
                    holderWorkflowTab.statusImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_24dp_wf_completed, null));
                    setTextViewMultiColor(holderWorkflowTab.subText1, "Completed by: ", holderWorkflowTab.sub._completedBy);
                    // Dates are in seconds, and 1000L forces long arithmetic. For example,
                    // 1,700,000,000 s becomes 1,700,000,000,000 ms, which is beyond the int range.
                    cal.setTimeInMillis( holderWorkflowTab.sub._completedDate * 1000L);
                    setTextViewMultiColor(holderWorkflowTab.subText2, "Completed at: ", DateTimeHelper.getWhenFormattedDateString(cal.getTime(), getActivity()));
                    // A completed row has no handoff name. subText3 keeps its space when subText4
                    // is hidden, and is removed when subText4 is shown.
                    if(holderWorkflowTab.subText4.getVisibility() != View.VISIBLE) {
                        holderWorkflowTab.subText3.setVisibility(View.INVISIBLE);
                    } else {
                        holderWorkflowTab.subText3.setVisibility(View.GONE);
                    }
                } else if (rejected) {
                    holderWorkflowTab.statusImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_24dp_wf_rejected, null));
                    cal.setTimeInMillis(holderWorkflowTab.sub.handoffs.firstElement()._assignedDate * 1000L);
                    setTextViewMultiColor(holderWorkflowTab.subText1, "Rejected to: ", holderWorkflowTab.sub.handoffs.firstElement()._assignedTo);
                    setTextViewMultiColor(holderWorkflowTab.subText2, "Rejected at: ", DateTimeHelper.getWhenFormattedDateString(cal.getTime(), getActivity()));
                    setTextViewMultiColor(holderWorkflowTab.subText3, "Handoff name: ", holderWorkflowTab.sub.handoffs.firstElement()._name);
                } else { // IN PROGRESS
                    holderWorkflowTab.statusImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_24dp_wf_inprog, null));
                    cal.setTimeInMillis(holderWorkflowTab.sub.handoffs.firstElement()._assignedDate * 1000L);
                    // For work assigned to me, the row shows who sent it. Otherwise it shows who
                    // holds it now.
                    if (holderWorkflowTab.sub.assignedToMe()) {
                        setTextViewMultiColor(holderWorkflowTab.subText1, "From: ", holderWorkflowTab.sub.getLastWorkFlowUser());
                    } else {
                        setTextViewMultiColor(holderWorkflowTab.subText1, "Assigned to: ", holderWorkflowTab.sub.handoffs.firstElement()._assignedTo);
                    }
                    setTextViewMultiColor(holderWorkflowTab.subText2, "Assigned at: ", DateTimeHelper.getWhenFormattedDateString(cal.getTime(), getActivity()));
                    setTextViewMultiColor(holderWorkflowTab.subText3, "Handoff name: ", holderWorkflowTab.sub.handoffs.firstElement()._name);
                }
            } else {
                // Without handoffs, the icon and texts are cleared so that a recycled row does not
                // show another submission's values.
                holderWorkflowTab.statusImage.setImageDrawable(null);
                holderWorkflowTab.subText1.setText("");
                holderWorkflowTab.subText2.setText("");
                holderWorkflowTab.subText3.setText("");
            }

            // Uses the form's image when there is one, and otherwise the activity's default app
            // image.
            Bitmap defaultImage = holderWorkflowTab.sub.formBase != null ? holderWorkflowTab.sub.formBase.getImage() : null;
            Bitmap appImage = defaultImage != null ? defaultImage : holderWorkflowTab.act.defaultAppImage;
            holderWorkflowTab.image.setImageBitmap(appImage);
        }

        @Override
        public int getItemCount() {
            return submissions.size();
        }

        public void addItems(Vector<Submission> newSubmissions) {
            // The caller must pass a non-empty page, because the total count is read from its
            // first item. Example: page 1 reporting 3 sets totalPages to 3 and receivedPages to 1,
            // so scrolling asks for pages 2 and 3.
            totalPages = newSubmissions.get(0).getTotalPages();
            submissions.addAll(newSubmissions);
            receivedPages++;
            notifyDataSetChanged();
        }
    }
}
