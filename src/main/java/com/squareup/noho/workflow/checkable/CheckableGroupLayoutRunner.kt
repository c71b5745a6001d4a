package com.squareup.noho.workflow.checkable

import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.squareup.debounce.DebouncedOnClickListener
import com.squareup.noho.CheckType
import com.squareup.noho.NohoCheckableRow
import com.squareup.noho.singleLineLabel
import com.squareup.noho.workflow.checkable.CheckableGroupRendering.RowData
import com.squareup.recycler.RecyclerFactory
import com.squareup.sdk.reader.api.R
import javax.inject.Inject
import shadow.com.squareup.cycler.BinderRowSpec
import shadow.com.squareup.cycler.Recycler
import shadow.com.squareup.cycler.toDataSource
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory.Companion.bindLayout
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory.LayoutBinding
import shadow.com.squareup.workflow.ui.ContainerHints
import shadow.com.squareup.workflow.ui.LayoutRunner

class CheckableGroupLayoutRunner(view: View, recyclerFactory: RecyclerFactory) :
  LayoutRunner<CheckableGroupRendering> {
  internal val recyclerView: RecyclerView = view.findViewById(R.id.checkable_recycler)

  private val recycler: Recycler<RowData>

  init {
    recyclerView.setHasFixedSize(true)

    // The layout resource must already give the RecyclerView a layout manager; construction fails
    // with IllegalArgumentException if it does not.
    if (recyclerView.layoutManager == null) {
      throw IllegalArgumentException("RecyclerView needs a layoutManager assigned.")
    }

    val config = Recycler.Config<RowData>()
    config.mainDispatcher = recyclerFactory.mainDispatcher
    config.backgroundDispatcher = recyclerFactory.backgroundDispatcher

    // The type of checkable every row displays.
    val type: CheckType = CheckType.RADIO

    // Defines the row item spec for this Cycler row section:
    //  a NohoCheckableRow view of CheckType.RADIO type.
    val spec = BinderRowSpec<RowData, RowData, NohoCheckableRow>(
        // Only apply this row spec to items that match this RowData data type.
        { row -> row is RowData },
        // Defines how the row views recycled in the Cycler are created.
        { uiCtx -> NohoCheckableRow(uiCtx.context).apply { this.type = type } }
    )

    spec.bind { _, item, row ->
      // Sets up the row view contents and reacts to user interactions.
      row.label = item.text.evaluate(recyclerView.context)
      row.isChecked = item.checked
      // This per-item type replaces the RADIO type set when the row view was created, so every
      // bind decides the shown type.
      row.type = item.checkType

      // Show only one line of text
      row.singleLineLabel(TextUtils.TruncateAt.END)

      // The listener is replaced on every bind, so a recycled view always calls back into the item
      // it currently shows.
      row.setOnClickListener(object : DebouncedOnClickListener() {
        override fun doClick(view: View) {
          // The row is not flipped here; the callback gets the inverse of the current state, and
          // the row only changes when a later rendering rebinds it.
          val row = view as NohoCheckableRow
          item.onCheckChanged.invoke(!row.isChecked)
        }
      })
    }

    config.row(spec)

    // Create the instance that will work to turn row datas into rows.
    recycler = config.setUp(recyclerView)
  }

  override fun showRendering(
    rendering: CheckableGroupRendering,
    containerHints: ContainerHints
  ) {
    // Pass rows to recycler
    recycler.setData(rendering.rows.toDataSource())
  }

  class Factory @Inject constructor(private val recyclerFactory: RecyclerFactory) {
    fun create(view: View) = CheckableGroupLayoutRunner(view, recyclerFactory)
  }

  class Binding(
    factory: Factory
  ) : LayoutBinding<CheckableGroupRendering> by bindLayout<CheckableGroupRendering>(
      layoutId = R.layout.checkable_group,
      create = factory::create
  )
}
