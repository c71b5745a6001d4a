package com.squareup.container.inversion

import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
import shadow.com.squareup.workflow.ui.ContainerHints
import shadow.com.squareup.workflow.ui.HandlesBack
import shadow.com.squareup.workflow.ui.ViewRegistry
import shadow.com.squareup.workflow.ui.buildView
import shadow.com.squareup.workflow.ui.modal.ModalContainer
import shadow.com.squareup.workflow.ui.showRendering

/**
 * Version of the workflow [ModalContainer] that clamps the content to the bounds of the
 * container.
 */
abstract class PosModalViewContainer @JvmOverloads constructor(
  context: Context,
  attributeSet: AttributeSet? = null,
  defStyle: Int = 0,
  defStyleRes: Int = 0
) : ModalContainer<Any>(context, attributeSet, defStyle, defStyleRes),
    HandlesBack {
  /**
   * The first child, expected to be the view beneath the modals. The container must have at least
   * one child before back handling reaches it.
   */
  private val baseView: View
    get() = getChildAt(0)

  override fun buildDialog(
    initialModalRendering: Any,
    initialContainerHints: ContainerHints
  ): DialogRef<Any> {
    val contentView = initialContainerHints[ViewRegistry]
        .buildView(initialModalRendering, initialContainerHints, this)

    // The subclass hook that wraps the already built content view in a Dialog.
    val dialog = buildDialog(contentView)
        .apply {
          // Route the back key to the dialog's content view.
          setOnKeyListener { _, keyCode, keyEvent ->
            keyCode == KeyEvent.KEYCODE_BACK &&
                keyEvent.action == KeyEvent.ACTION_UP &&
                HandlesBack.Helper.onBackPressed(contentView)
          }

          window!!.run {
            setBackgroundDrawableResource(android.R.color.transparent)

            // Give the dialog's decor view this container's window id if it has none.
            if (decorView.id == NO_ID) {
              decorView.id = windowId()
            }
          }
        }

    // Matches the dialog window to this container's visible on-screen rect. For example, a rect of
    // (0,100)-(800,1280) gives an 800x1180 window at x=0, y=100.
    val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
      override fun onGlobalLayout() {
        val hostWindowRect = Rect()
        getGlobalVisibleRect(hostWindowRect)

        // Modifies the window page rect to the specified dimensions and positioning.
        val windowParams = WindowManager.LayoutParams()
        // Copying first keeps the dialog's other window attributes. Only size and position are
        // replaced.
        windowParams.copyFrom(dialog.window!!.attributes)
        // START|TOP makes x and y offsets from the top-left corner.
        windowParams.gravity = Gravity.START or Gravity.TOP
        windowParams.width = hostWindowRect.width()
        windowParams.height = hostWindowRect.height()
        windowParams.x = hostWindowRect.left
        windowParams.y = hostWindowRect.top
        dialog.window!!.attributes = windowParams

        // Let touches outside the dialog's bounds reach the windows behind it.
        dialog.window!!.setFlags(FLAG_NOT_TOUCH_MODAL, FLAG_NOT_TOUCH_MODAL)
      }
    }

    // If this container has already been laid out, size the window now.
    if (width > 0 && height > 0) {
      // Without this, a dialog built after layout keeps its default size until the next layout
      // pass.
      listener.onGlobalLayout()
    }

    // Listen for future updates in the layout size and reposition/resize window when the container
    // changes.
    viewTreeObserver.addOnGlobalLayoutListener(listener)

    // Clean up the view tree observer after the dialog is dismissed.
    dialog.setOnDismissListener {
      // Calling remove on an observer that is no longer alive throws IllegalStateException.
      if (viewTreeObserver.isAlive()) {
        viewTreeObserver.removeOnGlobalLayoutListener(listener)
      }
    }

    // The content view is kept as extra so updateDialog can show later renderings in it.
    return DialogRef(
        modalRendering = initialModalRendering,
        containerHints = initialContainerHints,
        dialog = dialog,
        extra = contentView
    )
  }

  override fun onBackPressed(): Boolean = HandlesBack.Helper.onBackPressed(baseView)

  override fun updateDialog(dialogRef: DialogRef<Any>) {
    (dialogRef.extra as View).showRendering(
        dialogRef.modalRendering,
        dialogRef.containerHints
    )
  }

  /**
   * With NO_ID, the dialog's decor view keeps no id.
   */
  protected open fun windowId(): Int = NO_ID

  abstract fun buildDialog(contentView: View): Dialog
}
