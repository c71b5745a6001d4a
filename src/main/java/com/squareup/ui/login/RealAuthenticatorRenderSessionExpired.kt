package com.squareup.ui.login

import com.squareup.server.SessionExpiredHandler
import shadow.com.squareup.workflow.WorkflowAction

/**
 * Turns a session expired event into the authenticator's workflow action.
 */
internal val sessionExpiredHandler: (SessionExpiredHandler.SessionExpiredEvent) -> WorkflowAction<AuthenticatorState, AuthenticatorOutput> =
  ::handleSessionExpired
