/*
 * Shows a modal dialog where the user types a time as hours, minutes and seconds, or as minutes
 * and seconds only, and reports the result through a serializable callback. The static builder
 * stores the callback, entry style, initial time and title in the fragment arguments. onCreateView
 * reads them back, and buildView inflates the layout, fills the fields and wires the listeners. A
 * text watcher moves focus to the next field once the focused one holds two characters. OK builds
 * a zero-padded string with getTimeValue and passes it on only when it is non-empty; neither
 * button handler dismisses the dialog itself.
 */
package com.evribex.view.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evribex.R;
import com.evribex.helper.EvriBexDialogHelper;
import com.evribex.presenter.AppLayout;

import java.io.Serializable;
import com.evribex.model.Entry;

public class TimeDialogFragment extends DialogFragment {
	static final String TAG_NAME = "TimeDialogFragment";
	private static final String KEY_TIMECB = "timeTimeCb";	
	private static final String KEY_TITLE = "timeTitle";
	private static final String KEY_STYLE = "timeEntryStyle";
	private static final String KEY_VALUE = "timeEntryValue";
	
	/**
	 * Restored from the arguments in onCreateView; both button handlers check it for null before
	 * calling it.
	 */
	private TimeCallback timeCB = null;
	
	private int entryStyle = 0;
	/**
	 * Holds the initial time as "hh:mm:ss" or "mm:ss"; it is never null after onCreateView.
	 */
	private String entryValue = "";
	
	private EditText txtHour;
	private EditText txtMin;
	private EditText txtSec;
	
	/**
	 * Extends Serializable so the builder can store it in the argument Bundle with
	 * putSerializable.
	 */
	public interface TimeCallback extends Serializable {
		void onSuccess(String time, TimeDialogFragment timeFragment);
		void onCancel(TimeDialogFragment timeFragment);
	}
	
	/**
	 * A null initialTime becomes "" in onCreateView, and setIntialTimeValues then writes "00" to
	 * every field.
	 */
	public static TimeDialogFragment buildTimeFragment(TimeCallback cb, int entryStyle, String initialTime, String title) {
		Bundle args = new Bundle();
		
		args.putSerializable(KEY_TIMECB, cb);
		args.putInt(KEY_STYLE, entryStyle);
		args.putString(KEY_VALUE, initialTime);
		args.putString(KEY_TITLE, title);
		
		TimeDialogFragment fragment = new TimeDialogFragment();
		fragment.setArguments(args);
		
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreateDialog passes getTheme() to the Dialog, which returns the theme set here.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Invisible);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity(), getTheme());
		// Touches outside the content do not cancel the dialog, so the buttons are the intended
		// way out.
		dialog.setCanceledOnTouchOutside(false);
		
		return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		
		timeCB = (TimeCallback) args.getSerializable(KEY_TIMECB);
		entryStyle = args.getInt(KEY_STYLE);
		
		// On recreation from saved state the initial time is not read again, so entryValue stays
		// "" and the fields are reset to "00".
		if(null == savedInstanceState)  
			entryValue = args.getString(KEY_VALUE);
		if(null == entryValue)
			entryValue = "";
		
		return buildView(inflater, container, savedInstanceState, args);
	}
	
	/**
	 * Gets the time value for the selected elements 
	 * @return time value for the selected elements as a string : "mm:ss" or "hh:mm:ss"
	 */
	public String getTimeValue() {
		// Each part is padded first: an empty minutes field gives "00" and "7" gives "07". "75"
		// fails the check below, shows a message, focuses the field and returns "". Hours are not
		// range-checked.
		String hours = "", minutes = "";
		String seconds = getPaddedValue(txtSec);
		
		minutes = getPaddedValue(txtMin);
		
		if(Integer.valueOf(minutes) > 59) {
			EvriBexDialogHelper.showMessage(getActivity(), "Invalid Minutes", "Minutes must be less than sixty(60)", "OK", null);
			txtMin.requestFocus();
			return "";
		}
		if(Integer.valueOf(seconds) > 59) {
			EvriBexDialogHelper.showMessage(getActivity(), "Invalid Seconds", "Seconds must be less than sixty(60)", "OK", null);
			txtSec.requestFocus();
			return "";
		}

		// entry style 2 includes hours
		if(entryStyle == Entry.TimeStyle.HHMMSS) {
			hours = getPaddedValue(txtHour);
			return hours + ":" + minutes + ":" + seconds;  
		} else {
			return minutes + ":" + seconds;
		}		
	}
	
	/**************************************************************************
	 * Helper methods 
	 **************************************************************************/
	
	private View buildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, Bundle args) {
		// Wraps the inflated dialog in a full-size RelativeLayout with a translucent black
		// background (alpha 180 of 255). The dialog is centered horizontally, sits below
		// AppLayout.headerImageHeight, and has 10dp side margins.
		int margin = 0;		
		View dialogView = inflater.inflate(R.layout.display_time, null, false); 
		TextView txtTitle = (TextView) dialogView.findViewById(R.id.title);
		
		txtTitle.setText(args.getString(KEY_TITLE));
		
		// These must be assigned before setIntialTimeValues, which writes into them.
		txtHour = (EditText) dialogView.findViewById(R.id.txtHour);
		txtMin = (EditText) dialogView.findViewById(R.id.txtMinute);
		txtSec = (EditText) dialogView.findViewById(R.id.txtSeconds);
		
		// Attached before the initial text is set, so those setText calls also reach the watcher;
		// doAfterTextChange only acts on the focused field.
		txtHour.addTextChangedListener(textWatcher);
		txtMin.addTextChangedListener(textWatcher);
		txtSec.addTextChangedListener(textWatcher);
		
		setIntialTimeValues(dialogView);
		setButtonHandlers(dialogView);
		
		margin = AppLayout.dpToPixels(getActivity(), 10);
		
		RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rLayoutParams.topMargin = AppLayout.headerImageHeight ;
		rLayoutParams.leftMargin = margin;
		rLayoutParams.rightMargin = margin;
		
		RelativeLayout rLayout = new RelativeLayout(getActivity());
		rLayout.setBackgroundColor(Color.argb(180, 0x00, 0x00, 0x00));
		rLayout.addView(dialogView, rLayoutParams);
		
		return rLayout;
	}
	
	private void setIntialTimeValues(View dialogView) {
		
		String secVal = "", minVal = "", hourVal = "";
		
		// Any value other than this marker or "" is expected to have at least two colon-separated
		// parts.
		if(entryValue.equals("\r\r\r")) {
			hourVal = minVal = secVal = "00";
		} else if (entryValue.length() > 0){
			String[] values = entryValue.split(":");
			
			hourVal = values[0];
			minVal = values[1];
			
			// when entry value has only two parts, the seconds are set to "00"
			if(values.length > 2) {
				secVal = values[2];
			} else {
				secVal = "00";
			}
			
			// entryValue has mm:ss format
			if(entryStyle == Entry.TimeStyle.MMSS) {
				minVal = values[0];
				secVal = values[1];
			}
        } else {
        	hourVal = minVal = secVal = "00";
        }
		
		txtHour.setText(hourVal);
		txtMin.setText(minVal);
		txtSec.setText(secVal);
		
		if(entryStyle == Entry.TimeStyle.MMSS) {
			txtHour.setVisibility(View.GONE);
			dialogView.findViewById(R.id.hourColon).setVisibility(View.GONE);
		}
	}
	
	private void setButtonHandlers(View dialogView) {
		((Button) dialogView.findViewById(R.id.btnOk)).setOnClickListener(okayHandler); 
		((Button) dialogView.findViewById(R.id.btnCancel)).setOnClickListener(cancelHandler);
	}
	
	/**
	 * Empty text becomes "00" and a single character gets a leading zero. Longer text is returned
	 * unchanged.
	 */
	private String getPaddedValue(View view) {
		String value = ((EditText) view).getText().toString();
		
		if(value.length() == 0)
			value = "00";
		
		if(value.length() == 1)
			value = "0" + value;
		
		return value;
	}

	/**************************************************************************
	 * Helper
	 **************************************************************************/
	private final TextWatcher textWatcher = new TextWatcher() {
	    
		@Override 
	    public void afterTextChanged(Editable editable) { 
			doAfterTextChange(editable);
	    }
	    
	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    	;
	    }
	    
	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    	;
	    }
	};
	
	/**
	 * Reads the dialog's focused view rather than the editable, so a change to a field without
	 * focus does nothing. Exactly two characters advance focus: hour to minute to second, then
	 * back to hour (HHMMSS) or to minute.
	 */
	private void doAfterTextChange(Editable editable) {
		View view = getDialog().getCurrentFocus();
		
		if(!(view instanceof EditText))
			return;
		
		EditText editText = (EditText) view;
		
		if(editText.getText() == null)
			return;
		
		if(editText.getText().length() == 2) {
			switch(editText.getId()) {
			case R.id.txtHour:
				// move focus to minute.. 
				txtMin.requestFocus();
				break;
			case R.id.txtMinute:
				// move focus to sec
				txtSec.requestFocus();
				break;
			case R.id.txtSeconds:
				// move focus to hour or min.
				if(entryStyle == Entry.TimeStyle.HHMMSS)
					txtHour.requestFocus();
				else
					txtMin.requestFocus();
				break;
			}
		}
	}
	
	private final View.OnClickListener okayHandler = new View.OnClickListener() {
    	@Override
    	public void onClick(View view) {	
    		String time = getTimeValue();
    		
    		// User pressed OK button when the entered values are not valid,
    		// hence do nothing.
    		if(null == timeCB || time.length() <= 0) {
    			return;
    		}
    		
			timeCB.onSuccess(time, TimeDialogFragment.this);
    	}
    };

    private final View.OnClickListener cancelHandler = new View.OnClickListener() {
    	@Override
    	public void onClick(View view) {
    		if(null != timeCB)
    			timeCB.onCancel(TimeDialogFragment.this);
    	}
    };
}
