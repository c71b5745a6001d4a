package com.squareup.ui.ticket

import android.os.Parcelable
import com.squareup.api.items.TicketGroup
import com.squareup.api.items.TicketTemplate
import kotlinx.android.parcel.Parcelize

sealed class TicketSelectionInfo : Comparable<TicketSelectionInfo>, Parcelable {
  abstract val id: String
  abstract val name: String
  abstract val note: String?

  @Parcelize
  data class UnoccupiedTicketTemplateInfo(
    override val id: String,
    override val name: String,
    override val note: String? = null,
    val ticketTemplate: TicketTemplate?,
    val ticketGroup: TicketGroup?
  ) : TicketSelectionInfo()

  sealed class OccupiedTicketInfo : TicketSelectionInfo() {
    abstract val itemsCount: Int

    // This `when` needs no else branch because OccupiedTicketInfo is sealed. A new subclass must
    // add a branch here. For TicketTemplateInfo the result is never null.
    val getTicketGroup: TicketGroup?
      get() = when (this) {
        is CustomTicketInfo -> ticketGroup
        is TicketTemplateInfo -> ticketGroup
      }

    /** Custom tickets never have a template. */
    val getTicketTemplate: TicketTemplate?
      get() = when (this) {
        is CustomTicketInfo -> null
        is TicketTemplateInfo -> ticketTemplate
      }

    @Parcelize
    data class CustomTicketInfo(
      override val id: String,
      override val name: String,
      override val note: String?,
      override val itemsCount: Int,
      val ticketGroup: TicketGroup?
    ) : OccupiedTicketInfo()

    @Parcelize
    data class TicketTemplateInfo(
      override val id: String,
      override val name: String,
      override val note: String?,
      override val itemsCount: Int,
      val ticketTemplate: TicketTemplate,
      val ticketGroup: TicketGroup
    ) : OccupiedTicketInfo()
  }

  /**
   * Ordering uses the name only, so two tickets with the same name but different ids compare as 0.
   */
  override fun compareTo(other: TicketSelectionInfo): Int {
    return name.compareTo(other.name)
  }

  companion object {
    /**
     * Converts a list of ticket infos to a list of their ids.
     */
    @JvmStatic
    fun extractIds(
      ticketsInfo: List<TicketSelectionInfo>
    ): List<String> {
      // Keeps the input order and any duplicate ids; an empty list gives an empty list.
      return ticketsInfo.map { it.id }
    }

    /**
     * Converts a list of ticket infos to a list of their names.
     */
    @JvmStatic
    fun extractNames(
      ticketsInfo: List<TicketSelectionInfo>
    ): List<String> {
      return ticketsInfo.map { it.name }
    }

    /**
     * Creates an [OccupiedTicketInfo] instance based on the provided ticket and
     * ticket template (if any).
     *
     * If ticketTemplate or ticketGroup is null, a [OccupiedTicketInfo.CustomTicketInfo] is created, or
     * otherwise a [OccupiedTicketInfo.TicketTemplateInfo]
     *
     * @param id the id of the ticket
     * @param name the name of the ticket
     * @param note the note of the ticket
     * @param itemsCount the number of items in the ticket
     * @param ticketTemplate the ticket template
     * @param ticketGroup the ticket group
     */
    fun createOccupiedTicketInfo(
      id: String,
      name: String,
      note: String?,
      itemsCount: Int,
      ticketTemplate: TicketTemplate?,
      ticketGroup: TicketGroup?
    ): OccupiedTicketInfo {
      // Both are required for a TicketTemplateInfo. A template with a null group still yields a
      // CustomTicketInfo, and the template is dropped.
      return if (ticketGroup != null && ticketTemplate != null) {
        OccupiedTicketInfo.TicketTemplateInfo(
            id = id,
            name = name,
            note = note,
            itemsCount = itemsCount,
            ticketTemplate = ticketTemplate,
            ticketGroup = ticketGroup
        )
      } else {
        // The group is kept even here, so a custom ticket can still carry a non-null group.
        OccupiedTicketInfo.CustomTicketInfo(
            id = id,
            name = name,
            note = note,
            itemsCount = itemsCount,
            ticketGroup = ticketGroup
        )
      }
    }
  }
}
