package com.squareup.register.tutorial;

import android.content.Context;
import android.text.Spannable;

import androidx.annotation.StringRes;

import com.squareup.marketfont.MarketFont;
import com.squareup.marketfont.MarketSpanKt;
import com.squareup.phrase.Phrase;
import com.squareup.text.Spannables;
import com.squareup.ui.fonts.utils.FontSpan;
import com.squareup.util.Res;

public class TutorialPhrases {

  /**
   * Given a phrase nested within a string resource, add a medium weight spannable to the nested
   * phrase.
   */
  public static Phrase addMediumWeight(Context context, Res res, @StringRes int outer,
      String innerTextKey, @StringRes int inner) {
    // A new span is built on each call, so separate results never share a span instance.
    FontSpan weightSpan = MarketSpanKt.marketSpanFor(context, MarketFont.Weight.MEDIUM);
    Spannable innerText = Spannables.span(res.getString(inner), weightSpan);
    // innerTextKey must name a placeholder in the outer string, or Phrase rejects the key. The
    // caller must still format the result.
    return res.phrase(outer).put(innerTextKey, innerText);
  }
}
