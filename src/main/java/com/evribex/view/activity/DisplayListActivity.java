/*
 * Shows a searchable, single-column list of ListObject rows and hands the tapped row to a
 * subclass. onCreate asks the subclass for the title, subheading and master list, wraps the list
 * in ListAdapter and attaches it to the RecyclerView. Typing in the action-bar SearchView runs the
 * adapter's Filter, which swaps the adapter's displayed list for a subset of the master list. Each
 * row's holder keeps its ListObject and the activity, so a tap hides the keyboard and calls
 * itemSelected. Subclasses must have any data their abstract methods read ready before calling
 * super.onCreate, since those methods run inside it.
 */
package com.evribex.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evribex.R;
import com.evribex.helper.EvriBexHelper;
import com.evribex.helper.UIHelper;
import com.evribex.model.AppEnvironment;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.ListObject;
import com.evribex.utils.Logger;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

@SuppressLint("DefaultLocale")
public abstract class DisplayListActivity extends AppCompatActivity implements View.OnKeyListener, AdapterView.OnItemClickListener {
    private static final String TAG_NAME = "DisplayListActivity";

    /**
     * Keeps two lists: masterList is not changed here, while displayedList is what the
     * RecyclerView reads and is replaced wholesale by each filter result.
     */
    public class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<ListObject> masterList;//list of all items
        ArrayList<ListObject> displayedList;//filtered version of the masterlist, automatically syncs with recyclerView
        /**
         * Position highlighted through setSelected when a row is bound; -1 matches no position, so
         * no row is highlighted.
         */
        int selectedPosition = -1;

        ListAdapter(ArrayList<ListObject> source) {
            this.masterList = source;
            // A separate list, so the constructor's copy starts with every item while the
            // ListObject elements themselves are shared with the master list.
            displayedList = new ArrayList<>(this.masterList);
        }

        @NotNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.display_list_element, parent, false);
            return new ListViewHolder(view);
        }

        // INHERITED METHOD - Called externally, shouldn't be called explicitly
        @Override
        public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, final int position) {
            final ListObject ld = getItem(position);
            ListViewHolder vh = (ListViewHolder) holder;
            // Holders are recycled for other positions, so the selected state must be set on every
            // bind, not only for the selected row.
            vh.itemView.setSelected(position == selectedPosition);

            vh.indexedDataValue = ld;
            // The holder has no other way to reach the activity; it is set on each bind so onClick
            // can call itemSelected.
            vh.activity = DisplayListActivity.this;
            vh.displayText.setText(ld.getValue());
            // The visibility below must be set both ways because a recycled holder may still carry
            // GONE from an earlier row.
            vh.displayText2.setText(ld.getSubvalue());

            //remove sub text if it doesn't have anything
            if (ld.getSubvalue().length() == 0)
                vh.displayText2.setVisibility(View.GONE);
            else
                vh.displayText2.setVisibility(View.VISIBLE);
        }

        //returns number of elements in the displayed list
        @Override
        public int getItemCount() {
            // A null and an empty displayed list both report zero rows.
            if (displayedList != null && !displayedList.isEmpty()) {
                return displayedList.size();
            }
            return 0;
        }

        //returns item at location
        private ListObject getItem(int position) {
            return displayedList.get(position);
        }

        public Filter getFilter(){
            return new Filter(){

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    // Filter runs performFiltering on a worker thread; an empty query yields
                    // masterList itself, so after the search is cleared displayedList becomes the
                    // very same list object as masterList.
                    if(constraint.length() == 0){
                        results.values = masterList;
                        results.count = masterList.size();
                        return results;
                    }else{
                        ArrayList<ListObject> filteredList = new ArrayList<>();
                        // Matching is a case-insensitive substring test on the main value only;
                        // subvalues are not searched. Example: query "AN" becomes "an" and keeps
                        // "Dana" and "Andrew" but not "Bob".
                        for(ListObject item: masterList){
                            String value = constraint.toString().toLowerCase();
                            if(item.getValue().toLowerCase().contains(value)){
                                filteredList.add(item);
                            }
                        }
                        results.values = filteredList;
                        results.count = filteredList.size();
                        return results;
                    }
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Runs on the UI thread after performFiltering; both branches above store an
                    // ArrayList of ListObject, so the unchecked cast holds, and the full redraw
                    // shows the new subset.
                    displayedList = (ArrayList<ListObject>)results.values;
                    notifyDataSetChanged();
                }
            };
        }
    }


    /**
     * Static, so it holds no implicit activity reference; it reaches the activity through the
     * field filled in onBindViewHolder.
     */
    private static final class ListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView displayText;
        TextView displayText2;
        ListObject indexedDataValue;
        View itemView;
        DisplayListActivity activity;

        ListViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.itemView = itemView;
            displayText = itemView.findViewById(R.id.displayText);
            displayText2 = itemView.findViewById(R.id.displayText2);
        }

        @Override
        public void onClick(View view) {
            // The keyboard is closed before the subclass reacts to the selection, which may finish
            // the activity.
            UIHelper.showHideKeyboard(activity,false);
            activity.itemSelected(this.indexedDataValue);
        }
    }

    RecyclerView recyclerView = null;
    ListAdapter listAdapter;
    private String title;
    SearchView searchView;
    private String searchText = "";
    /**
     * Index of the row to highlight and scroll to; stays -1 unless a subclass sets it, as
     * DisplayUserListActivity does inside getListMaster.
     */
    int scrollPosition = -1;

    /**
     * Default search threshold: with 1, only an empty master list hides the search menu.
     */
    private final static int LIST_SEARCH_MIN = 1;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EvriBexHelper.initializeCrashlytics(this);

        // Shared app state is put back from the saved bundle before the list and its subclass
        // hooks are built.
        AppEnvironment.restoreEnvironment(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View mainLayout = inflater.inflate(R.layout.display_list, null, false);

        setContentView(mainLayout);

        TextView subhead = mainLayout.findViewById(R.id.subheading);
        subhead.setText(getListSubheading());
        if (CanvasUtils.isEmpty(subhead.getText().toString())) {
            subhead.setVisibility(View.GONE); // no subheading means don't show blank space
        }

        recyclerView = findViewById(R.id.recyclerView);
        this.title = this.getListTitle();
        // getListMaster runs here, before selectedPosition is read on the next line, so a subclass
        // that sets scrollPosition while building the list gets that row highlighted.
        listAdapter = new ListAdapter(getListMaster());
        listAdapter.selectedPosition = scrollPosition;
        recyclerView.setAdapter(listAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
        // Only forces a full redraw; it does not fetch the master list again.
        refreshAppListAdapter();
        updateTitle();
    }

    // sets action bar title to the list's title
    private void updateTitle() {
        ActionBar aBar = getSupportActionBar();
        aBar.setDisplayShowTitleEnabled(true);
        setTitle(title);
        aBar.setElevation(20);
    }

    public void refreshAppListAdapter() {
        listAdapter.notifyDataSetChanged();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After onBackPressed, home still falls through to the cancel check and then to super.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }

        if (item.getItemId() == R.id.cancel) {
            // Reports result code 1, distinct from RESULT_OK and RESULT_CANCELED, to the caller
            // and closes.
            setResult(1);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.logDebug("onSaveInstanceState", TAG_NAME);
        AppEnvironment.saveEnvironment(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to onBackPressed and consumed, so a subclass overriding onBackPressed
        // also handles the hardware key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Below the threshold no menu is inflated, so neither search nor cancel appears and
        // searchView is not assigned; returning true still lets the menu be displayed.
        if (listAdapter.masterList.size() < getSearchMin()) {
            return true;
        }
        getMenuInflater().inflate(R.menu.menu_display_list, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        MenuItem cancelItem = menu.findItem(R.id.cancel);

        // don't show cancel item for the drop-down list
        if (this instanceof DisplayDropDownActivity) {
            cancelItem.setVisible(false);
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (listAdapter != null) {
                    // Each keystroke and submit builds a fresh Filter and runs it; the query is
                    // also kept in searchText so it can be put back when the menu is rebuilt.
                    listAdapter.getFilter().filter(query.toLowerCase());
                }
                searchText = query;
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (listAdapter != null) {
                    listAdapter.getFilter().filter(newText.toLowerCase());
                }
                searchText = newText;
                return true;
            }
        });

        // restore the current query in the search field
        TextView searchTextView = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        searchTextView.setTextColor(getResources().getColor(R.color.actionBarTextColor));
        // Puts back the last query recorded by the listener.
        searchTextView.setText(searchText);

        if (searchTextView.getText().length() == 0) {
            // With no saved query the search view stays collapsed to its icon.
            searchItem.collapseActionView();
        }

        return true;
    }

    // this is where the inheriting activities return the ListObjects that will display in the list
    abstract ArrayList<ListObject> getListMaster();

    // this is where the list's subheading will be set
    abstract String getListSubheading();

    // this is where the list's main title will be set
    abstract String getListTitle();


    // called when an item in the list is selected
    abstract void itemSelected(ListObject indexedDataValue);

    // how many items a list must have before showing a search bar
    protected int getSearchMin() {
        // Subclasses override this to require more rows before the search menu appears.
        return LIST_SEARCH_MIN;
    }

}
