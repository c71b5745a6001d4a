/*
 * Wires cart entry view models and inflaters into Dagger, with qualifier annotations choosing
 * among variants. Each of the three view model factory providers builds a
 * RealCartEntryViewModelFactory from the same injected formatter, settings and resources plus a
 * Config that holds a text size in pixels and nine text styles. The TwoTone config is its own
 * binding, fed into its factory through the @TwoTone qualifier, while the SplitTicket and Cart
 * configs are built inline. Those two share identical styles and differ only in text size; the
 * TwoTone variant mixes gray shades and weights.
 */
package com.squareup.ui.cart;

import android.app.Application;

import com.squareup.quantity.PerUnitFormatter;
import com.squareup.sdk.reader.api.R;
import com.squareup.text.durationformatter.DurationFormatter;
import com.squareup.text.durationformatter.LongDuration;
import com.squareup.tickets.voidcomp.VoidCompSettings;
import com.squareup.ui.cart.RealCartEntryViewModelFactory.Config;
import com.squareup.util.Res;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;

import java.lang.annotation.Target;

import javax.inject.Qualifier;

import static com.squareup.marketfont.MarketFont.Weight.MEDIUM;
import static com.squareup.marketfont.MarketFont.Weight.REGULAR;
import static java.lang.annotation.ElementType.FIELD;
import static java.lang.annotation.ElementType.METHOD;
import static java.lang.annotation.ElementType.PARAMETER;

@Module
public abstract class CartEntryModule {
  @Binds @Checkout abstract CartEntryViewsFactory.CartEntryViewInflater provideCheckoutCartEntryViewInflater(
      CartEntryViewsFactory.CartEntryViewInflater.CheckoutCartEntryViewInflater inflater);

  /**
   * Without distinct qualifiers, the three CartEntryViewModelFactory bindings in this module would
   * clash as duplicate bindings of one type.
   */
  @Qualifier
  @Target({ METHOD, PARAMETER, FIELD })
  public @interface TwoTone {
  }

  /**
   * The nine styles are positional, so their order must match the Config constructor: dark gray
   * regular first and second, dark gray medium third and eighth, medium gray regular fourth to
   * seventh, and cyan medium last.
   */
  @Provides @TwoTone static Config provideTwoToneConfig(Application application,
      PerUnitFormatter perUnitFormatter, VoidCompSettings voidCompSettings, Res res,
      @LongDuration DurationFormatter durationFormatter) {
    // getDimensionPixelSize converts the dimension into whole pixels for the device's density.
    return new Config(res.getDimensionPixelSize(R.dimen.marin_text_default),
        new Config.Style(R.color.marin_dark_gray, REGULAR),
        new Config.Style(R.color.marin_dark_gray, REGULAR),
        new Config.Style(R.color.marin_dark_gray, MEDIUM),
        new Config.Style(R.color.marin_medium_gray, REGULAR),
        new Config.Style(R.color.marin_medium_gray, REGULAR),
        new Config.Style(R.color.marin_medium_gray, REGULAR),
        new Config.Style(R.color.marin_medium_gray, REGULAR),
        new Config.Style(R.color.marin_dark_gray, MEDIUM),
        new Config.Style(R.color.noho_standard_cyan, MEDIUM)
    );
  }

  @Provides @TwoTone static CartEntryViewModelFactory provideTwoToneCartEntryViewModelFactory(
      Application application, PerUnitFormatter perUnitFormatter,
      VoidCompSettings voidCompSettings, Res res,
      @LongDuration DurationFormatter durationFormatter,
      @TwoTone Config config) {
    return new RealCartEntryViewModelFactory(application, perUnitFormatter, voidCompSettings, res,
        config, durationFormatter);
  }

  /**
   * Selects the variant sized by the help text dimension.
   */
  @Qualifier @Target({ METHOD, PARAMETER, FIELD }) public @interface SplitTicket {
  }

  @Provides @SplitTicket static CartEntryViewModelFactory provideSplitTicketCartEntryViewModelFactory(
      Application application, PerUnitFormatter perUnitFormatter,
      VoidCompSettings voidCompSettings, Res res,
      @LongDuration DurationFormatter durationFormatter) {

    // Every style is dark gray medium except the last, cyan medium, matching the Cart config; only
    // the text dimension differs.
    Config splitTicketConfig =
        new Config(res.getDimensionPixelSize(R.dimen.marin_text_help),
            new Config.Style(R.color.marin_dark_gray, MEDIUM),
            new Config.Style(R.color.marin_dark_gray, MEDIUM),
            new Config.Style(R.color.marin_dark_gray, MEDIUM),
            new Config.Style(R.color.marin_dark_gray, MEDIUM),
            new Config.Style(R.color.marin_dark_gray, MEDIUM),
            new Config.Style(R.color.marin_dark_gray, MEDIUM),
            new Config.Style(R.color.marin_dark_gray, MEDIUM),
            new Config.Style(R.color.marin_dark_gray, MEDIUM),
            new Config.Style(R.color.noho_standard_cyan, MEDIUM)
        );

    return new RealCartEntryViewModelFactory(application, perUnitFormatter, voidCompSettings, res,
        splitTicketConfig, durationFormatter);
  }

  @Qualifier @Target({ METHOD, PARAMETER, FIELD }) public @interface Cart {
  }

  @Provides @Cart static CartEntryViewModelFactory provideCartCartEntryViewModelFactory(
      Application application, PerUnitFormatter perUnitFormatter,
      VoidCompSettings voidCompSettings, Res res,
      @LongDuration DurationFormatter durationFormatter) {

    // Same styles as the split ticket config, but sized by the default text dimension, which is
    // also what the TwoTone config uses.
    Config cartConfig = new Config(res.getDimensionPixelSize(R.dimen.marin_text_default),
        new Config.Style(R.color.marin_dark_gray, MEDIUM),
        new Config.Style(R.color.marin_dark_gray, MEDIUM),
        new Config.Style(R.color.marin_dark_gray, MEDIUM),
        new Config.Style(R.color.marin_dark_gray, MEDIUM),
        new Config.Style(R.color.marin_dark_gray, MEDIUM),
        new Config.Style(R.color.marin_dark_gray, MEDIUM),
        new Config.Style(R.color.marin_dark_gray, MEDIUM),
        new Config.Style(R.color.marin_dark_gray, MEDIUM),
        new Config.Style(R.color.noho_standard_cyan, MEDIUM)
    );

    return new RealCartEntryViewModelFactory(application, perUnitFormatter, voidCompSettings, res,
        cartConfig, durationFormatter);
  }

  /**
   * Qualifies only the inflater binding at the top of the module, not a view model factory.
   */
  @Qualifier @Target({ METHOD, PARAMETER, FIELD }) public @interface Checkout {
  }
}
