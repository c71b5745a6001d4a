/*
 * Shows the split-tender screen as a RecyclerView list with three fixed rows (help banner, custom
 * amount entry, even split), followed by a header and one row per completed tender once any exist.
 * setTenders stores the data and calls notifyDataSetChanged, and the count, view type, id and bind
 * methods all read that stored data. View type equals position up to 3, and every later position
 * is type 4. onCreateViewHolder picks the holder class from the type, and onBindViewHolder
 * dispatches on that class. Binding and id lookup throw until setTenders has been called, while
 * the item count stays 0.
 */
package com.squareup.checkoutflow.separatetender

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.squareup.money.MoneyLocaleHelper
import com.squareup.protos.common.Money
import com.squareup.sdk.reader.api.R
import com.squareup.text.Formatter
import com.squareup.util.exhaustive

/**
 * Displays the following:
 * (0) banner view
 * (1) amount edit
 * (2) even split evenSplitsTenderRowData
 * (3) completed tender header, absent until a tender is completed
 * (4+) completed tenders, absent until a tender is completed
 */
class SeparateTenderAdapter(
  private val moneyFormatter: Formatter<Money>,
  private val moneyLocaleHelper: MoneyLocaleHelper
) : RecyclerView.Adapter<ViewHolder>() {
  init {
    // Ids come from getItemId: fixed rows use their position, completed tenders their tender's hash.
    setHasStableIds(true)
  }

  /**
   * Null until setTenders runs. While it is null, getItemCount returns 0, so RecyclerView asks for
   * no ids or bindings.
   */
  private var tenders: SeparateTenderData? = null

  override fun onCreateViewHolder(
    viewGroup: ViewGroup,
    itemViewType: Int
  ): ViewHolder {
    val layoutInflater = LayoutInflater.from(viewGroup.context)
    // getItemViewType only yields 0 to 4, so the else branch is reached only if the two mappings
    // drift apart.
    return when (itemViewType) {
      0 -> ViewHolder.HelpBannerRowViewHolder(
          layoutInflater.inflate(R.layout.split_tender_help_banner_row, viewGroup, false)
      )

      1 -> ViewHolder.EditTenderRowViewHolder(
          layoutInflater.inflate(R.layout.split_tender_custom_amount_row, viewGroup, false),
          moneyLocaleHelper
      )

      2 -> ViewHolder.EvenSplitsTenderRowViewHolder(
          layoutInflater.inflate(R.layout.split_tender_even_split_row, viewGroup, false)
      )

      3 -> ViewHolder.CompletedTenderHeaderViewHolder(
          layoutInflater.inflate(R.layout.split_tender_completed_payments_header, viewGroup, false)
      )

      4 -> ViewHolder.CompletedTenderViewHolder(
          moneyFormatter,
          layoutInflater.inflate(R.layout.split_tender_completed_payment_row, viewGroup, false)
      )

      else -> throw UnsupportedOperationException("View holder of type $itemViewType is not supported.")
    }
  }

  override fun onBindViewHolder(
    viewHolder: ViewHolder,
    position: Int
  ) {
    // Guarded by getItemCount being 0 while data is absent, so reaching this throw means the data
    // was cleared some other way.
    val tenders = tenders ?: throw IllegalArgumentException("Tenders must be non-null.")
    // Completed tenders start at position 4, so position 4 binds index 0 and position 5 binds
    // index 1. The header holder has no data to bind.
    when (viewHolder) {
      is ViewHolder.HelpBannerRowViewHolder -> viewHolder.bind(tenders.helpBannerData)
      is ViewHolder.EditTenderRowViewHolder -> viewHolder.bind(tenders.editTenderRowData)
      is ViewHolder.EvenSplitsTenderRowViewHolder -> viewHolder.bind(tenders.evenSplitsTenderRowData)
      is ViewHolder.CompletedTenderHeaderViewHolder -> { // Do nothing
      }
      is ViewHolder.CompletedTenderViewHolder -> viewHolder.bind(
          tenders.completedTendersData[position - 4]
      )
    }.exhaustive
  }

  override fun getItemCount(): Int {
    tenders?.let {
      // The header row is only shown once there is at least one completed tender.
      val completedTenderRowCount =
        if (it.completedTendersData.size > 0) it.completedTendersData.size + 1 else 0
      // For example, with 2 completed tenders this is 3 + (2 + 1) = 6 rows, and with none it is 3
      // rows with no header.
      return 3 + completedTenderRowCount
    }
    return 0
  }

  override fun getItemId(position: Int): Long {
    val tenders = tenders ?: throw IllegalArgumentException("Tenders must be non-null.")

    return when (position) {
      0 -> 0L
      1 -> 1L
      2 -> 2L
      3 -> 3L
      else -> {
        // Skips the 3 fixed rows and the header. Position 5 gives index 1, the same index
        // onBindViewHolder uses for that row.
        val completedTenderIndex = position - 3 - 1
        tenders.completedTendersData[completedTenderIndex].tender.hashCode().toLong()
      }
    }
  }

  fun setTenders(newTenders: SeparateTenderData) {
    tenders = newTenders
    // Every row is rebound, because the whole data object is replaced rather than diffed.
    notifyDataSetChanged()
  }

  // Every position from 4 on is a completed tender row.
  override fun getItemViewType(position: Int): Int = when (position) {
    0 -> 0
    1 -> 1
    2 -> 2
    3 -> 3
    else -> 4
  }
}
