package com.squareup.crash

/** Captures extra metadata about an exception. */
@Suppress("EnumEntryName")
interface CrashMetadata {

  /**
   * The fixed tabs to which a given metadata key/value can be assigned.
   */
  enum class Tab {
    /**
     * Every metadata key/value pair must go under one of these fixed tabs.
     */
    APP,
    DEVICE,
    EXPERIMENTS,
    FEATURES,
    MINI_DUMP,
    MISC,
    MORTAR_SCOPES,
    STARTUP,
    TOUCH_EVENTS,
    UPGRADE_INFO,
    USER,
    VIEW_HIERARCHY,
  }

  /** Attach a single string value to a [Tab] for a given key */
  fun set(tab: Tab, key: String, value: String)
  /** Attach a string list value to a [Tab] for a given key */
  fun set(tab: Tab, key: String, value: List<String>)

  /**
   * additional metadata along with the exception
   */
  interface Client {
    // Receives the throwable being reported and a CrashMetadata whose set overloads attach per-tab
    // values for it.
    fun logCrashMetadata(throwable: Throwable, metadata: CrashMetadata)
  }
}
