/*
 * Binds the edit-phone row layout to an EditCustomerPhoneBodyRendering. The country row works as a
 * read-only button that calls back into the workflow. The phone row shows the workflow's editable
 * text, hint and scrubber. The companion object ties this runner to crm_edit_phone_row.
 */
package com.squareup.ui.crm.edit.phone

import android.view.View
import com.squareup.debounce.DebouncedOnClickListener
import com.squareup.noho.ClearPlugin
import com.squareup.noho.NohoEditRow
import com.squareup.sdk.reader.api.R
import com.squareup.text.ScrubbingTextWatcher
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory
import shadow.com.squareup.workflow.text.setWorkflowText
import shadow.com.squareup.workflow.ui.ContainerHints
import shadow.com.squareup.workflow.ui.LayoutRunner

class EditCustomerPhoneLayoutRunner(view: View) : LayoutRunner<EditCustomerPhoneBodyRendering> {
  private val country: NohoEditRow = view.findViewById(R.id.crm_phone_country)
  private val phone: NohoEditRow = view.findViewById(R.id.crm_phone_number)

  init {
    // With no focus and no key listener, the country row cannot be typed into and only reacts to
    // clicks.
    country.isFocusable = false
    country.keyListener = null

    // Checking first stops a second ClearPlugin from being added when the row already has one.
    if (phone.plugin(ClearPlugin::class.java) == null) {
      phone.addPlugin(
          ClearPlugin(
              phone.context,
              visibility = setOf(ClearPlugin.Visibility.WITH_TEXT)
          ) {
            phone.postRestartInput()
          }
      )
    }
  }

  override fun showRendering(
    rendering: EditCustomerPhoneBodyRendering,
    containerHints: ContainerHints
  ) {
    country.setText(rendering.countryName)
    country.setOnClickListener(object : DebouncedOnClickListener() {
      override fun doClick(view: View) {
        (view as NohoEditRow).also {
          rendering.onCountryClick()
        }
      }
    })

    phone.setWorkflowText(rendering.phone)
    phone.hint = rendering.hint
    // Each rendering builds a new ScrubbingTextWatcher around the latest scrubber.
    phone.setScrubber(ScrubbingTextWatcher(rendering.scrubber, phone))
  }

  companion object : AbstractWorkflowViewFactory.LayoutBinding<EditCustomerPhoneBodyRendering> by AbstractWorkflowViewFactory.bindLayout(
      EditCustomerPhoneBodyRendering::class,
      layoutId = R.layout.crm_edit_phone_row,
      initializer = ::EditCustomerPhoneLayoutRunner
  )
}
