/*
 * Renders the card-present refund screen from the runner's screen-data stream, showing a glyph
 * message and an optional refund total. An up button offers cancellation through the runner.
 */
package com.squareup.refund

import android.view.View
import android.widget.TextView
import com.squareup.glyph.GlyphTypeface
import com.squareup.marin.widgets.ActionBarView
import com.squareup.marin.widgets.MarinActionBar
import com.squareup.marin.widgets.MarinGlyphMessage
import com.squareup.protos.common.Money
import com.squareup.sdk.reader.api.R
import com.squareup.text.Formatter
import com.squareup.util.Res
import com.squareup.util.Views
import com.squareup.util.rx2.Rx2Views
import io.reactivex.Observable
import javax.inject.Inject
import shadow.com.squareup.coordinators.Coordinator

class RefundCardPresenceCoordinator @Inject constructor(
  private val res: Res,
  private val moneyFormatter: Formatter<Money>,
  private val runner: CardPresentRefundRunner
) : Coordinator() {
  private lateinit var actionBar: ActionBarView
  private lateinit var message: MarinGlyphMessage
  private lateinit var total: TextView
  /**
   * A shared stream from the runner, read anew on each attach.
   */
  val data: Observable<CardPresentRefundScreenData> = runner.cardPresentScreenData()

  override fun attach(view: View) {
    super.attach(view)
    // Must run first: the view fields are lateinit, and both the subscription and the action bar
    // setup read them.
    bindViews(view)

    // distinctUntilChanged skips re-rendering equal data. takeWhile completes the stream at the
    // first item whose stopListeningToScreenDataNow is true, so that item and every later one are
    // never rendered.
    Rx2Views.disposeOnDetach(view) {
      data.distinctUntilChanged()
        .takeWhile { !it.stopListeningToScreenDataNow }
        .subscribe(::updateView)
    }

    // The up button shows an X glyph with the cancel-refund label, and tapping it calls the
    // runner's cancelCardPresentRefund.
    actionBar.presenter.setConfig(
        MarinActionBar.Config.Builder()
            .setUpButtonGlyphNoText(
                GlyphTypeface.Glyph.X, res.getString(R.string.cancel_refund))
            .setUpButtonEnabled(true)
            .showUpButton(runner::cancelCardPresentRefund)
            .build())
  }

  private fun updateView(data: CardPresentRefundScreenData) {
    message.setGlyph(data.glyph)
    message.setTitle(data.title)
    message.setMessage(data.message)

    // A non-null total is shown as formatted money in the refund-amount phrase. When the total is
    // null, the total view is hidden (gone).
    data.total?.let { amount ->
      Views.setVisibleOrGone(total, true)
      total.text = res.phrase(R.string.refund_amount)
        .put("amount", moneyFormatter.format(amount))
        .format()
        .toString()
    } ?: Views.setVisibleOrGone(total, false)
  }

  private fun bindViews(view: View) {
    actionBar = Views.findById(view, R.id.stable_action_bar)
    message = Views.findById(view, R.id.card_present_refund_message_panel)
    total = Views.findById(view, R.id.refund_total)
  }

  /**
   * Lets a parent Dagger component provide this coordinator.
   */
  interface ParentComponent {
    fun refundCardPresenceCoordinator(): RefundCardPresenceCoordinator
  }
}
