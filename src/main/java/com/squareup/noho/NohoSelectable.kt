/*
 * Builds a checkable row that shows a label at the start and, at the end, either a text value or a
 * color swatch, never both. Setting value clears color and setting color clears value, and each
 * setter calls updateViews, which adds or removes the end child and marks the constraints stale.
 * The next onMeasure rebuilds a ConstraintSet from whichever children exist. Checked state is kept
 * in a plain field and reaches drawables through onCreateDrawableState.
 */
package com.squareup.noho

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Checkable
import android.widget.ImageView
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.StyleRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.END
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.START
import androidx.constraintlayout.widget.ConstraintSet.TOP
import com.squareup.sdk.reader.api.R
import com.squareup.ui.text.textappearance.SquareTextAppearance
import kotlin.properties.Delegates

/** State array indicating this view is checked. */
private val SELECTABLE_CHECKED_STATES = intArrayOf(android.R.attr.state_checked)

/**
 * A checkable row with a label and either a text value or a color swatch.
 */
class NohoSelectable @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  @AttrRes defStyleAttr: Int = R.attr.sqSelectableStyle
) : ConstraintLayout(context, attrs, defStyleAttr), Checkable {

  // Backing field for Checkable; toggle and setChecked both refresh the drawable state so the
  // change becomes visible.
  private var checkedState = false

  // Zero means no swatch; any other color creates or recolors the swatch view.
  @ColorInt var color = 0
    set(value) {
      if (value != field) {
        // Clearing value first keeps value and swatch mutually exclusive; for example, setting
        // color to red while value is "A" removes the value view, then adds a red swatch.
        this.value = null
        field = value
        updateViews()
        colorView?.setBackgroundColor(value)
      }
    }
  var value: String? = null
    set(value) {
      if (value != field) {
        // Setting color to 0 removes any swatch before the value view is created.
        color = 0
        field = value
        updateViews()
        // valueView is non-null here only when value is non-empty, because updateViews has just
        // created or removed it.
        valueView?.text = value
      }
    }

  private var colorView: ImageView? = null
  private var valueView: NohoLabel? = null
  private val labelView = NohoLabel(context)
  // Used as the margin at the label's start and end and at the value view's end.
  private val textPadding: Int = context.resources.getDimensionPixelOffset(R.dimen.noho_gap_16)

  var labelAppearanceId: Int by Delegates.observable(0) { _, old, new ->
      if (old != new) {
        // Zero is ignored by setAppearanceId, so clearing this id leaves the last appearance in
        // place.
        labelView.setAppearanceId(new)
      }
    }
  var valueAppearanceId: Int by Delegates.observable(0) { _, old, new ->
    if (old != new) {
      // When no value view exists yet, updateViews applies this id once it creates one.
      valueView?.setAppearanceId(new)
    }
  }

  var label: String
    get() = labelView.text.toString()
    set(value) {
      labelView.text = value
    }

  override fun isChecked(): Boolean = checkedState

  override fun toggle() {
    checkedState = !checkedState
    refreshDrawableState()
  }

  override fun setChecked(checked: Boolean) {
    checkedState = checked
    refreshDrawableState()
  }

  override fun onCreateDrawableState(extraSpace: Int): IntArray {
    // Reserves one extra slot so the checked state can be merged into the array from super.
    val drawableState = super.onCreateDrawableState(extraSpace + 1)
    if (checkedState) mergeDrawableStates(drawableState, SELECTABLE_CHECKED_STATES)
    return drawableState
  }

  // value is read before color, so when both attributes are set the color setter clears the value
  // and the swatch wins.
  init {
    context.obtainStyledAttributes(
        attrs, R.styleable.NohoSelectable, defStyleAttr, R.style.Widget_Noho_Selectable
    ).apply {
      try {
        minHeight = getDimensionPixelSize(R.styleable.NohoSelectable_android_minHeight, 0)
        label = getString(R.styleable.NohoSelectable_sqLabel) ?: ""
        value = getString(R.styleable.NohoSelectable_sqValue)
        color = getColor(R.styleable.NohoSelectable_sqColor, 0)
        labelAppearanceId = getResourceId(R.styleable.NohoSelectable_sqLabelAppearance, 0)
        valueAppearanceId = getResourceId(R.styleable.NohoSelectable_sqValueAppearance, 0)
        isChecked = getBoolean(R.styleable.NohoSelectable_android_checked, false)
        isEnabled = getBoolean(R.styleable.NohoSelectable_android_enabled, true)
      } finally {
        recycle()
      }
    }

    labelView.apply {
      // The appearance was already applied by the observer when the attribute was non-zero; this
      // applies it again.
      setAppearanceId(labelAppearanceId)
      id = R.id.selectable_label
      gravity = Gravity.CENTER_VERTICAL or Gravity.START
      ellipsize = TextUtils.TruncateAt.END
      // Lets the label follow the row's pressed and checked states.
      isDuplicateParentStateEnabled = true
    }
    addView(labelView)
  }

  private fun updateViews() {
    var viewChanged = false
    val currentValueVisible = valueView != null
    // An empty string counts as no value, so setting value to "" removes the value view.
    val valueVisible = value.isNullOrEmpty().not()
    if (!currentValueVisible && valueVisible) {
      valueView = NohoLabel(context).apply {
        id = R.id.selectable_value
        gravity = Gravity.CENTER_VERTICAL or Gravity.END
        isDuplicateParentStateEnabled = true
        setAppearanceId(valueAppearanceId)
      }
      addView(valueView)
      viewChanged = true
    } else if (currentValueVisible && !valueVisible) {
      removeView(valueView)
      valueView = null
      viewChanged = true
    }

    val currentColorVisible = colorView != null
    val colorVisible = color != 0
    if (!currentColorVisible && colorVisible) {
      colorView = ImageView(context).apply {
        id = R.id.selectable_color
      }
      addView(colorView)
      viewChanged = true
    } else if (currentColorVisible && !colorVisible) {
      removeView(colorView)
      colorView = null
      viewChanged = true
    }

    if (viewChanged) {
      // Constraints are only flagged here; addView and removeView request a layout, and the next
      // onMeasure rebuilds them.
      updateConstraints = true
    }
  }

  // Declared after init, so its initializer runs after init's setters and the first measure always
  // builds constraints.
  private var updateConstraints = true

  override fun onMeasure(
    widthMeasureSpec: Int,
    heightMeasureSpec: Int
  ) {
    if (updateConstraints) {
      // Cleared before rebuilding so later measure passes reuse the constraints until a child is
      // added or removed.
      updateConstraints = false
      updateConstraints()
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
  }

  private fun updateConstraints() {
    val layout = ConstraintSet().apply {
      // Picks what the label's end is attached to: the value view's start, else the swatch's
      // start, else the parent's end.
      val endAnchor = if (valueView != null) {
        constrainHeight(R.id.selectable_value, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT)
        constrainWidth(R.id.selectable_value, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        connect(R.id.selectable_value, TOP, PARENT_ID, TOP)
        connect(R.id.selectable_value, BOTTOM, PARENT_ID, BOTTOM)
        connect(R.id.selectable_value, END, PARENT_ID, END, textPadding)
        R.id.selectable_value to START
      } else if (colorView != null) {
        constrainHeight(R.id.selectable_color, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT)
        constrainWidth(R.id.selectable_color, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT)
        // Height matches the row and the 1:1 ratio makes the swatch a square of that height.
        setDimensionRatio(R.id.selectable_color, "1:1")
        connect(R.id.selectable_color, TOP, PARENT_ID, TOP)
        connect(R.id.selectable_color, BOTTOM, PARENT_ID, BOTTOM)
        connect(R.id.selectable_color, END, PARENT_ID, END)
        R.id.selectable_color to START
      } else {
        PARENT_ID to END
      }
      constrainHeight(R.id.selectable_label, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT)
      constrainWidth(R.id.selectable_label, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT)
      connect(R.id.selectable_label, TOP, PARENT_ID, TOP)
      connect(R.id.selectable_label, START, PARENT_ID, START, textPadding)
      connect(R.id.selectable_label, BOTTOM, PARENT_ID, BOTTOM)
      // The label fills the space between the parent start and the chosen anchor, with textPadding
      // on both sides.
      connect(R.id.selectable_label, END, endAnchor.first, endAnchor.second, textPadding)
    }
    layout.applyTo(this)
  }

}

private fun NohoLabel.setAppearanceId(@StyleRes styleId: Int) {
  // Zero means no style, so nothing is loaded.
  if (styleId != 0) {
    apply(SquareTextAppearance.loadFromStyle(context, styleId))
  }
}
