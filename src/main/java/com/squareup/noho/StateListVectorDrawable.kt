/*
 * Builds a StateListDrawable from selector XML whose items each name a vector drawable and may
 * name a style, loading every vector with VectorDrawableCompat under a theme made from that style,
 * so one vector can look different per state. It works both as an XML-inflated drawable and
 * through create, which opens a resource, checks that the root tag is a selector, and passes it
 * on. Both paths end in the shared internal inflate, which walks the selector's children, turns
 * each item into a state set, theme and drawable, and adds them in document order.
 */
package com.squareup.noho

import android.content.res.Resources
import android.content.res.Resources.Theme
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.util.SparseArray

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.squareup.sdk.reader.api.R
import com.squareup.ui.android.xml.TagVisitor
import com.squareup.ui.android.xml.nextChildTag
import com.squareup.ui.android.xml.nextSiblingTag

import kotlin.jvm.JvmStatic

import org.xmlpull.v1.XmlPullParser

/**
 * Creates a [StateListDrawable] composed of multiple [VectorDrawableCompat] drawables. These
 * drawables are loaded using themes that can be selected based on the current state, which would
 * let you switch between styles for drawing vectors dynamically.
 *
 *   <selector xmlns:android="http://schemas.android.com/apk/res/android"
 *             xmlns:app="http://schemas.android.com/res-auto"
 *             xmlns:vector="http://schemas.android.com/apk/res-auto">
 *
 *   <!-- Assign a different style to all non-enabled drawables. -->
 *   <item vector:vectorStyle="@style/StyleName"
 *     <!-- It is still possible to specify other attributes. -->
 *     app:state_enabled="false"/>
 *
 *   <!-- Mark a drawable using the default style. -->
 *   <item vector:vectorStyle="@null"
 *     vector:defaultStyle="@style/StyleName"
 *     android:state_focused="true"/>
 *
 *   <item android:drawable="@drawable/ic_star"/>
 *   </selector>
 */
class StateListVectorDrawable : StateListDrawable() {
  override fun inflate(
    resources: Resources,
    parser: XmlPullParser,
    attrs: AttributeSet,
    theme: Resources.Theme?
  ) {
    // A null theme is replaced by an empty new theme before the shared routine runs.
    inflate(this, resources, parser, attrs, theme ?: resources.newTheme())
  }

  companion object {
    const val SELECTOR = "selector"
    const val VECTOR = "vector"

    /**
     * Returns a plain StateListDrawable filled by the shared routine, not an instance of this
     * class.
     */
    @JvmStatic fun create(resources: Resources, drawableId: Int, theme: Theme): Drawable =
        StateListDrawable().also { stateListDrawable ->
          val parser = resources.getXml(drawableId)
          try {
            val root = TagVisitor(parser, parser)
            // The first parser event must be the document start; otherwise check throws
            // IllegalStateException.
            check(root.parser.next() == XmlPullParser.START_DOCUMENT) {
              "Not at beginning of visitRoot"
            }
            check(root.parser.nextChildTag()) { "No root element found" }
            if (root.parser.name == SELECTOR) {
              inflate(stateListDrawable, resources, root.parser, root.attrs, theme)
            } else {
              // Any root other than a selector is rejected with IllegalArgumentException.
              throw IllegalArgumentException("Root differs: " + root.parser.name + " != " + SELECTOR)
            }
          } finally {
            // Closed in finally so the XML parser is released even when a check or inflation
            // throws.
            parser.close()
          }
        }

    private val ITEM_ATTRIBUTES = R.styleable.StateListVectorDrawableItem
    private val ITEM_STYLE = R.styleable.StateListVectorDrawableItem_vectorStyle
    private val ITEM_DEFAULT_STYLE = R.styleable.StateListVectorDrawableItem_defaultStyle
    private val ITEM_DRAWABLE = R.styleable.StateListVectorDrawableItem_android_drawable

    private const val NO_ID = 0
    private const val ITEM = "item"
    private const val DRAWABLE = "drawable"
    private const val DEFAULT_STYLE = "defaultStyle"
    private const val STYLE = "vectorStyle"

    internal fun inflate(
      stateListDrawable: StateListDrawable,
      resources: Resources,
      parser: XmlPullParser,
      attrs: AttributeSet,
      baseTheme: Theme
    ) {
      // Set once an item tag is seen; child tags with other names are skipped without error.
      var items = false
      // Themes are cached by style resource id for this one call, so items that share a style
      // share one Theme.
      val themeCache = SparseArray<Theme>()
      val visitor = TagVisitor(parser, attrs)
      // Walks every child tag of the selector.
      if (visitor.parser.nextChildTag()) {
        do {
          if (visitor.parser.name == ITEM) {
            items = true

            val states = ArrayList<Int>()
            var stateStyle = NO_ID
            var defaultStyle = NO_ID
            var drawable = NO_ID

            // Each attribute of the item reaches the callback by name; the three known names fill
            // the ids and every other name becomes a state entry.
            visitor.visitStyledAttributes(baseTheme, ITEM_ATTRIBUTES) { attr ->
              when (attr.name) {
                STYLE -> stateStyle = attr.styled.getResourceId(ITEM_STYLE, NO_ID)
                DEFAULT_STYLE -> defaultStyle = attr.styled.getResourceId(ITEM_DEFAULT_STYLE, NO_ID)
                DRAWABLE -> drawable = attr.styled.getResourceId(ITEM_DRAWABLE, NO_ID)
                else -> {
                  val attrValue = attrs.getAttributeBooleanValue(attr.index, false)
                  // Uses the StateListDrawable sign convention: app:state_enabled="false" adds the
                  // negated state id, which matches only when the state is absent.
                  states.add(if (attrValue) attr.nameResource else -attr.nameResource)
                }
              }
            }

            // Every item must name a drawable; the message includes the parser's current line.
            if (drawable == NO_ID) {
              throw IllegalArgumentException(
                  "drawable cannot be undefined at " + parser.lineNumber)
            }

            val theme = when {
              stateStyle == NO_ID && defaultStyle == NO_ID -> baseTheme
              else -> {
                // A vector style wins over the default style; vectorStyle="@null" resolves to
                // NO_ID, so defaultStyle is used.
                val targetStyle = if (stateStyle == NO_ID) defaultStyle else stateStyle
                // The new theme starts empty and only the target style is applied (force = true),
                // so nothing is inherited from baseTheme.
                themeCache[targetStyle] ?: resources.newTheme().also { theme ->
                  theme.applyStyle(targetStyle, true)
                  themeCache.put(targetStyle, theme)
                }
              }
            }

            val drawableCompat =
              VectorDrawableCompat.create(resources, drawable, theme)
            // StateListDrawable picks the first entry whose states match, so XML order sets
            // priority and an item with no states matches anything.
            stateListDrawable.addState(states.toIntArray(), drawableCompat)
          }
        } while (visitor.parser.nextSiblingTag())
      }

      // A selector without any item tags throws IllegalArgumentException.
      require(items) { "There are no items" }
    }
  }
}
