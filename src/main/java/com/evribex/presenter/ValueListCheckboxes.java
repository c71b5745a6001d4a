/*
 * Presents a value list as a column of checkboxes and stores the checked labels in the response
 * data as one CR LF joined string. populateListWithArray rebuilds the boxes, keyed by label in
 * insertion order. setValue checks the boxes named in a stored string, and each click rewrites the
 * response value before notifying the registered callback with the clicked option's index.
 */
package com.evribex.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.evribex.helper.UIHelper;
import com.evribex.utils.EvriBexTextStyles;
import com.evribex.utils.IndexedDataValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ValueListCheckboxes extends CanvasField implements ValueListInterface {
	static final String TAG_NAME = "ValueListCheckboxes";
	public static final String RECIPET_LABEL = "CHECKBOXES";
	/**
	 * Regex for CR followed by LF, matching the separator that getDelimtedValue writes.
	 */
	public static final String DELIMITER_REG_EX = "\\x0D\\x0A";

	private ValueListChangedCB valueListCb = null;
	/**
	 * Keyed by label. A duplicate label replaces the earlier entry, so only the later box is
	 * tracked here, although both boxes are added to the layout.
	 */
	private final LinkedHashMap<String, CheckBox> checkBoxes = new LinkedHashMap<String, CheckBox>();
	
	public ValueListCheckboxes(CanvasField field) {
		super(field.sheetController, field.getEntry(), field.getResponseData());
		this.m_vLabel = field.m_vLabel;
		this.m_vField = field.m_vField;
		this.m_vExtView = field.m_vExtView;
		this.m_errorText = field.m_errorText;
		this.outerLayout = field.outerLayout;
		this.m_aValues = field.getValueListValues();
		this.m_iFieldIndex = field.m_iFieldIndex;
		this.isVisible = field.isVisible;
		
	}
	
	
	public void setEnabled(boolean enabled) {
		
		if(checkBoxes.isEmpty()){
			return;
		}
		
		for(Map.Entry<String, CheckBox> entry : checkBoxes.entrySet()){
			CheckBox box = entry.getValue();
			
			box.setEnabled(enabled);
		}
		
	}


	@Override
	public String getValue() {
		return getCurrentValue();
	}
	
	
	/**
	 * Appends each checked label followed by CR LF, including a trailing one. With A and C checked
	 * out of A, B, C, the result is A, CR LF, C, CR LF, and String.split drops the trailing empty
	 * piece, so setValue reads it back as A and C.
	 */
	public String getDelimtedValue(){
		
		if(checkBoxes.isEmpty()){
			return "";
		}
		
		StringBuilder builder = new StringBuilder();
		
		for(Map.Entry<String, CheckBox> entry : checkBoxes.entrySet()){
			
			if(entry.getValue().isChecked()){
				builder.append(entry.getKey());
				builder.append("\r\n");
			}
			
		}
		
		return builder.toString();
	}
	
	/**
	 * Unchecks every box before checking the listed ones, so the result reflects only the given
	 * string. The field index ends on the last matched box's tag.
	 */
	public void setValue(String value) {
		
		if(checkBoxes.isEmpty()){
			return;
		}
		
		String [] values;
		
		if(value == null || value.length() == 0){
			values = new String[]{""};
		} else {
			values = value.split(DELIMITER_REG_EX);
		}
		
		//clear
		for(Map.Entry<String, CheckBox> entry : checkBoxes.entrySet()){
			CheckBox box = entry.getValue();
			
			box.setChecked(false);
			
		}
		
		for(String value_ : values){
			
			if(!checkBoxes.containsKey(value_)){
				return;
			}
			
			CheckBox box = checkBoxes.get(value_);
			box.setChecked(true);
			
			this.setFieldIndex((Integer)box.getTag());
			
		}


		this.getResponseData().setValue(getDelimtedValue());
	}

	/**
	 * Clears the response value as well as the boxes, so the previous selection is lost when the
	 * options are replaced.
	 */
	@Override
	public void populateListWithArray(ArrayList<IndexedDataValue> itemsList) {

		checkBoxes.clear();
		this.getResponseData().setValue("");
		
		((LinearLayout) this.m_vField).removeAllViews();
		
		this.addCheckBoxViewsToField(itemsList);
	}

	/**
	 * Both arguments must be non-null. The field is only checked, not stored.
	 */
	@Override
	public void setValueListChangedCB(CanvasField field, ValueListChangedCB valueListCb) {
		if (null == valueListCb){
			throw new IllegalArgumentException();
		}
		
		if(field == null){
			throw new IllegalArgumentException();
		}
		
		this.valueListCb = valueListCb;
	}
	
	private void addCheckBoxViewsToField(ArrayList<IndexedDataValue> list) {

		if (list == null || list.size() <= 0) {
			return;
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.LEFT;
		params.setMargins(0, 0, 0, UIHelper.dpToPx(10));

		Context context = m_vField.getContext();

		int itemCount = list.size();
		
		// The tag is the position in the input list and counts skipped null values, so A, null, B
		// gives B the tag 2.
		for (int i = 0; i < itemCount; ++i) {
			IndexedDataValue data = list.get(i);
			
			String v = data.getValue();
			if(v != null){
				
				CheckBox b = buildCheckBox(context, v, i);

				b.setTag(i);
				checkBoxes.put(v, b);

				((LinearLayout) m_vField).addView(b, params);
			}
		}
		

	}
	
	private CheckBox buildCheckBox(Context context,String label, int index) {
		CheckBox b = new CheckBox(context);
		
		b.setText(label);
		EvriBexTextStyles.applyTextStyleBody(b);
		b.setEllipsize(TextUtils.TruncateAt.END);
		b.setMaxLines(4);// Max 4 Lines per field
		b.setOnClickListener(onClickCB);
		b.setContentDescription(String.format("%s_Choice_%d", getEntry().getGuid(), index));
		
		return b;
	}
	
	private final View.OnClickListener onClickCB = new View.OnClickListener() {

		// The response value is updated before the callback so that the callback receives the
		// selection including this click.
		@Override
		public void onClick(View v) {

			ValueListCheckboxes.this.getResponseData().setValue(getDelimtedValue());
			
			int index = (Integer) v.getTag();
			
			valueListCb.onValueChanged(ValueListCheckboxes.this, getResponseData()
					.getValue(), index);
		}
	};

}
