/*
 * Chooses the pairing screen key from a feature flag.
 */
package com.squareup.ui.settings.paymentdevices.pairing

import com.squareup.container.ContainerTreeKey
import com.squareup.settings.server.Features
import javax.inject.Inject

class PairingScreenV2 @Inject constructor(private val features: Features) {
  val pairingScreen: ContainerTreeKey
    get() = if (features.isEnabled(Features.Feature.USE_V2_PAIRING_SCREEN)) {
      PairingBootstrapScreen
    } else {
      R12PairingScreen.INSTANCE
    }
}
