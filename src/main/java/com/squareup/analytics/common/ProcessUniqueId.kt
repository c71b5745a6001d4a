package com.squareup.analytics.common

import com.squareup.dagger.AppScope
import com.squareup.dagger.SingleIn

import java.util.UUID

import javax.inject.Inject

/**
 * Generated at process creation time and not persisted beyond. Does not survive a process
 * kill--do not use this to maintain sessions.
 */
@SingleIn(AppScope::class)
class ProcessUniqueId @Inject constructor() {
  /**
   * A random 36-character UUID string, fixed for the process by the app-scoped singleton.
   */
  val uniqueId: String = UUID.randomUUID().toString()
}
