/*
 * Builds a small HUD view that shows a battery icon and a message made from a device nickname and
 * optional detail, then hands it to HudToaster for a short display. toast inflates the layout,
 * fills the text through spanText, and loads the icon as a vector drawable using the view's theme.
 * toast returns whatever HudToaster.doToast reports.
 */
package com.squareup.ui.cardreader;

import android.app.Application;
import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.squareup.hudtoaster.HudToaster;
import com.squareup.marketfont.MarketFont;
import com.squareup.marketfont.MarketSpanKt;
import com.squareup.phrase.Phrase;
import com.squareup.sdk.reader.api.R;
import com.squareup.text.Spannables;
import com.squareup.util.Views;

import javax.inject.Inject;

/**
 * Shows a Hud-style toast with a caller-specified message and icon.
 */
public class BatteryLevelToaster {
  private final Application application;
  private final HudToaster hudToaster;

  @Inject public BatteryLevelToaster(Application application, HudToaster hudToaster) {
    this.application = application;
    this.hudToaster = hudToaster;
  }
  
  /**
   * @param batteryIcon - image to inflate in the toast
   * @return true if the toast was shown, false otherwise.
   */
  public boolean toast(CharSequence deviceNickname, @Nullable CharSequence detail,
      @DrawableRes int batteryIcon) {
    // Inflated from the application context with no parent, so the view is attached nowhere until
    // the toaster shows it.
    View view = View.inflate(application, R.layout.reader_battery_hud, null);

    TextView message = Views.findById(view, R.id.battery_message);
    spanContent(message, deviceNickname, detail);

    final ImageView image = Views.findById(view, R.id.battery_image);
    // The icon is created as a VectorDrawableCompat against the view's theme, so batteryIcon is
    // expected to be a vector drawable resource.
    image.setImageDrawable(VectorDrawableCompat.create(image.getResources(), batteryIcon,
        image.getContext().getTheme()));
    // The icon resource id is stored as the view tag, so the shown icon can be read back from the
    // view.
    image.setTag(batteryIcon);

    return hudToaster.doToast(view, Toast.LENGTH_SHORT);
  }

  private void spanContent(TextView message, CharSequence deviceNickname,
      @Nullable CharSequence detail) {
    message.setText(spanText(message.getContext(), deviceNickname, detail));
  }

  private SpannableString spanText(Context context, CharSequence deviceNickname,
      @Nullable CharSequence detail) {

    // With no detail the text is just the nickname; otherwise the battery_level_hud_content
    // pattern combines nickname and detail under the keys title and message.
    CharSequence charSequence = deviceNickname;

    if (detail != null) {
      charSequence = Phrase.from(context.getResources(), R.string.battery_level_hud_content)
          .put("title", deviceNickname)
          .put("message", detail)
          .format();
    }

    SpannableString string = new SpannableString(charSequence);

    // Within the final string, the nickname text is given the medium market font weight.
    Spannables.spanFirst(string, deviceNickname,
        MarketSpanKt.marketSpanFor(context, MarketFont.Weight.MEDIUM));

    return string;
  }
}
