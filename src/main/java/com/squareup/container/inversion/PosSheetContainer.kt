/*
 * Shows sheet modals as dialogs that the parent container sizes to its own visible bounds. The
 * companion binding builds one full-size container for each PosSheetContainerScreen and hands its
 * renderings to update. Each dialog uses the SheetDialog style and is offered the theme's window
 * background color.
 */
package com.squareup.container.inversion

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import com.squareup.sdk.reader.api.R
import shadow.com.squareup.workflow.ui.BuilderBinding
import shadow.com.squareup.workflow.ui.ViewBinding
import shadow.com.squareup.workflow.ui.bindShowRendering

class PosSheetContainer @JvmOverloads constructor(
  context: Context,
  attributeSet: AttributeSet? = null,
  defStyle: Int = 0,
  defStyleRes: Int = 0
) : PosModalViewContainer(context, attributeSet, defStyle, defStyleRes) {
  /**
   * The parent gives the dialog's decor view this id only when that view has no id yet.
   */
  override fun windowId() = R.id.root_fullsheet_container

  override fun buildDialog(contentView: View): Dialog {
    return Dialog(context, R.style.SheetDialog).apply {
      setContentView(contentView)

      val typedValue = TypedValue()
      // Resolved against the container's theme, not the dialog style; passing true follows
      // attribute references to the final value.
      this@PosSheetContainer.context.theme.resolveAttribute(
          android.R.attr.windowBackground, typedValue, true
      )

      // Only color-typed values can be wrapped in a ColorDrawable, so a drawable reference leaves
      // the background unchanged here.
      if (typedValue.type in TypedValue.TYPE_FIRST_COLOR_INT..TypedValue.TYPE_LAST_COLOR_INT) {
        window!!.setBackgroundDrawable(ColorDrawable(typedValue.data))
      }
    }
  }

  companion object : ViewBinding<PosSheetContainerScreen<*, *>> by BuilderBinding(
      PosSheetContainerScreen::class,
      { initialRendering, initialHints, contextForNewView, _ ->
        PosSheetContainer(contextForNewView).apply {
          id = R.id.sheet_container
          // The container fills its parent, because its visible rect sets the dialog window's
          // size.
          layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
          // Passes update as the function that receives this rendering and later ones.
          bindShowRendering(
              initialRendering,
              initialHints,
              ::update
          )
        }
      }
  )
}
