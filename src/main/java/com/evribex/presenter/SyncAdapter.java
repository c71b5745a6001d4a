/*
 * Supplies the rows of a sync progress list, one per sync step label, each showing a spinner, a
 * check or a failure mark. The labels are fixed when the adapter is built, and three parallel
 * boolean arrays of the same length hold each step's state. Callers advance a row by its position
 * in the filtered step list with setToInProgress, setToSuccess or setToFail. Each of these calls
 * sets exactly one state and triggers a redraw through getView.
 */
package com.evribex.presenter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evribex.R;
import com.evribex.utils.AppConfiguration;
import com.evribex.view.activity.BaseActivity;

import java.util.ArrayList;

public class SyncAdapter extends BaseAdapter {

    private String[] strings;

    private LayoutInflater mInflater;

    private boolean[] isSuccess;
    private boolean[] isFailure;
    private boolean[] isInProgress;

    static class ViewHolder {
        public TextView text;
        public View progress;
        public View success;
        public View fail;
    }

    public SyncAdapter(final Activity activity) {

        mInflater = LayoutInflater.from(activity);
        strings = getSyncSteps(activity);

        isSuccess = new boolean[strings.length];
        isFailure = new boolean[strings.length];
        isInProgress = new boolean[strings.length];
    }

    /**
     * Toolkit-only builds use the toolkit steps. Otherwise, a launch reason of Submit (any case)
     * with auto restart enabled uses the quick list, and anything else uses the full list. The
     * reason defaults to Button when the activity is not a BaseActivity. Labels containing
     * workflow in any case are then dropped unless workflow is enabled, so Upload, Workflow sync,
     * Download becomes Upload, Download, and index 1 means Download.
     */
    public static String[] getSyncSteps(final Activity activity) {
        String launchReason = "Button";
        String[] strSyncSteps;

        if (activity instanceof BaseActivity) {
            launchReason = ((BaseActivity)activity).willSyncFrom;
        }

        strSyncSteps = activity.getResources()
                .getStringArray(R.array.sync_steps_toolkit);
        if (!AppConfiguration.getToolkitOnly()) {
            strSyncSteps = (AppConfiguration.isAutoRestartEnabled() && "Submit".equalsIgnoreCase(launchReason)
                    ? activity.getResources().getStringArray(R.array.quick_sync_steps)
                    : activity.getResources().getStringArray(R.array.sync_steps));
        }

        ArrayList<String> s = new ArrayList<String>();
        for (String str : strSyncSteps) {
            // Are we adding Workflow data?  Only add Workflow-related strings if Workflow is enabled
            if (!str.toLowerCase().contains("workflow") ||
                    AppConfiguration.getWorkflowEnabled()) {
                s.add(str);
            }
        }
        strSyncSteps = s.toArray(new String[s.size()]);

        return strSyncSteps;
    }

    @Override
    public int getCount() {
        return strings.length;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * The position must be below the step count, or the array access throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setToFail(int i) {
        isSuccess[i] = false;
        isFailure[i] = true;
        isInProgress[i] = false;

        this.notifyDataSetChanged();
    }

    public void setToSuccess(int i) {
        isSuccess[i] = true;
        isFailure[i] = false;
        isInProgress[i] = false;

        this.notifyDataSetChanged();
    }

    public void setToInProgress(int i) {
        isSuccess[i] = false;
        isFailure[i] = false;
        isInProgress[i] = true;

        this.notifyDataSetChanged();
    }

    public void setAllToDefault() {
        for (int i = 0; i < strings.length; i++) {
            isSuccess[i] = false;
            isFailure[i] = false;
            isInProgress[i] = false;
        }
        this.notifyDataSetChanged();
    }

    /**
     * Reuses a recycled row's ViewHolder from its tag and shows only the indicators whose flags
     * are set, so a row with no flag set shows none.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {

            view = mInflater.inflate(R.layout.sync_list_element, null);

            holder = new ViewHolder();
            holder.text = (TextView) view.findViewById(R.id.text);
            holder.progress = view.findViewById(R.id.progress);
            holder.success = view.findViewById(R.id.check);
            holder.fail = view.findViewById(R.id.ex);

            view.setTag(holder);
        } else {
            // view already defined, retrieve view holder
            holder = (ViewHolder) view.getTag();
        }

        holder.text.setText(strings[i]);

        setViewVisibility(holder.progress, isInProgress[i]);
        setViewVisibility(holder.success, isSuccess[i]);
        setViewVisibility(holder.fail, isFailure[i]);
        if(isInProgress[i]) {
            holder.progress.animate();
        } else {
            holder.progress.clearAnimation();
        }

        return view;
    }

    private void setViewVisibility(final View v, final boolean b) {
        if (b) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }
}
