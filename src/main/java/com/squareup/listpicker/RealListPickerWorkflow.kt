/*
 * Runs a list picker as a stateful workflow that starts out loading, subscribes to the view models
 * its props provide, and shows the latest one as each arrives. Each render builds one of three
 * screens from the current state: an empty-state screen, a single-selection picker or a
 * multi-selection picker. Every UI callback on that screen goes through one action sink. Actions
 * either change state (a new view model or new search text) or emit an output (cancel, one item or
 * several items). Nothing is written to snapshots, so a restored picker starts loading again.
 */
package com.squareup.listpicker

import com.squareup.listpicker.ListPickerItem.Checkable
import com.squareup.listpicker.ListPickerOutput.ListItemSelected
import com.squareup.listpicker.ListPickerOutput.MultipleListItemsSelected
import com.squareup.listpicker.ListPickerState.Displaying
import com.squareup.listpicker.ListPickerState.LoadingViewModel
import com.squareup.listpicker.ListPickerViewModel.Data
import com.squareup.listpicker.ListPickerViewModel.Data.MultipleSelection
import com.squareup.listpicker.ListPickerViewModel.Data.SingleSelection
import com.squareup.listpicker.ListPickerViewModel.Empty
import com.squareup.listpicker.ListPickerViewModel.SearchViewModel
import com.squareup.listpicker.ListPickerViewModel.SearchViewModel.Disabled
import com.squareup.listpicker.ListPickerViewModel.SearchViewModel.Enabled
import com.squareup.listpicker.RealListPickerWorkflow.ListPickerAction.Display
import com.squareup.listpicker.RealListPickerWorkflow.ListPickerAction.ItemSelected
import com.squareup.listpicker.RealListPickerWorkflow.ListPickerAction.ItemsSelected
import com.squareup.listpicker.RealListPickerWorkflow.ListPickerAction.SearchTextUpdated
import com.squareup.listpicker.ScreenData.EmptyStateScreen
import com.squareup.listpicker.ScreenData.PickerScreen
import com.squareup.noho.CheckType
import com.squareup.sdk.reader.api.R
import com.squareup.ui.resources.FixedText
import com.squareup.ui.resources.ResourceString
import com.squareup.ui.resources.TextModel
import io.reactivex.BackpressureStrategy
import kotlinx.coroutines.reactive.asFlow
import kotlin.reflect.typeOf
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.Sink
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.StatefulWorkflow
import shadow.com.squareup.workflow.TypedWorker
import shadow.com.squareup.workflow.WorkflowAction
import shadow.com.squareup.workflow.WorkflowAction.Updater
import shadow.com.squareup.workflow.legacy.Screen
import shadow.com.squareup.workflow.legacy.V2Screen
import shadow.com.squareup.workflow.legacy.asLegacyScreen
import shadow.com.squareup.workflow.text.WorkflowEditableText
import shadow.com.squareup.workflow.text.renderEditText

/**
 * A singleton with no fields, so all per-picker data lives in the props and in ListPickerState.
 */
object RealListPickerWorkflow : StatefulWorkflow<ListPickerModelProvider,
    ListPickerState, ListPickerOutput, Screen>(), ListPickerWorkflow {

  /**
   * The snapshot is ignored, which matches snapshotState writing an empty one.
   */
  override fun initialState(props: ListPickerModelProvider, snapshot: Snapshot?) =
    LoadingViewModel

  @OptIn(ExperimentalStdlibApi::class)
  override fun render(
    props: ListPickerModelProvider,
    state: ListPickerState,
    context: RenderContext<ListPickerState, ListPickerOutput>
  ): Screen {
    // BUFFER keeps view models that arrive faster than the worker consumes them instead of
    // dropping them.
    val viewModels = props.provide().toFlowable(BackpressureStrategy.BUFFER).asFlow()
    // The worker is declared again on every render, and each view model it emits becomes a Display
    // action, so state always follows the provider's latest emission.
    context.runningWorker(TypedWorker(typeOf<ListPickerViewModel>(), viewModels)) { Display(it) }

    // This single sink backs every screen callback, so each UI event becomes a ListPickerAction
    // applied by the Updater below.
    val sink = context.makeActionSink<ListPickerAction>()
    val screen = when (state) {
      LoadingViewModel -> loadingScreen(state, sink)
      is Displaying -> displayingScreen(state, context, sink)
    }
    // Converts the V2 screen into the legacy Screen type this workflow declares as its rendering.
    return screen.asLegacyScreen()
  }

  private fun displayingScreen(
    state: Displaying,
    context: RenderContext<ListPickerState, ListPickerOutput>,
    sink: Sink<ListPickerAction>
  ): V2Screen {
    val title = state.listPickerViewModel.actionBarTitle
    // Shared by the empty and data screens; it always ends in a Cancel output.
    val cancel = { sink.send(ListPickerAction.Cancel) }

    return when (val viewModel = state.listPickerViewModel) {
      is Empty -> {
        ListPickerEmptyScreen(EmptyStateScreen(
            viewModel.actionBarTitle,
            viewModel.title,
            viewModel.subtitleSectionOne,
            viewModel.subtitleSectionTwo,
            cancel
        ))
      }
      is Data -> {
        // For example, a MultipleSelection renders check boxes, while a SingleSelection renders
        // radio buttons.
        val checkType = if (viewModel is MultipleSelection) CheckType.CHECK else CheckType.RADIO
        val searchModel = viewModel.searchModel
        // With search disabled, an empty FixedText is passed so that toRows still receives a
        // no-results text.
        val search = if (searchModel is Enabled) searchModel.noResultsText else FixedText("")
        val rows = viewModel.sections.toRows(
            viewModel.listHeader, search,
            state.searchText, viewModel.noItemsText, checkType
        )
        // The field is rendered from state.searchText under a fixed id. Each edit returns as
        // SearchTextUpdated, which stores the text so the next render builds the rows with it.
        val searchText = context.renderEditText(
            state.searchText,
            id = "ListPickerWorkflow.searchText"
        ) { SearchTextUpdated(it) }
        // Data's two subtypes pick the screen, and the multi-selection screen also needs the view
        // model itself to track selections.
        when (viewModel) {
          is MultipleSelection -> multipleSelectionScreen(
              title, viewModel, rows, searchModel, searchText, sink, cancel
          )
          is SingleSelection -> singleSelectionScreen(title, rows, searchModel, searchText, sink, cancel)
        }
      }
    }
  }

  private fun multipleSelectionScreen(
    title: TextModel<CharSequence>,
    listPickerViewModel: MultipleSelection,
    rows: List<ListPickerRowViewModel>,
    searchModel: SearchViewModel,
    searchText: WorkflowEditableText,
    sink: Sink<ListPickerAction>,
    cancelListener: () -> Unit
  ): ListPickerDataScreen {
    // Recomputed on each render from every item and the current selection, so it tracks each
    // toggle.
    val helpText =
      listPickerViewModel.helpTextRenderer.render(
          listPickerViewModel.allItems(), listPickerViewModel.selectedItems()
      )
    // The pick button is disabled while nothing is selected, so this screen never emits an empty
    // ItemsSelected.
    val showActionButton = !listPickerViewModel.selectedItems().isEmpty()

    return ListPickerDataScreen(
        PickerScreen(
            title,
            helpText,
            allowMultiSelection = true,
            actionBarButtonEnabled = showActionButton,
            actionBarButtonLabel = ResourceString(R.string.list_picker_actionbar_pick_button),
            searchModel = searchModel,
            searchText = searchText,
            rows = rows,
            itemSelected = { sink.send(Display(listPickerViewModel.updateSelections(it as Checkable))) },
            itemsSelected = { sink.send(ItemsSelected(listPickerViewModel.selectedItems())) },
            cancelSelected = cancelListener
        )
    )
  }

  /**
   * With no help text and a disabled, unlabeled pick button, the only ways out are picking a row
   * or cancelling.
   */
  private fun singleSelectionScreen(
    title: TextModel<CharSequence>,
    rows: List<ListPickerRowViewModel>,
    searchModel: SearchViewModel,
    searchText: WorkflowEditableText,
    sink: Sink<ListPickerAction>,
    cancelListener: () -> Unit
  ): ListPickerDataScreen {
    return ListPickerDataScreen(
        PickerScreen(
            title,
            allowMultiSelection = false,
            actionBarButtonEnabled = false,
            actionBarButtonLabel = TextModel.empty,
            searchModel = searchModel,
            searchText = searchText,
            rows = rows,
            itemSelected = { sink.send(ItemSelected(it)) },
            // Picking is done by selecting a row, so the pick button does nothing.
            itemsSelected = {},
            cancelSelected = cancelListener
        )
    )
  }

  /**
   * Shown before the first view model arrives: there are no rows, search is off and only cancel
   * works. The two selection callbacks throw because no row exists to trigger them.
   */
  private fun loadingScreen(
    state: ListPickerState,
    sink: Sink<ListPickerAction>
  ): ListPickerDataScreen {
    return ListPickerDataScreen(
        PickerScreen(
            actionBarTitle = FixedText(""),
            allowMultiSelection = false,
            actionBarButtonEnabled = false,
            searchModel = Disabled,
            rows = listOf(),
            searchText = null,
            actionBarButtonLabel = FixedText(""),
            itemsSelected = { throw IllegalStateException("Shouldn't be able to pick items in $state") },
            cancelSelected = { sink.send(ListPickerAction.Cancel) },
            itemSelected = { throw IllegalStateException("Shouldn't be able to select an item in $state") }
        )
    )
  }

  /**
   * Nothing is saved, so initialState always restarts in LoadingViewModel.
   */
  override fun snapshotState(state: ListPickerState): Snapshot = Snapshot.EMPTY

  sealed class ListPickerAction : WorkflowAction<ListPickerState,
      ListPickerOutput> {

    /**
     * Each branch either rewrites nextState or sets an output, and none does both.
     */
    override fun Updater<ListPickerState, in ListPickerOutput>.apply() {
      when (this@ListPickerAction) {
        is Cancel -> setOutput(ListPickerOutput.Cancel)
        is SearchTextUpdated -> {
          val state = nextState
          // Search edits come only from the field rendered in the displaying state, so any other
          // state fails this check with an IllegalStateException.
          check(state is Displaying)
          nextState = state.copy(searchText = text)
        }
        is Display -> {
          val state = nextState
          // A new view model either replaces the current one while keeping the search text, or
          // moves loading to displaying using Displaying's defaults for its other fields.
          nextState = when (state) {
            is Displaying -> state.copy(listPickerViewModel = listPickerViewModel)
            is LoadingViewModel -> Displaying(listPickerViewModel)
          }
        }
        is ItemSelected -> setOutput(ListItemSelected(listPickerItem))
        is ItemsSelected -> setOutput(MultipleListItemsSelected(selectedItems))
      }
    }

    object Cancel : ListPickerAction()
    data class Display(val listPickerViewModel: ListPickerViewModel) : ListPickerAction()
    data class ItemSelected(val listPickerItem: ListPickerItem) : ListPickerAction()
    /**
     * Carries the selection as it stood when the pick button was pressed.
     */
    data class ItemsSelected(val selectedItems: List<Checkable>) : ListPickerAction()
    data class SearchTextUpdated(val text: String) : ListPickerAction()
  }
}
