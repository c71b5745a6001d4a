/*
 * Hosts one wrapped rendering in a view that makes its single child fill it and passes back
 * presses to that child. On each rendering update, the binding creates a new
 * OrientationLockRequest and hands it to the child stub through the container hints, so nested
 * screens can vote. It then reads the phone or tablet vote and asks the hosting activity to apply
 * it. The stub must be added right after construction, because measuring, layout and back handling
 * all read child 0.
 */
package com.squareup.container.inversion

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.appcompat.app.AppCompatActivity
import com.squareup.container.requestOrientation
import com.squareup.util.Views
import shadow.com.squareup.workflow.ui.BuilderBinding
import shadow.com.squareup.workflow.ui.HandlesBack
import shadow.com.squareup.workflow.ui.ViewBinding
import shadow.com.squareup.workflow.ui.WorkflowViewStub
import shadow.com.squareup.workflow.ui.bindShowRendering

class OrientationLockContainer @JvmOverloads constructor(
  context: Context,
  attributeSet: AttributeSet? = null,
  defStyle: Int = 0,
  defStyleRes: Int = 0
) : ViewGroup(context, attributeSet, defStyle, defStyleRes), HandlesBack {
  /**
   * Throws if no child has been added yet. There is no null-safe path.
   */
  private val child: View
    get() = getChildAt(0) ?: throw IllegalStateException(
        "Child must be set immediately upon creation."
    )

  override fun onBackPressed(): Boolean = child.onBackPressed()

  override fun onLayout(
    changed: Boolean,
    l: Int,
    t: Int,
    r: Int,
    b: Int
  ) {
    // The child fills this view's own measured size, so the l, t, r and b arguments are ignored.
    child.layout(0, 0, measuredWidth, measuredHeight)
  }

  override fun onMeasure(
    widthMeasureSpec: Int,
    heightMeasureSpec: Int
  ) {
    child.measure(widthMeasureSpec, heightMeasureSpec)
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
  }

  companion object Binding : ViewBinding<OrientationLockContainerScreen<*>> by BuilderBinding(
      OrientationLockContainerScreen::class,
      { initialRendering, initialContainerHints, contextForNewView, _ ->
    val stub = WorkflowViewStub(contextForNewView)

    OrientationLockContainer(contextForNewView).apply {
      layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
      addView(stub)

      bindShowRendering(initialRendering, initialContainerHints) { rendering, hints ->
        val request = OrientationLockRequest()
        val newHints = hints + (OrientationLockRequest to request)
        stub.update(rendering.wrapped, newHints)

        // This is read only after stub.update returns, so the request holds the votes the wrapped
        // screens cast during that update.
        val sizeInfo = newHints[ScreenSizeHint]
        val requestedOrientation =
          if (sizeInfo.isPhone) request.requestForPhone else request.requestForTablet

        requestOrientation(
            sizeInfo, requestedOrientation, Views.getActivity(this) as AppCompatActivity
        )
      }
    }
  })
}
