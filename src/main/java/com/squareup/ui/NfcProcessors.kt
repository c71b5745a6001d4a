/*
 * Wraps NfcProcessor registrations in LifecycleWorkers, so an error handler, auth delegate or
 * listener overrider is installed when the worker starts and removed when it stops.
 */
package com.squareup.ui

import shadow.com.squareup.workflow.LifecycleWorker

fun NfcProcessor.registerNfcErrorHandlerLifecycleWorker(
  errorHandler: NfcProcessor.NfcErrorHandler
): LifecycleWorker {
  return object : LifecycleWorker() {
    override fun onStarted() {
      nfcErrorHandler = errorHandler
    }

    override fun onStopped() {
      // Restores the default handler only if this worker's handler is still installed, so a
      // handler set later by another worker is not overwritten.
      if (nfcErrorHandler == errorHandler) {
        nfcErrorHandler = defaultErrorHandler
      }
    }
  }
}

fun NfcProcessor.registerNfcAuthDelegateLifecycleWorker(
  nfcAuthDelegate: NfcProcessor.NfcAuthDelegate
): LifecycleWorker {
  return object : LifecycleWorker() {
    override fun onStarted() {
      registerNfcAuthDelegate(nfcAuthDelegate)
    }

    override fun onStopped() {
      unregisterNfcAuthDelegate(nfcAuthDelegate)
    }
  }
}

fun NfcProcessor.registerNfcListenerDelegateLifecycleWorker(
  nfcListenerDelegate: NfcProcessor.NfcListenerOverrider
): LifecycleWorker {
  return object : LifecycleWorker() {
    override fun onStarted() {
      registerNfcListenerDelegate(nfcListenerDelegate)
    }

    override fun onStopped() {
      unregisterNfcListenerDelegate(nfcListenerDelegate)
    }
  }
}
