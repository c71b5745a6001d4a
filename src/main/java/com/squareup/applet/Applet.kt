package com.squareup.applet

import android.content.res.Resources
import com.jakewharton.rxrelay2.PublishRelay
import com.squareup.container.ContainerTreeKey
import com.squareup.thread.enforcer.AndroidMainThreadEnforcer
import io.reactivex.Observable
import shadow.flow.path.Path

abstract class Applet {
  open val isNotificationCenterApplet: Boolean = false

  /**
   * Reading this throws unless a subclass overrides it, so callers must only use it on applets
   * that supply a detail screen.
   */
  open val initialDetailScreen: Path
    get() = throw UnsupportedOperationException("Subclass responsibility")

  open val appletId: Int?
    get() = null

  abstract fun getAnalyticsName(): String

  abstract fun getText(resources: Resources): String

  /**
   * A negative count in the stream throws from Badge.toBadge and ends the stream with an error.
   */
  protected fun Observable<Int>.toBadge(): Observable<Applet.Badge> {
    return map { Badge.toBadge(it) }
  }

  open fun badge(): Observable<Badge> {
    return Observable.just(Badge.Hidden)
  }

  open fun visibility(): Observable<Boolean> {
    return Observable.just(true)
  }

  /**
   * Notifies the applet system that this applet has been activated, and the UI
   * should transition to it.
   */
  abstract fun activate()

  /**
   * Notifies that an applet, or an applet detail, has been selected in the UI.
   */
  private val onSelected = PublishRelay.create<Unit>()
  fun onSelected(): Observable<Unit> = onSelected

  /**
   * Notifies the applet system that this applet (or one of its details) has
   * been selected by the user. Navigation does not occur automatically:
   * you must call [activate] or [pushActivationScreen].
   */
  fun select() {
    // Must be called on the main thread; the relay then notifies subscribers on that same thread.
    AndroidMainThreadEnforcer.checkMainThread()
    onSelected.accept(Unit)
  }

  /**
   * Returns the entry point for navigating from [origin] to [target], or null if there is none.
   */
  open fun getEntryPoint(
    origin: ContainerTreeKey,
    target: ContainerTreeKey
  ): AppletEntryPoint? = null

  /** Pushes the initial activation screen onto the history. */
  abstract fun pushActivationScreen()

  sealed class Badge {
    enum class Priority {
      /** The default priority. */
      NORMAL,

      HIGH,

      FATAL
    }

    object Hidden : Badge()
    data class Visible(
      val count: Int,
      val text: CharSequence,
      val priority: Priority
    ) : Badge() {

      init {
        // Enforced for every Visible badge, including ones built directly rather than through
        // toBadge.
        require(count >= 0) { "Negative counts are not allowed." }
      }
    }

    // For example, toBadge(3) gives Visible(3, "3", NORMAL) and toBadge(0) gives Hidden.
    companion object {
      /**
       * Convert the count directly to a Badge.
       * Zero counts will result in hiding the Badge.
       * Positive counts will be displayed as a Badge of the given priority with the count as text.
       * Negative counts are not allowed and will cause an IllegalArgumentException to be thrown.
       */
      @JvmStatic
      @JvmOverloads
      fun toBadge(
        count: Int,
        priority: Priority = Priority.NORMAL
      ): Badge = if (count == 0) Hidden else Visible(count, count.toString(), priority)
    }
  }
}
