/*
 * Keeps the activity window's FLAG_SECURE on while at least one secure session key is registered,
 * and off otherwise. Callers add and remove keys on the main thread, and each change recomputes
 * the flag. The key set is saved to and restored from the activity's bundle, so sessions survive
 * recreation. isSecure caches the last applied state, so the window is touched only when the state
 * changes.
 */
package com.squareup.secure

import android.app.Activity
import android.os.Bundle
import android.view.WindowManager
import com.squareup.dagger.ActivityScope
import com.squareup.dagger.SingleIn
import com.squareup.thread.Main
import com.squareup.thread.enforcer.ThreadEnforcer
import javax.inject.Inject
import shadow.mortar.Presenter
import shadow.mortar.bundler.BundleService
import shadow.timber.log.Timber

/**
 * Sets SECURE if a secure session is entered.
 */
@SingleIn(ActivityScope::class)
class SecureScopeManager @Inject constructor(
    @Main private val mainThreadEnforcer: ThreadEnforcer
) : Presenter<Activity>() {
    /**
     * Null means unknown, which forces the next update to apply the flag whatever its value.
     */
    private var isSecure: Boolean? = null
    private val secureSessions: MutableSet<String> = LinkedHashSet()

    override fun extractBundleService(activity: Activity?): BundleService {
        return BundleService.getBundleService(activity)
    }

    override fun onLoad(savedInstanceState: Bundle?) {
        super.onLoad(savedInstanceState)
        if (savedInstanceState != null) {
            savedInstanceState.getStringArray(SESSIONS)?.also { sessions ->
                secureSessions.addAll(sessions)
            }
        }
        // A loaded view may have a new window, so the cached state is cleared before the flag is
        // applied again.
        isSecure = null
        updateFlagSecure()
    }

    override fun onSave(outState: Bundle) {
        super.onSave(outState)
        outState.putStringArray(SESSIONS, secureSessions.toTypedArray())
    }

    /** Must be called from the main thread.  */
    fun enterSecureSession(key: String) {
        mainThreadEnforcer.confine()

        secureSessions.add(key)
        updateFlagSecure()
    }

    /** Must be called from the main thread.  */
    fun leaveSecureSession(key: String) {
        mainThreadEnforcer.confine()

        secureSessions.remove(key)
        updateFlagSecure()
    }

    private fun updateFlagSecure() {
        val secure = secureSessions.isNotEmpty()
        // Without a view the change is deferred; onLoad applies it later from the current key set.
        if (isSecure == secure || !hasView()) {
            return
        }

        isSecure = secure
        if (secure) {
            Timber.d("Setting FLAG_SECURE [ON]")
            view.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        } else {
            Timber.d("Setting FLAG_SECURE [OFF]")
            view.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    companion object {
        private const val SESSIONS = "secure_sessions"
    }
}
