/*
 * Provides an open-tickets settings object that turns every feature off: each flag getter returns
 * false, each count getter returns 0, each setter discards its argument, and the observable emits
 * a single false. Every answer comes from a fixed private val or a literal, and no setter writes
 * anything. So a value passed to a setter is never read back, and a caller that sets and then gets
 * sees the default again. There is no mutable state, so the order of calls never changes an
 * answer.
 */
package com.squareup.tickets

import io.reactivex.Observable

/**
 * No-op implementation of [OpenTicketsSettings].
 *
 * All settings false, all counts 0.
 */
object NoOpenTicketsSettings : OpenTicketsSettings {
  /**
   * Each getter below returns one of these constants, and no setter ever assigns them, so changing
   * what a caller sees means editing the value here.
   */
  private val isBulkDeleteAllowed = false
  private val isBulkVoidAllowed = false
  private val isDipTapToCreateTicketAllowed = false
  private val isMergeTicketsAllowed = false
  private val isMoveTicketsAllowed = false
  private val isSplitTicketsAllowed = false
  private val isSwipeToCreateTicketAllowed = false
  private val isOpenTicketsAllowed = false
  private val isOpenTicketsEnabled = false
  private val isOpenTicketsAsHomeScreenEnabled = false
  private val isOpenTicketsEmployeeFilteringEnabled = false
  private val isTicketTransferAllowed = false
  private val isPredefinedTicketsAllowed = false
  private val isPredefinedTicketsEnabled = false
  private val isUsingDeviceProfiles = false
  private val isSavedCartsMode = false
  /**
   * With these counts at 0, a range built from them is empty; for example, a loop from 0 until
   * getMaxTicketGroupCount() runs zero times.
   */
  private val defaultTicketTemplateCount = 0
  private val maxTicketGroupCount = 0
  private val maxTicketTemplatesPerGroup = 0

  override fun isOpenTicketsAllowed(): Boolean {
    return isOpenTicketsAllowed
  }

  override fun isOpenTicketsEnabled(): Boolean {
    return isOpenTicketsEnabled
  }

  override fun isOpenTicketsAsHomeScreenEnabled(): Boolean {
    return isOpenTicketsAsHomeScreenEnabled
  }

  /**
   * Nothing is stored, so isOpenTicketsAsHomeScreenEnabled() still returns false after
   * setOpenTicketsAsHomeScreenEnabled(true).
   */
  override fun setOpenTicketsAsHomeScreenEnabled(enabled: Boolean) {
    // no-op
  }

  override fun isOpenTicketsEmployeeFilteringEnabled(): Boolean {
    return isOpenTicketsEmployeeFilteringEnabled
  }

  /**
   * Ignored, so isOpenTicketsEnabled() stays false whatever is passed.
   */
  override fun setEnabled(openTicketsEnabled: Boolean) {
    // no-op
  }

  override fun isSwipeToCreateTicketAllowed(): Boolean {
    return isSwipeToCreateTicketAllowed
  }

  override fun isDipTapToCreateTicketAllowed(): Boolean {
    return isDipTapToCreateTicketAllowed
  }

  override fun isSplitTicketsAllowed(): Boolean {
    return isSplitTicketsAllowed
  }

  override fun isBulkDeleteAllowed(): Boolean {
    return isBulkDeleteAllowed
  }

  override fun isBulkVoidAllowed(): Boolean {
    return isBulkVoidAllowed
  }

  override fun isMergeTicketsAllowed(): Boolean {
    return isMergeTicketsAllowed
  }

  override fun isMoveTicketsAllowed(): Boolean {
    return isMoveTicketsAllowed
  }

  override fun isTicketTransferAllowed(): Boolean {
    return isTicketTransferAllowed
  }

  override fun isUsingDeviceProfiles(): Boolean {
    return isUsingDeviceProfiles
  }

  override fun isSavedCartsMode(): Boolean {
    return isSavedCartsMode
  }

  override fun isPredefinedTicketsAllowed(): Boolean {
    return isPredefinedTicketsAllowed
  }

  override fun isPredefinedTicketsEnabled(): Boolean {
    return isPredefinedTicketsEnabled
  }

  override fun setPredefinedTicketsEnabled(enabled: Boolean) {
    // no-op
  }

  /**
   * Emits false once and then completes, matching isPredefinedTicketsEnabled(); subscribers get no
   * later updates because setPredefinedTicketsEnabled does nothing.
   */
  override fun onPredefinedTicketsEnabled(): Observable<Boolean> {
    return Observable.just(false)
  }

  override fun getDefaultTicketTemplateCount(): Int {
    return defaultTicketTemplateCount
  }

  override fun getMaxTicketGroupCount(): Int {
    return maxTicketGroupCount
  }

  override fun getMaxTicketTemplatesPerGroup(): Int {
    return maxTicketTemplatesPerGroup
  }

  /**
   * The count setters discard their value, so the count getters above keep returning 0.
   */
  override fun setDefaultTicketTemplateCount(count: Int) {
    // no-op
  }

  override fun setMaxTicketGroupCount(count: Int) {
    // no-op
  }

  override fun setMaxTicketTemplatesPerGroup(size: Int) {
    // no-op
  }

  /**
   * Returns a literal false with no backing field, in line with the other flags.
   */
  override fun shouldShowOptInBetaWarning(): Boolean = false
}
