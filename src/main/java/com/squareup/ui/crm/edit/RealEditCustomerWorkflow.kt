/*
 * Drives the create/edit customer card as a state machine over the phase in EditCustomerState. It
 * loads the merchant's attribute schema, builds an ordered map of contact attributes, and renders
 * one row per attribute. Tapping a row moves to an editor phase. Child workflows for address,
 * phone, date, list and group pickers send back updated attributes. updateAttributeAction writes
 * each attribute into both the contact and the map, then returns to the list. Saving upserts the
 * contact. Load and save failures move to an error phase that stores the states to use for retry
 * and cancel. Editor events go through a relay and a worker that logs them to analytics.
 */
package com.squareup.ui.crm.edit

import android.os.Parcel
import com.jakewharton.rxrelay2.PublishRelay
import com.squareup.CountryCode
import com.squareup.CountryCode.JP
import com.squareup.address.Address
import com.squareup.address.workflow.AddressProps
import com.squareup.address.workflow.AddressWorkflow
import com.squareup.address.workflow.ChooseStateDialogScreen
import com.squareup.analytics.Analytics
import com.squareup.analytics.RegisterActionName.APPOINTMENT_CREATE_CUSTOMER
import com.squareup.analytics.RegisterActionName.CRM_CREATE_CONTACT
import com.squareup.analytics.RegisterActionName.CRM_EDIT_CONTACT_SAVED
import com.squareup.analytics.RegisterActionName.INVOICE_CREATE_CUSTOMER
import com.squareup.container.PosLayering
import com.squareup.container.PosLayering.CARD_OVER_SHEET
import com.squareup.container.PosLayering.DIALOG
import com.squareup.container.toPosLayer
import com.squareup.container.toSnapshot
import com.squareup.crm.RolodexGroupLoader
import com.squareup.crm.RolodexMerchantLoader
import com.squareup.crm.RolodexServiceHelper
import com.squareup.crm.events.CrmEvent
import com.squareup.crm.groups.choose.ChooseGroupsProps
import com.squareup.crm.groups.choose.ChooseGroupsWorkflow
import com.squareup.crm.model.ContactAttribute
import com.squareup.crm.model.ContactAttribute.AddressAttribute
import com.squareup.crm.model.ContactAttribute.BirthdayAttribute
import com.squareup.crm.model.ContactAttribute.CompanyAttribute
import com.squareup.crm.model.ContactAttribute.CustomAttribute
import com.squareup.crm.model.ContactAttribute.CustomAttribute.CustomAddressAttribute
import com.squareup.crm.model.ContactAttribute.CustomAttribute.CustomBooleanAttribute
import com.squareup.crm.model.ContactAttribute.CustomAttribute.CustomDateAttribute
import com.squareup.crm.model.ContactAttribute.CustomAttribute.CustomEmailAttribute
import com.squareup.crm.model.ContactAttribute.CustomAttribute.CustomEnumAttribute
import com.squareup.crm.model.ContactAttribute.CustomAttribute.CustomNumberAttribute
import com.squareup.crm.model.ContactAttribute.CustomAttribute.CustomPhoneAttribute
import com.squareup.crm.model.ContactAttribute.CustomAttribute.CustomTextAttribute
import com.squareup.crm.model.ContactAttribute.EmailAttribute
import com.squareup.crm.model.ContactAttribute.GroupsAttribute
import com.squareup.crm.model.ContactAttribute.NameAttribute
import com.squareup.crm.model.ContactAttribute.PhoneAttribute
import com.squareup.crm.model.ContactAttribute.ReferenceAttribute
import com.squareup.crm.model.PhoneNumber
import com.squareup.crm.util.RolodexAttributeHelper
import com.squareup.crm.util.RolodexContactHelper
import com.squareup.crm.util.toAddress
import com.squareup.crm.workflow.ErrorDialogScreen
import com.squareup.listpicker.ListPickerOutput
import com.squareup.listpicker.ListPickerProps
import com.squareup.listpicker.ListPickerWorkflow
import com.squareup.protos.client.rolodex.AttributeSchema
import com.squareup.protos.client.rolodex.Contact
import com.squareup.protos.client.rolodex.Group
import com.squareup.protos.client.rolodex.GroupType.MANUAL_GROUP
import com.squareup.receiving.SuccessOrFailure.HandleSuccess
import com.squareup.receiving.SuccessOrFailure.ShowFailure
import com.squareup.register.widgets.NohoDatePickerDialogOutput.DateCanceled
import com.squareup.register.widgets.NohoDatePickerDialogOutput.DateChanged
import com.squareup.register.widgets.NohoDatePickerDialogOutput.DateRemoved
import com.squareup.register.widgets.NohoDatePickerDialogProps
import com.squareup.register.widgets.NohoDatePickerDialogWorkflow
import com.squareup.sdk.reader.api.R
import com.squareup.text.Emails
import com.squareup.text.LongForm
import com.squareup.text.LongFormNoYear
import com.squareup.text.PhoneNumberHelper
import com.squareup.ui.crm.edit.EditCustomerOutput.EditCustomerCanceled
import com.squareup.ui.crm.edit.EditCustomerRow.AddressRow
import com.squareup.ui.crm.edit.EditCustomerRow.BooleanRow
import com.squareup.ui.crm.edit.EditCustomerRow.DateRow
import com.squareup.ui.crm.edit.EditCustomerRow.EmailRow
import com.squareup.ui.crm.edit.EditCustomerRow.EnumRow
import com.squareup.ui.crm.edit.EditCustomerRow.GroupsRow
import com.squareup.ui.crm.edit.EditCustomerRow.NameRow
import com.squareup.ui.crm.edit.EditCustomerRow.NumberRow
import com.squareup.ui.crm.edit.EditCustomerRow.PhoneRow
import com.squareup.ui.crm.edit.EditCustomerRow.TextRow
import com.squareup.ui.crm.edit.EditCustomerState.Phase
import com.squareup.ui.crm.edit.EditCustomerState.Phase.EditingBirthday
import com.squareup.ui.crm.edit.EditCustomerState.Phase.EditingDate
import com.squareup.ui.crm.edit.EditCustomerState.Phase.EditingEnum
import com.squareup.ui.crm.edit.EditCustomerState.Phase.EditingGroups
import com.squareup.ui.crm.edit.EditCustomerState.Phase.LoadingGroups
import com.squareup.ui.crm.edit.EditCustomerState.Phase.LoadingSchema
import com.squareup.ui.crm.edit.EditCustomerState.Phase.Saving
import com.squareup.ui.crm.edit.EditCustomerState.Phase.ShowingList
import com.squareup.ui.crm.edit.EditCustomerState.Phase.ShowingNetworkError
import com.squareup.ui.crm.edit.phone.EditCustomerPhoneWorkflow
import com.squareup.ui.crm.flow.CrmScopeType
import com.squareup.ui.resources.FixedText
import com.squareup.ui.resources.ResourceString
import com.squareup.ui.resources.TextModel
import com.squareup.updatecustomerapi.UpdateCustomerAnalytics
import com.squareup.updatecustomerapi.UpdateCustomerFlow.ContactValidationType.REQUIRE_AT_LEAST_ONE_FIELD
import com.squareup.updatecustomerapi.UpdateCustomerFlow.ContactValidationType.REQUIRE_FIRST_LAST_AND_EMAIL_OR_PHONE
import com.squareup.updatecustomerapi.UpdateCustomerFlow.ContactValidationType.REQUIRE_FIRST_LAST_EMAIL
import com.squareup.updatecustomerapi.UpdateCustomerFlow.Type
import com.squareup.updatecustomerapi.UpdateCustomerFlow.Type.CREATE
import com.squareup.util.Res
import com.squareup.util.Times
import io.reactivex.BackpressureStrategy.BUFFER
import java.text.DateFormat
import javax.inject.Inject
import kotlinx.coroutines.reactive.asFlow
import org.threeten.bp.LocalDate
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.StatefulWorkflow
import shadow.com.squareup.workflow.Worker
import shadow.com.squareup.workflow.WorkflowAction
import shadow.com.squareup.workflow.action
import shadow.com.squareup.workflow.asWorker
import shadow.com.squareup.workflow.legacy.Screen
import shadow.com.squareup.workflow.legacy.asLegacyScreen
import shadow.com.squareup.workflow.runningWorker
import shadow.com.squareup.workflow.rx2.asWorker
import shadow.com.squareup.workflow.text.renderEditText

/**
 * Renders a map from layer to legacy screen. The list card sits on CARD_OVER_SHEET, and pickers
 * and error dialogs are layered over it or replace it, depending on the phase.
 */
class RealEditCustomerWorkflow @Inject constructor(
  private val listPickerWorkflow: ListPickerWorkflow,
  private val chooseGroupsWorkflow: ChooseGroupsWorkflow,
  private val addressWorkflow: AddressWorkflow,
  private val datePickerWorkflow: NohoDatePickerDialogWorkflow,
  private val phoneWorkflow: EditCustomerPhoneWorkflow,
  private val groupLoader: RolodexGroupLoader,
  private val merchantLoader: RolodexMerchantLoader,
  private val rolodex: RolodexServiceHelper,
  private val analytics: Analytics,
  private val res: Res,
  private val merchantCountryCode: CountryCode,
  private val nowDate: LocalDate,
  @LongFormNoYear private val longFormNoYear: DateFormat,
  @LongForm private val longForm: DateFormat,
  private val phoneNumberHelper: PhoneNumberHelper
) : StatefulWorkflow<EditCustomerProps, EditCustomerState, EditCustomerOutput, Map<PosLayering, Screen<*, *>>>(),
  EditCustomerWorkflow {

  /**
   * Receives editor event names from action lambdas. The analytics worker in render drains it, so
   * events flow through one subscription instead of logging inline.
   */
  private val analyticsRelay = PublishRelay.create<String>()
  /**
   * Passing true makes the LoadingSchema branch refresh the merchant and accept whatever schema
   * version comes back. This stops the version-mismatch check from looping.
   */
  private val refreshSchemaAction: WorkflowAction<EditCustomerState, EditCustomerOutput> = action {
    nextState = nextState.copy(phase = Phase.LoadingSchema(true))
  }
  /**
   * Entering Saving is what starts the upsert worker on the next render.
   */
  private val saveAction: WorkflowAction<EditCustomerState, EditCustomerOutput> = action {
    nextState = nextState.copy(phase = Saving)
  }

  /**
   * Restores state from a non-empty snapshot. A null or zero-length snapshot falls back to a fresh
   * state built from the contact in props.
   */
  override fun initialState(
    props: EditCustomerProps,
    snapshot: Snapshot?
  ): EditCustomerState {
    return snapshot
      ?.bytes()
      ?.takeUnless { it.size() <= 0 }
      ?.let { bytesSnapshot ->
        val parcel = Parcel.obtain()
        // The snapshot bytes are copied out and loaded into a pooled Parcel so the state can be
        // read back as a Parcelable.
        val byteArray = bytesSnapshot.toByteArray()
        parcel.unmarshall(byteArray, 0, byteArray.size)
        // unmarshall leaves the read position at the end of the data. Without rewinding to 0,
        // readParcelable would read from the end instead of the start.
        parcel.setDataPosition(0)
        // The double bang throws if the parcel holds no EditCustomerState. A corrupt snapshot
        // therefore fails here instead of yielding a null state.
        val restored = parcel.readParcelable<EditCustomerState>(Snapshot::class.java.classLoader)!!
        // The parcel is recycled only after the value is read. An exception on the line above
        // skips this call.
        parcel.recycle()
        restored
      } ?: EditCustomerState(
      contact = props.contact
    )
  }

  /**
   * Writes the state with toSnapshot; initialState reads these bytes back through a Parcel.
   */
  override fun snapshotState(state: EditCustomerState): Snapshot {
    return state.toSnapshot()
  }

  override fun render(
    props: EditCustomerProps,
    state: EditCustomerState,
    context: RenderContext<EditCustomerState, EditCustomerOutput>
  ): Map<PosLayering, Screen<*, *>> {

    // distinctUntilChanged drops consecutive repeats. For example, typing five letters into the
    // first name field sends "First Name" five times, but only one event is logged until a
    // different event arrives. The worker's key keeps the same subscription alive across renders.
    context.runningWorker(analyticsRelay.distinctUntilChanged().toFlowable(BUFFER).asFlow().asWorker(), "analytics") { action: String -> logContactEvent(analytics, props, action); WorkflowAction.noAction() }

    // Each attribute becomes a row paired with an optional dialog. Rows keep the map's insertion
    // order, which is the schema order from updateSchemaAction. Attributes with no matching branch
    // give a null row and are dropped. Null dialogs stay in the list until the filtering further
    // down.
    val (rows, dialogs) = state.data.values.map { attribute -> attribute.toEditRow(context) }.unzip()
      .let { (rows, dialogs) -> rows.filterNotNull() to dialogs }

    val title = props.getTitle()
    // The base card is built once. Each phase branch then copies it with its own busy flag, save
    // state and save handler.
    val screen = EditCustomerScreen(title, rows, onCloseClickedAction = { context.actionSink.send(closeAction(props)) })

    val topScreen: Map<PosLayering, Screen<*, *>> = when (state.phase) {
      is LoadingSchema -> {
        // Only refreshes when asked. The first load with false uses whatever the loader already
        // holds.
        if (state.phase.refreshMerchant) {
          context.runningWorker(Worker.createSideEffect { merchantLoader.refresh() })
        }
        // Each merchant result is turned into one action. A success either applies the schema or
        // asks for a refresh, and a failure shows the error dialog.
        context.runningWorker(merchantLoader.merchant().toFlowable(BUFFER).asFlow().asWorker()) { result ->
          when (result) {
            is HandleSuccess -> {
              val schema = result.response.attribute_schema
              // Refreshes once when the contact carries a non-blank schema version that differs
              // from the merchant's. For example, a contact on version B and a cached schema on
              // version A goes back to LoadingSchema(true). That second pass skips this check and
              // applies whatever schema it receives.
              if (state.contact.schema_version?.isNotBlank() == true && !state.phase.refreshMerchant && schema.version != state.contact.schema_version) {
                refreshSchemaAction
              } else {
                updateSchemaAction(schema)
              }
            }

            is ShowFailure -> {
              // Retry reloads with a forced refresh. When the failure is not retryable, the retry
              // button is hidden. With no cancel state given, cancel closes the workflow through
              // closeAction.
              val retryState = if (result.retryable) { state.copy(phase = LoadingSchema(true)) } else { null }
              showNetworkErrorAction(
                errorMessage = ResourceString(R.string.crm_generic_error),
                retryState = retryState
              )
            }
          }
        }
        // While the schema loads, the card shows a busy message and Save stays disabled.
        screen.copy(isMessageBusy = true, isSaveButtonEnabled = false).asLegacyScreen().toPosLayer(PosLayering.CARD_OVER_SHEET)
      }
      is Saving -> {
        // The same requestUuid from props goes with every attempt, including retries from the
        // error dialog.
        val upsertWorker = rolodex.upsertContact(state.contact, props.requestUuid).asWorker()
        context.runningWorker(upsertWorker) { result ->
          when (result) {
            is HandleSuccess -> {
              val contact = result.response.contact
              saveSuccessfulAction(props, contact)
            }

            is ShowFailure -> {
              // Retrying reuses the current Saving state, so the upsert worker runs again on the
              // next render.
              val retryState = if (result.retryable) { state } else { null }
              // Cancelling a failed save returns to the list with all edits kept in state.
              val cancelState = state.copy(phase = ShowingList)
              showNetworkErrorAction(
                errorMessage = ResourceString(R.string.crm_contact_saving_error),
                cancelState = cancelState,
                retryState = retryState
              )
            }
          }
        }
        screen.copy(isMessageBusy = true, isSaveButtonEnabled = false).asLegacyScreen().toPosLayer(PosLayering.CARD_OVER_SHEET)
      }
      is ShowingNetworkError ->
        ErrorDialogScreen(
          titleStringId = ResourceString(R.string.error_default),
          dialogBodyStringId = state.phase.errorMessage,
          showRetryButton = state.phase.retryState != null,
          onRetryClickedAction = {
            state.phase.retryState?.let {
              // Retry replaces the whole state with the stored snapshot of the state, not just the
              // phase.
              context.actionSink.send(action { nextState = it })
            }
          },
          onCancelClickedAction = {
            val cancelState = state.phase.cancelState
            if (cancelState != null) {
              context.actionSink.send(action { nextState = cancelState })
            } else {
              // With no cancel state stored, cancelling the error closes the workflow as if the
              // close button were pressed.
              context.actionSink.send(closeAction(props))
            }
          }
        ).let {
          // The error dialog is layered over the plain card, which has no save handler or busy
          // flag set.
          mapOf(
            CARD_OVER_SHEET to screen.asLegacyScreen(),
            DIALOG to it.asLegacyScreen()
          )
        }

      else -> {
        // Covers the list and every editor phase. The card stays visible under the pickers, and
        // the busy message shows only while groups load.
        val cardScreenWithProgress =
          screen.copy(
            isMessageBusy = state.phase is LoadingGroups,
            isSaveButtonEnabled = isSaveEnabled(props, state),
            onSaveClickedAction = { context.actionSink.send(saveAction) }
          ).asLegacyScreen().toPosLayer(PosLayering.CARD_OVER_SHEET)

        // Only the first non-null dialog among the rows is shown. A state-picker dialog goes on
        // the DIALOG layer, and any other row dialog is placed on CARD_OVER_SHEET, so it replaces
        // the card at that layer when the maps are merged.
        val dialog = dialogs.filterNotNull()
          .firstOrNull()
          .let { screen ->
            when {
              screen == null -> emptyMap<PosLayering, Screen<*, *>>()
              screen.data is ChooseStateDialogScreen -> screen.toPosLayer(PosLayering.DIALOG)
              else -> screen.toPosLayer(PosLayering.CARD_OVER_SHEET)
            }
          }
        when (val phase = state.phase) {
          is LoadingGroups -> {
            // loadGroupsAction always passes true, so opening the group editor always asks the
            // loader to refresh first.
            if (phase.refreshGroups) {
              context.runningWorker(Worker.createSideEffect { groupLoader.refresh() })
            }
            // The first list of groups from the loader opens the group editor with the attribute
            // that was tapped.
            context.runningWorker(groupLoader.success().toFlowable(BUFFER).asFlow().asWorker()) { allGroups ->
              showGroupsEditorAction(
                attribute = phase.attribute,
                allGroups = allGroups
              )
            }
            // Only true values from the failure stream count as a failure. Retry reloads with a
            // refresh, and cancel returns to the list.
            context.runningWorker(groupLoader.failure().filter { it }.toFlowable(BUFFER).asFlow().asWorker()) {
              val retryState = state.copy(phase = LoadingGroups(phase.attribute, true))
              showNetworkErrorAction(
                errorMessage = ResourceString(R.string.crm_generic_error),
                retryState = retryState,
                cancelState = state.copy(phase = ShowingList)
              )
            }
            cardScreenWithProgress + dialog
          }

          is EditingGroups -> {
            // Builds the preselected set from group tokens. A null groups list gives an empty
            // selection.
            val selectedGroups = phase.attribute.groups?.map { it.group_token }
              ?.toSet() ?: HashSet()

            // The group chooser's rendering is returned on its own as the whole screen map,
            // without the card. Its output returns to the list through syncState.
            context.renderChild(
              chooseGroupsWorkflow,
              ChooseGroupsProps(phase.allGroups, selectedGroups)
            ) { output ->
              updateAttributeAction(
                phase.attribute
                  .copy(groups = output.selectedGroups), syncState = true
              )
            }
          }

          is EditingEnum -> {
            val orSomeone = { phase.selectedEnum.value.orEmpty() }
            // Selected values become a set, so repeated enum values collapse to one entry.
            val selectedValues = orSomeone().toSet()
            context.renderChild(
              listPickerWorkflow,
              ListPickerProps(state, selectedValues)
            ) { output ->

              val newValue = when (output) {
                is ListPickerOutput.Cancel -> phase.selectedEnum.value
                is ListPickerOutput.ListItemSelected -> listOf(output.item.listItem as String)
                is ListPickerOutput.MultipleListItemsSelected -> output.item.map { it.listItem as String }
              }
              updateAttributeAction(
                phase.selectedEnum.copy(value = newValue), syncState = true
              )
            }.toPosLayer(PosLayering.CARD_OVER_SHEET)
          }
          is EditingBirthday -> {
            // Birthdays may be stored without a year. In that case the picker opens on the same
            // month and day in the year DEFAULT_AGE years before today.
            val currentValue = phase.attribute.date

            // With no birthday set, the picker starts DEFAULT_AGE (20) years before today. Its
            // allowedUpTo bound is MIN_AGE (13) years before today. Remove is offered only when a
            // date exists.
            context.renderChild(
              datePickerWorkflow,
              NohoDatePickerDialogProps(
                initialSelection = currentValue?.let { date ->
                  if (phase.attribute.includeYear) {
                    date
                  } else {
                    date.withYear(nowDate.minusYears(DEFAULT_AGE).year)
                  }
                } ?: nowDate.minusYears(DEFAULT_AGE),
                allowedUpTo = nowDate.minusYears(MIN_AGE),
                shouldShowRemove = currentValue != null,
                shouldShowYearToggle = true,
                shouldSelectMonthAndYear = phase.attribute.includeYear
              )
            ) { output ->
              updateAttributeAction(
                attribute = when (output) {
                  is DateCanceled -> phase.attribute
                  is DateRemoved -> phase.attribute.copy(
                    date = null
                  )
                  is DateChanged -> phase.attribute.copy(
                    date = output.newDate,
                    includeYear = output.yearEnabled
                  )
                },
                syncState = true
              )
            } + cardScreenWithProgress
          }
          is EditingDate -> {
            // Custom dates have no year toggle and open on today when empty. Cancel, remove and
            // change map to the same, cleared, or new date, and each returns to the list.
            context.renderChild(
              datePickerWorkflow,
              NohoDatePickerDialogProps(
                initialSelection = phase.attribute.value ?: nowDate,
                shouldShowRemove = phase.attribute.value != null,
                shouldShowYearToggle = false,
                shouldSelectMonthAndYear = true
              )
            ) { output ->
              updateAttributeAction(
                attribute = when (output) {
                  is DateCanceled -> phase.attribute
                  is DateRemoved -> phase.attribute.copy(value = null)
                  is DateChanged -> phase.attribute.copy(value = output.newDate)
                },
                syncState = true
              )
            } + cardScreenWithProgress
          }
          else -> {
            // The list phase with no editor open: the card plus the first row dialog, if any.
            cardScreenWithProgress + dialog
          }
        }
      }
    }
    return topScreen
  }

  /**
   * New contacts get a fixed title. Edits show the contact's full name as built by
   * RolodexContactHelper.
   */
  private fun EditCustomerProps.getTitle(): TextModel<String> {
    return when (type) {
      Type.CREATE -> ResourceString(R.string.crm_create_new_customer_title)
      Type.EDIT -> FixedText(RolodexContactHelper.getFullName(contact, res))
    }
  }

  /**
   * A contact with no profile can never be saved. Otherwise the props' validation type decides.
   * For example, with a first name only, REQUIRE_AT_LEAST_ONE_FIELD enables Save, but the other
   * two types do not, because they need both names.
   */
  private fun isSaveEnabled(
    props: EditCustomerProps,
    state: EditCustomerState
  ): Boolean {
    val profile = state.contact.profile
    return when {
      profile == null -> false
      else -> {
        val firstName = profile.given_name
        val lastName = profile.surname
        val email = profile.email_address
        val phone = profile.phone_number
        when (props.contactValidationType) {
          REQUIRE_FIRST_LAST_EMAIL -> firstName.isNullOrBlank().not() &&
            lastName.isNullOrBlank().not() && Emails.isValid(email)
          REQUIRE_FIRST_LAST_AND_EMAIL_OR_PHONE -> firstName.isNullOrBlank().not() &&
            lastName.isNullOrBlank().not() && (Emails.isValid(email) || phoneNumberHelper.isValid(phone))
          REQUIRE_AT_LEAST_ONE_FIELD -> firstName.isNullOrBlank().not() ||
            lastName.isNullOrBlank().not() || Emails.isValid(email) || phoneNumberHelper.isValid(phone)
        }
      }
    }
  }

  /**
   * Each branch returns a row and an optional dialog screen. Text rows store a blank entry as
   * null. The keyPath and child keys combine a type prefix with the attribute key so each field
   * keeps its own edit state. Field edits use syncState false, so on their own they do not change
   * the phase.
   */
  private fun ContactAttribute.toEditRow(context: RenderContext<EditCustomerState, EditCustomerOutput>): Pair<EditCustomerRow?, Screen<*, *>?> {
    return when {
      this is EmailAttribute ->
        EmailRow(
          key = key,
          labelText = res.getString(R.string.crm_edit_customer_email_address),
          editText = context.renderEditText(
            initialValue = email.orEmpty(),
            keyPath = "email:${key}",
            onChange = { newEmail ->
              updateAttributeAction(
                attribute = copy(email = newEmail.ifBlank { null }),
                syncState = false
              )
            }
          )
        ) to null
      // A missing address is shown as an Address with every field null.
      this is AddressAttribute -> {
        val addressScreen = context.renderChild(
          addressWorkflow,
          AddressProps(
            address = address ?: Address(null, null, null, null, null, null),
            focusedCountry = merchantCountryCode
          ),
          key = "address:$key"
        ) { newAddress ->
          updateAttributeAction(
            attribute = copy(address = newAddress),
            syncState = false
          )
        }

        // The address child's body is placed in the row. Its dialog, such as a state picker, goes
        // back to render as this row's dialog.
        AddressRow(
          key = key,
          labelText = res.getString(R.string.crm_edit_customer_address),
          address = addressScreen.body
        ) to addressScreen.dialog?.asLegacyScreen()
      }
      // Name edits log their own field-level events on every keystroke. logAttributeChanged skips
      // NameAttribute so names are not logged twice.
      this is NameAttribute -> {
        val firstNameEditText = context.renderEditText(
          initialValue = firstName.orEmpty(),
          keyPath = "first_name:${key}",
          onChange = { newFirstName: String ->
            logEditorEvent("First Name")
            updateAttributeAction(
              attribute = copy(firstName = newFirstName.ifBlank { null }),
              syncState = false
            )
          }
        )

        val lastNameEditText = context.renderEditText(
          initialValue = lastName.orEmpty(),
          keyPath = "last_name:${key}",
          onChange = { newLastName: String ->
            logEditorEvent("Last Name")
            updateAttributeAction(
              attribute = copy(lastName = newLastName.ifBlank { null }),
              syncState = false
            )
          }
        )

        // Japanese merchants see the last name field first
        when (merchantCountryCode) {
          // Only the labels and the order of the fields change. Each edit text still writes to the
          // same field of the attribute.
          JP -> NameRow(
            key = key,
            firstLabelText = res.getString(R.string.crm_edit_customer_last_name),
            firstEditText = lastNameEditText,
            lastLabelText = res.getString(R.string.crm_edit_customer_first_name),
            lastEditText = firstNameEditText
          )
          else -> NameRow(
            key = key,
            firstLabelText = res.getString(R.string.crm_edit_customer_first_name),
            firstEditText = firstNameEditText,
            lastLabelText = res.getString(R.string.crm_edit_customer_last_name),
            lastEditText = lastNameEditText
          )
        } to null
      }
      this is PhoneAttribute -> {
        // An empty phone starts as a blank number in the merchant's country.
        val initialValue = phone ?: PhoneNumber(merchantCountryCode, "")
        val phoneScreen = context.renderChild(
          phoneWorkflow,
          initialValue,
          key = "phone:${key}"
        ) { newValue ->
          updateAttributeAction(
            attribute = copy(phone = newValue),
            syncState = false
          )
        }

        val labelText = res.getString(R.string.crm_edit_customer_phone)
        // The phone child's dialog is passed through to render as this row's dialog.
        PhoneRow(key, labelText, phoneScreen.body) to phoneScreen.dialog
      }
      this is CompanyAttribute -> {
        // The maximum length comes from an integer resource, not a constant in this class.
        TextRow(
          key = key,
          labelText = res.getString(R.string.crm_edit_customer_company),
          showTextField = true,
          labelVisible = true,
          maxLength = res.getInteger(R.integer.crm_company_max_length),
          editText =
          context.renderEditText(
            initialValue = companyName.orEmpty(),
            keyPath = "company:${key}",
            onChange = { updatedCompany: String ->
              updateAttributeAction(
                attribute = copy(companyName = updatedCompany.ifBlank { null }),
                syncState = false
              )
            }
          )
        ) to null
      }
      this is ReferenceAttribute -> {
        TextRow(
          key = key,
          labelText = res.getString(R.string.crm_edit_customer_reference_id),
          showTextField = true,
          labelVisible = true,
          maxLength = res.getInteger(R.integer.crm_reference_id_max_length),
          editText = context.renderEditText(
            initialValue = referenceId.orEmpty(),
            keyPath = "reference:${key}",
            onChange = { updatedReferenceId: String ->
              updateAttributeAction(
                attribute = copy(referenceId = updatedReferenceId.ifBlank { null }),
                syncState = false
              )
            }
          )
        ) to null
      }
      // Only manual groups are listed, by display name in sorted order. Tapping the row starts
      // LoadingGroups instead of opening the editor directly.
      this is GroupsAttribute -> {
        val groups = groups.orEmpty()
          .filter { it.group_type == MANUAL_GROUP }
          .map { it.display_name }
          .sorted()

        GroupsRow(
          key = key,
          labelText = res.getString(R.string.crm_edit_customer_groups),
          groups = groups,
          onClickedAction = { context.actionSink.send(loadGroupsAction(this)) }
        ) to null
      }
      this is CustomAttribute -> {
        when (this) {
          is CustomEmailAttribute -> {
            EmailRow(
              key = key,
              labelText = name,
              editText = context.renderEditText(
                initialValue = value ?: "",
                keyPath = "custom_email:$key",
                onChange = { newValue: String ->
                  updateAttributeAction(
                    attribute = copy(value = newValue.ifBlank { null }),
                    syncState = false
                  )
                }
              )
            ) to null
          }
          is CustomNumberAttribute -> {
            NumberRow(
              key = key,
              labelText = name,
              editText = context.renderEditText(
                initialValue = value ?: "",
                keyPath = "custom_number:$key",
                onChange = { newValue: String ->
                  updateAttributeAction(
                    attribute = copy(value = newValue.ifBlank { null }),
                    syncState = false
                  )
                }
              )
            ) to null
          }
          is CustomAddressAttribute -> {
            // A value that is absent or cannot be parsed both start as an empty Address.
            val initial = value?.let {
              // If the address can't be parsed, just clear it
              it.toAddress() ?: Address(null, null, null, null, null, null)
            } ?: Address(null, null, null, null, null, null)

            val addressScreen = context.renderChild(
              addressWorkflow,
              AddressProps(
                address = initial,
                focusedCountry = merchantCountryCode
              ),
              key = "custom_address:$key"
            ) { newAddress: Address ->
              val country = newAddress.country ?: merchantCountryCode
              val newGlobalAddress = newAddress.toGlobalAddress(country)
              updateAttributeAction(
                attribute = copy(value = newGlobalAddress),
                syncState = false
              )
            }
            AddressRow(
              key = key,
              labelText = name,
              address = addressScreen.body
            ) to addressScreen.dialog?.asLegacyScreen()
          }
          is CustomBooleanAttribute -> {
            // A toggle sends its update straight to the action sink. Edit text callbacks instead
            // return the action. A null value shows as off.
            BooleanRow(
              key = key,
              labelText = name,
              value = value ?: false,
              toggleSwitch = { newValue -> context.actionSink.send(updateAttributeAction(copy(value = newValue), false)) }
            ) to null
          }
          is CustomDateAttribute -> DateRow(
            key = key,
            labelText = name,
            value = value.formatDate().orEmpty(),
            onClickedAction = { context.actionSink.send(showDateEditorAction(this)) }
          ) to null
          is CustomEnumAttribute -> {

            // A null enum value shows as no selection. Tapping the row opens the list picker phase
            // for this attribute.
            EnumRow(
              key = key,
              labelText = name,
              selectedValues = value.orEmpty(),
              onClickedAction = { context.actionSink.send(showEnumEditorAction(this)) }
            ) to null
          }
          is CustomTextAttribute -> {
            TextRow(
              key = key,
              labelText = name,
              showTextField = true,
              labelVisible = true,
              maxLength = res.getInteger(R.integer.crm_custom_text_max_length),
              editText = context.renderEditText(
                initialValue = value ?: "",
                keyPath = "custom_text:$key",
                onChange = { newValue: String ->
                  updateAttributeAction(
                    attribute = copy(value = newValue.ifBlank { null }),
                    syncState = false
                  )
                }
              )
            ) to null
          }
          is CustomPhoneAttribute -> {
            // Same as the built-in phone row, but labelled with the custom field's name and keyed
            // separately.
            val initialValue = value ?: PhoneNumber(merchantCountryCode, "")
            val phoneScreen = context.renderChild(
              phoneWorkflow,
              initialValue,
              key = "custom_phone:$key"
            ) { newValue ->
              updateAttributeAction(
                attribute = copy(value = newValue),
                syncState = false
              )
            }

            PhoneRow(key, name, phoneScreen.body) to phoneScreen.dialog
          }
        }
      }
      this is BirthdayAttribute -> {
        // A year-less birthday is formatted without a year. The tap opens the birthday picker
        // phase.
        DateRow(
          key = key,
          labelText = res.getString(R.string.crm_edit_customer_birthday),
          value = date.formatDate(includeYear).orEmpty(),
          onClickedAction = { context.actionSink.send(showBirthdayEditorAction(this)) }
        ) to null
      }
      else -> null to null
    }
  }

  /**
   * A null date yields null. Callers use orEmpty, so the row shows empty text. An
   * IllegalArgumentException from the formatter also yields null, not a crash.
   */
  private fun LocalDate?.formatDate(includeYear: Boolean = true): String? {
    return this?.let {
      try {
        if (includeYear) {
          // Times.asDate receives a month one lower than LocalDate's monthValue. For example,
          // March (3) is passed as 2.
          longForm.format(Times.asDate(year, monthValue - 1, dayOfMonth))
        } else {
          // The year is fixed because the no-year format does not print it.
          longFormNoYear.format(Times.asDate(2000, monthValue - 1, dayOfMonth))
        }
      } catch (e: IllegalArgumentException) {
        null
      }
    }
  }

  /**
   * Called only when an attribute actually changes. Custom fields log the type's analytics name
   * plus the field name, as "Custom Field:<type>-<name>".
   */
  private fun ContactAttribute.logAttributeChanged() {
    logEditorEvent(
      when (this) {
        is NameAttribute -> return // Name edits are logged per field as they happen
        is PhoneAttribute -> "Phone"
        is EmailAttribute -> "Email"
        is AddressAttribute -> "Address"
        is GroupsAttribute -> "Group"
        is BirthdayAttribute -> "Birthday"
        is CompanyAttribute -> "Company"
        is ReferenceAttribute -> "Reference Id"
        is CustomAttribute -> {
          "Custom Field:${RolodexContactHelper.getAnalyticsName(original.type)}-${name}"
        }
      }
    )
  }

  /**
   * Goes through the relay, so the distinctUntilChanged in render decides whether it is logged.
   */
  private fun logEditorEvent(event: String) = analyticsRelay.accept(event)

  /**
   * Shared by the relay worker, by saves of existing contacts ("Save") and by closing ("Close"),
   * so all three carry the same scope and flow type.
   */
  private fun logContactEvent(
    analytics: Analytics,
    props: EditCustomerProps,
    event: String
  ) {
    analytics.logEvent(
      UpdateCustomerAnalytics.createEditContactEvent(
        props.maybeCrmScopeType,
        props.type,
        event
      )
    )
  }

  /**
   * Stamps the contact with the schema version and rebuilds the map in schema order, keyed by
   * attribute key. If two attributes share a key, the later one wins. It then shows the list.
   */
  private fun updateSchemaAction(schema: AttributeSchema) = action {
    nextState = nextState.copy(
      contact = RolodexContactHelper.withSchemaVersion(nextState.contact, schema.version),
      data = RolodexContactHelper.getOrderedAttributes(nextState.contact, schema, merchantCountryCode)
        .associateByTo(LinkedHashMap<String, ContactAttribute>()) { it.key },
      phase = ShowingList
    )
  }

  /**
   * Compares the new attribute with the stored one under its key. Equal plus syncState returns to
   * the list. Equal without syncState changes nothing. Any difference is logged and written into
   * both the contact and the map, with the map's order kept, and the phase is set to ShowingList
   * whatever syncState is. A key missing from the map updates only the contact.
   */
  private fun updateAttributeAction(
    attribute: ContactAttribute,
    syncState: Boolean = false
  ) = action {
    // If the attribute didn't change, we still need to update state in order
    // to navigate back to the main edit list
    when (nextState.data[attribute.key]) {
      attribute -> if (syncState) {
        nextState = nextState.copy(phase = ShowingList)
      }
      else -> {
        attribute.logAttributeChanged()
        nextState =
          nextState.copy(
            contact = RolodexAttributeHelper.withContactAttribute(
              nextState.contact,
              attribute
            ),
            data = nextState.data.mapValuesTo(LinkedHashMap<String, ContactAttribute>()) { (key, value) -> if (key == attribute.key) attribute else value },
            phase = ShowingList
          )
      }
    }
  }

  /**
   * Opens the list picker for this attribute on the next render.
   */
  private fun showEnumEditorAction(enumAttribute: CustomEnumAttribute) = action {
    nextState = nextState.copy(phase = EditingEnum(selectedEnum = enumAttribute))
  }

  /**
   * Always refreshes the group loader before showing the chooser.
   */
  private fun loadGroupsAction(groupsAttribute: GroupsAttribute) = action {
    nextState = nextState.copy(phase = LoadingGroups(groupsAttribute, true))
  }

  /**
   * Holds the tapped attribute and the loaded groups together so the chooser's output can be
   * applied to the right attribute.
   */
  private fun showGroupsEditorAction(
    attribute: GroupsAttribute,
    allGroups: List<Group>
  ) = action {
    nextState = nextState.copy(
      phase = EditingGroups(
        attribute = attribute,
        allGroups = allGroups
      )
    )
  }

  /**
   * The stored attribute is the one whose date and year flag seed the picker.
   */
  private fun showBirthdayEditorAction(birthdayAttribute: BirthdayAttribute) = action {
    nextState = nextState.copy(phase = EditingBirthday(attribute = birthdayAttribute))
  }

  private fun showDateEditorAction(dateAttribute: CustomDateAttribute) = action {
    nextState = nextState.copy(phase = EditingDate(attribute = dateAttribute))
  }

  /**
   * Logs once per save and then emits the saved contact returned by the server. For new contacts,
   * invoice and appointment scopes each log only their own action. The labelled return skips the
   * general create-contact action and event for them. Any other scope, or none, logs the general
   * ones.
   */
  private fun saveSuccessfulAction(
    props: EditCustomerProps,
    contact: Contact
  ) = action {

    if (props.type == CREATE) {
      run logCreated@{
        props.maybeCrmScopeType?.let {
          when (it) {
            CrmScopeType.ADD_CUSTOMER_TO_INVOICE,
            CrmScopeType.CREATE_CUSTOMER_FOR_INVOICE -> {
              analytics.logAction(INVOICE_CREATE_CUSTOMER)
              return@logCreated
            }
            CrmScopeType.ADD_CUSTOMER_TO_APPOINTMENT -> {
              analytics.logAction(APPOINTMENT_CREATE_CUSTOMER)
              return@logCreated
            }
            else -> { }
          }
        }
        analytics.logAction(CRM_CREATE_CONTACT)
        analytics.logEvent(CrmEvent(CRM_CREATE_CONTACT))
      }
    } else {
      analytics.logAction(CRM_EDIT_CONTACT_SAVED)
      analytics.logEvent(CrmEvent(CRM_EDIT_CONTACT_SAVED))
      // Only saves of existing contacts add the "Save" contact event on top of the edit-saved
      // action and event.
      logContactEvent(analytics, props, "Save")
    }

    setOutput(EditCustomerOutput.EditCustomerSaved(contact))
  }

  /**
   * A null retry state hides the retry button. A null cancel state makes cancel close the workflow
   * instead of restoring a state.
   */
  private fun showNetworkErrorAction(
    errorMessage: TextModel<CharSequence>,
    cancelState: EditCustomerState? = null,
    retryState: EditCustomerState? = null
  ) = action {
    nextState = nextState.copy(
      phase = ShowingNetworkError(
        errorMessage = errorMessage,
        retryState = retryState,
        cancelState = cancelState
      )
    )
  }

  /**
   * Logs "Close" and emits a cancel output without changing state. Pressing close drops any
   * unsaved edits.
   */
  private fun closeAction(props: EditCustomerProps) = action {
    logContactEvent(analytics, props, "Close")
    setOutput(EditCustomerCanceled)
  }

  /**
   * DEFAULT_AGE sets how many years back the birthday picker opens. MIN_AGE sets how many years
   * back its allowedUpTo bound sits.
   */
  companion object {
    const val DEFAULT_AGE = 20L
    const val MIN_AGE = 13L
  }
}
