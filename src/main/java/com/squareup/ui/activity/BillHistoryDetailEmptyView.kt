/*
 * Builds the empty-state layout for bill history detail as a Mosaic blueprint: an icon centered
 * horizontally, a fixed gap, then a centered heading label, with the whole stack centered
 * vertically. The public extension adds this blueprint inside the root's update block, and each
 * private helper adds one piece to the block it is called on.
 */
package com.squareup.ui.activity

import android.view.Gravity
import androidx.annotation.StringRes
import com.squareup.mosaic.components.ImageUiModel
import com.squareup.mosaic.components.label
import com.squareup.mosaic.drawables.resource
import com.squareup.noho.NohoLabel
import com.squareup.sdk.reader.api.R
import com.squareup.ui.blueprint.core.BlueprintContext
import com.squareup.ui.blueprint.core.CenterBlock
import com.squareup.ui.blueprint.core.LinearBlock
import com.squareup.ui.blueprint.core.VerticalBlock
import com.squareup.ui.blueprint.core.dimen
import com.squareup.ui.blueprint.core.mosaic.BlueprintUiModel
import com.squareup.ui.blueprint.core.mosaic.MosaicBlock
import com.squareup.ui.mosaic.core.Root
import com.squareup.ui.mosaic.core.string

/**
 * Renders the empty view of the bill history detail.
 */
fun Root.updateEmptyView(@StringRes labelResId: Int) {
  update {
    add(BlueprintUiModel(createParams(), true, true).apply {
      // Vertical centering wraps the whole stack, so the icon and label stay together in the
      // middle of the available height.
      add(CenterBlock(createBlockParams(), CenterBlock.Type.VERTICALLY).apply {
        add(VerticalBlock(createBlockParams()).apply {
          add(CenterBlock(createBlockParams(), CenterBlock.Type.HORIZONTALLY).apply {
            cardImageModel()
          })
          smallSpacing()
          cardLabelModel(labelResId)
        })
      })
    })
  }
}

private fun <P> BlueprintContext<P>.cardImageModel() {
  add(MosaicBlock(createBlockParams(), true, true).apply {
    add(ImageUiModel(createParams()).apply {
      resource(R.drawable.bill_details_empty_state_icon)
    })
  })
}

private fun <P> LinearBlock<P>.smallSpacing() {
  spacing(
      dimen(
          R.dimen.bill_history_detail_empty_view_spacing_between_icon_and_text
      )
  )
}

private fun <P> BlueprintContext<P>.cardLabelModel(
  @StringRes textResId: Int
) {
  add(MosaicBlock(createBlockParams(), true, true).apply {
    label {
      // Sets the label view's gravity directly, so each line of longer text is centered within the
      // label.
      custom { it.gravity = Gravity.CENTER }
      text = string(textResId)
      type = NohoLabel.Type.HEADING_2
    }
  })
}
