/*
 * Wraps an existing field whose view is a Button and tracks a location-capture state with one of
 * four values. The copy constructor takes over the other field's views and settings so this object
 * draws into the same widgets. setState(String) then turns the field's text into a state with
 * matching button text and color: captured coordinates, a known error text, or an empty value.
 */
package com.evribex.presenter;

import android.widget.Button;

import com.evribex.R;
import com.evribex.utils.CanvasUtils;

public class GpsFieldView extends CanvasField {

    private static final String GPS_CAPTURED = "Location Captured";

    public static final String GPS_CAPTURE      = "Capture Location";
    public static final String GPS_ACC_NOT_MET  = "Location Accuracy Not Met";
    public static final String GPS_NOT_FOUND    = "Location Not Found";

    private GPSState gpsState = GPSState.DEFAULT;

    public GpsFieldView(CanvasField copy) {

        // The views are copied after the base constructor, so this wrapper works on the same
        // widgets as the original field.
        super(copy.sheetController, copy.getEntry(), copy.getResponseData());

        // copy fields
        this.m_vLabel = copy.m_vLabel;
        this.m_vField = copy.m_vField;
        this.m_vExtView = copy.m_vExtView;
        this.m_errorText = copy.m_errorText;
        this.outerLayout = copy.outerLayout;

        this.setValueListValues(copy.getValueListValues());
        this.m_iFieldIndex = copy.m_iFieldIndex;
        this.isVisible = copy.isVisible;

        ((Button)m_vField).setText(GPSState.DEFAULT.getText());
    }

    public void setState(String gpsText){
        // Null or empty means nothing was captured. The state resets and the color returns to the
        // primary text color, but the button text is left as it was.
        if(gpsText == null || gpsText.length() <= 0){
            setState(GPSState.DEFAULT);
            ((Button)m_vField).setTextColor(m_vField.getContext().getResources().getColor(R.color.primaryTextColor));
        } else {
            // Text starting with 'Lat:' is treated as a captured fix, passed to
            // shortenLatLongString with 9 and shown in green.
            if (gpsText.startsWith("Lat:")) {
                setState(GPSState.CAPTURED);
                ((Button) m_vField).setText(CanvasUtils.shortenLatLongString(gpsText, 9));
                ((Button)m_vField).setTextColor(m_vField.getContext().getResources().getColor(R.color.secondaryGreenColor));
            } else {
                // Any other text is an error. It maps to INACCURATE only when it equals that
                // state's text ignoring case, and to NOT_FOUND otherwise, so even 'Location
                // Captured' ends up as NOT_FOUND here.
                setState(GPSState.fromText(gpsText));
                ((Button)m_vField).setText(gpsState.getText());
                ((Button)m_vField).setTextColor(m_vField.getContext().getResources().getColor(R.color.red_500));
            }
        }
    }

    public void setState(GPSState state){
        gpsState = state;
    }

    public GPSState getState(){
        return gpsState;
    }

    public enum GPSState {

        DEFAULT(R.attr.null_state,GPS_CAPTURE),
        CAPTURED(R.attr.gps_captured,GPS_CAPTURED),
        INACCURATE(R.attr.gps_error,GPS_ACC_NOT_MET),
        NOT_FOUND(R.attr.gps_error,GPS_NOT_FOUND);

        private final int drawableId;
        private final String buttonText;

        GPSState(int drawableResourceId, String buttonText) {
            this.drawableId = drawableResourceId;
            this.buttonText = buttonText;
        }

        /**
         * Wraps the attribute id in a one-element array.
         */
        public int[] getState() {
            return new int[]{drawableId};
        }

        public String getText(){ return buttonText; }

        public static GPSState fromText(String state){
            if(INACCURATE.buttonText.equalsIgnoreCase(state)){
                return INACCURATE;
            }
            return NOT_FOUND;
        }
    }

}
