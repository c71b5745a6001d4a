/*
 * Drives the split-tender layout. On construction it looks up the action bar and recycler view,
 * gives the recycler a vertical linear layout and attaches the adapter. Each showRendering call
 * points the back handler and the action bar's up button at the new rendering's callbacks, sets
 * the title, and hands the whole rendering to the adapter. Factory builds a fresh adapter from the
 * injected money formatter and locale helper and pairs it with the given view.
 */
package com.squareup.checkoutflow.separatetender

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.squareup.glyph.GlyphTypeface
import com.squareup.marin.widgets.ActionBarView
import com.squareup.marin.widgets.MarinActionBar
import com.squareup.money.MoneyLocaleHelper
import com.squareup.protos.common.Money
import com.squareup.sdk.reader.api.R
import com.squareup.text.Formatter
import com.squareup.util.findById
import javax.inject.Inject
import shadow.com.squareup.workflow.ui.ContainerHints
import shadow.com.squareup.workflow.ui.LayoutRunner
import shadow.com.squareup.workflow.ui.setBackHandler

class SeparateTenderCoordinator(
  private val view: View,
  private val adapter: SeparateTenderAdapter
) : LayoutRunner<SeparateTenderData> {

  private lateinit var actionBar: MarinActionBar
  private lateinit var recyclerView: RecyclerView

  init {
    // Must run before the next lines, since the lateinit fields throw if read before assignment.
    bindViews(view)
    recyclerView.layoutManager =
      LinearLayoutManager(view.context).apply { orientation = RecyclerView.VERTICAL }
    recyclerView.adapter = adapter
  }

  override fun showRendering(
    rendering: SeparateTenderData,
    containerHints: ContainerHints
  ) {
    // Replaced on every rendering so back always invokes the latest rendering's callback rather
    // than a stale one.
    view.setBackHandler { rendering.onBackHandler() }
    updateActionBar(rendering)
    adapter.setTenders(rendering)
  }

  private fun updateActionBar(rendering: SeparateTenderData) {
    actionBar.config = actionBar.config.buildUpon().apply {
      setUpButtonGlyphAndText(GlyphTypeface.Glyph.X, rendering.title)
      // Wrapped in a Runnable for the action bar's builder. Like the back handler, it captures
      // this rendering's callback.
      showUpButton(Runnable { rendering.upButtonAction() })
    }.build()
  }

  private fun bindViews(view: View) {
    actionBar = ActionBarView.findIn(view)
    recyclerView = view.findById(R.id.split_tender_amount_recycler_view)
  }

  class Factory @Inject constructor(
    private val moneyFormatter: Formatter<Money>,
    private val moneyLocaleHelper: MoneyLocaleHelper
  ) {
    /**
     * Each call creates its own adapter, so two coordinators never share adapter data.
     */
    fun create(view: View): SeparateTenderCoordinator {
      val adapter = SeparateTenderAdapter(moneyFormatter, moneyLocaleHelper)
      return SeparateTenderCoordinator(view, adapter)
    }
  }
}
