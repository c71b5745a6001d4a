package com.squareup.tickets

import io.reactivex.Observable

/**
 * Open tickets feature flags and limits. NoOpenTicketsSettings implements this with every flag
 * false and every count 0.
 */
interface OpenTicketsSettings {
  /**
   * Whether tickets can be ever shown.
   */
  fun isOpenTicketsAllowed(): Boolean

  /**
   * Whether tickets are enabled in the UI based on a setting previously chosen.
   */
  fun isOpenTicketsEnabled(): Boolean

  /**
   * Whether open tickets is used as the home screen; it is changed through
   * setOpenTicketsAsHomeScreenEnabled.
   */
  fun isOpenTicketsAsHomeScreenEnabled(): Boolean

  /**
   * Whether ticket lists can be filtered by employee.
   */
  fun isOpenTicketsEmployeeFilteringEnabled(): Boolean

  /**
   * Sets whether tickets are enabled.
   */
  fun setEnabled(openTicketsEnabled: Boolean)

  /**
   * Sets the value read by isOpenTicketsAsHomeScreenEnabled. An implementation may ignore it, so
   * read the getter back.
   */
  fun setOpenTicketsAsHomeScreenEnabled(enabled: Boolean)

  /**
   * Whether a ticket can be created by swiping a card.
   */
  fun isSwipeToCreateTicketAllowed(): Boolean

  /**
   * Whether a ticket can be created by dipping or tapping a card.
   */
  fun isDipTapToCreateTicketAllowed(): Boolean

  /**
   * Whether splitting via open tickets are enabled.
   */
  fun isSplitTicketsAllowed(): Boolean

  /**
   * Whether tickets can be deleted in bulk.
   */
  fun isBulkDeleteAllowed(): Boolean

  /**
   * Whether tickets can be voided in bulk.
   */
  fun isBulkVoidAllowed(): Boolean

  /**
   * Indicates if we allow the employee to select multiple tickets from the ticket grid
   * in order to combine them into one ticket.
   */
  fun isMergeTicketsAllowed(): Boolean

  /**
   * Indicates if we allow the employee to select multiple tickets from the ticket grid
   * in order to move them out of the current ticket group.
   */
  fun isMoveTicketsAllowed(): Boolean

  /**
   * Indicates if we allow the employee to transfer tickets from one employee to another.
   */
  fun isTicketTransferAllowed(): Boolean

  /**
   * Whether we use the device profiles in Open Tickets.
   */
  fun isUsingDeviceProfiles(): Boolean

  /**
   * Whether we should use the saved carts in Open Tickets.
   */
  fun isSavedCartsMode(): Boolean

  /**
   * Whether predefined tickets are allowed.
   */
  fun isPredefinedTicketsAllowed(): Boolean

  /**
   * Whether predefined tickets are enabled.
   */
  fun isPredefinedTicketsEnabled(): Boolean

  /**
   * Subscribable version of [isPredefinedTicketsEnabled].
   */
  fun onPredefinedTicketsEnabled(): Observable<Boolean>

  /**
   * Set predefined tickets enabled.
   */
  fun setPredefinedTicketsEnabled(enabled: Boolean)

  /**
   * The default number of ticket templates added to a ticket group.
   */
  fun getDefaultTicketTemplateCount(): Int

  /**
   * Sets the value read by getDefaultTicketTemplateCount. NoOpenTicketsSettings ignores it and
   * keeps returning 0.
   */
  fun setDefaultTicketTemplateCount(count: Int)

  /**
   * The max number of ticket groups.
   */
  fun getMaxTicketGroupCount(): Int

  /**
   * Sets the value read by getMaxTicketGroupCount.
   */
  fun setMaxTicketGroupCount(count: Int)

  /**
   * The max number of ticket templates per group.
   */
  fun getMaxTicketTemplatesPerGroup(): Int

  /**
   * Sets the value read by getMaxTicketTemplatesPerGroup.
   */
  fun setMaxTicketTemplatesPerGroup(size: Int)

  /**
   * Whether the opt-in beta warning should be shown.
   */
  fun shouldShowOptInBetaWarning(): Boolean
}
