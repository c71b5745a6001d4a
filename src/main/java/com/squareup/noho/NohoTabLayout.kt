/*
 * A horizontal scroll strip that turns each NohoTabItem child into a label tab held in one inner
 * LinearLayout. Every addView overload goes to addViewInternal, which rejects other view types,
 * wraps the item in a Tab with the next position and wires its click handler. A click on an
 * unselected tab first updates selection across all tabs, then calls the listener set through
 * setTabSelectedListener. Selection state is kept only in each label's isSelected flag.
 */
package com.squareup.noho

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.appcompat.view.ContextThemeWrapper
import com.squareup.debounce.DebouncedOnClickListener
import com.squareup.sdk.reader.api.R

class NohoTabLayout @JvmOverloads constructor(
  context: Context,
  attributeSet: AttributeSet? = null,
  defStyleAttr: Int = 0,
  defStyleRes: Int = R.style.Widget_Noho_TabLayout
) : HorizontalScrollView(
    context,
    attributeSet,
    defStyleAttr,
    defStyleRes
) {

  private val tabs: MutableList<Tab> = ArrayList()
  private var tabSelectedListener: (Tab) -> Unit = {}
  private val tabsContainer = LinearLayout(context)

  init {
    isHorizontalScrollBarEnabled = false
    isFillViewport = true
    // super.addView is needed here because this class's own addView overrides would reject the
    // LinearLayout as a non-tab child.
    super.addView(tabsContainer, 0, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
  }

  /**
   * Index, params and size arguments are ignored in every overload, so tabs are always appended in
   * the order added.
   */
  override fun addView(child: View) = addViewInternal(child)

  override fun addView(
    child: View,
    index: Int
  ) = addViewInternal(child)

  override fun addView(
    child: View,
    params: ViewGroup.LayoutParams?
  ) = addViewInternal(child)

  override fun addView(
    child: View,
    width: Int,
    height: Int
  ) = addViewInternal(child)

  override fun addView(
    child: View,
    index: Int,
    params: ViewGroup.LayoutParams?
  ) = addViewInternal(child)

  val tabCount: Int
    get() = tabs.size

  val selectedTabPosition: Int
    get() = tabs.first { it.isSelected }.position

  fun setTabSelectedListener(tabSelectedListener: (Tab) -> Unit) {
    this.tabSelectedListener = tabSelectedListener
  }

  /**
   * Selecting in code does not invoke the tab-selected listener; only clicks do.
   */
  fun setSelected(tab: Int) = updateSelectedTabs(tab)

  fun getTabAt(index: Int): Tab {
    return tabs[index]
  }

  private fun updateSelectedTabs(tabIndex: Int) {
    check(tabIndex < tabs.size)
    // With three tabs and index 1, tab 1 becomes selected and tabs 0 and 2 are cleared.
    tabs.forEachIndexed { i, tab ->
      tab.isSelected = tabIndex == i
    }
  }

  private fun addViewInternal(child: View) {
    check(child is NohoTabItem) {
      "NohoTabLayout cannot host ${child::class.java}, it can only host children besides NohoTabItem."
    }
    tabs.add(Tab(
        context,
        child as NohoTabItem,
        tabs.size
    ).apply {
      setOnClickListener {
        updateSelectedTabs(position)
        tabSelectedListener(this)
      }
      // Only the first tab added starts selected, so position 0 is the default selection.
      isSelected = position == 0
      tabsContainer.addView(view)
    })
  }

  class Tab constructor(
    context: Context,
    tabItem: NohoTabItem,
    val position: Int
  ) {
    internal val view = NohoLabel(
        ContextThemeWrapper(context, R.style.Widget_Noho_Tab)
    ).apply {
      apply(NohoLabel.Type.LABEL_2)
      val height = context.resources.getDimensionPixelSize(R.dimen.noho_tab_height)
      // Zero width with weight 1 splits the container width equally among tabs, and isFillViewport
      // stretches the container to the scroll view.
      layoutParams = LinearLayout.LayoutParams(0, height, 1f)
      text = tabItem.text
      contentDescription = tabItem.contentDescription
    }

    val text: CharSequence
      get() = view.text

    var isSelected: Boolean
      get() = view.isSelected
      internal set(value) {
        view.isSelected = value
      }

    internal fun setOnClickListener(listener: () -> Unit) = view.setOnClickListener(object : DebouncedOnClickListener() {
      // Clicks on the tab that is already selected are ignored.
      override fun doClick(view: View) {
        val label = view as NohoLabel
        if (!label.isSelected) listener()
      }
    })
  }

}
