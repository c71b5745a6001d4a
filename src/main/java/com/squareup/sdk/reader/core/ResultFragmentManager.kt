/*
 * Starts activities for a command through a headless ResultFragment attached to the caller's
 * Activity. requestStartActivity resolves the Context to an Activity, hides the keyboard, then
 * takes that activity's fragment (found by tag, pending in the waiting map, or newly added) and
 * hands it the command. Any StartActivityException raised on the way cancels the command with its
 * reason instead of propagating. A fragment stays in the map from being added until
 * resultFragmentCreated runs or its activity is destroyed.
 */
package com.squareup.sdk.reader.core

import android.app.Activity
import android.app.FragmentManager
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import com.squareup.dagger.AppScope
import com.squareup.dagger.SingleIn
import com.squareup.util.ActivityLifecycleCallbacksAdapter
import com.squareup.util.Views
import javax.inject.Inject

/** Handles lifecycle events for [ResultFragment] instances.  */
@SingleIn(AppScope::class)
internal class ResultFragmentManager @Inject constructor() {
    /**
     * Fragments added by a transaction but not yet reported through resultFragmentCreated, so a
     * second request before the commit runs reuses the same fragment instead of adding another.
     */
    private val waitingForResultFragmentOnCreate = LinkedHashMap<Activity, ResultFragment>()
    /**
     * Ensures the lifecycle callback is registered at most once per manager.
     */
    private var callbacksInstalled: Boolean = false

    fun requestStartActivity(context: Context?, command: ActivityStartCommand) {
        try {
            val activity = unwrapActivity(context)
            hideSoftKeyboard(activity)
            resultFragmentFor(activity).requestStartActivity(command)
        } catch (e: StartActivityException) {
            command.onExecutionCanceled(e.reason)
        }
    }

    class StartActivityException internal constructor(val reason: ActivityStartCancelReason) : Exception()

    private fun unwrapActivity(context: Context?): Activity {
        if (context == null) {
            throw StartActivityException(ActivityStartCancelReason.CONTEXT_NULL)
        }
        if (context is Activity) {
            return context
        }

        /**
         * Walks the baseContext chain, remembering each wrapper; for example, a ContextWrapper
         * around an Activity returns after one step. A null base fails the ContextWrapper check
         * and ends as CONTEXT_NOT_WRAPPING_ACTIVITY.
         */
        val contextsSeen = LinkedHashSet<Context>()
        var ctx: Context? = context
        while (ctx !is Activity) {
            if (ctx is ContextWrapper) {
                contextsSeen.add(ctx)
                ctx = ctx.baseContext
                if (contextsSeen.contains(ctx)) {
                    // Stop infinite loop.
                    throw StartActivityException(ActivityStartCancelReason.CONTEXT_LOOP)
                }
            } else {
                throw StartActivityException(ActivityStartCancelReason.CONTEXT_NOT_WRAPPING_ACTIVITY)
            }
        }

        return ctx
    }

    private fun resultFragmentFor(activity: Activity): ResultFragment {
        val fragmentManager = activity.fragmentManager
        findResultFragment(fragmentManager)?.also { return it }

        // Covers the gap between adding the fragment and the asynchronous commit taking effect,
        // while the tag lookup still returns null.
        waitingForResultFragmentOnCreate[activity]?.also { return it }

        // No ResultFragment exists for this activity, yet, so register
        // one for this activity.
        if (!callbacksInstalled) {
            activity.application.registerActivityLifecycleCallbacks(
                    object : ActivityLifecycleCallbacksAdapter() {
                        override fun onActivityDestroyed(activity: Activity) {
                            // Drops a pending fragment whose activity died before it was created,
                            // cancelling the command it holds.
                            waitingForResultFragmentOnCreate.remove(activity)?.cancelPendingCommand()
                        }
                    })

            callbacksInstalled = true
        }

        val fragment = ResultFragment()
        @Suppress("DEPRECATION")
        fragmentManager
                .beginTransaction()
                .add(fragment, RESULT_FRAGMENT_TAG)
                .commitAllowingStateLoss()

        waitingForResultFragmentOnCreate[activity] = fragment
        return fragment
    }

    internal fun resultFragmentCreated(resultFragment: ResultFragment) {
        val activity = resultFragment.activity
        waitingForResultFragmentOnCreate.remove(activity)
    }

    private fun findResultFragment(manager: FragmentManager): ResultFragment? {
        if (manager.isDestroyed) {
            throw StartActivityException(ActivityStartCancelReason.START_ON_DESTROYED_ACTIVITY)
        }
        val fragment = manager.findFragmentByTag(RESULT_FRAGMENT_TAG)
        // The tag is fixed, so a different fragment type under it is reported as an error rather
        // than cast.
        if (fragment != null && fragment !is ResultFragment) {
            throw StartActivityException(
                    ActivityStartCancelReason.UNEXPECTED_RESULT_FRAGMENT)
        }
        return fragment as ResultFragment?
    }

    /**
     * Hides the keyboard.
     */
    private fun hideSoftKeyboard(activity: Activity) {
        val focusedView = activity.currentFocus
        if (focusedView != null) {
            Views.hideSoftKeyboard(focusedView)
        }
    }
}
