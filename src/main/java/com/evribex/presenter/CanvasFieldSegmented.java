/*
 * Shows a single-choice field as a row of buttons, one per non-empty value in the entry's value
 * list, and stores the chosen button's tag as the response value. refresh rebuilds the buttons and
 * then calls applyFieldValue, which matches the stored value against the tags and highlights the
 * match. A tap goes through the same selection path and then asks the sheet controller to run its
 * change updates. Buttons are styled by their position in the row and by whether the field is
 * read-only: the first and last get rounded left and right ends.
 */
package com.evribex.presenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.evribex.R;
import com.evribex.model.Entry;
import com.evribex.model.EntryValue;
import com.evribex.model.ResponseData;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.IndexedDataValue;
import com.evribex.view.activity.CanvasSheetActivity;

import java.util.ArrayList;
import java.util.Vector;

public class CanvasFieldSegmented extends CanvasField {

    /**
     * Buttons in display order, cleared and refilled by refresh. A button's place in this list,
     * not in the layout, decides which rounded end drawable it gets.
     */
    private Vector<Button> options = new Vector<>();

    /**
     * Attached only to editable buttons. Unlike selection from a stored value in applyFieldValue,
     * a tap also triggers the sheet-wide change updates.
     */
    private View.OnClickListener clickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            selectOptionAndSetValue((Button) v);
            sheetController.afterFieldChangeUpdates();
        }
    };

    public CanvasFieldSegmented(CanvasSheetActivity con, Entry ent, ResponseData response) {
        super(con,ent, response);
    }

    @Override
    public void setupField( View.OnFocusChangeListener focusListener, TextWatcher textWatcher) {
        // The base setup must run first, so that m_vField is the inflated option row before
        // refresh casts it to a LinearLayout and fills it.
        super.setupField(focusListener, textWatcher);
        refresh();
    }

    @Override
    public void update()
    {

    }

    /**
     * Resets every button to its unselected look. Each gets a bordered drawable chosen by
     * position, in the secondary style when read-only and the primary style otherwise, plus a
     * matching text color.
     */
    private void deselectAll(){
        for(Button b : options){
            // The last-element test comes first, so when there is only one button it gets the
            // right-rounded drawable rather than the left one.
            if(options.lastElement().equals(b)){
                if(isReadonly()) {
                    b.setBackground(ContextCompat.getDrawable(m_vField.getContext(),R.drawable.border_secondary_rounded_right));
                } else {
                    b.setBackground(ContextCompat.getDrawable(m_vField.getContext(),R.drawable.border_primary_rounded_right));
                }
            } else if(options.firstElement().equals(b)){
                if(isReadonly()) {
                    b.setBackground(ContextCompat.getDrawable(m_vField.getContext(),R.drawable.border_secondary_rounded_left));
                } else {
                    b.setBackground(ContextCompat.getDrawable(m_vField.getContext(),R.drawable.border_primary_rounded_left));
                }
            } else {
                if(isReadonly()) {
                    b.setBackground(ContextCompat.getDrawable(m_vField.getContext(),R.drawable.border_secondary));
                } else {
                    b.setBackground(ContextCompat.getDrawable(m_vField.getContext(),R.drawable.border_primary));
                }
            }
            if(isReadonly()) {
                b.setTextColor(m_vField.getContext().getResources().getColor(R.color.gcDarkGray));
            } else {
                b.setTextColor(m_vField.getContext().getResources().getColor(R.color.colorPrimary));
            }
        }
    }

    /**
     * Clears all highlights, fills the given button, and writes its tag into the response before
     * re-checking errors. The tag is the real value, which need not be the shown text.
     */
    private void selectOptionAndSetValue(Button button){
        deselectAll();
        selectOption(m_vField.getContext(), button,options.lastElement().equals(button), options.firstElement().equals(button), isReadonly());
        _responseData.setValue(button.getTag().toString());
        updateError(true);
    }

    public void refresh(){

        LinearLayout option_group = (LinearLayout) this.m_vField;
        // Both the views and the options list are cleared, so repeated refreshes do not stack
        // duplicate buttons.
        option_group.removeAllViews();
        options.clear();
        for(IndexedDataValue value : _responseData.getEntry().getValueListValues(sheetController.getResponse(), _responseData)) {

            // Blank values get no button, so they can never be selected.
            if (CanvasUtils.isEmpty(value.getValue())) continue;
            Button b = (Button) ((Activity) m_vField.getContext()).getLayoutInflater()
                    .inflate(R.layout.field_segmented_option, option_group, false);
            b.setText(value.getValue());

            //set tag to realvalue of actual option
            String tag = value.getValue();
            // A positive id links the list value to an EntryValue. That entry's real value becomes
            // the tag and is what gets stored, while the button keeps showing the display text.
            // Without a matching id, the display text is the tag.
            if(value.getId() > 0) {
                for (EntryValue entryValue : _responseData.getEntry().getValues()) {
                    if (entryValue.getId() == value.getId()) {
                        tag = entryValue.getValueReal();
                        break;
                    }
                }
            }
            b.setTag(tag);

            option_group.addView(b);
            // Read-only buttons are disabled and get no listener, so they only reflect the stored
            // value.
            b.setEnabled(!isReadonly());
            if(!isReadonly()){
                b.setOnClickListener(clickListener);
            }
            options.add(b);

            // The check runs after adding, so at most five buttons are shown and any later values
            // are dropped.
            if(options.size() > 4) break;
        }

        // Reselects the stored value against the freshly built buttons.
        applyFieldValue();
    }

    public String getFieldValue() { return _responseData.getValue(); }

    /**
     * A blank stored value leaves everything unselected. Otherwise the first button whose tag
     * equals the value, ignoring case, is selected, which also rewrites the value to the tag's
     * exact casing. For example, a stored 'yes' with a tag 'Yes' becomes 'Yes'.
     */
    private void applyFieldValue(){

        if(_responseData.getValue().trim().length() == 0) {
            deselectAll();
            return;
        }
        boolean exists = false;
        for(Button b : options){
            exists = _responseData.getValue().equalsIgnoreCase(b.getTag().toString());
            if(exists){
                selectOptionAndSetValue(b);
                break;
            }
        }
        // No button matched, for example because the value is not among the first five options, so
        // the response value and index are cleared.
        if(!exists){
            _responseData.setValue("");
            _responseData.setIndex(-1);
        }
    }

    @Override
    public void setFieldValue(String fVal) {
        _responseData.setValue(fVal);
        applyFieldValue();
    }

    @Override
    public int getLayoutResourceID() { return R.layout.field_segmented; }

    @Override
    public void setValueListValues(ArrayList<IndexedDataValue> values) {
        // The list is kept for the base class, but refresh rebuilds the buttons from the entry's
        // own value list for the current response.
        m_aValues = values;
        refresh();
    }

    /**
     * Applies the selected look: a filled drawable for the last or first button (last wins when
     * both hold), a plain background color for middle buttons, and white text in every case.
     */
    public static void selectOption(Context context, Button b, boolean isLast, boolean isFirst, boolean isReadonly){
        if(isLast){
            if(isReadonly) {
                b.setBackground(ContextCompat.getDrawable(context,R.drawable.fill_secondary_rounded_right));
            } else {
                b.setBackground(ContextCompat.getDrawable(context,R.drawable.fill_primary_rounded_right));
            }
        } else if(isFirst){
            if(isReadonly) {
                b.setBackground(ContextCompat.getDrawable(context,R.drawable.fill_secondary_rounded_left));
            } else {
                b.setBackground(ContextCompat.getDrawable(context,R.drawable.fill_primary_rounded_left));
            }
        } else {
            if(isReadonly) {
                b.setBackgroundColor(context.getResources().getColor(R.color.gcDarkGray));
            } else {
                b.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            }
        }
        b.setTextColor(Color.WHITE);
    }
    /**
     * Counterpart of selectOption using bordered drawables at the ends. Middle buttons get a plain
     * color, transparent when read-only, and the text is set to white.
     */
    public static void deselectOption(Context context, Button b, boolean isLast, boolean isFirst, boolean isReadonly){
        if(isLast){
            if(isReadonly) {
                b.setBackground(ContextCompat.getDrawable(context,R.drawable.border_secondary_rounded_right));
            } else {
                b.setBackground(ContextCompat.getDrawable(context,R.drawable.border_primary_rounded_right));
            }
        } else if(isFirst){
            if(isReadonly) {
                b.setBackground(ContextCompat.getDrawable(context,R.drawable.border_secondary_rounded_left));
            } else {
                b.setBackground(ContextCompat.getDrawable(context,R.drawable.border_primary_rounded_left));
            }
        } else {
            if(isReadonly) {
                b.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            } else {
                b.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            }
        }
        b.setTextColor(Color.WHITE);
    }
}
