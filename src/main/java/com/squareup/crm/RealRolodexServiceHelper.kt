/*
 * Wraps the RolodexService RPCs for customer contacts, groups, notes, merge proposals, attachments
 * and card linking. Each method builds a protobuf request and turns the reply into a
 * SuccessOrFailure, with ReceivedResponse or StatusResponse in two cases. Several contact and
 * group mutations push a Unit into one of two PublishRelays when they succeed, and callers observe
 * those relays through onContactsAddedOrRemoved and onGroupsAddedOrRemoved. Merge jobs start a
 * server job, then poll its status on the rpc scheduler until it reports completion. Customer
 * signup settings are written to a local preference and are not sent through the service.
 */
package com.squareup.crm

import com.f2prateek.rx.preferences2.Preference
import com.jakewharton.rxrelay2.PublishRelay
import com.squareup.crm.settings.customersignup.models.CustomerSignupSettings
import com.squareup.dagger.LoggedInScope
import com.squareup.dagger.SingleIn
import com.squareup.permissions.EmployeeManagement
import com.squareup.protos.client.CreatorDetails
import com.squareup.protos.client.Employee
import com.squareup.protos.client.bills.CardData
import com.squareup.protos.client.bills.CardTender
import com.squareup.protos.client.instruments.LinkedInstrument
import com.squareup.protos.client.instruments.ValidationInformation
import com.squareup.protos.client.instruments.VerifyAndLinkInstrumentRequest
import com.squareup.protos.client.instruments.VerifyAndLinkInstrumentResponse
import com.squareup.protos.client.loyalty.LoyaltyAccountMapping
import com.squareup.protos.client.rolodex.AddContactsToGroupsRequest
import com.squareup.protos.client.rolodex.AddContactsToGroupsResponse
import com.squareup.protos.client.rolodex.Attachment
import com.squareup.protos.client.rolodex.AttributeSchema
import com.squareup.protos.client.rolodex.Contact
import com.squareup.protos.client.rolodex.ContactOptions
import com.squareup.protos.client.rolodex.ContactSet
import com.squareup.protos.client.rolodex.DeleteAttachmentsRequest
import com.squareup.protos.client.rolodex.DeleteAttachmentsResponse
import com.squareup.protos.client.rolodex.DeleteContactRequest
import com.squareup.protos.client.rolodex.DeleteContactResponse
import com.squareup.protos.client.rolodex.DeleteContactsRequest
import com.squareup.protos.client.rolodex.DeleteContactsResponse
import com.squareup.protos.client.rolodex.DeleteGroupRequest
import com.squareup.protos.client.rolodex.DeleteGroupResponse
import com.squareup.protos.client.rolodex.DeleteNoteRequest
import com.squareup.protos.client.rolodex.DeleteNoteResponse
import com.squareup.protos.client.rolodex.DismissMergeProposalRequest
import com.squareup.protos.client.rolodex.DismissMergeProposalResponse
import com.squareup.protos.client.rolodex.DuplicateContactTokenSet
import com.squareup.protos.client.rolodex.Filter
import com.squareup.protos.client.rolodex.GetContactRequest
import com.squareup.protos.client.rolodex.GetContactResponse
import com.squareup.protos.client.rolodex.GetMerchantRequest
import com.squareup.protos.client.rolodex.GetMerchantResponse
import com.squareup.protos.client.rolodex.GetMergeAllStatusRequest
import com.squareup.protos.client.rolodex.GetMergeAllStatusResponse
import com.squareup.protos.client.rolodex.GetMergeProposalStatusRequest
import com.squareup.protos.client.rolodex.Group
import com.squareup.protos.client.rolodex.GroupOptions
import com.squareup.protos.client.rolodex.GroupV2
import com.squareup.protos.client.rolodex.ListContactsRequest
import com.squareup.protos.client.rolodex.ListContactsResponse
import com.squareup.protos.client.rolodex.ListContactsSortType
import com.squareup.protos.client.rolodex.ListEventsForContactRequest
import com.squareup.protos.client.rolodex.ListEventsForContactResponse
import com.squareup.protos.client.rolodex.ListFilterTemplatesRequest
import com.squareup.protos.client.rolodex.ListFilterTemplatesResponse
import com.squareup.protos.client.rolodex.ListGroupsRequest
import com.squareup.protos.client.rolodex.ListGroupsResponse
import com.squareup.protos.client.rolodex.ListManualMergeProposalRequest
import com.squareup.protos.client.rolodex.ListManualMergeProposalResponse
import com.squareup.protos.client.rolodex.ListMergeProposalRequest
import com.squareup.protos.client.rolodex.ListMergeProposalResponse
import com.squareup.protos.client.rolodex.ListOption
import com.squareup.protos.client.rolodex.LookupContactByWorkflowFieldRequest
import com.squareup.protos.client.rolodex.LookupContactByWorkflowFieldResponse
import com.squareup.protos.client.rolodex.ManualMergeContactsRequest
import com.squareup.protos.client.rolodex.ManualMergeContactsResponse
import com.squareup.protos.client.rolodex.MerchantOptions
import com.squareup.protos.client.rolodex.MergeProposal
import com.squareup.protos.client.rolodex.Note
import com.squareup.protos.client.rolodex.QueryContext
import com.squareup.protos.client.rolodex.Reminder
import com.squareup.protos.client.rolodex.ShouldShowEmailCollectionRequest
import com.squareup.protos.client.rolodex.ShouldShowEmailCollectionResponse
import com.squareup.protos.client.rolodex.TriggerMergeAllRequest
import com.squareup.protos.client.rolodex.TriggerMergeProposalRequest
import com.squareup.protos.client.rolodex.UnlinkInstrumentOnFileRequest
import com.squareup.protos.client.rolodex.UnlinkInstrumentOnFileResponse
import com.squareup.protos.client.rolodex.UpdateAttachmentRequest
import com.squareup.protos.client.rolodex.UpdateAttachmentResponse
import com.squareup.protos.client.rolodex.UpdateAttributeSchemaRequest
import com.squareup.protos.client.rolodex.UpdateAttributeSchemaResponse
import com.squareup.protos.client.rolodex.UpsertContactForEmailCollectionRequest
import com.squareup.protos.client.rolodex.UpsertContactForEmailCollectionResponse
import com.squareup.protos.client.rolodex.UpsertContactRequest
import com.squareup.protos.client.rolodex.UpsertContactResponse
import com.squareup.protos.client.rolodex.UpsertGroupRequest
import com.squareup.protos.client.rolodex.UpsertGroupResponse
import com.squareup.protos.client.rolodex.UpsertGroupV2Request
import com.squareup.protos.client.rolodex.UpsertGroupV2Response
import com.squareup.protos.client.rolodex.UpsertNoteRequest
import com.squareup.protos.client.rolodex.UpsertNoteResponse
import com.squareup.receiving.ReceivedResponse
import com.squareup.receiving.SuccessOrFailure
import com.squareup.receiving.SuccessOrFailure.HandleSuccess
import com.squareup.sdk.reader.api.R
import com.squareup.server.StatusResponse
import com.squareup.server.crm.RolodexService
import com.squareup.settings.server.AccountStatusSettings
import com.squareup.settings.server.Features
import com.squareup.thread.Main
import com.squareup.thread.Rpc
import com.squareup.util.Res
import com.squareup.util.Unique
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import shadow.com.squareup.Card
import shadow.okhttp3.MediaType
import shadow.okhttp3.MediaType.Companion.toMediaType
import shadow.okhttp3.MultipartBody
import shadow.okhttp3.RequestBody
import shadow.okhttp3.RequestBody.Companion.toRequestBody
import shadow.okhttp3.ResponseBody
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Scoped to the logged-in session, so the two relays below are shared by every caller and
 * subscriber that gets this helper within that scope.
 */
@SingleIn(LoggedInScope::class)
class RealRolodexServiceHelper @Inject constructor(
  private val rolodexService: RolodexService,
  private val settings: AccountStatusSettings,
  @Main private val mainScheduler: Scheduler,
  @Rpc private val rpcScheduler: Scheduler,
  private val employeeManagement: EmployeeManagement,
  private val res: Res,
  private val features: Features,
  private val unique: Unique,
  private val customerSignupSettings: Preference<CustomerSignupSettings>
) : RolodexServiceHelper {

  /**
   * Receives Unit after successful contact mutations and after any merge-all run. A PublishRelay
   * keeps no replay, so a subscriber sees only events accepted after it subscribed; it also never
   * errors or completes.
   */
  private val onContactsAddedOrRemoved = PublishRelay.create<Unit>()
  /**
   * Receives Unit after successful group deletes and upserts. Smart group upserts also fire the
   * contacts relay.
   */
  private val onGroupsAddedOrRemoved = PublishRelay.create<Unit>()

  companion object {
    // Delay before each merge-status poll. Because polling resubscribes right after each reply,
    // this is also the spacing between polls.
    const val MERGE_POLL_SECONDS = 1L
    // Media type for the plain text multipart fields that uploadAttachment sends next to the file
    // part.
    private val TEXT_PLAIN: MediaType = "text/plain".toMediaType()
  }

  /**
   * Each event is re-emitted 1 ms later on the main scheduler. Subscribers therefore run on that
   * scheduler's thread, not synchronously inside the doOnSuccess that accepted the event.
   */
  override fun onContactsAddedOrRemoved(): Observable<Unit> {
    return onContactsAddedOrRemoved.delay(1, TimeUnit.MILLISECONDS, mainScheduler)
  }

  /**
   * Same 1 ms hop onto the main scheduler as the contacts stream.
   */
  override fun onGroupsAddedOrRemoved(): Observable<Unit> {
    return onGroupsAddedOrRemoved.delay(1, TimeUnit.MILLISECONDS, mainScheduler)
  }

  /**
   * Only the contact token is sent. The contacts relay fires only when the result is
   * HandleSuccess.
   */
  override fun deleteContact(contact: Contact): Single<SuccessOrFailure<DeleteContactResponse>> {
    val request = DeleteContactRequest.Builder()
        .contact_token(contact.contact_token)
        .build()

    return rolodexService.deleteContact(request)
      .successOrFailure()
      .doOnSuccess(::notifyContactsAddedOrRemoved)
  }

  /**
   * The single group token is wrapped in a one-item list. Success fires the contacts relay, not
   * the groups relay.
   */
  override fun addContactsToGroup(
    contactSet: ContactSet,
    groupToken: String
  ): Single<SuccessOrFailure<AddContactsToGroupsResponse>> {
    val request = AddContactsToGroupsRequest.Builder()
      .group_tokens(listOf(groupToken))
      .contact_set(contactSet)
      .build()

    return rolodexService.addContactsToGroups(request)
        .successOrFailure()
        .doOnSuccess(::notifyContactsAddedOrRemoved)
  }

  override fun deleteContacts(
    contactSet: ContactSet
  ): Single<SuccessOrFailure<DeleteContactsResponse>> {
    val request = DeleteContactsRequest.Builder()
      .contact_set(contactSet)
      .build()

    return rolodexService.deleteContacts(request)
        .successOrFailure()
        .doOnSuccess(::notifyContactsAddedOrRemoved)
  }

  /**
   * Success fires the groups relay only, even though the group's contacts are affected.
   */
  override fun deleteGroup(group: Group): Single<SuccessOrFailure<DeleteGroupResponse>> {
    val request = DeleteGroupRequest.Builder().group_token(group.group_token).build()

    return rolodexService.deleteGroup(request)
      .successOrFailure()
      .doOnSuccess(::notifyGroupsAddedOrRemoved)
  }

  /**
   * A fresh random request token is made on every call, so each retry is sent as a new request. No
   * relay is notified for notes.
   */
  override fun deleteNote(note: Note): Single<SuccessOrFailure<DeleteNoteResponse>> {
    val request = DeleteNoteRequest.Builder()
        .request_token(UUID.randomUUID().toString())
        .note(note)
        .build()

    return rolodexService.deleteNote(request).successOrFailure()
  }

  /**
   * Convenience overload that leaves attachments out of the fetched contact.
   */
  override fun getContact(contactToken: String): Single<SuccessOrFailure<GetContactResponse>> {
    return getContact(contactToken, false)
  }

  /**
   * Asks for nearly every contact section; only attachments depend on the flag. The merchant token
   * comes from the logged-in user settings.
   */
  override fun getContact(contactToken: String, includeAttachments: Boolean): Single<SuccessOrFailure<GetContactResponse>> {
    val request = GetContactRequest.Builder()
        .contact_token(contactToken)
        .merchant_token(settings.userSettings.token)
        .contact_options(ContactOptions.Builder()
                             .include_instruments_on_file(true)
                             .include_groups(true)
                             .include_notes(true)
                             .include_attributes(true)
                             .include_email_subscriptions(true)
                             .include_attachments(includeAttachments)
                             .include_loyalty_app_data(true)
                             .include_frequent_items(true)
                             .build())
        .build()

    // rejectIfNot is applied with a contact != null check, so the success branch is tested against
    // the presence of a contact.
    return rolodexService.getContact(request).successOrFailure()
        .map { SuccessOrFailure.rejectIfNot(it) { response -> response.contact != null } }
  }

  /**
   * Unlike the other lookups, this returns the service's StatusResponse directly, with no
   * SuccessOrFailure wrapping.
   */
  override fun lookupContactByReferenceId(referenceId: String) : StatusResponse<LookupContactByWorkflowFieldResponse> {
    val lookupContactByWorkflowFieldRequest =
        LookupContactByWorkflowFieldRequest.Builder().contact_reference_id(referenceId)
            .build();
    return rolodexService.lookupContact(lookupContactByWorkflowFieldRequest);
  }

  /**
   * Default attribute definitions are requested only while the CRM_REORDER_DEFAULT_PROFILE_FIELDS
   * feature is enabled; counts follow the caller's flag.
   */
  override fun getMerchant(
    includeCounts: Boolean
  ): Single<SuccessOrFailure<GetMerchantResponse>> {
    val request = GetMerchantRequest.Builder()
        .merchant_options(
          MerchantOptions.Builder()
              .include_counts(includeCounts)
              .include_default_attribute_definitions(
                  features.isEnabled(Features.Feature.CRM_REORDER_DEFAULT_PROFILE_FIELDS))
              .build())
        .build()

    return rolodexService.getMerchant(request)
      .successOrFailure()
  }

  /**
   * A null or blank group token becomes an empty group list; for example, "  " gives [] and "abc"
   * gives ["abc"]. A null filter list is sent as empty, and the other nullable arguments pass to
   * the builder as given. Every listed contact carries buyer summary and loyalty data.
   */
  override fun listContacts(
    groupToken: String?,
    searchTerm: String?,
    filterList: List<Filter>?,
    sortType: ListContactsSortType?,
    pagingKey: String?,
    pageSize: Int?
  ): Single<SuccessOrFailure<ListContactsResponse>> {
    val request = ListContactsRequest.Builder()
        .context(
            QueryContext.Builder()
                .group_token(listOfNotNull(groupToken.takeUnless { it.isNullOrBlank() }))
                .automatic(true)
                .query(searchTerm)
                .filters(filterList ?: emptyList())
                .sort_type(sortType)
                .paging_key(pagingKey)
                .limit(pageSize)
                .build())
        .contact_options(
            ContactOptions.Builder()
                .include_buyer_summary(true)
                .include_loyalty_app_data(true)
                .build())
        .build()

    return rolodexService.listContacts(request)
        .successOrFailure()
  }

  /**
   * Counts are included only when the caller asks for them.
   */
  override fun listGroups(includeCounts: Boolean): Single<SuccessOrFailure<ListGroupsResponse>> {
    val request = ListGroupsRequest.Builder()
        .group_options(GroupOptions.Builder()
            .include_counts(includeCounts)
            .build())
        .build()

    return rolodexService.listGroups(request)
        .successOrFailure()
  }

  /**
   * The caller owns requestUuid. Passing the same UUID on a retry sends the same request token.
   * Success fires the contacts relay.
   */
  override fun upsertContact(
    contact: Contact,
    requestUuid: UUID
  ): Single<SuccessOrFailure<UpsertContactResponse>> {
    val request = UpsertContactRequest.Builder()
        .request_token(requestUuid.toString())
        .contact(contact)
        .contact_options(
            ContactOptions.Builder()
                .include_groups(true)
                .include_attributes(true)
                .build()
        )
        .build()

    return rolodexService.upsertContact(request)
        .successOrFailure()
        .doOnSuccess(::notifyContactsAddedOrRemoved)
  }

  /**
   * The group != null check runs before doOnSuccess, so the relay helper sees the checked result.
   */
  override fun upsertManualGroup(
    group: Group,
    requestUuid: UUID
  ): Single<SuccessOrFailure<UpsertGroupResponse>> {
    val request = UpsertGroupRequest.Builder()
        .group(group)
        .request_token(requestUuid.toString())
        .build()

    return rolodexService.upsertGroup(request)
        .successOrFailure()
        .map { SuccessOrFailure.rejectIfNot(it) { response -> response.group != null } }
        .doOnSuccess(::notifyGroupsAddedOrRemoved)
  }

  /**
   * After the group != null check, a success fires the groups relay and then the contacts relay,
   * since a smart group upsert can change which contacts belong to groups.
   */
  override fun upsertSmartGroup(
    group: GroupV2
  ): Single<SuccessOrFailure<UpsertGroupV2Response>> {
    val request = UpsertGroupV2Request.Builder()
        .group(group)
        .build()

    return rolodexService.upsertGroupV2(request)
        .successOrFailure()
        .map { SuccessOrFailure.rejectIfNot(it) { response -> response.group != null } }
        .doOnSuccess(::notifyGroupsAddedOrRemoved)
        .doOnSuccess(::notifyContactsAddedOrRemoved)
  }

  /**
   * requestUuid serves as both the note token and the request token. The creator employee may be
   * null when no employee token is set.
   */
  @Deprecated("Use custom attributes instead")
  override fun createNote(
    contactToken: String,
    body: String,
    reminder: Reminder?,
    requestUuid: UUID
  ): Single<SuccessOrFailure<UpsertNoteResponse>> {

    // The reminder is optional and passes through as given.
    val note = Note.Builder()
        .body(body)
        .note_token(requestUuid.toString())
        .contact_token(contactToken)
        .creator_details(CreatorDetails.Builder().employee(getCurrentEmployee()).build())
        .reminder(reminder)
        .build()

    val request = UpsertNoteRequest.Builder()
        .request_token(requestUuid.toString())
        .contact_token(contactToken)
        .note(note)
        .build()

    return rolodexService.upsertNote(request)
        .successOrFailure()
        .map { SuccessOrFailure.rejectIfNot(it) { response -> response.note != null } }
  }

  /**
   * Copies the existing note with only the body replaced. The contact token is read from the note,
   * and each call gets a new random request token.
   */
  @Deprecated("Use custom attributes instead")
  override fun updateNote(note: Note, body: String): Single<SuccessOrFailure<UpsertNoteResponse>> {
    val request = UpsertNoteRequest.Builder()
        .request_token(UUID.randomUUID().toString())
        .contact_token(note.contact_token)
        .note(note.newBuilder().body(body).build())
        .build()

    return rolodexService.upsertNote(request)
        .successOrFailure()
        .map { SuccessOrFailure.rejectIfNot(it) { response -> response.note != null } }
  }

  /**
   * Paging key and limit are both optional and go into a single ListOption.
   */
  override fun listEventsForContact(
    contactToken: String,
    limit: Int?,
    pagingKey: String?
  ): Single<SuccessOrFailure<ListEventsForContactResponse>> {
    val request = ListEventsForContactRequest.Builder()
        .contact_token(contactToken)
        .list_option(ListOption.Builder().paging_key(pagingKey).limit(limit).build())
        .build()

    return rolodexService.listEventsForContact(request)
        .successOrFailure()
  }

  /**
   * CVV and expiry month and year are read from card, while the linked instrument carries
   * cardData. The creator employee comes from getCurrentEmployee and may be null.
   */
  override fun verifyAndLinkCard(
    contactToken: String,
    cardholderName: String?,
    card: Card,
    cardData: CardData?,
    entryMethod: CardTender.Card.EntryMethod?,
    postalCode: String?,
    uniqueKey: String?
  ): Single<SuccessOrFailure<VerifyAndLinkInstrumentResponse>> {
    val request = VerifyAndLinkInstrumentRequest.Builder()
        .contact_token(contactToken)
        .cardholder_name(cardholderName)
        .entry_method(entryMethod)
        .creator_details(CreatorDetails.Builder().employee(getCurrentEmployee()).build())
        .linked_instrument(LinkedInstrument.Builder().card_data(cardData).build())
        .validation_information(ValidationInformation.Builder()
            .postal_code(postalCode)
            .cvv(card.verification)
            .expiration_date(CardData.KeyedCard.Expiry.Builder().month(card.expirationMonth)
                .year(card.expirationYear).build())
            .build())
        .unique_key(uniqueKey)
        .build()
    return rolodexService.verifyAndLinkInstrument(request).successOrFailure()
  }

  /**
   * The client token is set to the logged-in user's token, not to the contact's token.
   */
  override fun unlinkInstrumentOnFile(
    contactToken: String,
    instrumentToken: String
  ): Single<SuccessOrFailure<UnlinkInstrumentOnFileResponse>> {
    val request = UnlinkInstrumentOnFileRequest.Builder()
        .contact_token(contactToken)
        .instrument_token(instrumentToken)
        .client_token(settings.userSettings.token)
        .build()
    return rolodexService.unlinkInstrumentOnFile(request).successOrFailure()
  }

  override fun listMergeProposals(
    limit: Int?,
    pagingKey: String?
  ): Single<SuccessOrFailure<ListMergeProposalResponse>> {
    val request = ListMergeProposalRequest.Builder()
      .limit(limit)
      .paging_key(pagingKey)
      .build()

    // Example: with limit 20 and a page of 12 proposals that still has a paging key, the key is
    // cleared so callers stop paging. With a null limit, the comparison is count < 0, which never
    // holds, so the key is kept.
    return rolodexService.listMergeProposals(request).successOrFailure().map { result: SuccessOrFailure<ListMergeProposalResponse> ->
      result.map {
        // A page shorter than the limit is the last one, so drop its paging key.
        if ((it.merge_proposals.count() < (limit ?: 0)) && it.paging_key != null) {
          it.newBuilder().paging_key(null).build()
        } else {
          it
        }
      }
    }
  }

  /**
   * Only the contact tokens of the proposal's duplicates are sent. A null duplicate list gives an
   * empty token set.
   */
  override fun dismissMergeProposal(
    mergeProposal: MergeProposal,
    dismissed: Boolean
  ): Single<SuccessOrFailure<DismissMergeProposalResponse>> {
    val duplicateContactTokens = mergeProposal.duplicate_contacts.orEmpty().map { it.contact_token }
    val request = DismissMergeProposalRequest.Builder()
      .duplicate_contact_token_set(
        DuplicateContactTokenSet.Builder()
          .duplicate_contact_tokens(duplicateContactTokens)
          .build())
      .dismissed(dismissed).build()

    return rolodexService.dismissMergeProposal(request).successOrFailure()
  }

  /**
   * Only successful trigger replies go on to polling. Each poll waits MERGE_POLL_SECONDS before
   * subscribing, and repeatWhen resubscribes after every reply. Replies whose okayResponse is null
   * or not complete are skipped, failures included, so polling ends only on a complete status, an
   * error or disposal. ignoreElements drops that final status, so the caller sees only completion.
   */
  override fun runMergeProposalJob(): Completable {
    return SuccessOrFailure.filterSuccess(
        rolodexService.triggerMergeProposal(TriggerMergeProposalRequest.Builder().build())
            .successOrFailure()
            .toObservable())
        .switchMapSingle { triggerResponse ->
          // Poll the job status until it reports completion.
          rolodexService.getMergeProposalStatus(GetMergeProposalStatusRequest.Builder()
              .job_id(triggerResponse.job_id)
              .build())
              .successOrFailure()
              .delaySubscription(MERGE_POLL_SECONDS, TimeUnit.SECONDS, rpcScheduler)
              .repeatWhen { it }
              .skipWhile { it.okayResponse?.complete != true }
              .firstOrError()
        }
        .ignoreElements()
  }

  /**
   * Uses the same trigger-then-poll chain as runMergeProposalJob but returns the completing
   * status. If the filtered stream completes without an item, the outer firstOrError signals
   * NoSuchElementException.
   */
  override fun runMergeAllJob(): Single<SuccessOrFailure<GetMergeAllStatusResponse>> {
    return SuccessOrFailure.filterSuccess(
        rolodexService.triggerMergeAll(TriggerMergeAllRequest.Builder().build())
            .successOrFailure()
            .toObservable())
        .switchMapSingle { triggerResponse ->
          // Poll the job status until it reports completion.
          rolodexService.getMergeAllStatus(
              GetMergeAllStatusRequest.Builder()
                  .job_id(triggerResponse.job_id)
                  .build())
              .successOrFailure()
              .delaySubscription(MERGE_POLL_SECONDS, TimeUnit.SECONDS, rpcScheduler)
              .repeatWhen { it }
              .skipWhile { it.okayResponse?.complete != true }
              .firstOrError()
        }.firstOrError()
        .doOnTerminate {
          // doOnTerminate runs on success and on error alike, so the contacts relay fires even if
          // the merge-all chain fails. The relay is accepted directly, not through the
          // HandleSuccess check.
          onContactsAddedOrRemoved.accept(Unit)
        }
  }

  /**
   * Asks the server for a merge proposal covering the chosen contacts and changes nothing, so no
   * relay fires.
   */
  override fun getManualMergeProposal(
    contactSet: ContactSet
  ): Single<SuccessOrFailure<ListManualMergeProposalResponse>> {
    return rolodexService.getManualMergeProposal(
        ListManualMergeProposalRequest.Builder()
            .contact_set(contactSet)
            .build())
        .successOrFailure()
  }

  /**
   * Overload that sends no loyalty account mapping.
   */
  override fun manualMergeContacts(
    contactSet: ContactSet,
    requestUuid: UUID
  ): Single<SuccessOrFailure<ManualMergeContactsResponse>> {
    return manualMergeContacts(contactSet, requestUuid, null)
  }

  /**
   * The loyalty mapping is optional. Success fires the contacts relay because merging removes
   * contacts.
   */
  override fun manualMergeContacts(
    contactSet: ContactSet,
    requestUuid: UUID,
    loyaltyAccountMapping: LoyaltyAccountMapping?
  ): Single<SuccessOrFailure<ManualMergeContactsResponse>> {
    return rolodexService.manualMergeContacts(
        ManualMergeContactsRequest.Builder()
            .contact_set(contactSet)
            .request_token(requestUuid.toString())
            .loyaltyAccountMapping(loyaltyAccountMapping)
            .build())
        .successOrFailure()
        .doOnSuccess(::notifyContactsAddedOrRemoved)
  }

  override fun listFilterTemplates(): Single<SuccessOrFailure<ListFilterTemplatesResponse>> {
    return rolodexService.listFilterTemplates(ListFilterTemplatesRequest.Builder().build())
        .successOrFailure()
  }

  /**
   * Returns a ReceivedResponse rather than a SuccessOrFailure. The payment token is sent as the
   * tender server id, and no relay fires even though a contact may be written.
   */
  override fun upsertContactForEmailCollection(
    requestToken: UUID,
    paymentToken: String?,
    contact: Contact?
  ): Single<ReceivedResponse<UpsertContactForEmailCollectionResponse>> {
    val request = UpsertContactForEmailCollectionRequest.Builder()
      .request_token(requestToken.toString())
      .tender_server_id(paymentToken)
      .contact(contact)
      .build()

    return rolodexService.upsertContactForEmailCollection(request).receivedResponse()
  }

  /**
   * The payment token is sent as the tender server id, as in the email collection upsert.
   */
  override fun shouldShowEmailCollection(
    paymentToken: String?
  ): Single<SuccessOrFailure<ShouldShowEmailCollectionResponse>> {
    val request = ShouldShowEmailCollectionRequest.Builder()
        .tender_server_id(paymentToken)
        .build()

    return rolodexService.shouldShowEmailCollection(request).successOrFailure()
  }

  /**
   * Sends an attachment with only its token, file name and contact token set.
   */
  override fun updateAttachment(
    attachmentToken: String,
    fileName: String,
    contactToken: String
  ): Single<SuccessOrFailure<UpdateAttachmentResponse>> {
    val request = UpdateAttachmentRequest.Builder()
        .attachment(Attachment.Builder().attachment_token(attachmentToken).file_name(fileName)
                        .contact_token(contactToken).build())
        .build()
    return rolodexService.updateAttachment(request).successOrFailure()
  }

  /**
   * The single token is wrapped in a one-item list.
   */
  override fun deleteAttachment(
    attachmentToken: String
  ): Single<SuccessOrFailure<DeleteAttachmentsResponse>> {
    val request = DeleteAttachmentsRequest.Builder()
        .attachment_tokens(listOf(attachmentToken))
        .build()
    return rolodexService.deleteAttachment(request).successOrFailure()
  }

  /**
   * Returns the raw OkHttp ResponseBody; the caller that consumes it must close it.
   */
  override fun downloadAttachment(
    attachmentToken: String,
    isPreview: Boolean
  ): Single<SuccessOrFailure<ResponseBody>> {
    return rolodexService.downloadAttachment(attachmentToken, isPreview).successOrFailure()
  }

  /**
   * The file goes in the form field "upload" under fileName. The three text/plain parts are the
   * contact token, a fresh random UUID and the literal "TRUE", passed in the order of the service
   * method's parameters.
   */
  override fun uploadAttachment(
    contactToken: String,
    fileName: String,
    requestBody: RequestBody
  ): Single<SuccessOrFailure<ResponseBody>> {
    val filePart = MultipartBody.Part.createFormData("upload", fileName, requestBody)

    return rolodexService.uploadAttachment(
        contactToken.toRequestBody(TEXT_PLAIN),
        UUID.randomUUID().toString().toRequestBody(TEXT_PLAIN),
        "TRUE".toRequestBody(TEXT_PLAIN),
        filePart
    ).successOrFailure()
  }

  /**
   * Returns null when the current employee token is null or blank. Otherwise the employee is built
   * from getCurrentEmployeeInfo, so the token sent is the one from that info, not the one checked
   * here.
   */
  override fun getCurrentEmployee(): Employee? {
    val employeeToken = employeeManagement.getCurrentEmployeeToken()

    if (employeeToken.isNullOrBlank()) {
      return null
    }

    val employeeInfo = employeeManagement.getCurrentEmployeeInfo()

    return Employee.Builder()
        .employee_token(employeeInfo.employeeToken)
        .first_name(employeeInfo.firstName)
        .last_name(employeeInfo.lastName)
        .read_only_full_name(formatEmployeeName(employeeInfo.firstName, employeeInfo.lastName))
        .build()
  }

  /**
   * Each call makes a new schema version through unique.generate(), so two calls with identical
   * definitions still carry different versions.
   */
  override fun upsertAttributeSchema(
    attributeDefinitions: List<AttributeSchema.AttributeDefinition>,
    attributeKeysInOrder: List<String>
  ): Single<SuccessOrFailure<UpdateAttributeSchemaResponse>> {
    val request = UpdateAttributeSchemaRequest.Builder()
        .attribute_definitions(attributeDefinitions)
        .attribute_keys_in_order(attributeKeysInOrder)
        .schema_version(unique.generate())
        .build()

    return rolodexService.updateAttributeSchema(request).successOrFailure()
  }

  /**
   * Makes no network call. The preference is written at call time, before anyone subscribes, and
   * the returned Single is already successful with the stored settings.
   */
  override fun upsertCustomerSignUpSettings(
    enabled: Boolean,
    collectedFields: List<String>,
    headline: String,
    subheadline: String,
    couponDefinition: CustomerSignupSettings.CouponDefinition?
  ): Single<SuccessOrFailure<CustomerSignupSettings>> {
    val uuid = unique.generate()
    val storeSettings = CustomerSignupSettings(uuid, enabled, collectedFields, headline, subheadline,
        couponDefinition);
    customerSignupSettings.set(storeSettings)

    return Single.just(HandleSuccess(storeSettings))
  }

  /**
   * Example: ("Ana", "Lee") is formatted through the full-name phrase; ("Ana", " ") gives "Ana";
   * (null, "Lee") gives "Lee"; (null, "") gives the unknown-employee string. Each !! is reached
   * only after its non-blank check.
   */
  private fun formatEmployeeName(firstName: String?, lastName: String?): String {
    val hasFirstName = !firstName.isNullOrBlank()
    val hasLastName = !lastName.isNullOrBlank()
    return if (hasFirstName && hasLastName) {
      res.phrase(R.string.crm_employee_full_name)
          .put("first_name", firstName!!)
          .put("last_name", lastName!!)
          .format().toString()
    } else if (hasFirstName) {
      firstName!!
    } else if (hasLastName) {
      lastName!!
    } else {
      res.getString(R.string.employee_short_name_unknown)
    }
  }

  /**
   * Failures and other results are ignored, so the relay fires only when the wrapped call
   * succeeded.
   */
  private fun notifyContactsAddedOrRemoved(successOrFailure: SuccessOrFailure<*>) {
    if (successOrFailure is HandleSuccess<*>) {
      onContactsAddedOrRemoved.accept(Unit)
    }
  }

  /**
   * Same HandleSuccess check as notifyContactsAddedOrRemoved, feeding the groups relay.
   */
  private fun notifyGroupsAddedOrRemoved(successOrFailure: SuccessOrFailure<*>) {
    if (successOrFailure is HandleSuccess<*>) {
      onGroupsAddedOrRemoved.accept(Unit)
    }
  }
}
