/*
 * Shows a radio-style list of resource choices, with an offline message and an empty message as
 * alternatives. On inflation it sets up the action bar and finds its three containers. It also
 * builds a cycler Recycler whose rows are checkable radio rows bound to ResourceRowModel. The
 * presenter is attached while the view is in a window and pushes state through update. update
 * makes exactly one container visible and hands the rows to the recycler. update needs
 * onFinishInflate to have run first, since the containers and recycler are lateinit.
 */
package com.squareup.configure.item.resource

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.squareup.container.getDevice
import com.squareup.container.spot.HasSpot
import com.squareup.container.spot.Spot
import com.squareup.container.spot.Spots
import com.squareup.dagger.Components
import com.squareup.noho.CheckType
import com.squareup.noho.NohoActionBar
import com.squareup.noho.NohoCheckableRow
import com.squareup.noho.NohoLinearLayout
import com.squareup.noho.NohoRecyclerView
import com.squareup.noho.UpIcon
import com.squareup.noho.dsl.EdgesExtensionSpec
import com.squareup.recycler.RecyclerFactory
import com.squareup.sdk.reader.api.R
import com.squareup.ui.resources.ResourceString
import com.squareup.util.Views
import javax.inject.Inject
import shadow.com.squareup.cycler.BinderRowSpec
import shadow.com.squareup.cycler.Recycler
import shadow.com.squareup.cycler.toDataSource

class ResourceSelectionView(
  context: Context,
  attrs: AttributeSet
) : LinearLayout(context, attrs), HasSpot {

  @Inject lateinit var presenter: ResourceSelectionPresenter
  @Inject lateinit var recyclerFactory: RecyclerFactory

  private lateinit var offlineContainer: NohoLinearLayout
  private lateinit var emptyContainer: NohoLinearLayout
  private lateinit var recyclerView: NohoRecyclerView
  private lateinit var recycler: Recycler<ResourceRowModel>

  interface Component {
    fun inject(view: ResourceSelectionView)
  }

  /**
   * Injection runs in init, so presenter and recyclerFactory are set before onFinishInflate or
   * attach use them.
   */
  init {
    Components.component(context, ResourceSelectionView.Component::class.java).inject(this)
  }

  override fun onFinishInflate() {
    super.onFinishInflate()

    NohoActionBar.findIn(this).apply {
      setConfig(config.buildUpon().apply {
        setTitle(ResourceString(R.string.resources_select_title))
        // Back navigation is handed to the presenter rather than handled here.
        setUpButton(UpIcon.BACK_ARROW) {
          presenter.onBack()
        }
      }.build())
    }

    offlineContainer = Views.findById(this, R.id.configure_item_resource_offline_container)
    emptyContainer = Views.findById(this, R.id.configure_item_resource_empty_container)
    recyclerView = Views.findById(this, R.id.configure_item_resources_recycler)
    recyclerView.layoutManager = LinearLayoutManager(context)

    val view: RecyclerView = recyclerView
    // The layout manager assigned above satisfies this check; dropping that assignment makes setup
    // fail here.
    require(view.layoutManager != null) { "RecyclerView needs a layoutManager assigned." }
    val recyclerConfig = Recycler.Config<ResourceRowModel>()
    recyclerConfig.mainDispatcher = recyclerFactory.mainDispatcher
    recyclerConfig.backgroundDispatcher = recyclerFactory.backgroundDispatcher

    val variety = CheckType.RADIO
    val spec = BinderRowSpec<ResourceRowModel, ResourceRowModel, NohoCheckableRow>(
        { it is ResourceRowModel },
        { creatorContext ->
          NohoCheckableRow(creatorContext.context).apply {
            setType(variety)
          }
        }
    )
    // Rows are reused, so each bind resets label, checked state and listener from the current
    // model. The new listener is attached only after isChecked is set, so binding never reports a
    // selection back to the model.
    spec.bind { _, model, row ->
      // Clear the previous listener so that setting the checked state doesn't fire it.
      row.onCheckedChange { _, _ -> }
      row.label = model.name.evaluate(context)
      row.isChecked = model.isSelected
      row.onCheckedChange { _, isChecked -> model.onSelected(isChecked) }
    }
    recyclerConfig.row(spec)

    val edges = EdgesExtensionSpec<ResourceRowModel>()
    edges.default = 10
    recyclerConfig.extension(edges)

    recycler = recyclerConfig.setUp(view)
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // Pairs with dropView in onDetachedFromWindow.
    presenter.takeView(this)
  }

  override fun onDetachedFromWindow() {
    presenter.dropView(this)
    super.onDetachedFromWindow()
  }

  internal fun update(
    isOffline: Boolean,
    rowModels: List<ResourceRowModel>
  ) {
    // With isOffline true, only the offline container shows. With isOffline false and a single
    // "none-token" row, only the empty container shows. Otherwise only the list shows. The rows
    // are pushed to the recycler in every case.
    Views.setVisibleOrGone(offlineContainer, isOffline)
    // Screen is not in error case
    Views.setVisibleOrGone(emptyContainer, !isOffline && noResourcesAvailable(rowModels))
    Views.setVisibleOrGone(recyclerView, !(isOffline || noResourcesAvailable(rowModels)))

    recycler.update { data = rowModels.toDataSource() }
  }

  private fun noResourcesAvailable(rowModels: List<ResourceRowModel>): Boolean {
    // An empty list throws IllegalStateException, so update must always receive at least one row.
    check(rowModels.isNotEmpty()) {
      "[rowModels] should always have at least one element as there should always be a 'None' option"
    }
    // A list holding just the 'None' row counts as having no resources. Two rows, one of them
    // 'None', count as available.
    return rowModels.size == 1 && rowModels.first().token == "none-token"
  }

  /**
   * Tablets get GROW_OVER; every other screen size gets BELOW.
   */
  override fun getSpot(context: Context): Spot =
    if (getDevice(context).currentScreenSize.isTablet()) Spots.GROW_OVER else Spots.BELOW
}
