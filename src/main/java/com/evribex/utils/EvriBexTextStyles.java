/*
 * Sets the size and weight of TextView text for a fixed set of named styles, and picks one of them
 * for a canvas field label from its Entry. applyCanvasFieldLabelStyle gives non-static entries the
 * label style and picks a style for static-text entries by a marker in the receipt label. Each
 * public applyTextStyle* wrapper passes an enum value to the private applyTextStyle switch, which
 * reads the constant pairs below. The class keeps no state, so calls can come in any order.
 */
package com.evribex.utils;

import android.graphics.Typeface;
import android.widget.TextView;

import com.evribex.model.Entry;

public class EvriBexTextStyles {

    /**
     * Each style pairs a weight constant with a size below; label and subtitle 1 share size 15 and
     * differ only in weight, bold against normal.
     */
    private static final int FONT_TYPEFACE_TITLE = Typeface.BOLD;
    private static final int FONT_TYPEFACE_H2 = Typeface.BOLD;
    private static final int FONT_TYPEFACE_H3 = Typeface.NORMAL;
    private static final int FONT_TYPEFACE_BODY = Typeface.NORMAL;
    private static final int FONT_TYPEFACE_LABEL = Typeface.BOLD;
    private static final int FONT_TYPEFACE_SUBTITLE1 = Typeface.NORMAL;
    private static final int FONT_TYPEFACE_SUBTITLE2 = Typeface.NORMAL;
    private static final int FONT_TYPEFACE_CAPTION = Typeface.NORMAL;
    /**
     * Sizes go to TextView.setTextSize(float), which reads them as scaled pixels, so 22 here means
     * 22sp and follows the user's font scale.
     */
    private static final int FONT_SIZE_TITLE = 22;
    private static final int FONT_SIZE_H2 = 20;
    private static final int FONT_SIZE_H3 = 18;
    private static final int FONT_SIZE_BODY = 17;
    private static final int FONT_SIZE_LABEL = 15;
    private static final int FONT_SIZE_SUBTITLE1 = 15;
    private static final int FONT_SIZE_SUBTITLE2 = 14;
    private static final int FONT_SIZE_CAPTION = 12;

    public static void applyCanvasFieldLabelStyle(TextView textView, Entry entry) {
        // Entry type 9 gets its style from markers in the receipt label
        if (entry.getEntryType() != Entry.Type.STATIC_TEXT) {
            EvriBexTextStyles.applyTextStyleLabel(textView);
        }
        else {
            // Markers are matched as substrings in this order, so a label holding both
            // FONT_TEST_H2 and FONT_TEST_BODY gets H2; the receipt label must be non-null here.
            if (entry.getReceiptLabel().contains("FONT_TEST_TITLE")) {
                EvriBexTextStyles.applyTextStyleTitle(textView);
            }
            else if (entry.getReceiptLabel().contains("FONT_TEST_H2")) {
                EvriBexTextStyles.applyTextStyleH2(textView);
            }
            else if (entry.getReceiptLabel().contains("FONT_TEST_H3")) {
                EvriBexTextStyles.applyTextStyleH3(textView);
            }
            else if (entry.getReceiptLabel().contains("FONT_TEST_BODY")) {
                EvriBexTextStyles.applyTextStyleBody(textView);
            }
            else if (entry.getReceiptLabel().contains("FONT_TEST_LABEL")) {
                EvriBexTextStyles.applyTextStyleLabel(textView);
            }
            else if (entry.getReceiptLabel().contains("FONT_TEST_SUBTITLE1")) {
                EvriBexTextStyles.applyTextStyleSubTitle1(textView);
            }
            else if (entry.getReceiptLabel().contains("FONT_TEST_SUBTITLE2")) {
                EvriBexTextStyles.applyTextStyleSubTitle2(textView);
            }
            else if (entry.getReceiptLabel().contains("FONT_TEST_CAPTION")) {
                // Caption has no TextStyle value, so its size 12 and normal weight are set here
                // directly instead of through applyTextStyle.
                textView.setTextSize(FONT_SIZE_CAPTION);
                textView.setTypeface(null, FONT_TYPEFACE_CAPTION);
            }
            else if (entry.getEntryType() == Entry.Type.STATIC_TEXT) {
                // A static-text entry with none of the markers falls back to the body style, size
                // 17 and normal weight.
                EvriBexTextStyles.applyTextStyleBody(textView);
            }
            else {
                EvriBexTextStyles.applyTextStyleLabel(textView);
            }
        }
    }

    /**
     * Each public wrapper only forwards its enum value, so callers can set a style without naming
     * TextStyle.
     */
    public static void applyTextStyleTitle(TextView textView) {
        applyTextStyle(TextStyle.TITLE, textView);
    }

    public static void applyTextStyleH2(TextView textView) {
        applyTextStyle(TextStyle.H2, textView);
    }

    public static void applyTextStyleH3(TextView textView) {
        applyTextStyle(TextStyle.H3, textView);
    }

    public static void applyTextStyleBody(TextView textView) {
        applyTextStyle(TextStyle.BODY, textView);
    }

    public static void applyTextStyleLabel(TextView textView) {
        applyTextStyle(TextStyle.LABEL, textView);
    }

    public static void applyTextStyleSubTitle1(TextView textView) {
        applyTextStyle(TextStyle.SUBTITLE1, textView);
    }

    public static void applyTextStyleSubTitle2(TextView textView) {
        applyTextStyle(TextStyle.SUBTITLE2, textView);
    }

    private static void applyTextStyle(TextStyle style, TextView textView) {
        // Every TextStyle value has a case; passing null as the typeface makes the view use the
        // platform default font in the requested weight.
        switch (style) {
            case TITLE:
                textView.setTextSize(FONT_SIZE_TITLE);
                textView.setTypeface(null, FONT_TYPEFACE_TITLE);
                break;
            case H2:
                textView.setTextSize(FONT_SIZE_H2);
                textView.setTypeface(null, FONT_TYPEFACE_H2);
                break;
            case H3:
                textView.setTextSize(FONT_SIZE_H3);
                textView.setTypeface(null, FONT_TYPEFACE_H3);
                break;
            case BODY:
                textView.setTextSize(FONT_SIZE_BODY);
                textView.setTypeface(null, FONT_TYPEFACE_BODY);
                break;
            case LABEL:
                textView.setTextSize(FONT_SIZE_LABEL);
                textView.setTypeface(null, FONT_TYPEFACE_LABEL);
                break;
            case SUBTITLE1:
                textView.setTextSize(FONT_SIZE_SUBTITLE1);
                textView.setTypeface(null, FONT_TYPEFACE_SUBTITLE1);
                break;
            case SUBTITLE2:
                textView.setTextSize(FONT_SIZE_SUBTITLE2);
                textView.setTypeface(null, FONT_TYPEFACE_SUBTITLE2);
                break;
        }
    }

    /**
     * Styles that applyTextStyle knows; caption is not among them and is set only inside
     * applyCanvasFieldLabelStyle.
     */
    public enum TextStyle {
        TITLE,
        H2,
        H3,
        BODY,
        LABEL,
        SUBTITLE1,
        SUBTITLE2,
    }
}
