/*
 * Star-rating field whose bar progress is the stored answer. setupField attaches a change listener
 * that writes the progress into the response data, refreshes the error and tells the sheet
 * controller. setFieldValue writes a value, shows it on the bar, then reads it back, so the stored
 * text always matches what the bar shows.
 */
package com.evribex.presenter;

import android.text.TextWatcher;
import android.view.View;
import android.widget.RatingBar;

import com.evribex.R;
import com.evribex.model.Entry;
import com.evribex.model.ResponseData;
import com.evribex.utils.CanvasUtils;
import com.evribex.view.activity.CanvasSheetActivity;

public class CanvasFieldRating extends CanvasField {

  /**
   * Constructor
   *
   * @param context       the sheet context
   * @param entry         the field's model
   * @param responseData the field's Model Instance...(instance model data)
   */
  public CanvasFieldRating(CanvasSheetActivity context, Entry entry, ResponseData responseData) {
    super(context, entry, responseData);
  }

  /**
   * Left empty, so a general refresh never overwrites the bar from the response data.
   */
  @Override
  public void update() {
    // Do Nothing
  }

  @Override
  public void setupField(View.OnFocusChangeListener fcl, TextWatcher listener) {
    super.setupField(fcl, listener);
    final RatingBar ratingField = (RatingBar) m_vField;
    // A read-only field becomes an indicator, so the user can't change the rating.
    ratingField.setIsIndicator(isReadonly());
    ratingField.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
      @Override
      public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Called for its side effect of copying the new progress into the response data before
        // validation runs.
        getFieldValue();
        updateError(true);
        sheetController.afterFieldChangeUpdates();
      }
    });
    applyFieldValue();
  }

  @Override
  public String getFieldValue() {
    // A progress of 0 is stored as "", so an unrated field counts as empty rather than as "0".
    if (((RatingBar) m_vField).getProgress() > 0)
      _responseData.setValue(String.valueOf(((RatingBar) m_vField).getProgress()));
    else
      _responseData.setValue("");
    return _responseData.getValue();
  }

  @Override
  public void setFieldValue(String value) {
    _responseData.setValue(value);
    applyFieldValue();
    // Reading back normalises the stored text: "3.7" is shown as 3 and stored as "3", and "0" is
    // stored as "".
    getFieldValue();
  }

  private void applyFieldValue() {
    // Text that can't be parsed falls back to 0, and fractions are truncated by the int cast.
    int rating = (int)CanvasUtils.getDoubleFromString(_responseData.getValue().trim(), 0);
    ((RatingBar) m_vField).setProgress(rating);
  }

  @Override
  public int getLayoutResourceID() {
    // Read-only fields inflate a separate disabled rating layout.
    if (isReadonly()) {
      return R.layout.field_rating_disabled;
    } else {
      return R.layout.field_rating;
    }
  }
}
