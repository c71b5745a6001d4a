/*
 * Inflates the add-field bottom sheet and fills its recycler view with a two-column grid of the
 * PDF field types returned by PDFField.getPDFFieldTypeList(false), shown through a
 * BuilderAddFieldAdapter bound to the host BuilderActivity. onViewCreated looks up the recycler
 * view, builds the grid, then has the activity set up the sheet's back button.
 */
package com.evribex.builder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evribex.R;
import com.evribex.model.builder.PDFField;

import java.util.Vector;

public class BottomSheetAddField extends Fragment {

    RecyclerView addFieldRecyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.builder_bottom_sheet_add_field, container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState){
        addFieldRecyclerView =  view.findViewById(R.id.addFieldRecyclerView);

        // Must run after the lookup above, because initRecyclerViews sets the layout manager and
        // adapter on that field.
        initRecyclerViews();

        ((BuilderActivity)getActivity()).initBottomSheetBackButton(view,"Add Field");

    }

    private void initRecyclerViews() {
        Vector<PDFField.Type> fieldTypes = PDFField.getPDFFieldTypeList(false);
        // The cast requires the host activity to be a BuilderActivity, otherwise a
        // ClassCastException is thrown.
        BuilderAddFieldAdapter adapter = new BuilderAddFieldAdapter((BuilderActivity)getActivity(), fieldTypes);

        int spanCount = 2; // 2 columns
        RecyclerView.LayoutManager manager = new GridLayoutManager(getActivity(), spanCount);

        addFieldRecyclerView.setLayoutManager(manager);
        addFieldRecyclerView.setAdapter(adapter);
    }
}
