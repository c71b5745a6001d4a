// Stand-in for ScrollableNumberPicker (com.michaelmuenzer.android.scrollablennumberpicker), which Maven Central does not serve.
package com.michaelmuenzer.android.scrollablennumberpicker;

/** Told the picker's new value after each change. */
public interface ScrollableNumberPickerListener {
    void onNumberPicked(int value);
}
