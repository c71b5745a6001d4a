/*
 * Shows a PairingScreen in an inflated layout. Each rendering points the action bar's up button
 * and the view's back handler at the screen's onBackPressed, then replaces the list rows to match
 * the screen's content. Binding links the layout to Factory.create, which builds one runner per
 * view. The recycler and action bar are found once and reused by every showRendering call.
 */
package com.squareup.cdx.blepairing

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.squareup.glyph.GlyphTypeface
import com.squareup.marin.widgets.ActionBarView
import com.squareup.marin.widgets.MarinActionBar
import com.squareup.sdk.reader.api.R
import com.squareup.ui.resources.ResourceString
import com.squareup.util.Views
import javax.inject.Inject
import shadow.com.squareup.cycler.Recycler
import shadow.com.squareup.cycler.toDataSource
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory
import shadow.com.squareup.workflow.ui.ContainerHints
import shadow.com.squareup.workflow.ui.LayoutRunner
import shadow.com.squareup.workflow.ui.setBackHandler

class PairingLayoutRunner(
  private val view: View,
  private val cardReaderMessages: CardReaderMessages,
  pairingRecyclerFactory: PairingRecyclerFactory
) : LayoutRunner<PairingScreen> {
  /**
   * Built once from the layout's RecyclerView. Each update below replaces the whole data set
   * rather than appending to it.
   */
  private var recycler: Recycler<Any> =
    pairingRecyclerFactory.create(Views.findById<RecyclerView>(view, R.id.pairing_list))

  // Find the ActionBarView within stable_action_bar.
  private val actionBar: ActionBarView = view.findViewById(R.id.stable_action_bar)

  override fun showRendering(
    rendering: PairingScreen,
    containerHints: ContainerHints
  ) {
    // The config is rebuilt on every rendering so the up button calls the current rendering's
    // onBackPressed rather than an earlier one's.
    actionBar.presenter.setConfig(
        MarinActionBar.Config.Builder()
            .setUpButtonGlyphAndText(GlyphTypeface.Glyph.X,
                ResourceString(R.string.pairing_screen_title).evaluate(view.context))
            .showUpButton { rendering.onBackPressed() }
            .build()
    )

    // The system back button follows the same path as the up button.
    view.setBackHandler { rendering.onBackPressed() }

    when (val content = rendering.content) {
      is PairingScreen.Content.StartPairingContent -> {
        // Before any readers are listed, the list holds only a header, with its find-readers
        // button hidden.
        recycler.update {
          data = listOf(
              Row.Header(
                  shouldShowFindReadersButton = false,
                  onPairingHelpClicked = content.onPairingHelpClicked
              )
          ).toDataSource()
        }
      }
      is PairingScreen.Content.SelectReaderContent -> {
        // Makes one row per identifier, in list order, and each tap passes its own identifier
        // back. An empty list leaves only the header and footer.
        val rows = content.bleCardreaderIdentifierList.map { identifier ->
          Row.ReadersRow(
              title = cardReaderMessages.getScanResultRowTitle(identifier),
              action = { content.onSelectDeviceClicked(identifier) }
          )
        }
        recycler.update {
          data = (
              listOf(
                  Row.Header(
                      shouldShowFindReadersButton = true,
                      onPairingHelpClicked = content.onPairingHelpClicked
                  )
              ) +
                  rows +
                  Row.Footer(
                      onPairingHelpClicked = content.onPairingHelpClicked
                  )
              ).toDataSource()
        }
      }
    }
  }

  class Factory @Inject constructor(
    private val pairingRecyclerFactory: PairingRecyclerFactory,
    private val cardReaderMessages: CardReaderMessages
  ) {
    fun create(view: View): PairingLayoutRunner =
        PairingLayoutRunner(view, cardReaderMessages, pairingRecyclerFactory)
  }

  /**
   * Creates a runner through factory::create for each inflated view of the layout.
   */
  class Binding(factory: Factory) : AbstractWorkflowViewFactory.LayoutBinding<PairingScreen> by AbstractWorkflowViewFactory.bindLayout(
      type = PairingScreen::class,
      layoutId = R.layout.pairing_view1,
      createRunner = factory::create
  )
}
