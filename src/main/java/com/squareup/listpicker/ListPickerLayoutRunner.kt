/*
 * Drives a list picker screen: each rendering sets up the action bar, search bar, help text and
 * recycler rows from the ListPickerDataScreen's data. The recycler and its row binders are built
 * once, in the constructor, and row clicks go into selectionRelay rather than straight to the
 * data. showRendering subscribes to that relay again for each rendering, so a click reaches the
 * newest data's itemSelected. The subscription is cleared on every new rendering and when the view
 * detaches. TopBottomSpacing adds space by view id, and Factory and Binding attach the runner to
 * list_picker_layout.
 */
package com.squareup.listpicker

import android.graphics.Rect
import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxrelay2.PublishRelay
import com.squareup.debounce.DebouncedOnClickListener
import com.squareup.listpicker.ListPickerRowViewModel.Checkable
import com.squareup.listpicker.ListPickerRowViewModel.ListHeader
import com.squareup.listpicker.ListPickerRowViewModel.NoItems
import com.squareup.listpicker.ListPickerRowViewModel.NoSearchResults
import com.squareup.listpicker.ListPickerRowViewModel.SectionHeader
import com.squareup.listpicker.ListPickerRowViewModel.Selectable
import com.squareup.listpicker.ListPickerViewModel.SearchViewModel.Disabled
import com.squareup.listpicker.ListPickerViewModel.SearchViewModel.Enabled
import com.squareup.noho.ClearPlugin
import com.squareup.noho.ClearPlugin.Visibility.FOCUSED
import com.squareup.noho.ClearPlugin.Visibility.WITH_TEXT
import com.squareup.noho.IconPlugin
import com.squareup.noho.NohoActionBar
import com.squareup.noho.NohoActionButtonStyle
import com.squareup.noho.NohoCheckableRow
import com.squareup.noho.NohoEditRow
import com.squareup.noho.NohoLabel
import com.squareup.noho.NohoRow
import com.squareup.noho.UpIcon
import com.squareup.noho.dsl.EdgesExtensionSpec
import com.squareup.noho.dsl.edges
import com.squareup.recycler.RecyclerFactory
import com.squareup.sdk.reader.api.R
import com.squareup.util.findById
import com.squareup.util.hideSoftKeyboard
import com.squareup.util.onDetach
import com.squareup.util.rx2.plusAssign
import com.squareup.util.setGone
import com.squareup.util.setTextColorRes
import com.squareup.util.setTextSizeRes
import com.squareup.util.setVisible
import com.squareup.util.setVisibleOrGone
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import shadow.com.squareup.cycler.Recycler
import shadow.com.squareup.cycler.toDataSource
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory
import shadow.com.squareup.workflow.text.setWorkflowText
import shadow.com.squareup.workflow.ui.ContainerHints
import shadow.com.squareup.workflow.ui.LayoutRunner

class ListPickerLayoutRunner(
  private val recyclerFactory: RecyclerFactory,
  view: View
) : LayoutRunner<ListPickerDataScreen> {
  private val actionBar: NohoActionBar = view.findViewById(R.id.list_picker_action_bar)
  private val searchBar: NohoEditRow = view.findViewById(R.id.list_picker_search_bar)
  private val helpText: NohoLabel = view.findById(R.id.list_picker_help_text)
  private val recyclerView: RecyclerView = view.findViewById(R.id.list_picker_recycler_view)
  /**
   * Property initializers run in declaration order, so recyclerView must be assigned above this
   * line, because configureRecyclerView reads it.
   */
  private val recycler = configureRecyclerView()
  /**
   * Shared by every row click listener. Binders are created once, so clicks can't capture a
   * rendering's data and go through this relay, which showRendering re-subscribes.
   */
  internal val selectionRelay = PublishRelay.create<ListPickerItem>()
  private val compositeDisposable = CompositeDisposable()

  init {
    // Drops the live relay subscription once the view is detached, so the last rendering's data
    // stops receiving selections.
    view.onDetach { compositeDisposable.clear() }
    val glyphTint = searchBar.context.getColor(R.color.list_picker_search_bar_glyph_tint)
    searchBar.addPlugin(
        IconPlugin(
            searchBar.context,
            NohoEditRow.Side.START,
            R.drawable.icon_magnifying_glass,
            R.dimen.noho_edit_search_margin,
            glyphTint
        )
    )
    // The clear button shows under the FOCUSED and WITH_TEXT settings. Besides clearing, it hides
    // the keyboard and removes focus from the search field.
    searchBar.addPlugin(ClearPlugin(searchBar.context, glyphTint, setOf(FOCUSED, WITH_TEXT)) {
      hideSoftKeyboard(searchBar)
      searchBar.clearFocus()
    })
  }

  override fun showRendering(
    rendering: ListPickerDataScreen,
    containerHints: ContainerHints
  ) {
    // Removes the previous rendering's subscription before adding a new one. Without this, each
    // rendering would add a subscriber, and after three renderings one click would call
    // itemSelected three times, partly on stale data.
    compositeDisposable.clear()
    val data = rendering.data
    actionBar.setConfig(
        with(NohoActionBar.Config.Builder()) {
          setUpButton(UpIcon.X) { data.cancelSelected() }
          setTitle(data.actionBarTitle)
          // Only multi-selection gets a confirm button, which calls itemsSelected. Otherwise the
          // choice is reported only through row clicks and itemSelected.
          if (data.allowMultiSelection) {
            setActionButton(
                NohoActionButtonStyle.PRIMARY,
                data.actionBarButtonLabel,
                data.actionBarButtonEnabled
            ) {
              data.itemsSelected()
            }
          }
          build()
        }
    )
    when (data.searchModel) {
      is Enabled -> {
        searchBar.setVisible()
        searchBar.hint = data.searchModel.hintText.evaluate(searchBar.context)
        // A null searchText leaves whatever the search field already shows.
        data.searchText?.let { searchBar.setWorkflowText(it) }
      }
      is Disabled -> {
        searchBar.setGone()
      }
    }
    val helpTextString = data.helpText.evaluate(helpText.context)
    // Help text that is empty or only whitespace hides the label entirely.
    helpText.setVisibleOrGone(helpTextString.isNotBlank())
    helpText.text = helpTextString

    // Replaces the whole row list on each rendering. Rows are matched across updates by the stable
    // ids set in configureRecyclerView.
    recycler.data = data.rows.toDataSource()

    compositeDisposable += selectionRelay.subscribe {
      data.itemSelected(it)
    }
  }

  @Suppress("UnstableApiUsage")
  private fun configureRecyclerView(): Recycler<ListPickerRowViewModel> {
    recyclerView.let {
      // With no item animator, data updates appear at once instead of animating.
      it.itemAnimator = null
      val margin = it.resources.getDimensionPixelSize(R.dimen.noho_gutter_detail)
      it.addItemDecoration(TopBottomSpacing(margin))
    }

    return Recycler.adopt(recyclerView) {
      mainDispatcher = recyclerFactory.mainDispatcher
      backgroundDispatcher = recyclerFactory.backgroundDispatcher
      // Ids come from each row model's hashCode, so a row keeps its id across renderings as long
      // as its model hashes the same.
      stableId { it.hashCode().toLong() }

      extension(EdgesExtensionSpec<ListPickerRowViewModel>().apply {
        default = 10
      })

      row<SectionHeader, NohoRow> {
        edges {}
        create { creatorContext ->
          view = NohoRow(creatorContext).apply {
            id = R.id.list_picker_section_header_row
            labelAppearanceId = R.style.TextAppearance_Widget_Noho_Row_AllCapsSubHeader_Label
            minHeight = resources.getDimensionPixelSize(R.dimen.noho_row_accessory_size)
          }

          bind { _, headerViewModel ->
            val label = headerViewModel.title.evaluate(view.context)
            view.label = label
            view.contentDescription = label
            // Reapplied on every bind, so a recycled view always gets the accessory-size minimum
            // height.
            view.minHeight = view.resources.getDimensionPixelSize(R.dimen.noho_row_accessory_size)
            view.isFocusable = true
          }
        }
      }
      row<ListHeader, NohoLabel> {
        edges {}
        create { creatorContext ->
          view = NohoLabel(creatorContext).apply {
            id = R.id.list_picker_list_header_row
            apply(NohoLabel.Type.BODY)
          }

          bind { _, content ->
            view.run {
              text = content.header.evaluate(view.context)
              gravity = Gravity.CENTER
              resources.run {
                val vertical = getDimensionPixelSize(R.dimen.noho_gutter_card_vertical)
                val horizontal = getDimensionPixelSize(R.dimen.noho_gutter_card_horizontal)
                // Only the top and side padding change. The bottom keeps the label's existing
                // padding.
                setPadding(horizontal, vertical, horizontal, view.paddingBottom)
              }
            }
          }
        }
      }
      // The listener is replaced on each bind so that it sends the item currently bound to this
      // recycled row, not an earlier one.
      row<Checkable, NohoCheckableRow>(
        bind = { _, rowViewModel, row ->
          val item = rowViewModel.item
          row.type = rowViewModel.checkType
          row.label = item.title.evaluate(row.context)
          row.isChecked = item.isSelected
          row.isEnabled = item.isEnabled

          row.setOnClickListener(object : DebouncedOnClickListener() {
            override fun doClick(v: View) {
              selectionRelay.accept(item)
            }
          })
        },
        create = {
          NohoCheckableRow(it.context).apply {
            id = R.id.list_picker_item_row
          }
        }
      )
      // A null subtitle clears the value, so a recycled row doesn't keep the previous item's
      // subtitle.
      row<Selectable, NohoRow>(
        bind = { _, rowViewModel, row ->
          val item = rowViewModel.item
          row.label = item.title.evaluate(row.context)
          row.value = item.subtitle?.evaluate(row.context)
          row.setOnClickListener(object : DebouncedOnClickListener() {
            override fun doClick(v: View) {
              selectionRelay.accept(item)
            }
          })
          row.isEnabled = item.isEnabled
        },
        create = {
          NohoRow(it.context).apply {
            id = R.id.list_picker_item_row
          }
        }
      )
      // Centered, heading-sized text in the disabled label color, styled the same as the NoItems
      // row below.
      row<NoSearchResults, NohoLabel> {
        edges {}
        create { creatorContext ->
          view = NohoLabel(creatorContext).apply { id = R.id.list_picker_no_search_results }
          bind { _, viewModel ->
            view.run {
              text = viewModel.label.evaluate(context)

              view.setTextSizeRes(R.dimen.noho_text_size_heading_2)
              view.setTextColorRes(R.color.noho_text_row_disabled_label)
              gravity = Gravity.CENTER
            }
          }
        }
      }
      row<NoItems, NohoLabel> {
        edges {}
        create { creatorContext ->
          view = NohoLabel(creatorContext).apply { id = R.id.list_picker_no_items }
          bind { _, viewModel ->
            view.run {
              text = viewModel.label.evaluate(context)

              view.setTextSizeRes(R.dimen.noho_text_size_heading_2)
              view.setTextColorRes(R.color.noho_text_row_disabled_label)
              gravity = Gravity.CENTER
            }
          }
        }
      }
    }
  }

  /**
   * Injected so that Binding can build runners with the RecyclerFactory's dispatchers.
   */
  class Factory @Inject constructor(private val recycler: RecyclerFactory) {
    fun create(view: View): ListPickerLayoutRunner =
      ListPickerLayoutRunner(recycler, view)
  }

  /**
   * Maps ListPickerDataScreen to list_picker_layout and creates one runner through factory.create
   * for each inflated view.
   */
  class Binding(
    factory: Factory
  ) : AbstractWorkflowViewFactory.LayoutBinding<ListPickerDataScreen> by AbstractWorkflowViewFactory.bindLayout(
      ListPickerDataScreen::class,
      R.layout.list_picker_layout,
      runnerConstructor = factory::create
  )

  // Spaces out section headers and the first and last rows of the list.
  @Suppress("UnstableApiUsage")
  private class TopBottomSpacing(
    private val space: Int
  ) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
      outRect: Rect,
      view: View,
      parent: RecyclerView,
      state: RecyclerView.State
    ) {
      // Offsets are chosen from the view id. List headers get none, and section headers get top
      // space wherever they sit. Every other row gets space only if it is first or last in the
      // adapter.
      when (view.id) {
        R.id.list_picker_list_header_row -> outRect.set(0, 0, 0, 0)
        R.id.list_picker_section_header_row -> outRect.top = space
        else -> {
          val position = parent.getChildAdapterPosition(view)
          val adapter = parent.adapter
          // With no adapter attached, outRect is left as it was passed in.
          if (adapter != null) {
            when (position) {
              // Example: with 5 items, position 0 gets top space, position 4 gets bottom space,
              // and positions 1–3 get none. With a single item, position 0 matches this branch
              // first, so it gets only top space.
              0 -> outRect.top = space
              adapter.itemCount - 1 -> outRect.bottom = space
              else -> outRect.set(0, 0, 0, 0)
            }
          }
        }
      }
    }
  }
}
