/*
 * Moves between the item configuration screens either by going back in the Flow or by setting it
 * to a new screen. Every screen opened here is built on the same ConfigureItemScope instance the
 * navigator was created with.
 */
package com.squareup.configure.item

import com.squareup.configure.item.resource.ConfigureItemResourcesScreen
import com.squareup.container.Flows
import com.squareup.resource.selection.AppointmentInfo
import com.squareup.util.Device

import shadow.flow.Flow

/** Navigates between the configure item screens.  */
class ConfigureItemNavigator(
  private val device: Device,
  private val flow: Flow,
  private val configureItemScope: ConfigureItemScope
) {

  /** Pop the item display screen to go up a level.  */
  fun goBack() {
    flow.goBack()
  }

  /** Remove all item configuration views.  */
  fun exit() {
    // Phones leave by going back past the InConfigureItemScope keys, while other screen sizes
    // close the card keyed on that same class.
    if (device.currentScreenSize.isPhone()) {
      Flows.goBackPast(flow, InConfigureItemScope::class.java)
    } else {
      Flows.closeCard(flow, InConfigureItemScope::class.java)
    }
  }

  fun goToPriceScreen() {
    flow.set(ConfigureItemPriceScreen(configureItemScope))
  }

  fun goToCompScreen(employeeToken: String?) {
    flow.set(ConfigureItemCompScreen(configureItemScope, employeeToken))
  }

  fun goToVoidScreen(employeeToken: String?) {
    flow.set(ConfigureItemVoidScreen(configureItemScope, employeeToken))
  }

  fun goToPickResourcesScreen(
    appointmentInfo: AppointmentInfo,
    itemIndex: Int,
    itemizationId: String,
    serviceDuration: Long,
    resourceToken: String?
  ) {
    // The resources screen gets the item index, itemization id, duration and optional resource
    // token unchanged, along with the shared scope.
    flow.set(
        ConfigureItemResourcesScreen(
            configureItemScope,
            appointmentInfo,
            itemIndex,
            itemizationId,
            serviceDuration,
            resourceToken
        )
    )
  }
}
