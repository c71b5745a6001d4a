package com.squareup.development.drawer

import shadow.com.squareup.coordinators.Coordinator

/**
 * A section of the development drawer, rendered at its corresponding [Rank].
 */
interface DevelopmentDrawerSection {
  /**
   * The rank of a drawer section determines what position it appears as in the final drawer.
   */
  val rank: Rank
    get() = Rank.LAST

  /**
   * Sections appear in the order these constants are declared, so moving an entry moves every
   * section with that rank. Sections that don't override rank get LAST. New ranks should be added
   * before LAST to keep that default at the end.
   */
  enum class Rank {
    /** App-related settings, like hauptaccount overrides, firebase token refresh, etc */
    APP_INFO,

    /** Network-related things like eclair, disabling endpoints, canned responses, Event Stream */
    NETWORK,

    /** Connectivity setup... generic connectivity UI related to the Printers/Peripherals API? */
    CONNECTIVITY,

    /** All feature related developer settings go here by default */
    FEATURES,

    /** LeakCanary UI */
    LEAK_CANARY,

    /** Random hairball coordinators */
    HAIRBALL_MISC,

    /** Other big chunks of the development drawer hairball that didn't fit anywhere else */
    HAIRBALL_MAIN,

    /** Scales debugging */
    SCALES,

    /** Cash Drawers */
    CASH_DRAWERS,

    /** Cash app tools */
    CASH_APP,

    /** T2 specific tooling */
    T2_EXTRAS,

    /** X2 specific tooling */
    X2_EXTRAS,

    /** Sign-in app endpoint selector. */
    SIGN_IN_APP_ENDPOINTS,

    /** If you want to be last, just admit it... */
    LAST
  }

  /**
   * Resource ID for the layout of this section.
   */
  val layoutContentId: Int

  /**
   * Attaches this modules layout (specified by [layoutContentId]) and wires up behavior
   */
  val coordinator: Coordinator
}
