/*
 * Installs itself as the accessibility delegate of a view and intercepts the accessibility events
 * that its children send upward. Events for which AccessibilityScrubber finds a PII record are
 * replaced by a scrubbed event sent from the host. All other events go to the default delegate
 * behaviour.
 */
package com.squareup.accessibility

import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import com.squareup.sdk.reader.api.R
import javax.inject.Inject

/**
 * Sets up accessibility scrubbing on the view.
 */
class RealAccessibilityScrubberSetup @Inject constructor() : AccessibilityDelegateCompat(),
    AccessibilityScrubberSetup {

    override fun takeView(view: View) {
        // Tags the view under accessibility_scrubber_setup, marking that scrubbing has been
        // installed on it.
        view.setTag(R.id.accessibility_scrubber_setup, true)
        ViewCompat.setAccessibilityDelegate(view, this)
    }

    override fun onRequestSendAccessibilityEvent(
        host: ViewGroup,
        child: View,
        event: AccessibilityEvent
    ): Boolean {
        val piiRecord = AccessibilityScrubber.getPiiRecord(event)
        if (piiRecord != null) {
            AccessibilityScrubber.sendPiiScrubbedEvent(host as View, event, piiRecord)
            // Returning false stops the original event from propagating, so only the scrubbed copy
            // is sent.
            return false
        }
        return super.onRequestSendAccessibilityEvent(host, child, event)
    }
}
