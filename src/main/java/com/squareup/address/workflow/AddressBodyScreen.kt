package com.squareup.address.workflow

import com.squareup.CountryCode
import com.squareup.server.address.PostalLocation
import com.squareup.text.PostalScrubber
import shadow.com.squareup.workflow.legacy.V2Screen
import shadow.com.squareup.workflow.text.WorkflowEditableText

/**
 * Body screen of an address form.
 *
 * It contains the following fields:
 * * Street
 * * Apartment
 * * Postal code
 * * Locality/state per [LocationInput]
 * * Country
 */
data class AddressBodyScreen(
  /**
   * Street field
   */
  val street: WorkflowEditableText,
  /**
   * Apartment field
   */
  val apartment: WorkflowEditableText,
  /**
   * Postal code field
   */
  val postal: WorkflowEditableText,
  /**
   * City/State/Province representation.
   */
  val location: LocationInput,
  /**
   * Country code, or null if no country chosen.
   */
  val country: CountryCode?,
  val postalScrubber: PostalScrubber,
  val enabled: Boolean = true,
  val onStateClicked: () -> Unit = {},
) : V2Screen {
  // Sealed, so a when over the two input modes is exhaustive. Both modes carry editable city and
  // state fields.
  sealed class LocationInput {

    abstract val city: WorkflowEditableText
    abstract val state: WorkflowEditableText

    /**
     * City picked from a list of options
     */
    data class PickCityInput(
      override val city: WorkflowEditableText,
      override val state: WorkflowEditableText,

      /**
       * List of city options to display.
       */
      val options: List<PostalLocation>,
      /**
       * Selected city index.
       */
      val selected: Int,

      /**
       * Invoked when a city is chosen.
       */
      val onCityPicked: (result: PickCityResult) -> Unit = { }
    ) : LocationInput()

    /**
     * Manually entered city/state
     */
    data class ManualInput(
      override val city: WorkflowEditableText,
      override val state: WorkflowEditableText,
    ) : LocationInput()

    /**
     * Sealed, so handlers of onCityPicked must cover all three outcomes. NoCityPicked and
     * OtherCityPicked are singletons carrying no data.
     */
    sealed class PickCityResult {
      object NoCityPicked : PickCityResult()
      object OtherCityPicked : PickCityResult()
      // Carries the chosen city and state as plain strings along with position, so the receiver
      // can fill the fields without reading options.
      data class CityPicked(
        val city: String,
        val state: String,
        val position: Int
      ) : PickCityResult()
    }
  }
}
