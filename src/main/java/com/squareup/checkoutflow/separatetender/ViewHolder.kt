/*
 * Binds the rows of a split-payment list (a help banner, a custom amount entry row, even-split
 * buttons, a header, and completed payments) to their data. Each holder looks up its child views
 * once, when it is created. Its bind call then pushes row data into those views and wires clicks
 * back to callbacks on that data. Holders are reused for different rows, so any listener that
 * captures row data is either reinstalled on each bind or reads data that each bind refreshes.
 */
package com.squareup.checkoutflow.separatetender

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.checkoutflow.separatetender.SeparateTenderData.CompletedTenderData
import com.squareup.checkoutflow.separatetender.SeparateTenderData.EditTenderRowData
import com.squareup.checkoutflow.separatetender.SeparateTenderData.EvenSplitsTenderRowData
import com.squareup.checkoutflow.separatetender.SeparateTenderData.HelpBannerData
import com.squareup.debounce.DebouncedOnClickListener
import com.squareup.debounce.DebouncedOnEditorActionListener
import com.squareup.marketfont.MarketFont
import com.squareup.money.MoneyLocaleHelper
import com.squareup.protos.common.Money
import com.squareup.sdk.reader.api.R
import com.squareup.text.Formatter
import com.squareup.ui.account.view.LineRow
import com.squareup.util.Views
import com.squareup.widgets.SelectableEditText
import shadow.com.squareup.workflow.text.setWorkflowText

/**
 * ViewHolders for each row of the separate tender list.
 */
internal sealed class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
  class HelpBannerRowViewHolder(
    private val view: View
  ) : ViewHolder(view) {
    private val helpBannerMessageView: TextView =
      Views.findById(view, R.id.split_tender_amount_subtitle)

    fun bind(screen: HelpBannerData) {
      // The message is resolved against the row's context at bind time rather than stored as a
      // ready string.
      helpBannerMessageView.text = screen.message.evaluate(view.context)
    }
  }

  class EditTenderRowViewHolder(
    private val view: View,
    private val moneyLocaleHelper: MoneyLocaleHelper
  ) : ViewHolder(view) {
    private val amountEditText: SelectableEditText = Views.findById(view, R.id.split_tender_amount)
    private val continueButton: View = Views.findById(view, R.id.split_tender_confirm_button)
    /**
     * Guards setupViews so the IME label, editor-action listener, focus listener and money
     * formatting are attached once per holder instead of again on every rebind.
     */
    private var initialized = false
    /**
     * Lateinit: reading it before the first bind would throw, which is why bind assigns it before
     * anything else.
     */
    private lateinit var currentScreen: EditTenderRowData

    fun bind(screen: EditTenderRowData) {
      // setupViews runs only on the first bind of this holder; the editor-action listener set
      // there reads the screen from the latest bind. The click listener below is replaced on every
      // bind.
      currentScreen = screen
      if (!initialized) {
        initialized = true
        setupViews(screen)
      }

      amountEditText.setWorkflowText(screen.onCustomAmountChangedWorkflowText)
      amountEditText.hint = screen.hint

      continueButton.setOnClickListener(object : DebouncedOnClickListener() {
        override fun doClick(view: View) {
          screen.onCustomAmountDoneSelected()
        }
      })
      continueButton.isEnabled = screen.isDoneEnabled
    }

    private fun setupViews(screen: EditTenderRowData) {
      amountEditText.setImeActionLabel(
        view.context.getString(R.string.split_tender_amount_done), EditorInfo.IME_ACTION_DONE
      )
      amountEditText.setOnEditorActionListener(object : DebouncedOnEditorActionListener() {
        override fun doOnEditorAction(
          v: TextView?,
          actionId: Int,
          keyEvent: KeyEvent?
        ): Boolean {
          // Only the Done action is consumed. Returning false for any other action leaves it to
          // the default editor handling.
          if (actionId == EditorInfo.IME_ACTION_DONE) {
            currentScreen.onCustomAmountDoneSelected()
            return true
          }
          return false
        }
      })
      amountEditText.onFocusChangeListener = AmountFocusChangeListener(amountEditText)
      moneyLocaleHelper.configure(amountEditText).enforceCursorAtEndOfDigits = true
    }
  }

  class EvenSplitsTenderRowViewHolder(
    view: View
  ) : ViewHolder(view) {
    private val twoButton: View = Views.findById(view, R.id.split_tender_even_split_two)
    private val threeButton: View = Views.findById(view, R.id.split_tender_even_split_three)
    private val fourButton: View = Views.findById(view, R.id.split_tender_even_split_four)
    private val customButton: View = Views.findById(view, R.id.split_tender_even_split_custom)

    /**
     * Each listener captures the screen passed in, so bind reinstalls all four to keep a recycled
     * holder from calling into an older row's callbacks.
     */
    private fun setupButtons(screen: EvenSplitsTenderRowData) {
      twoButton.setOnClickListener(object : DebouncedOnClickListener() {
        override fun doClick(view: View) {
          screen.onEvenSplitSelected(2)
        }
      })
      threeButton.setOnClickListener(object : DebouncedOnClickListener() {
        override fun doClick(view: View) {
          screen.onEvenSplitSelected(3)
        }
      })
      fourButton.setOnClickListener(object : DebouncedOnClickListener() {
        override fun doClick(view: View) {
          screen.onEvenSplitSelected(4)
        }
      })
      customButton.setOnClickListener(object : DebouncedOnClickListener() {
        override fun doClick(view: View) {
          screen.onCustomSplitSelected()
        }
      })
    }

    /**
     * A button is enabled only when its split count is within maxSplits. For example, maxSplits 3
     * enables two and three but not four or custom, and 1 or less disables every button. Custom
     * needs more than four, so it appears only once every fixed option is also possible.
     */
    private fun updateButtons(maxSplits: Long) {
      twoButton.isEnabled = maxSplits > 1
      threeButton.isEnabled = maxSplits > 2
      fourButton.isEnabled = maxSplits > 3
      customButton.isEnabled = maxSplits > 4
    }

    fun bind(screenData: EvenSplitsTenderRowData) {
      setupButtons(screenData)
      updateButtons(screenData.maxSplits)
    }
  }

  /**
   * Has no fields or bind method, so the header shows only what its layout defines.
   */
  class CompletedTenderHeaderViewHolder(
    view: View
  ) : ViewHolder(view)

  class CompletedTenderViewHolder(
    private val moneyFormatter: Formatter<Money>,
    view: View
  ) : ViewHolder(view) {
    private val cancelButton: TextView =
      Views.findById(view, R.id.split_tender_completed_payments_cancel_button)
    private val lineRow: LineRow = Views.findById(view, R.id.split_tender_completed_payments_line_row)

    fun bind(tender: CompletedTenderData) {
      lineRow.setGlyph(tender.tenderTypeGlyph)
      lineRow.setTitle(tender.shortTenderMessage)
      lineRow.setValue(moneyFormatter.format(tender.amount))

      // Fonts and sizes are set on every bind, so the row's look does not depend on what a reused
      // LineRow showed before.
      lineRow.setWeight(MarketFont.Weight.MEDIUM)
      lineRow.setTitleTextSize(R.dimen.noho_text_size_body)
      lineRow.setValueWeight(MarketFont.Weight.LIGHT)
      lineRow.setValueTextSize(R.dimen.noho_text_size_body)

      // A new listener is built for each bind so a recycled row cancels the tender it currently
      // shows.
      cancelButton.setOnClickListener(CancelTenderClickListener(tender))
    }
  }
}
