/*
 * Compound view that inflates its own layout and fills a primary and a secondary label from XML
 * attributes, hiding the secondary label when that attribute is absent or empty.
 */
package com.evribex

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

class OptionButton : RelativeLayout {
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.options_button_v2, this)

        // Indexes 0 and 1 follow the attribute order in the OptionButton styleable, and getString
        // returns null for an unset attribute.
        val array = context.obtainStyledAttributes(attrs, R.styleable.OptionButton)
        val primaryText = array.getString(0)
        val secondaryText = array.getString(1)

        (findViewById<View>(R.id.primaryText) as TextView).text = primaryText
        (findViewById<View>(R.id.secondaryText) as TextView).text = secondaryText
        if (secondaryText.isNullOrEmpty()) {
            (findViewById<View>(R.id.secondaryText) as TextView).visibility = View.GONE
        }

        array.recycle()
    }
}
