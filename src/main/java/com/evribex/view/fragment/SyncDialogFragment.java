/*
 * Shows a frameless popup listing sync messages under a fixed HTML title and a caller-supplied
 * subtitle. The static builders pack the subtitle, the messages and two optional callbacks into
 * the arguments. onCreate restores the callbacks, and buildView and buildList build the layout and
 * fill a SyncItemAdapter. setList can replace the messages while the popup is showing, and the
 * current list is saved across recreation.
 */
package com.evribex.view.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evribex.R;
import com.evribex.presenter.AppLayout;
import com.evribex.utils.SerializableCallback;

import java.util.ArrayList;
import java.util.List;

public class SyncDialogFragment extends DialogFragment {
	private static final String KEY_LIST = "list";
	private static final String KEY_SUB_TITLE = "subtitle";
	private static final String KEY_DISMIS_CB = "dismiss";
	private static final String KEY_CANCEL_CB = "cancel";
	static final String TAG_NAME = "SyncDialogFragment";
	
	private SyncItemAdapter adapter = new SyncItemAdapter();
	/**
	 * The callbacks travel through the arguments Bundle, so they must be Serializable; this also
	 * lets them survive recreation.
	 */
	private SerializableCallback dimissCB = null;
	private SerializableCallback cancelCB = null;
	
	public static SyncDialogFragment buildSyncDialogFragment(String subTitle, ArrayList<String> messages, SerializableCallback onDismissCB){
		return buildSyncDialogFragment(subTitle, messages, onDismissCB, null);
	}
	
	public static SyncDialogFragment buildSyncDialogFragment(String subTitle, ArrayList<String> messages, SerializableCallback onDismisCB, SerializableCallback onCancelCB){
		// Copied so that later changes to the caller's list do not change what the dialog starts
		// with.
		ArrayList<String> messageCopy = new ArrayList<String>(messages);
		Bundle b = new Bundle();
		b.putString(KEY_SUB_TITLE, subTitle);
		b.putStringArrayList(KEY_LIST, messageCopy);
		b.putSerializable(KEY_DISMIS_CB, onDismisCB);
		b.putSerializable(KEY_CANCEL_CB, onCancelCB);
		
		SyncDialogFragment sFrag = new SyncDialogFragment();
		sFrag.setArguments(b);
		return sFrag;
	}
	
	private final View.OnClickListener closeCB = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// dismissAllowingStateLoss lets a close tap succeed even after the host's state has
			// been saved.
			dismissAllowingStateLoss();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		dimissCB = (SerializableCallback)b.getSerializable(KEY_DISMIS_CB);
		cancelCB = (SerializableCallback)b.getSerializable(KEY_CANCEL_CB);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Invisible);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), getTheme());
		// Touching outside the dialog cancels it, which runs the cancel callback.
		dialog.setCanceledOnTouchOutside(true); 
		return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return buildView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Cancelling also dismisses the dialog, so when both callbacks are set, a cancel runs the
		// cancel callback and then the dismiss callback.
		super.onDismiss(dialog);
		if(dimissCB != null){
			dimissCB.doCallback();
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if(cancelCB != null){
			cancelCB.doCallback();
		}
	}
	
	/**
	 * The adapter exists from construction, so this can be called at any time. A call made before
	 * the view is built is replaced when buildList loads the saved or argument list.
	 */
	public void setList(List<String> updatedList){
		adapter.setList(updatedList);
	}
	
	private View buildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		Bundle b = getArguments();
		String subText = b.getString(KEY_SUB_TITLE);
		
		RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.sync_frame, container, false);
		
		TextView tvSub = (TextView)rl.findViewById(R.id.tvSubTitle);
		tvSub.setText(subText);
		
		TextView tvTitle = (TextView)rl.findViewById(R.id.tvTitle);
		String formattedTitle = getResources().getString(R.string.sync_title);
		tvTitle.setText(Html.fromHtml(formattedTitle));
		
		rl.findViewById(R.id.btnClose).setOnClickListener(closeCB);
		// A tap anywhere on the frame closes the dialog, the same as the close button.
		rl.setOnClickListener(closeCB);
		buildList(rl, savedInstanceState);
		return rl;
	}
	
	private void buildList(View frame, Bundle savedInstanceState){
		ListView lv = (ListView)frame.findViewById(R.id.listView);
		lv.setAdapter(adapter);
		
		ArrayList<String> listItems = null;
		// The saved list takes priority over the arguments, so messages pushed through setList
		// survive recreation.
		if(savedInstanceState != null && savedInstanceState.containsKey(KEY_LIST)){
			listItems = savedInstanceState.getStringArrayList(KEY_LIST);
		}
		else{
			Bundle b = getArguments();
			listItems = b.getStringArrayList(KEY_LIST);
		}
		adapter.setList(listItems);
		
		View dialogView = frame.findViewById(R.id.sync_dialog);
		ViewGroup.LayoutParams vParms = dialogView.getLayoutParams();
		// The dialog is 80% of the display width; for example, 1080 px gives 864 px.
		vParms.width = (int)(AppLayout.getDisplayMetrics(getActivity()).widthPixels * 0.80);
		dialogView.setLayoutParams(vParms);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the adapter's current list rather than the original arguments.
		outState.putStringArrayList(KEY_LIST, adapter.list);
	}
}
