/*
 * Injectable factory that gives each new StateLogger the injected Analytics, so callers pass only
 * per-workflow details; reader details default to null and class-name logging to on.
 */
package com.squareup.cardreaders

import com.squareup.analytics.Analytics
import javax.inject.Inject

class StateLoggerFactory @Inject constructor(private val analytics: Analytics) {
  fun create(
    workflowName: String,
    cardreaderIdentifier: CardreaderIdentifier? = null,
    cardreaderConnectionId: Int? = null,
    useClassName: Boolean = true
  ): StateLogger {
    return StateLogger(
        analytics,
        workflowName,
        cardreaderIdentifier,
        cardreaderConnectionId,
        useClassName
    )
  }
}
