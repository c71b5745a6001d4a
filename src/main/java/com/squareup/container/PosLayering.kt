package com.squareup.container

import shadow.com.squareup.workflow.legacy.Screen

/**
 * The different layers that a workflow runner can show. These demark currently-active screens
 * of the given type; current code allows a single screen of each type to be active at a given time.
 */
enum class PosLayering {
  /**
   * Declaration order is the stacking order, bottom to top; valuesTopToBottom reads it through
   * ordinal, and zOrdering in PosLayeringUtils lists the key classes in the same order.
   */
  MASTER,
  BODY,
  CARD,
  SHEET,
  CARD_OVER_SHEET,
  DIALOG;

  companion object {
    /** Allows iteration in top to bottom (largest to smallest layer ID). */
    internal val valuesTopToBottom by lazy {
      // Gives DIALOG, CARD_OVER_SHEET, SHEET, CARD, BODY, MASTER.
      PosLayering.values()
          .sortedBy { it.ordinal }
          .reversed()
    }

    /**
     * A runner with a [MASTER] and a [BODY].
     */
    fun masterDetailScreen(
      master: Screen<*, *>,
      detail: Screen<*, *>
    ): Map<PosLayering, Screen<*, *>> {
      return mapOf(MASTER to master, BODY to detail)
    }

    @JvmStatic fun bodyScreen(screen: Screen<*, *>): Map<PosLayering, Screen<*, *>> = mapOf(BODY to screen)

    /**
     * A runner with a [BODY] and a [CARD].
     */
    fun cardStack(
      body: Screen<*, *>,
      card: Screen<*, *>
    ): Map<PosLayering, Screen<*, *>> {
      return mapOf(BODY to body, CARD to card)
    }

    /**
     * A runner with a required [BODY] and [SHEET] optional [CARD].
     */
    fun sheetStack(
      body: Screen<*, *>,
      card: Screen<*, *>? = null,
      sheet: Screen<*, *>
    ): Map<PosLayering, Screen<*, *>> =
        mutableMapOf<PosLayering, Screen<*, *>>(
          BODY to body,
          SHEET to sheet
        ).also {
          // A null card is left out rather than stored, so the map holds two or three entries.
          if (card != null) it[CARD] = card
        }
            .toMap()

    /**
     * A runner with a required [BODY] and [DIALOG] and optional [CARD] and [SHEET].
     */
    @JvmStatic
    fun dialogStack(
      body: Screen<*, *>,
      card: Screen<*, *>? = null,
      sheet: Screen<*, *>? = null,
      dialog: Screen<*, *>
    ): Map<PosLayering, Screen<*, *>> =
        mutableMapOf<PosLayering, Screen<*, *>>(
          BODY to body,
          DIALOG to dialog
        ).also {
          // Absent layers get no key at all, so lookups for them return null rather than finding a
          // null entry.
          if (card != null) it[CARD] = card
          if (sheet != null) it[SHEET] = sheet
        }
            .toMap()

    /**
     * A runner with all possible layers:
     * master, body, card, sheet, and dialog.
     */
    @JvmStatic
    fun fullStack(
      body: Screen<*, *>,
      master: Screen<*, *>? = null,
      card: Screen<*, *>? = null,
      sheet: Screen<*, *>? = null,
      dialog: Screen<*, *>? = null
    ): Map<PosLayering, Screen<*, *>> =
        mutableMapOf<PosLayering, Screen<*, *>>(
          BODY to body
        ).also {
          // Only BODY is required, so the map holds one to five entries; CARD_OVER_SHEET is never
          // set here.
          if (master != null) it[MASTER] = master
          if (card != null) it[CARD] = card
          if (sheet != null) it[SHEET] = sheet
          if (dialog != null) it[DIALOG] = dialog
        }
            .toMap()

    /**
     * A runner with only certain layers.
     */
    @JvmStatic
    fun partial(vararg pairs: Pair<PosLayering, Screen<*, *>>): Map<PosLayering, Screen<*, *>> = mapOf(*pairs)
  }
}
