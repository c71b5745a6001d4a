/*
 * Feeds the transaction history list by asking the presenter for everything: row count, row kind
 * at each position, selection, texts, icons and header grouping. Each position's Row subtype picks
 * one of five view types and a matching builder. Sidebar or full-list layouts are chosen by
 * presenter.isDisplayedAsSidebar. Recycled views are reused when the cast succeeds and are then
 * rebound. Sticky headers are grouped by the presenter's header index. Binding the load-more row
 * also asks the presenter to fetch more, so paging advances as that row is drawn.
 */
package com.squareup.ui.activity

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.annotation.VisibleForTesting
import androidx.constraintlayout.widget.ConstraintLayout
import com.squareup.marin.widgets.ChevronVisibility
import com.squareup.sdk.reader.api.R
import com.squareup.stickylistheaders.StickyListHeadersAdapter
import com.squareup.ui.LoadMoreRow
import com.squareup.ui.account.view.SmartLineRow
import com.squareup.ui.activity.TransactionHistoryListPresenter.Row
import com.squareup.util.inflate

class TransactionHistoryAdapter(
  private val context: Context,
  private val presenter: TransactionHistoryListPresenter
) : BaseAdapter(),
  StickyListHeadersAdapter {

  /**
   * Clickability is decided per row by the presenter, which is why areAllItemsEnabled returns
   * false.
   */
  override fun isEnabled(position: Int) = presenter.isRowClickable(position)
  override fun getCount(): Int = presenter.rowCount
  override fun getItem(position: Int): Any = presenter.getTransactionSummaryAt(position)
  override fun areAllItemsEnabled(): Boolean = false
  /**
   * Ids are just positions, so they change when rows shift, and hasStableIds reports false.
   */
  override fun getItemId(position: Int): Long = position.toLong()
  override fun hasStableIds(): Boolean = false
  /**
   * Always five, whatever row 0 is and also when the list is empty; ListView needs every code from
   * getItemViewType, here 0 to 4, to be below this count.
   */
  override fun getViewTypeCount(): Int {
    if (presenter.rowCount == 0) {
      return 5
    }

    return when (presenter.getRow(0)) {
      is Row.HeaderPaddingRow -> 5
      is Row.InstantDepositRow -> 5
      is Row.TransactionRow -> 5
      is Row.LoadMoreRow -> 5
      is Row.ShowAllRow -> 5
    }
  }

  override fun getItemViewType(position: Int): Int {
    return when (presenter.getRow(position)) {
      is Row.HeaderPaddingRow -> 0
      is Row.InstantDepositRow -> 1
      is Row.TransactionRow -> 2
      is Row.LoadMoreRow -> 3
      is Row.ShowAllRow -> 4
    }
  }

  override fun getView(
    position: Int,
    convertView: View?,
    parent: ViewGroup
  ): View {
    // A recycled convertView comes from the same view type, but the as? casts still build a fresh
    // view when it is not the expected class.
    return when (presenter.getRow(position)) {
      is Row.HeaderPaddingRow -> (convertView ?: buildHeaderPaddingRow(parent))
      is Row.InstantDepositRow -> {
        val instantDepositRow = (convertView as? InstantDepositRowView) ?: buildInstantDepositRow(
            parent
        )

        instantDepositRow.updateView()
        instantDepositRow
      }

      is Row.TransactionRow -> {
        val view = (convertView as? SmartLineRow) ?: buildTransactionRow(parent)
        bindTransactionRow(position, view)
        view
      }

      is Row.LoadMoreRow -> {
        val view = (convertView as? LoadMoreRow) ?: LoadMoreRow(context)
        bindLoadMoreRow(view)
        view
      }

      is Row.ShowAllRow -> {
        val view = (convertView as? SmartLineRow) ?: buildShowAllRow(parent)
        bindShowAllRow(view)
        view
      }
    }
  }

  override fun isEmpty(): Boolean = count == 0

  /**
   * Rows with the same header index share one sticky header.
   */
  override fun getHeaderId(position: Int): Long {
    return presenter.getHeaderIndexForRow(position)
  }

  override fun getHeaderView(
    position: Int,
    convertView: View?,
    viewGroup: ViewGroup
  ): View {
    // Omitted headers get a bare new View on each call, so convertView is not reused for them.
    if (presenter.isHeaderOmitted(position)) {
      return createEmptyView(context)
    }
    val view: ConstraintLayout =
      (convertView as? ConstraintLayout) ?: buildGroupingHeader(
          viewGroup
      )
    val titleView: TextView = view.findViewById(R.id.header_text_view)
    titleView.text = presenter.getHeaderText(position)
    return view
  }

  private fun buildGroupingHeader(parent: ViewGroup): ConstraintLayout {
    return inflate(R.layout.transactions_history_list_header_row, parent) as ConstraintLayout
  }

  private fun buildHeaderPaddingRow(parent: ViewGroup): View {
    return if (presenter.isDisplayedAsSidebar) {
      createEmptyView(context)
    } else {
      inflate(R.layout.activity_applet_list_header_padding_row, parent)
    }
  }

  private fun buildInstantDepositRow(parent: ViewGroup): InstantDepositRowView {
    return (if (presenter.isDisplayedAsSidebar) {
      inflate(R.layout.activity_applet_instant_deposit_row_sidebar, parent)
    } else {
      inflate(R.layout.activity_applet_instant_deposit_row_list, parent)
    }) as InstantDepositRowView
  }

  private fun buildTransactionRow(parent: ViewGroup): SmartLineRow {
    return if (presenter.isDisplayedAsSidebar) {
      inflate(R.layout.transactions_history_sidebar_list_row, parent) as SmartLineRow
    } else {
      inflate(R.layout.transactions_history_list_row, parent) as SmartLineRow
    }
  }

  @VisibleForTesting
  internal fun bindTransactionRow(
    position: Int,
    transactionRow: SmartLineRow
  ) {
    // Recycled rows keep whatever a previous position set, so each branch below sets both the
    // shown and the hidden state.
    val activated = presenter.isRowSelected(position)

    // Selected state
    transactionRow.isActivated = activated

    // Text.
    transactionRow.setTitleText(presenter.getTransactionRowTitle(position))
    transactionRow.setValueText(presenter.getTransactionDateText(position))
    transactionRow.setValueVisible(true)

    // Icon.
    val felicaImageResId: Int = presenter.getTransactionFelicaVectorImageResId(position)
    // A positive felica vector resource wins over the glyph; with neither, the icon block becomes
    // INVISIBLE rather than GONE, so it still takes up its space.
    if (felicaImageResId > 0) {
      transactionRow.setVectorImage(felicaImageResId)
      transactionRow.setBadgedIconBlockVisible(true)
    } else {
      presenter.getTransactionIcon(position)?.let {
        transactionRow.setBadgedIconBlockVisible(true)
        transactionRow.setGlyph(it)
      } ?: transactionRow.setBadgedIconBlockVisibility(View.INVISIBLE)
    }
    transactionRow.setChevronVisibility(
        if (presenter.isDisplayedAsSidebar) {
          ChevronVisibility.GONE
        } else {
          ChevronVisibility.VISIBLE
        }
    )

    // Badge.
    presenter.getTransactionBadge(position)?.let {
      transactionRow.setBadgeVisible(true)
      transactionRow.setBadgeImage(it.resId)
    } ?: run {
      transactionRow.setBadgeVisible(false)
    }

    // Subtitle.
    presenter.getTransactionRowSubtitle(transactionRow.context, position)
        ?.let {
          transactionRow.setSubtitleVisible(true)
          transactionRow.setTitleBottomPadding(R.dimen.transactions_history_list_row_title_bottom_padding)
          transactionRow.setSubtitleText(it)
        } ?: run {
      transactionRow.setSubtitleVisible(false)
    }

    // Colors.
    if (presenter.shouldDisplayTransactionWithErrorColors(position) && !activated) {
      transactionRow.setErrorColors()
    } else {
      transactionRow.setDefaultColors()
    }

    if (!activated) {
      transactionRow.setTitleColor(presenter.getTransactionRowTitleColor(position))
    }
  }

  private fun bindLoadMoreRow(loadMoreRow: LoadMoreRow) {
    // Binding runs when the row is about to be shown, so reaching the end of the list calls
    // loadMoreIfNecessary, and the presenter decides whether to fetch.
    loadMoreRow.setLoadMore(presenter.loadMoreState)
    presenter.loadMoreIfNecessary()
  }

  private fun buildShowAllRow(parent: ViewGroup): SmartLineRow {
    return if (presenter.isDisplayedAsSidebar) {
      inflate(R.layout.applet_sidebar_row, parent) as SmartLineRow
    } else {
      inflate(R.layout.activity_applet_list_row, parent) as SmartLineRow
    }
  }

  private fun bindShowAllRow(row: SmartLineRow) {
    // The show-all row is fixed text with no chevron in either layout.
    row.setTitleText(R.string.activity_applet_load_all_activity)
    row.setChevronVisibility(ChevronVisibility.GONE)
  }

  private fun createEmptyView(context: Context): View {
    return View(context)
  }
}
