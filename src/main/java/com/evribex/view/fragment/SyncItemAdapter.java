/*
 * Backs the ListView in SyncDialogFragment with message strings, one text row per message. setList
 * copies the given messages into its own list and refreshes the view. getView reuses recycled rows
 * through a ViewHolder kept in each row's tag.
 */
package com.evribex.view.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evribex.R;

import java.util.ArrayList;
import java.util.List;

class SyncItemAdapter extends BaseAdapter{
	ArrayList<String> list = new ArrayList<String>();
	
	public SyncItemAdapter(){
	}
	
	/**
	 * Copies the contents instead of keeping the caller's reference, so the caller may change its
	 * list afterwards. nList must not be null, because the for-each loop would throw.
	 */
	public void setList(List<String> nList){
		list.clear();
		for(String i : nList){
			list.add(i);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View retVal = convertView;
		// Only new rows are inflated, and buildView attaches their holder. Recycled rows already
		// carry one in the tag, so the cast below always finds a holder.
		if(retVal == null)
		{
			retVal = buildView(position, parent);
		}
		
		ViewHolder vHolder = (ViewHolder)retVal.getTag();
		vHolder.tvItemMessage.setText(list.get(position));
		
		return retVal;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable when the list is replaced.
		return position;
	}

	@Override
	public String getItem(int position) {
		return list.get(position);
	}
	
	private View buildView(int position, ViewGroup parent){
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View retVal = inflater.inflate(R.layout.sync_list_item, parent, false);
		
		ViewHolder vHolder = new ViewHolder((TextView)retVal.findViewById(R.id.tvItemMessage));
		retVal.setTag(vHolder);
		return retVal;
	}
	
	public static class ViewHolder{
		public TextView tvItemMessage = null; 
		public ViewHolder(TextView message){
			tvItemMessage = message;
		}
	}
}
