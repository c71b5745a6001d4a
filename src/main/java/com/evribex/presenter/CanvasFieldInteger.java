/*
 * Integer field that edits a signed whole number in a text box, with a maximum length taken from
 * the entry, and reports focus and text changes to the sheet's shared listeners.
 */
package com.evribex.presenter;

import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evribex.model.Entry;
import com.evribex.model.ResponseData;
import com.evribex.view.activity.CanvasSheetActivity;

public class CanvasFieldInteger extends CanvasField {

  /**
   * Constructor
   */
  public CanvasFieldInteger(CanvasSheetActivity context, Entry entry, ResponseData responseData) {
    super(context, entry, responseData);
  }

  /**
   * Set up a signed integer edit text
   *
   * @param entry the value of the view
   * @param max   the max length
   */
  private void getIntegerEditText(String entry, int max) {
    // Number input with the signed flag allows a leading minus sign but no decimal point.
    AppUIStyles.styleEditText(entry, max, (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED), (EditText)m_vField);
    // Turning off the saved view state means the view's contents are not restored by the
    // framework; the shown value comes only from the response data.
    m_vField.setSaveEnabled(false);
  }

  @Override
  public void setupField(View.OnFocusChangeListener fcl, TextWatcher listener) {
    // The starting text is the response's entry value, and the entry's length becomes the maximum
    // length.
    String defaultEntryValue = _responseData.getEntryValue();
    getIntegerEditText(defaultEntryValue, _responseData.getEntry().getLength());
    ((TextView) m_vField).setOnFocusChangeListener(fcl);
    ((TextView) m_vField).addTextChangedListener(listener);
    setEnableFocusAndSelectAll();

  }
}
