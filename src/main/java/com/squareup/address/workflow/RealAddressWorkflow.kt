/*
 * Drives an editable address form as a workflow whose state holds the address fields, any
 * looked-up postal locations and whether the state-picking dialog is open. render builds one
 * text-field screen per field, and every edit goes through updateAddress, which changes state and
 * emits the resulting Address as output. While fetching is allowed and a US postal code scrubs to
 * a valid ZIP, a worker queries the address service, and updateLocations fills in city and state
 * or offers a pick list. Props changes overwrite the fields and clear looked-up locations when the
 * postal code differs. State survives restarts through a Parcel-backed snapshot.
 */
package com.squareup.address.workflow

import android.os.Parcel
import com.squareup.CountryCode
import com.squareup.CountryCode.CA
import com.squareup.CountryCode.US
import com.squareup.address.Address
import com.squareup.address.workflow.AddressBodyScreen.LocationInput
import com.squareup.address.workflow.AddressBodyScreen.LocationInput.PickCityInput
import com.squareup.address.workflow.AddressBodyScreen.LocationInput.PickCityResult.CityPicked
import com.squareup.address.workflow.AddressBodyScreen.LocationInput.PickCityResult.NoCityPicked
import com.squareup.address.workflow.AddressBodyScreen.LocationInput.PickCityResult.OtherCityPicked
import com.squareup.address.workflow.AddressState.ViewState.ChoosingState
import com.squareup.address.workflow.AddressState.ViewState.ShowingAddress
import com.squareup.container.toSnapshot
import com.squareup.receiving.SuccessOrFailure.HandleSuccess
import com.squareup.receiving.SuccessOrFailure.ShowFailure
import com.squareup.server.address.AddressService
import com.squareup.server.address.PostalLocation
import com.squareup.text.PostalCodes
import com.squareup.text.PostalScrubber
import javax.inject.Inject
import org.reactivestreams.Publisher
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.StatefulWorkflow
import shadow.com.squareup.workflow.Worker
import shadow.com.squareup.workflow.WorkflowAction
import shadow.com.squareup.workflow.action
import shadow.com.squareup.workflow.rx2.PublisherWorker
import shadow.com.squareup.workflow.text.renderEditText

/**
 * addressService is reached only by PostalLocationWorker, which as an inner class uses this
 * instance's service.
 */
class RealAddressWorkflow @Inject constructor(
  private val addressService: AddressService
) : StatefulWorkflow<
    AddressProps,
    AddressState,
    Address,
    AddressScreen
    >(), AddressWorkflow {

  // Distinct keys handed to renderEditText, one per field, so the five text renderings stay apart
  // within one render pass.
  companion object {
    const val STREET_KEY = "street"
    const val APARTMENT_KEY = "apartment"
    const val CITY_KEY = "city"
    const val STATE_KEY = "state"
    const val POSTAL_KEY = "postal"
  }

  override fun initialState(
    props: AddressProps,
    snapshot: Snapshot?
  ): AddressState {
    // With no snapshot, or one holding zero bytes, restoredState is null and the state is built
    // fresh from props.
    return snapshot
        ?.let { snap ->
          val bytes = snap.bytes().takeIf { it.size() > 0 }?.toByteArray()
          val restoredState = bytes?.let {
            val marshalledState = Parcel.obtain()
              .apply {
                unmarshall(it, 0, it.size)
                // Rewinding is needed because unmarshall leaves the position after the copied
                // bytes, so reading would otherwise start at the end.
                setDataPosition(0)
              }
            // The double-bang throws if the parcel held a null instead of an AddressState.
            val loadedState = marshalledState.readParcelable<AddressState>(Snapshot::class.java
                .classLoader)!!
            // The parcel goes back to the pool only after the state has been read out of it.
            marshalledState.recycle()
            loadedState
          }
          restoredState
        }
        ?: AddressState(props)
  }

  override fun snapshotState(state: AddressState): Snapshot = state.toSnapshot()

  /**
   * Compares the [old] props to the [new] props and, if they differ,
   * returns a copy of the state updated to the new props.
   */
  override fun onPropsChanged(
    old: AddressProps,
    new: AddressProps,
    state: AddressState
  ): AddressState {
    // Worked case: a props change to the street alone keeps locations, selection and view, while
    // an edit from "9410" to "94103" empties locations, resets the selection to 0 and closes the
    // dialog; any change re-enables fetching.
    val postalCodeUnchanged = old.postalCode == new.postalCode
    return if (old != new) {
      state.copy(
          street = new.street,
          apartment = new.apartment,
          city = new.city,
          state = new.state,
          postalCode = new.postalCode,
          country = new.country,
          // When the postal gets even a little bit edited, reset everything because data changed.
          locations = if (postalCodeUnchanged) state.locations else emptyList(),
          selectedLocation = if (postalCodeUnchanged) state.selectedLocation else 0,
          viewState = if (postalCodeUnchanged) state.viewState else ShowingAddress,
          allowToFetchLocations = true
      )
    } else state

  }

  override fun render(
    props: AddressProps,
    state: AddressState,
    context: RenderContext<AddressState, in Address>
  ): AddressScreen {

    // loadPostalLocations returns null for anything that is not a US ZIP, so then no lookup runs
    // even while fetching is allowed.
    if (state.allowToFetchLocations) {
      loadPostalLocations(state.postalCode, props.country)
          ?.let {
            context.runningWorker(it, state.postalCode) { locations ->
              updateLocations(locations)
            }
          }

    }

    val cityTextScreen = renderEditText(context, state.city, CITY_KEY) { updateAddress { s -> s.copy(city = it) } }
    val stateTextScreen = renderEditText(context, state.state, STATE_KEY) { updateAddress { s -> s.copy(state = it) } }
    val streetTextScreen = renderEditText(context, state.street, STREET_KEY) { updateAddress { s -> s.copy(street = it) } }
    val apartmentTextScreen = renderEditText(context, state.apartment, APARTMENT_KEY) { updateAddress { s -> s.copy(apartment = it) } }

    val locationInputScreen: LocationInput =
      if (state.locations.isNotEmpty()) {
        // CityPicked copies the chosen city, state and index; NoCityPicked clears city and state;
        // OtherCityPicked only drops the list, so the next render falls back to ManualInput with
        // the typed values kept.
        PickCityInput(cityTextScreen, stateTextScreen, state.locations, state.selectedLocation) { response ->
          context.actionSink.send(updateAddress { s ->
            when (response) {
              is CityPicked -> s.copy(city = response.city,
                  state = response.state,
                  selectedLocation = response.position)
              NoCityPicked -> s.copy(city = "", state = "", locations = emptyList())
              OtherCityPicked -> s.copy(locations = emptyList())
            }
          })
        }
      } else {
        LocationInput.ManualInput(cityTextScreen, stateTextScreen)
      }

    // The fetch flag is computed from the state before this edit, so a filled city with an empty
    // state still allows a lookup.
    val postalCodeTextScreen = renderEditText(context, state.postalCode, POSTAL_KEY) {
      // Only look up locations again while city or state is still missing.
      updateAddress { s -> s.copy(postalCode = it, allowToFetchLocations = s.city == "" || s.state == "") }
    }

    val screen = AddressBodyScreen(streetTextScreen = streetTextScreen,
        apartmentTextScreen = apartmentTextScreen,
        postalCodeTextScreen = postalCodeTextScreen,
        locationInputScreen = locationInputScreen,
        country = props.country,
        postalScrubber = getScrubber(props.country),
        enabled = props.enabled,
        onChooseState = {
          context.actionSink.send(showChooseStateDialog)
        }
    )

    // While ChoosingState, the dialog sits over the form; picking sends onStatePicked, which sets
    // the state and emits output, while dismissing sends showAddress, which only switches the
    // view.
    return when (state.viewState) {
      ChoosingState -> AddressScreen(screen,
          ChooseStateDialogScreen(state.country, {
            context.actionSink.send(onStatePicked(it))
          }, {
            context.actionSink.send(showAddress)
          })
      )
      ShowingAddress -> AddressScreen(screen)
    }
  }

  // Every edit emits the whole Address built from the updated state, so the parent sees each
  // keystroke as a new output.
  private fun updateAddress(updater: (AddressState) -> AddressState): WorkflowAction<AddressState, Address> = action {
    nextState = updater(nextState)
    setOutput(nextState.toAddress())
  }

  private fun loadPostalLocations(
    postalCode: String,
    countryCode: CountryCode?
  ): Worker<List<PostalLocation>>? {
    val scrubbedPostalCode = scrubPostal(postalCode, countryCode)
    // Canada has a scrubber but no lookup, so a Canadian or null country returns null here.
    if (countryCode == US && PostalCodes.isUsZipCode(scrubbedPostalCode)) {
      // The worker gets the scrubbed postal code, the same form that decides whether this
      // counts as a US ZIP code.
      return PostalLocationWorker(scrubbedPostalCode)
    }
    return null
  }

  private fun scrubPostal(
    newValue: String,
    countryCode: CountryCode?
  ): String {
    val postalCodeScrubber = getScrubber(countryCode)
    // A code the country's scrubber accepts is shortened; anything else is only trimmed of
    // surrounding whitespace.
    return if (postalCodeScrubber.isValid(newValue)) {
      postalCodeScrubber.shorten(newValue)
    } else
      newValue.trim()
  }

  private fun getScrubber(countryCode: CountryCode?): PostalScrubber {
    return when (countryCode) {
      US -> PostalScrubber.forUs()
      CA -> PostalScrubber.forCanada()
      else -> NoopPostalScrubber
    }
  }

  // Only the view changes here, so no Address output is emitted for opening or closing the dialog.
  private val showChooseStateDialog = action {
    nextState = nextState.copy(viewState = ChoosingState)
  }

  private val showAddress = action {
    nextState = nextState.copy(viewState = ShowingAddress)
  }

  // One match fills in an empty city and state; several matches offer a pick list
  // starting at the default city, but only while city and state are both empty.
  private fun updateLocations(locations: List<PostalLocation>) = updateAddress { state ->
    when (locations.size) {
      // Failed lookups also arrive here as an empty list, so a failure clears city and state too.
      0 -> {
        state.copy(city = "", state = "", locations = emptyList())
      }
      1 -> {
        val location = locations.first()
        // Only empty fields take the lookup's values: a typed city "Oakland" with an empty state
        // keeps the city and fills just the state.
        state.copy(city = state.city.ifEmpty { location.city },
            state = state.state.ifEmpty { location.state_abbreviation },
            locations = emptyList())
      }
      else -> {
        if (state.city.isEmpty() && state.state.isEmpty()) {
          // Worked case: if the default city is third in the list the selection is 2; with no
          // default, indexOfFirst gives -1 and coercion makes it 0.
          val defaultCityPosition = locations.indexOfFirst { it.default_city }.coerceAtLeast(0)
          state.copy(locations = locations, selectedLocation = defaultCityPosition)
        } else state
      }
    }
  }

  private fun onStatePicked(stateInfo: StateInfo) = updateAddress {
    it.copy(state = stateInfo.abbreviation, viewState = ShowingAddress)
  }

  inner class PostalLocationWorker(
    internal val postalCode: String
  ) : PublisherWorker<List<PostalLocation>>() {
    override fun runPublisher(): Publisher<out List<PostalLocation>> {
      // A null allResults on success and any failure both become an empty list, so the stream
      // always yields a list instead of an error.
      return addressService.lookUp(postalCode)
          .successOrFailure()
          .map { result ->
            when (result) {
              is HandleSuccess ->
                result.response.allResults ?: emptyList()
              is ShowFailure ->
                emptyList()
            }
          }
          .toFlowable()
    }

    /**
     * Together with the postal-code key passed to runningWorker, this lets a lookup for the same
     * code keep running across renders instead of restarting.
     */
    override fun doesSameWorkAs(otherWorker: Worker<*>): Boolean {
      return otherWorker is PostalLocationWorker && postalCode == otherWorker.postalCode
    }
  }

}
