/*
 * Edits a customer phone number as a country plus raw digits, and emits the updated PhoneNumber to
 * the parent on every change. Only the country and raw text go into the snapshot; the country's
 * scrubber is rebuilt on restore and the picker always reopens closed. Each render shows the phone
 * field and, while the state's editing flag is set, a single-selection country picker child.
 * Picker output and text edits feed back through actions that replace the state.
 */
package com.squareup.ui.crm.edit.phone

import android.os.Parcel
import android.os.Parcelable
import com.squareup.CountryCode
import com.squareup.address.CountryResources
import com.squareup.container.toSnapshot
import com.squareup.country.SupportedCountriesProvider
import com.squareup.crm.model.PhoneNumber
import com.squareup.crm.util.RolodexPhoneHelper
import com.squareup.listpicker.ListPickerItem
import com.squareup.listpicker.ListPickerModelProvider
import com.squareup.listpicker.ListPickerOutput
import com.squareup.listpicker.ListPickerViewModel
import com.squareup.listpicker.ListPickerViewModelSection
import com.squareup.listpicker.ListPickerWorkflow
import com.squareup.sdk.reader.api.R
import com.squareup.text.PhoneNumberScrubberFactory
import com.squareup.ui.crm.edit.phone.EditCustomerPhoneState.Companion.toEditCustomerPhoneState
import com.squareup.ui.crm.edit.phone.EditCustomerPhoneState.Companion.toPhoneNumber
import com.squareup.ui.resources.FixedText
import com.squareup.ui.resources.ResourceString
import com.squareup.ui.resources.TextModel
import com.squareup.util.Res
import io.reactivex.Observable
import javax.inject.Inject
import shadow.com.google.i18n.phonenumbers.PhoneNumberUtil
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.StatefulWorkflow
import shadow.com.squareup.workflow.action
import shadow.com.squareup.workflow.text.renderEditText

class EditCustomerPhoneWorkflow @Inject constructor(
  private val phoneNumberScrubberFactory: PhoneNumberScrubberFactory,
  private val listPickerWorkflow: ListPickerWorkflow,
  res: Res,
  countryProvider: SupportedCountriesProvider
) : StatefulWorkflow<PhoneNumber, EditCustomerPhoneState, PhoneNumber, EditCustomerPhoneRendering>() {
  private val phoneUtil = PhoneNumberUtil.getInstance()
  /**
   * Built once per workflow instance. Any region whose phone country code comes back as 0 is
   * dropped, so it can never be offered in the picker.
   */
  private val countries = countryProvider.supportedCountries.asSequence()
      .mapNotNull { countryCode ->
        val name = res.getString(CountryResources.countryName(countryCode))
        val phoneCountryCode = phoneUtil.getCountryCodeForRegion(countryCode.name)
        if (phoneCountryCode != 0) {
          countryCode to CountryData(
              name,
              phoneCountryCode
          )
        } else {
          // Regions without a phone country code are left out.
          null
        }
      }
      .toMap()

  override fun initialState(
    props: PhoneNumber,
    snapshot: Snapshot?
  ): EditCustomerPhoneState {
    // A null or empty snapshot falls back to props. Otherwise the bytes are unmarshalled into a
    // Parcel and read back as the PhoneNumber that snapshotState wrote.
    val restored = snapshot?.bytes()
        ?.takeIf { it.size > 0 }
        ?.let { bytes ->
          val parcel = Parcel.obtain()
          val byteArray = bytes.toByteArray()
          parcel.unmarshall(byteArray, 0, byteArray.size)
          // unmarshall leaves the read position at the end, so it must be rewound before reading.
          parcel.setDataPosition(0)
          // Throws if the parcel holds a null parcelable, and the cast below fails if it holds
          // anything other than a PhoneNumber.
          val parcelable = parcel.readParcelable<Parcelable>(Snapshot::class.java.classLoader)!!
          parcel.recycle()
          parcelable
        } as PhoneNumber?
    return (restored ?: props).toEditCustomerPhoneState(phoneNumberScrubberFactory)
  }

  /**
   * Only the country and raw phone are saved. This is why a restored state gets a fresh scrubber
   * and has editingCountry false.
   */
  override fun snapshotState(state: EditCustomerPhoneState) =
    state.toPhoneNumber().toSnapshot()

  override fun render(
    props: PhoneNumber,
    state: EditCustomerPhoneState,
    context: RenderContext<EditCustomerPhoneState, in PhoneNumber>
  ): EditCustomerPhoneRendering {
    // The picker child exists only while editingCountry is true. Its output is turned into
    // updateCountryAction or hideCountrySelectionAction.
    val countrySelectionRendering = if (state.editingCountry) {
      context.renderChild(
          listPickerWorkflow, object : ListPickerModelProvider {
        override fun provide(): Observable<ListPickerViewModel> {
          val title: TextModel<String> =
            ResourceString(R.string.crm_edit_customer_select_country)
          val searchVM = ListPickerViewModel.SearchViewModel.Disabled
          val emptyStateText: TextModel<String> = ResourceString(R.string.list_picker_no_items)
          // A country named Canada with phone code 1 gets the label "Canada (+1)". Only the
          // current country is checked.
          val checkableItems = countries.map { entry ->
            ListPickerItem.Checkable(
                FixedText(entry.value.name + " (+" + entry.value.phoneCountryCode + ")"),
                entry.key,
                entry.value.name,
                entry.key == state.countryCode
            )
          }

          val sectionVM = listOf(
              ListPickerViewModelSection.Checkable(
                  items = checkableItems
              )
          )

          val listPickerViewModel = ListPickerViewModel.Data.SingleSelection(
              title,
              subtitle = null,
              emptyStateText,
              searchVM,
              primaryButtonState = null,
              sectionVM
          )
          return Observable.just<ListPickerViewModel>(listPickerViewModel)
        }
      }) { output ->
        when (output) {
          is ListPickerOutput.ListItemSelected -> updateCountryAction(output.item.listItem as CountryCode)
          is ListPickerOutput.MultipleListItemsSelected -> throw IllegalStateException("Multiple selection is not allowed.")
          // Cancel closes the picker without changing the country or emitting output.
          ListPickerOutput.Cancel -> hideCountrySelectionAction
        }
      }
    } else {
      null
    }

    val rendering = EditCustomerPhoneBodyRendering(
        countryName = countries[state.countryCode]?.name ?: "",
        phone = context.renderEditText(
            currentText = state.rawPhone,
            onEditTextChanged = ::updatePhoneAction
        ),
        hint = RolodexPhoneHelper.getExampleNumber(state.countryCode),
        scrubber = state.scrubber,
        onCountryClick = { context.actionSink.send(showCountrySelectionAction) }
    )
    return EditCustomerPhoneRendering(
        body = rendering,
        dialog = countrySelectionRendering
    )
  }

  private val showCountrySelectionAction = action {
    nextState = nextState.copy(editingCountry = true)
  }

  private val hideCountrySelectionAction = action {
    nextState = nextState.copy(editingCountry = false)
  }

  /**
   * Switching country builds that country's scrubber, reformats the existing raw phone with it,
   * closes the picker and emits the new number.
   */
  private fun updateCountryAction(country: CountryCode) = action {
    val scrubber = phoneNumberScrubberFactory.create(country)
    val scrubbedPhone = scrubber.scrub(nextState.rawPhone, nextState.rawPhone)
    nextState = EditCustomerPhoneState(country, scrubbedPhone, scrubber, editingCountry = false)
    setOutput(nextState.toPhoneNumber())
  }

  /**
   * Each text edit stores the text as given and emits it right away. The scrubber in state is
   * passed to the rendering, not applied here.
   */
  private fun updatePhoneAction(rawPhone: String) = action {
    nextState = nextState.copy(rawPhone = rawPhone)
    setOutput(nextState.toPhoneNumber())
  }
}
