/*
 * Lists the apps a user can switch on to filter submission history, optionally grouped under
 * folder headers. onCreate fills the static forms list from FormManager. The static Adapter and
 * ViewHolder read that list together with the host activity's idsToFormNames map, and each switch
 * toggle is reported to the activity through mListener. All static state is rebuilt on every
 * onCreate, so the list always reflects the most recently created instance.
 */
package com.evribex.view.fragment;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evribex.R;
import com.evribex.model.AppEnvironment;
import com.evribex.model.Form;
import com.evribex.utils.CanvasMetrics;
import com.evribex.utils.FormManager;
import com.evribex.view.activity.SubmissionHistoryFilterActivity;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.Vector;

public class SubmissionHistoryFilterAppListFragment extends Fragment
{
	private final Adapter adapter = new Adapter();
	/**
	 * Static so that the static nested adapter and holder can reach it; numFolders, mListener and
	 * act are static for the same reason.
	 */
	static ArrayList<FormSpecListItem> forms;
	/**
	 * Folder key for apps without a folder. A long run of Z places this group after typical folder
	 * names in the case-insensitive ordering, and it is displayed as "Other Apps".
	 */
	public final static String allNonFolderApps = "ZZZZZZZZZZZZZZZZZZZZZZZZZZZZ";
	static int numFolders = 0;
	static SubmissionHistoryFilterFragment.OnCheckedChangedListener mListener;
	static SubmissionHistoryFilterActivity act;
	
	@Override   
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		forms = new ArrayList<>();
		numFolders = 0;
		// The host must be a SubmissionHistoryFilterActivity, otherwise these casts throw.
		mListener = (SubmissionHistoryFilterActivity)getActivity();
		act = (SubmissionHistoryFilterActivity)getActivity();

		FormManager.resetForms();
		FormManager.resetForms();		

		// Without folders, apps whose trimmed names match case-insensitively are listed once,
		// keeping the id of the first one seen.
		if(!act.foldersEnabled)
		{
			for(Form f : FormManager.getForms())
			{
				boolean alreadyAdded = false;
				for(FormSpecListItem item : forms)
				{
					if (f.getFormName().trim().equalsIgnoreCase(item.name.trim()))
					{
						alreadyAdded = true;
						break;
					}
				}
				if (!alreadyAdded)
				{
					forms.add(new FormSpecListItem(f.getFormName(), f.getFormID(), "", false));
				}
			}
		}
		else
		{
			// The case-insensitive TreeMap merges folder names that differ only in case and
			// iterates them in alphabetical order.
			TreeMap<String, Vector<Form>> tree = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			for(Form f : FormManager.getForms())
			{
				String folderName = allNonFolderApps;
				if (!TextUtils.isEmpty(f.getFolderName())) folderName = f.getFolderName();
					
					
				if (tree.get(folderName) == null)
				{
					tree.put(folderName, new Vector<Form>());
					// Counts distinct folder keys, including the no-folder group. Headers are
					// shown only when this exceeds 1.
					numFolders++;
				}
				Vector<Form> list = tree.get(folderName);

				// Duplicates are checked only within one folder, so the same app name can appear
				// under two folders.
				boolean alreadyAdded = false;
				for(Form q : list)
				{
					if (f.getFormName().trim().equalsIgnoreCase(q.getFormName().trim()))
					{
						alreadyAdded = true;
						break;
					}
				}
				if (!alreadyAdded)
					list.add(f);
			}

			for(String key : tree.keySet())
			{
				// Only the first app of each folder is flagged, and that flag is what places a
				// folder header above it.
				boolean first = true;
				for(Form f : tree.get(key))
				{
					forms.add(new FormSpecListItem(f.getFormName(), f.getFormID(), key, first) );
					first = false;
				}
			}
		}

	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		HashMap<String, String> numberOfAppsMetric = new HashMap<>();
		// Reports how many apps are selected at the moment the view is torn down.
		String numberOfApps = String.valueOf(act.idsToFormNames.size());
		numberOfAppsMetric.put("NumberOfApps", numberOfApps);
		CanvasMetrics.sendEventWithParameters("History_Fitler_Apps", numberOfAppsMetric);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		RecyclerView rval = (RecyclerView)inflater.inflate(R.layout.sub_history_filter_app_list, container, false);

		rval.setAdapter(adapter);
		rval.addItemDecoration(
				new HorizontalDividerItemDecoration.Builder(getContext()).build());
		rval.setLayoutManager(new LinearLayoutManager(getContext()));
		return rval;
	}

	private static final class Adapter extends RecyclerView.Adapter<ViewHolder>
	{
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			return new ViewHolder(LayoutInflater.from(parent.getContext()), parent);
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position)
		{
			FormSpecListItem form = forms.get(position);
			holder.formSpecItem = form;
			holder.toggle.setText(form.name);

			boolean checkedStatus = false;
			if (act.idsToFormNames.size() > 0)
			{
				if (act.idsToFormNames.containsKey(form.id)) checkedStatus = true;
			}
			// setChecked fires the switch listener, which reports to the activity. Calling it only
			// when the state differs keeps binding from sending toggles that change nothing.
			// formSpecItem is assigned above, so any such report carries this row's form.
			if (holder.toggle.isChecked() != checkedStatus) holder.toggle.setChecked(checkedStatus);

			// A header appears only with folders enabled, on a group's first app, and when there
			// is more than one group.
			if(act.foldersEnabled && form.isFirstOfHerName && numFolders > 1)
			{
				String folderName = form.folderName;
				if(folderName.equalsIgnoreCase(allNonFolderApps))
				{
					folderName = "Other Apps";
				}
				holder.folderNameView.setText(folderName);
				holder.folderNameView.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.folderNameView.setVisibility(View.GONE);
			}
		}

		@Override
		public int getItemCount()
		{
			return forms.size();
		}
	}

	private static final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		public final SwitchCompat toggle;
		public final TextView folderNameView;
		public FormSpecListItem formSpecItem;
		public Context context;

		public ViewHolder(LayoutInflater inflater, ViewGroup parent)
		{
			super(inflater.inflate(R.layout.sub_history_applist_filter_element, parent, false));
			this.itemView.setOnClickListener(this);
			context = parent.getContext();
			// Depends on the element layout's child order: child 0 is the folder header text and
			// child 1 is the switch.
			folderNameView = (TextView) (((ViewGroup)this.itemView).getChildAt(0));
			toggle = (SwitchCompat) (((ViewGroup)this.itemView).getChildAt(1));
			toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					mListener.onSwitchToggle(isChecked, formSpecItem.id, formSpecItem.name);
				}
			});
		}

		@Override
		public void onClick(View v)
		{
			// A tap anywhere on the row flips the switch, which reports through the same
			// checked-change listener.
			this.toggle.toggle();
		}
	}

	//Implemented by the activity; called whenever an app's switch is toggled.
	public interface OnCheckedChangedListener
	{
		void onSwitchToggle(boolean isChecked, String id, String name);
	}
}
