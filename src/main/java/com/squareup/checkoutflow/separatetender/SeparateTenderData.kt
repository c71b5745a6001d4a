package com.squareup.checkoutflow.separatetender

import androidx.annotation.VisibleForTesting
import com.squareup.glyph.GlyphTypeface
import com.squareup.protos.common.Money
import com.squareup.ui.resources.TextModel
import shadow.com.squareup.workflow.legacy.V2Screen
import shadow.com.squareup.workflow.text.WorkflowEditableText

/**
 * The callback properties take part in the generated equals and hashCode, so two screens are equal
 * only when their callbacks also compare equal.
 */
data class SeparateTenderData(
  val title: String,
  @JvmField val helpBannerData: HelpBannerData,
  @JvmField val editTenderRowData: EditTenderRowData,
  @JvmField val evenSplitsTenderRowData: EvenSplitsTenderRowData,
  @JvmField val completedTendersData: List<CompletedTenderData>,
  val onCancelSelected: () -> Unit
) : V2Screen {
  /**
   * Data needed to render the help banner.
   */
  data class HelpBannerData(val message: TextModel<CharSequence>)

  /**
   * Data needed to render the edit tender row where a custom amount is set for a tender.
   */
  data class EditTenderRowData(
    val isDoneEnabled: Boolean,
    val hint: String,
    val onCustomAmountChangedWorkflowText: WorkflowEditableText,
    val onCustomAmountDoneSelected: () -> Unit
  )

  /**
   * Data needed to render the even splits row.
   */
  data class EvenSplitsTenderRowData(
    val maxSplits: Long,
    val onCustomSplitSelected: () -> Unit,
    val onEvenSplitSelected: (Long) -> Unit
  )

  /**
   * Data needed to render a row for a completed tender.
   */
  data class CompletedTenderData(
    @JvmField val tender: SeparateTenderCompletedTenderData,
    @JvmField val onTenderToCancelSelected: () -> Unit
  ) {
    /**
     * Computed on each read from tender, with no backing field, so this and the two getters below
     * stay out of the data class's equals, hashCode and copy.
     */
    val amount: Money
      get() = tender.amount
    val shortTenderMessage: String
      get() = tender.shortTenderMessage
    val tenderTypeGlyph: GlyphTypeface.Glyph
      get() = tender.tenderTypeGlyph
  }

  /** The [SeparateTenderCompletedTenderData] of each [CompletedTenderData] on this screen. */
  @VisibleForTesting
  internal val completedTenders = completedTendersData.map { it.tender }
}
