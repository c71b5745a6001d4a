/*
 * Adapts a fixed string array to a Spinner and also listens to that spinner's selection, so the
 * drop-down row of the current choice is drawn disabled. currentSelected only tracks anything if
 * this object is registered both as the spinner's adapter and as its OnItemSelectedListener;
 * otherwise every drop-down row stays enabled. The closed spinner shows a bare TextView from one
 * layout. Drop-down rows come from another layout, with a ViewHolder cached in each row's tag.
 */
package com.evribex.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evribex.R;

public class SpinnerListAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener{

	private String m_list[];
	
	/**
	 * -1 means nothing selected; no position equals it, so every drop-down row is enabled.
	 */
	private int currentSelected = -1;
	
	public SpinnerListAdapter(Context context, String[] list) {
		m_list = list;
	}
	
	public int getCount() { 
		return m_list.length;
	 }
	
	 public String getItem(int position) {
		 return m_list[position];
	 }
	 
	 public long getItemId(int position) {
		 return position;
	 }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        currentSelected = -1;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        currentSelected = position;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        if (view == null) {
            // The layout's root must be a TextView for this cast to hold; a recycled convertView
            // is reused as is.
            view = (TextView) LayoutInflater.from( parent.getContext() ).inflate(R.layout.handoff_spinner_button, parent, false );
        }
        view.setText(m_list[position]);

        return view;
    }
	 
	 

	 @Override
	 public View getDropDownView(int position, View convertView, ViewGroup parent) {
	     ViewHolder holder = null;

         if (convertView == null) {
            int spinnerItemResID = R.layout.handoff_spinner_list_item;

            convertView =  LayoutInflater.from( parent.getContext() ).inflate(spinnerItemResID, parent, false );;

            holder = new ViewHolder(
                    (TextView) convertView.findViewById(R.id.tvName) );

            convertView.setTag(holder);
         }

         // Read back from the tag for fresh and recycled rows alike, so both paths go through the
         // same update below.
         holder = (ViewHolder) convertView.getTag();

         holder.tvName.setText(m_list[position]);
         // Greys out the row already chosen; with position 2 selected, only row 2 is disabled.
         holder.tvName.setEnabled( currentSelected!=position );

	     return convertView;
	 }

	 public static class ViewHolder {
         public TextView tvName = null;

         public ViewHolder(TextView view) {
             tvName = view;
         }

     }

}
