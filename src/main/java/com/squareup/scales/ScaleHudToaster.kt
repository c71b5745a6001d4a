/*
 * Shows a short HUD toast when scales connect or disconnect, for the life of a Mortar scope, and
 * only if the scales feature is on. Each emission of the tracker's connected-scale map is reduced
 * to its key set and compared with the set seen last time. Scales that went away give one
 * disconnect toast, and new ones give one connect toast. The stored set is then replaced. The
 * injected flag can delay each toast by a second on the main thread.
 */
package com.squareup.scales

import androidx.annotation.DrawableRes

import com.squareup.dagger.ActivityScope
import com.squareup.dagger.SingleIn
import com.squareup.hudtoaster.HudToaster
import com.squareup.settings.server.Features
import com.squareup.thread.executor.MainThread
import com.squareup.util.Res

import com.squareup.sdk.reader.api.R

import javax.inject.Inject

import shadow.com.squareup.mortar.subscribeWith
import shadow.mortar.MortarScope
import shadow.mortar.Scoped

@SingleIn(ActivityScope::class)
class ScaleHudToaster @Inject constructor(
  private val scaleTracker: ScaleTracker,
  private val hudToaster: HudToaster,
  private val res: Res,
  private val features: Features,
  private val mainThread: MainThread,
  @ScaleToastDelay private val scaleToastDelay: Boolean
) : Scoped {

  private val SCALE_HUD_TOAST_DELAY_MS: Long = 1000

  /**
   * Starts empty, so the first emission that holds any scale counts as a connect.
   */
  private val currentScaleKeys = mutableSetOf<ScaleTracker.HardwareScale>()

  override fun onEnterScope(scope: MortarScope) {
    if (!features.isEnabled(Features.Feature.CAN_USE_SCALES)) {
      return
    }
    scaleTracker.connectedScales
        .map { map -> map.keys }
        .subscribeWith(scope) { newScaleKeys ->
          if ((currentScaleKeys - newScaleKeys).isNotEmpty()) {
            showScaleDisconnected()
          }
          if ((newScaleKeys - currentScaleKeys).isNotEmpty()) {
            showScaleConnected()
          }
          // The set is replaced only after both diffs, since they must compare against the
          // previous set.
          currentScaleKeys.clear()
          currentScaleKeys.addAll(newScaleKeys)
        }
  }

  override fun onExitScope() {}

  private fun showScaleConnected() {
    showToast(R.drawable.icon_scale_connected, res.getString(R.string.scale_connected))
  }

  private fun showScaleDisconnected() {
    showToast(R.drawable.icon_scale_disconnected, res.getString(R.string.scale_disconnected))
  }

  private fun showToast(@DrawableRes drawableId: Int, title: CharSequence) {
    val showToast = { hudToaster.toastShortHud(drawableId, title, null) }

    if (scaleToastDelay) {
      mainThread.executeDelayed(Runnable { showToast() }, SCALE_HUD_TOAST_DELAY_MS)
    } else {
      showToast()
    }
  }
}
