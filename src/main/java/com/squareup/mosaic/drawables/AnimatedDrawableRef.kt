/*
 * Creates and rebinds animated vector drawables, restarting them when they end if the model asks
 * to loop. createDrawable inflates and starts the drawable. doBind keeps the end callback in step
 * with the newest model. canUpdateTo reuses the drawable whenever the resource id matches, so
 * changing only loopAnimation updates it in place.
 */
package com.squareup.mosaic.drawables

import android.content.Context
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.squareup.ui.mosaic.core.DrawableRef

class AnimatedDrawableRef(
  val context: Context
) : DrawableRef<AnimatedDrawableModel, AnimatedVectorDrawableCompat>() {
  /**
   * Set in createDrawable and read by doBind, so reaching doBind before createDrawable throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var animationCallback: AnimationCallbackLooper

  override fun createDrawable(model: AnimatedDrawableModel): AnimatedVectorDrawableCompat {
    animationCallback = AnimationCallbackLooper(context.mainLooper)
    // checkNotNull throws IllegalStateException when the resource cannot be inflated.
    return checkNotNull(AnimatedVectorDrawableCompat.create(context, model.drawableId)).apply {
      if (model.loopAnimation) {
        registerAnimationCallback(animationCallback)
      }
    }.also {
      it.start()
    }
  }

  override fun doBind(
    oldModel: AnimatedDrawableModel?,
    newModel: AnimatedDrawableModel
  ) {
    super.doBind(oldModel, newModel)

    // Clearing first means a model that turns loopAnimation off stops being restarted.
    drawable.clearAnimationCallbacks()
    if (newModel.loopAnimation) {
      drawable.registerAnimationCallback(animationCallback)
    }
  }

  override fun canUpdateTo(
    currentModel: AnimatedDrawableModel,
    newModel: AnimatedDrawableModel
  ): Boolean {
    return currentModel.drawableId == newModel.drawableId
  }

  private class AnimationCallbackLooper(val mainLooper: Looper) : Animatable2Compat.AnimationCallback() {
    override fun onAnimationEnd(drawable: Drawable) {
      super.onAnimationEnd(drawable)

      // Restart on the main looper once the animation has ended, so it loops.
      Handler(mainLooper).post {
        (drawable as Animatable).start()
      }
    }
  }
}
