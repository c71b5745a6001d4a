package com.evribex.presenter;

import android.text.TextUtils;
import android.view.Gravity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evribex.R;
import com.evribex.helper.UIHelper;
import com.evribex.utils.EvriBexTextStyles;
import com.evribex.utils.IndexedDataValue;
import com.evribex.utils.Logger;

import java.util.ArrayList;

/**
 * Presents a value-list field as a RadioGroup of buttons, one per value. m_vField is always cast
 * to RadioGroup, so it must hold one.
 */
public class ValueListRadioButtons extends CanvasField implements ValueListInterface {

	/**
	 *  The suffix receipt label that indicates a field should be displayed as radio buttons
	 *  {@link com.evribex.presenter.ValueListRadioButtons }
	 */
	public static final String RADIO_RECEIPT_LBL = "RADIO_BUTTON";
	
	final static String TAG_NAME = "ValueListRadioButtons";
	private final CheckedChangedCB checkChangeCB = new CheckedChangedCB();
	private ValueListChangedCB valueListCb = null;


	/**
	 * Use {@link ValueListRadioButtons} to convert an existing {@link CanvasField} to radio buttons {@link ValueListRadioButtons}
	 * @param origFldObj A valid {@link CanvasField} object to be converted to {@link ValueListRadioButtons}
	 */
	public ValueListRadioButtons(CanvasField origFldObj)
	{
		// The copied views are the same objects the original field holds, so both fields act on
		// one set of views.
		super(origFldObj.sheetController, origFldObj.getEntry(), origFldObj.getResponseData());
		// initialize member data
		m_vLabel = origFldObj.m_vLabel;
		m_vField = origFldObj.m_vField;
		m_vExtView = origFldObj.m_vExtView;
		m_errorText = origFldObj.m_errorText;
		outerLayout = origFldObj.outerLayout;
		setValueListValues  ( origFldObj.getValueListValues() );
		m_iFieldIndex   = origFldObj.m_iFieldIndex; 	 
		this.isVisible = origFldObj.isVisible; 

	}

	/**
	 * Registers a value list changed call back.
	 * The call back will be called whenever the value changed in this radio button
	 * @param callback An implementation of {@link com.evribex.presenter.ValueListInterface.ValueListChangedCB }
	 * @throws IllegalArgumentException If the field or the call back is null
	 */
	@Override
	public void setValueListChangedCB(CanvasField vFld, ValueListChangedCB callback) {
		if(callback == null || vFld == null)
			throw new IllegalArgumentException(); 

		((RadioGroup) this.m_vField).setOnCheckedChangeListener(this.checkChangeCB);
		this.valueListCb = callback; 
	}

	@Override
	public String getValue() {
		return this.getCurrentValue();
	}

	/**
	 * Returns the value of the selected item. If no item is selected, an empty
	 * string is returned
	 * @return The value selected, or an empty string, if nothing selected. 
	 */
	@Override
	public String getCurrentValue()
	{
		int checkedId = ((RadioGroup)m_vField).getCheckedRadioButtonId();
		if (checkedId < 0)
			return ""; 
		// If the checked id cannot be resolved to a button, the first button's text is returned
		// instead.
		String currentValue = getRadioButtonByPosition(0).getText().toString();    		    	
		try {
			RadioButton rb = (RadioButton) m_vField.findViewById(checkedId);
			currentValue = rb.getText().toString();
		}
		catch (Exception ex) { }
		return currentValue;
	}
	
	/**
	 * Sets the current value 
	 *
	 * @param value the new current value of {@link ValueListRadioButtons}
	 */
	public void setCurrentValue(int value)
	{
		if (((RadioGroup)m_vField).getChildCount() == 0)
			Logger.logException(new IllegalStateException());
		
		// A negative value clears the selection. Otherwise the value is matched against each
		// entry's index, not its position, and the position of the match picks the button. An
		// unmatched value leaves the selection unchanged.
		if (value >= 0)
		{ 
			int iIndex = -1;
			boolean found = false;
			for (IndexedDataValue vl : m_aValues)
			{
				iIndex++;
				if (vl.getIndex() == value)
				{
					found = true;
					break;
				}
			}

			if (found)
				getRadioButtonByPosition(iIndex).setChecked(true); 
		}
		else
		{
			((RadioGroup)m_vField).clearCheck();
		}
	}

	/**
	 * Returns the {@link RadioButton} at the position <param>pos</param>
	 * @param pos The position of the radio button to be found
	 * @return The radio button at the position pos
	 */
	public RadioButton getRadioButtonByPosition(int pos)
	{
		return (RadioButton) ((RadioGroup) m_vField).getChildAt(pos); 
	}

	/**
	 * Method used to populate the list of radio buttons with the supplied list of values
	 * @param values A list of indexed values to populate the radio button list with 
	 */
	@Override
	public void populateListWithArray(ArrayList<IndexedDataValue> values) {
		((RadioGroup) m_vField).removeAllViews();
		int valuesArraySize = values.size(); 
		for(int i = 0; i < valuesArraySize; i++) {
			String nextValue = values.get(i).getValue(); 
			int intVal = values.get(i).getIndex();
			if(nextValue != null) { 
				addNewRadioButton((RadioGroup) m_vField, nextValue, intVal ); 
			}
		}
	}

	/*
	 * Helper method used to add a new radio button to the list group
	 */
	// This methods creates and add radio buttons to the view. 
	private void addNewRadioButton(RadioGroup vGroup, String text, int intVal )
	{
		// Each button gets a 10dp bottom margin and at most 4 lines of text, ellipsized at the
		// end.
		int _10debpixels = UIHelper.dpToPx(10); 
		RadioButton radioBtn =  new RadioButton(vGroup.getContext()); 
		radioBtn.setTextColor(vGroup.getContext().getResources().getColor(R.color.black));
		// The tag carries the value's index, which the check listener reports back.
		radioBtn.setTag(intVal);
		RadioGroup.LayoutParams lpv = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
		lpv.setMargins(0, 0, 0, _10debpixels); 
		radioBtn.setText(text);
		EvriBexTextStyles.applyTextStyleBody(radioBtn); 
		radioBtn.setGravity(Gravity.CENTER_VERTICAL);
		radioBtn.setEllipsize(TextUtils.TruncateAt.END);
		radioBtn.setMaxLines(4);
		vGroup.addView(radioBtn, lpv);
	}

	class CheckedChangedCB implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			String textValue = null; 
			int checkIntVal = -1;  
			// RadioGroup reports -1 when the selection is cleared. The callback then gets null
			// text and index -1.
			if(checkedId >= 0) { 
				RadioButton rb = (RadioButton) group.findViewById(checkedId);
				// The tag holds the index of the value
				checkIntVal = (Integer) rb.getTag();

				// Set the text value to the text in the text view
				textValue = rb.getText().toString(); 
			}

			valueListCb.onValueChanged(ValueListRadioButtons.this, textValue, checkIntVal); 
		}
	}
}
