/*
 * Maps a numeric response onto a SeekBar, whose progress starts at zero, by offsetting it with the
 * entry minimum. For entries whose receipt label contains SLIDER_TENTHS, it also scales by ten so
 * the bar steps in tenths. setupField reads the range, fills the footer labels, seeds a default
 * value and then pushes the stored value into the bar. From then on, a progress change writes the
 * value back, notifies the sheet controller and refreshes the header label. Read-only sliders
 * swallow touches instead of listening for changes.
 */
package com.evribex.presenter;

import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evribex.R;
import com.evribex.model.Entry;
import com.evribex.model.ResponseData;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.Logger;
import com.evribex.view.activity.CanvasSheetActivity;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Slider field type.
 */
public class CanvasFieldSlider extends CanvasField {

    TextView seekValue;
    SeekBar seekBar;

    private static final int DEFAULT_MIN = 1;
    private static final int DEFAULT_MAX = 10;

    /**
     * After setupField runs, this holds the minimum already multiplied by subIncrements, which is
     * the offset between progress and value.
     */
    int entryMin = 0;
    /**
     * 1 for whole numbers, 10 when the bar counts tenths.
     */
    int subIncrements = 1;

    public CanvasFieldSlider(CanvasSheetActivity con, Entry ent, ResponseData response) {
        super(con, ent, response);
    }

    @Override
    public void setupField( View.OnFocusChangeListener focusListener, TextWatcher textWatcher) {
        seekBar = (SeekBar) m_vField.findViewById(R.id.slider);
        sheetController.getString(R.string.min);
        sheetController.getString(R.string.max);

        View seekHeader = m_vField.findViewById(R.id.slider_header);
        seekValue = (TextView) seekHeader.findViewById(R.id.slider_value);

        entryMin = (int)CanvasUtils.getDoubleFromString(getEntry().getMin(), DEFAULT_MIN);
        // Without a parsable maximum the range spans ten values from the minimum; for example, min
        // 1 gives max 10.
        int entryMax = (int)CanvasUtils.getDoubleFromString(getEntry().getMax(), entryMin + DEFAULT_MAX - 1);

        View seekFooter = m_vField.findViewById(R.id.slider_footer);

        ((TextView)seekFooter.findViewById(R.id.slider_max)).setText(valueToLocaleValue(String.valueOf(entryMax)));
        ((TextView)seekFooter.findViewById(R.id.slider_min)).setText(valueToLocaleValue(String.valueOf(entryMin)));

        if(getEntry().getReceiptLabel().contains("SLIDER_TENTHS")){
            subIncrements = 10;
            ((TextView)seekFooter.findViewById(R.id.slider_max)).setText(String.valueOf(entryMax * 1f));
            ((TextView)seekFooter.findViewById(R.id.slider_min)).setText(String.valueOf(entryMin * 1f));
        }
        //calculate then set the max and min based on the entries, then set the defaults from the values themselves
        entryMin *= subIncrements;
        // Example: min 1 and max 10 with tenths give entryMin 10 and a bar max of 90, so progress
        // 0..90 stands for 1.0..10.0. Without tenths the bar max is 9.
        seekBar.setMax((entryMax * subIncrements) - entryMin);

        //if no value, set the default to the min value
        if(CanvasUtils.isEmpty(_responseData.getValue())){
            // entryMin is already scaled here, so dividing by subIncrements recovers the entry
            // minimum as the fallback default.
            int def = (int)CanvasUtils.getDoubleFromString(getEntry().getDefaultValue(),entryMin / subIncrements);
            _responseData.setValue(String.valueOf(def));
        }

        // Runs before the listener is attached, so the initial setProgress does not trigger sheet
        // updates.
        applyFieldValue();

        seekBar.setClickable(isReadonly());
        if(!isReadonly()){
            seekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    updateResponse();
                    sheetController.afterFieldChangeUpdates();
                    update();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }else {
            //readonly: swallow all touches
            seekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }

    public void update() {
        String val = valueToLocaleValue(getFieldValue());
        seekValue.setText(val);
    }

    public String getFieldValue() { return _responseData.getValue(); }

    private void applyFieldValue() {
        // Converts the value to progress: '2.5' with tenths and min 1 gives 25 - 10 = 15. Without
        // tenths the cast truncates, so '2.7' gives 1 and is written back as '2'.
        int i = (int)(CanvasUtils.getDoubleFromString(_responseData.getValue().trim(),0) * subIncrements) - entryMin;
        seekBar.setProgress(i);
        // SeekBar keeps progress within 0..max, so writing it back pulls an out-of-range value to
        // the nearest end of the range.
        updateResponse(); // in case the numbers changed
        update();
    }

    private void updateResponse(){
        if(getEntry().getReceiptLabel().contains("SLIDER_TENTHS")){
            // Float division keeps the tenth, e.g. (15 + 10) / 10 = 2.5. The other branch uses
            // integer division, which is exact because subIncrements is 1 there.
            _responseData.setValue(String.valueOf(((seekBar.getProgress() + (entryMin *1f)) / subIncrements)));
        }else{
            _responseData.setValue(String.valueOf((seekBar.getProgress() + entryMin) / subIncrements));
        }
    }

    /**
     * Parses with English number rules and reprints the result as a float for tenths or as a whole
     * number otherwise. Unparsable text is logged and returned unchanged.
     */
    private String valueToLocaleValue(String value){
        try {
            if(subIncrements > 1) {
                return String.valueOf(NumberFormat.getInstance(Locale.ENGLISH).parse(value).floatValue());
            }else{
                return String.valueOf(NumberFormat.getInstance(Locale.ENGLISH).parse(value).longValue());
            }
        } catch(Exception e) {
            Logger.logException(e);
        }
        return value;
    }

    public void setFieldValue(String value) {
        _responseData.setValue(value);
        applyFieldValue();
    }

    public int getLayoutResourceID() {
        // The read-only layout must still contain the slider ids that setupField looks up.
        if(isReadonly()){
            return R.layout.field_slider_disabled;
        }
        return R.layout.field_slider;
    }

}
