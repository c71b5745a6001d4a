/*
 * Connects the customer signup settings layout to CustomerSignupScreen renderings. Binding
 * registers the layout resource with Factory::create, which builds one runner per inflated view.
 * The runner looks up its child views once, and showRendering then updates them for each new
 * rendering. The back button and the action bar's X icon both call the rendering's onBack. While
 * showSpinner is true, the spinner and event-blocking view are shown and the signup content is
 * hidden.
 */
package com.squareup.crm.settings.customersignup

import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.squareup.noho.NohoActionBar
import com.squareup.noho.NohoCheckableRow
import com.squareup.noho.NohoConstraintLayout
import com.squareup.noho.UpIcon
import com.squareup.noho.setCheckedSilently
import com.squareup.recycler.RecyclerFactory
import com.squareup.sdk.reader.api.R
import com.squareup.ui.resources.ResourceString
import com.squareup.util.setVisibleOrGone
import javax.inject.Inject
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory
import shadow.com.squareup.workflow.ui.ContainerHints
import shadow.com.squareup.workflow.ui.LayoutRunner
import shadow.com.squareup.workflow.ui.setBackHandler

internal class CustomerSignupLayoutRunner(
  private val rootView: View,
  recyclerFactory: RecyclerFactory
) : LayoutRunner<CustomerSignupScreen> {
  private val actionBar = rootView.findViewById<NohoActionBar>(R.id.action_bar)
  private val toggle = rootView.findViewById<NohoCheckableRow>(R.id.customer_signup_config_toggle)
  private val contentLayout = rootView.findViewById<NohoConstraintLayout>(
      R.id.customer_signup_config_enabled_content_layout
  )
  private val eventBlockingView = rootView.findViewById<View>(
      R.id.customer_signup_config_event_blocking_view
  )
  private val spinner = rootView.findViewById<ProgressBar>(R.id.customer_signup_config_progress_bar)
  private val recyclerView = rootView.findViewById<RecyclerView>(
      R.id.customer_signup_config_recycler_view
  )

  override fun showRendering(
    rendering: CustomerSignupScreen,
    containerHints: ContainerHints
  ) {
    // The handler is set again on every pass, so it always calls the onBack of the newest
    // rendering rather than an old one.
    rootView.setBackHandler { rendering.onBack() }

    actionBar.setConfig(
        actionBar.config.buildUpon()
            .setUpButton(
                UpIcon.X,
                rendering.onBack
            )
            .setTitle(ResourceString(R.string.customer_signup_config_title))
            .build()
    )

    // The toggle's checked state comes from the rendering on every pass, so the rendering decides
    // it and not the row's own last state.
    toggle.setCheckedSilently(rendering.isSignupEnabled)

    spinner.setVisibleOrGone(rendering.showSpinner)
    eventBlockingView.setVisibleOrGone(rendering.showSpinner)
    // Content shows only when nothing is loading and signup is on. For example, showSpinner=false
    // with isSignupEnabled=true shows it, while showSpinner=true hides it whatever isSignupEnabled
    // is.
    contentLayout.setVisibleOrGone(!rendering.showSpinner && rendering.isSignupEnabled)
  }

  class Factory @Inject constructor(private val recyclerFactory: RecyclerFactory) {
    fun create(view: View) = CustomerSignupLayoutRunner(view, recyclerFactory)
  }

  class Binding(factory: Factory) : AbstractWorkflowViewFactory.LayoutBinding<CustomerSignupScreen> by AbstractWorkflowViewFactory.bindLayout(
      CustomerSignupScreen::class,
      R.layout.customer_signup,
      factory = factory::create
  )
}
