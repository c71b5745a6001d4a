/*
 * Binds an address form's views to each AddressBodyScreen rendering. showRendering copies the
 * enabled flag and text values into the inputs, then shows either a free-text city field or a
 * spinner of city options, whose selections go back through the location's onCityPicked callback.
 * The layoutState setter keeps the visibility and focus order of those two city controls in step.
 * Country-specific setup runs last and adjusts the state and postal fields' input types, filters,
 * click handling, scrubbing watcher and hints. For US and CA, tapping the state field calls
 * onStateClicked instead of accepting typed text.
 */
package com.squareup.address.workflow

import android.animation.LayoutTransition
import android.text.InputFilter
import android.text.InputFilter.LengthFilter
import android.text.InputType.TYPE_CLASS_NUMBER
import android.text.InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE
import android.text.InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
import android.text.InputType.TYPE_TEXT_FLAG_CAP_WORDS
import android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
import android.text.InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS
import android.text.method.DigitsKeyListener
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.Spinner
import com.squareup.CountryCode
import com.squareup.address.CountryResources
import com.squareup.address.workflow.AddressBodyScreen.LocationInput.PickCityResult.CityPicked
import com.squareup.address.workflow.AddressBodyScreen.LocationInput.PickCityResult.NoCityPicked
import com.squareup.address.workflow.AddressBodyScreen.LocationInput.PickCityResult.OtherCityPicked
import com.squareup.address.workflow.PostalLocationAdapter.CityLocation
import com.squareup.debounce.DebouncedOnClickListener
import com.squareup.noho.NohoLabel
import com.squareup.sdk.reader.api.R
import com.squareup.text.Scrubber
import com.squareup.text.ScrubbingTextWatcher
import com.squareup.util.Views
import com.squareup.widgets.SelectableEditText
import shadow.com.squareup.workflow.text.setWorkflowText
import shadow.com.squareup.workflow.ui.ContainerHints
import shadow.com.squareup.workflow.ui.LayoutRunner

/**
 * The passed view must be a ViewGroup, because init casts it in order to attach a layout
 * transition.
 */
class AddressLayoutRunner(
  view: View,
  private val layoutType: LayoutType
) : LayoutRunner<AddressBodyScreen> {

  private val streetInput: EditText = view.findViewById(R.id.address_street)
  private val apartmentInput: EditText = view.findViewById(R.id.address_apartment)
  private val cityInput: EditText = view.findViewById(R.id.address_city)
  private val stateInput: SelectableEditText = view.findViewById(R.id.address_state)
  private val postalInput: SelectableEditText = view.findViewById(R.id.address_postal)
  private val cityPicker: Spinner = view.findViewById(R.id.address_city_picker)
  /**
   * The labels are nullable because the layout may lack them; the code that sets hints skips them
   * with a safe call when they are absent.
   */
  private var stateLabel: NohoLabel? = view.findViewById(R.id.address_state_label)
  private var postalLabel: NohoLabel? = view.findViewById(R.id.address_postal_label)

  /**
   * Whether the city is typed in by hand ([LayoutState.MANUAL]) or chosen from
   * [cityPicker] ([LayoutState.PICKER]).
   */
  private var layoutState: AddressLayoutRunner.LayoutState = AddressLayoutRunner.LayoutState.MANUAL
    set(value) {
      Views.setVisibleOrGone(cityInput, value == LayoutState.MANUAL)
      Views.setVisibleOrGone(cityPicker, value == LayoutState.PICKER)

      // field is assigned only at the end of this setter, so here it still holds the previous
      // state. That is why the assignment must stay last.
      if (field == LayoutState.PICKER && value == LayoutState.MANUAL) {
        // User scrolled the picker off into an "Other" state, show manual and
        // set cursor.
        Views.scrollToVisible(cityInput)
        cityInput.setSelection(cityInput.text.length)
        cityInput.requestFocus()
      }

      // Keeps keyboard navigation down from the apartment field on whichever city control is
      // currently visible.
      apartmentInput.nextFocusDownId = when (value) {
        LayoutState.PICKER -> R.id.address_city_picker
        LayoutState.MANUAL -> R.id.address_city
      }

      // Stash the new value.
      field = value
    }

  init {
    // These are starting values. Every rendering resets postalInput's type, and resets
    // stateInput's type only for countries other than US and CA.
    stateInput.inputType =
      TYPE_TEXT_FLAG_CAP_CHARACTERS or TYPE_TEXT_FLAG_AUTO_COMPLETE or TYPE_TEXT_FLAG_NO_SUGGESTIONS
    postalInput.inputType = TYPE_CLASS_NUMBER or TYPE_TEXT_FLAG_NO_SUGGESTIONS
    val parent = view as ViewGroup
    // Animates the swap between the city field and the picker when their visibility changes.
    parent.layoutTransition = LayoutTransition()
  }

  override fun showRendering(
    rendering: AddressBodyScreen,
    containerHints: ContainerHints
  ) {
    streetInput.isEnabled = rendering.enabled
    apartmentInput.isEnabled = rendering.enabled
    cityInput.isEnabled = rendering.enabled
    cityPicker.isEnabled = rendering.enabled
    stateInput.isEnabled = rendering.enabled
    postalInput.isEnabled = rendering.enabled

    streetInput.setWorkflowText(rendering.street)
    apartmentInput.setWorkflowText(rendering.apartment)
    // The city text is written even in picker mode, so a later switch to manual shows it and the
    // setter can place the cursor at its end.
    cityInput.setWorkflowText(rendering.location.city)

    stateInput.setWorkflowText(rendering.location.state)
    postalInput.setWorkflowText(rendering.postal)

    when (val location = rendering.location) {
      is AddressBodyScreen.LocationInput.PickCityInput -> {
        // The listener is detached while the adapter and selection are replaced, then reattached
        // with callbacks bound to this rendering's location.
        cityPicker.onItemSelectedListener = null
        cityPicker.adapter =
            PostalLocationAdapter(cityPicker.context, location.options)

        // We want to re-render the city picker in its last state, so reset the callback.
        cityPicker.setSelection(location.selected, /* animate= */ false)
        cityPicker.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
          override fun onNothingSelected(parent: AdapterView<*>) {
            location.onCityPicked(NoCityPicked)
          }

          override fun onItemSelected(
            parent: AdapterView<*>,
            view: View,
            position: Int,
            id: Long
          ) {
            // An item id of -1 is treated as the Other entry. Any other id means the adapter item
            // is a CityLocation, whose city, state abbreviation and position are reported.
            if (id == -1L) {
              // Other was selected.
              location.onCityPicked(OtherCityPicked)
            } else {
              // Some city was selected.
              val postalLocation = (parent.adapter.getItem(position) as CityLocation).location
              location.onCityPicked(
                  CityPicked(postalLocation.city, postalLocation.state_abbreviation, position)
              )
            }
          }
        }
        // Set after the listener is attached. If the previous rendering was a picker, a
        // ManualInput rendering goes through the setter's focus-and-cursor path below.
        layoutState = LayoutState.PICKER
      }
      is AddressBodyScreen.LocationInput.ManualInput -> {
        layoutState = LayoutState.MANUAL
      }
    }

    // Runs on every rendering, so filters, click listeners and the scrubbing watcher are replaced
    // each time the country or rendering changes.
    renderRegionalSpecificUi(rendering)
  }

  private fun renderRegionalSpecificUi(rendering: AddressBodyScreen) {
    when (rendering.country) {
      CountryCode.US -> {
        // Two-character limit, no focus and no key listener mean the field cannot be typed into.
        // The debounced click calls onStateClicked instead.
        stateInput.filters = arrayOf(LengthFilter(2))
        stateInput.isFocusable = false
        stateInput.keyListener = null
        stateInput.setOnClickListener(object : DebouncedOnClickListener() {
          override fun doClick(view: View) {
            view as SelectableEditText
            rendering.onStateClicked()
          }
        })
        postalInput.inputType = TYPE_CLASS_NUMBER or TYPE_TEXT_FLAG_NO_SUGGESTIONS
        // Only digits and a hyphen are accepted, so both 12345 and 12345-6789 can be entered.
        postalInput.keyListener = DigitsKeyListener.getInstance("0123456789-")
      }
      CountryCode.CA -> {
        stateInput.filters = arrayOf(LengthFilter(2))
        stateInput.isFocusable = false
        stateInput.keyListener = null
        stateInput.setOnClickListener(object : DebouncedOnClickListener() {
          override fun doClick(view: View) {
            view as SelectableEditText
            rendering.onStateClicked()
          }
        })
        // Canadian codes mix letters and digits, so a postal-address variation with forced
        // capitals is used instead of a numeric type.
        postalInput.inputType =
          TYPE_TEXT_VARIATION_POSTAL_ADDRESS or TYPE_TEXT_FLAG_NO_SUGGESTIONS or TYPE_TEXT_FLAG_CAP_CHARACTERS
      }
      else -> {
        // Other countries get a focusable state field with no length limit and word
        // capitalization, and no click handler.
        stateInput.isFocusable = true
        stateInput.setFilters(emptyArray<InputFilter>())
        stateInput.setOnClickListener(null)
        stateInput.inputType = TYPE_TEXT_FLAG_CAP_WORDS or TYPE_TEXT_FLAG_NO_SUGGESTIONS
        postalInput.inputType = TYPE_TEXT_FLAG_CAP_CHARACTERS or TYPE_TEXT_FLAG_NO_SUGGESTIONS
      }
    }
    // A null postalScrubber removes any earlier watcher and leaves the field unscrubbed.
    setScrubber(postalInput, rendering.postalScrubber)

    val stateHint = CountryResources.stateHint(rendering.country)
    val postalHint = CountryResources.postalHint(rendering.country)
    stateInput.setHint(stateHint)
    postalInput.setHint(postalHint)
    apartmentInput.setHint(CountryResources.apartmentHint(rendering.country))
    // Labels reuse the same country-specific text as the hints.
    stateLabel?.setText(stateHint)
    postalLabel?.setText(postalHint)
  }

  // Swaps the scrubbing watcher stored in the view's tag for one using the given scrubber.
  private fun setScrubber(editText: SelectableEditText, value: Scrubber?) {
    // The watcher is kept in the view tag under R.id.scrubber so the next call can find and remove
    // it. Without this removal, watchers would pile up on each rendering.
    var watcher = editText.getTag(R.id.scrubber) as? ScrubbingTextWatcher
    if (watcher != null) {
      editText.removeTextChangedListener(watcher)
    }
    if (value != null) {
      watcher = ScrubbingTextWatcher(value, editText)
      editText.addTextChangedListener(watcher)
      editText.setTag(R.id.scrubber, watcher)
    }
  }

  private fun getScrubber(editText: SelectableEditText): Scrubber =
    throw UnsupportedOperationException("Scrubber isn't meant to be retrieved from EditText")

  private enum class LayoutState {
    MANUAL,
    PICKER
  }
}
