/*
 * Adds plus and minus buttons to the integer text field. Each reads the current text, steps it by
 * one within the entry's min and max, and writes it back through setFieldValue. Every press,
 * whether or not the value changed, asks the sheet controller to run its change updates and
 * re-checks errors without scrolling. Error display is overridden so the step buttons take the
 * same error or normal background as the text field.
 */
package com.evribex.presenter;

import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evribex.R;
import com.evribex.model.Entry;
import com.evribex.model.ResponseData;
import com.evribex.utils.CanvasUtils;
import com.evribex.view.activity.CanvasSheetActivity;

public class CanvasFieldStepper extends CanvasFieldInteger
{
    public CanvasFieldStepper(CanvasSheetActivity con, Entry ent, ResponseData response) {
        super(con,ent, response);
    }

    @Override
    public void setupField( View.OnFocusChangeListener focusListener, TextWatcher textWatcher) {
        // The base setup binds m_vField and outerLayout, which the button lookups below depend on.
        super.setupField(focusListener, textWatcher);

        final CanvasField field = this;

        final ImageButton btnIncrement = (ImageButton)outerLayout.findViewById(R.id.btnIncrement);
        final ImageButton btnDecrement = (ImageButton)outerLayout.findViewById(R.id.btnDecrement);


        // Read-only fields get no listeners, and their buttons keep whatever visibility the layout
        // gives them.
        if(isReadonly()){
            return;
        }

        // Only the increment button is null-checked, and the decrement button is used alongside
        // it.
        if (null != btnIncrement) {
            btnIncrement.setVisibility(View.VISIBLE);
            btnDecrement.setVisibility(View.VISIBLE);
            btnIncrement.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Stays null when the text cannot be parsed, which skips the normal step
                    // below.
                    Integer currentVal = null;
                    try {
                        String v1Txt = ((TextView) m_vField).getText().toString();
                        // Empty text counts as 0, so the first press gives 1.
                        currentVal = TextUtils.isEmpty(v1Txt) ? 0 : Integer.parseInt(v1Txt);
                    }
                    catch (Exception ex){
                        // unparsable text: fall back to 1 if allowed
                        if(1 <= CanvasUtils.getDoubleFromString(getEntry().getMax(),Integer.MAX_VALUE)) {
                            // Integer.MAX_VALUE is passed as the fallback for the entry max, so
                            // that bound applies when the entry gives none.
                            setFieldValue("" + 1);
                            update();
                        }
                    }
                    // Excluding Integer.MAX_VALUE keeps currentVal + 1 from wrapping to a negative
                    // number.
                    if (currentVal != null && currentVal < Integer.MAX_VALUE){
                        // The step is refused when it would pass the entry max; for example, with
                        // max 5 the text 5 stays 5.
                        if((currentVal + 1) <= CanvasUtils.getDoubleFromString(getEntry().getMax(),Integer.MAX_VALUE)) {
                            setFieldValue("" + (currentVal + 1));
                            update();
                        }
                    }
                    // Runs even when nothing changed, so change updates and errors are refreshed
                    // on every press.
                    sheetController.afterFieldChangeUpdates();
                    field.updateError(false);
                }

            });
            btnDecrement.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Integer currentVal = null;
                    try {
                        String v1Txt = ((TextView) m_vField).getText().toString();
                        currentVal = TextUtils.isEmpty(v1Txt) ? 0 : Integer.parseInt(v1Txt);
                    }
                    catch (Exception ex){
                        // unparsable text: fall back to -1 if allowed
                        if(-1 >= CanvasUtils.getDoubleFromString(getEntry().getMin(),Integer.MIN_VALUE) ) {
                            setFieldValue("" + -1);
                            update();
                        }
                    }
                    // Mirrors the increment: excluding Integer.MIN_VALUE stops currentVal - 1 from
                    // wrapping, and Integer.MIN_VALUE is the fallback for the entry min.
                    if (currentVal != null && currentVal > Integer.MIN_VALUE) {
                        if((currentVal - 1) >= CanvasUtils.getDoubleFromString(getEntry().getMin(),Integer.MIN_VALUE) ) {
                            setFieldValue("" + (currentVal - 1));
                            update();
                        }
                    }
                    sheetController.afterFieldChangeUpdates();
                    field.updateError(false);
                }

            });
        }

    }

    @Override
    public void setError(String errText, boolean shouldScroll,boolean showAlert) {

        if (!TextUtils.isEmpty(m_errorText.getText().toString())
                && TextUtils.isEmpty(errText)) {
            m_vField.setBackgroundResource(R.drawable.canvas_field_edittext_background_selector);
            m_errorText.setVisibility(View.INVISIBLE);
        } else if (TextUtils.isEmpty(m_errorText.getText().toString())
                && !TextUtils.isEmpty(errText)) {
            if (m_vField.isEnabled()) {
                m_vField.setBackgroundResource(R.drawable.shape_canvas_field_error);
            } else {
                m_vField.setBackgroundResource(R.drawable.shape_canvas_field_disabled_error);
            }
            m_errorText.setVisibility(View.VISIBLE);
        }

        // The step buttons follow the same two transitions so the whole control is outlined
        // together. They are looked up again here because setupField keeps no references to them.
        final ImageButton btnIncrement = (ImageButton)outerLayout.findViewById(R.id.btnIncrement);
        final ImageButton btnDecrement = (ImageButton)outerLayout.findViewById(R.id.btnDecrement);

        if (!TextUtils.isEmpty(m_errorText.getText().toString())
                && TextUtils.isEmpty(errText)) {
            btnIncrement.setBackgroundResource(R.drawable.canvas_field_edittext_background_selector);
            btnDecrement.setBackgroundResource(R.drawable.canvas_field_edittext_background_selector);

        } else if (TextUtils.isEmpty(m_errorText.getText().toString())
                && !TextUtils.isEmpty(errText)) {
            if (m_vField.isEnabled()) {
                btnIncrement.setBackgroundResource(R.drawable.shape_canvas_field_error);
                btnDecrement.setBackgroundResource(R.drawable.shape_canvas_field_error);
            } else {
                btnIncrement.setBackgroundResource(R.drawable.shape_canvas_field_disabled_error);
                btnDecrement.setBackgroundResource(R.drawable.shape_canvas_field_disabled_error);
            }

        }

        // Stored last, since both checks above rely on the previous text.
        m_errorText.setText(errText);
    }

    @Override
    public int getLayoutResourceID() { return R.layout.integer_field; }
}
