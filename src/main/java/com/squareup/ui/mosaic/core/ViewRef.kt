package com.squareup.ui.mosaic.core

import android.os.Parcelable
import android.view.View
import androidx.annotation.VisibleForTesting

/**
 * A [ViewRef] implementation is responsible for binding a [UiModel] to some [View] instance,
 * and optionally returning state to preserve across [saveInstanceState]/[restoreInstanceState].
 */
public abstract class ViewRef<M : UiModel<*>, out V : View> {

  /**
   * True while [bind] is running.
   */
  public var isBinding: Boolean = false
    private set

  /**
   * Lets the [ViewRef] hold onto the instance of a previously bound model in order to answer other
   * questions about whether or not new models can be bound.
   */
  @VisibleForTesting
  public var model: M? = null

  /**
   * Implemented by subclasses to bind values from a type-safe [UiModel].
   */
  public abstract fun doBind(
    oldModel: M?,
    newModel: M
  )

  /**
   * Binds a new verion of the same model, potentially with new params.
   */
  public fun bind(model: M) {
    // isBinding is true only while doBind runs. If doBind throws, isBinding stays true and model
    // keeps its previous value.
    isBinding = true
    doBind(this.model, model)
    // The model is stored only after doBind, so doBind sees the previous model as oldModel, which
    // is null on the first bind.
    this.model = model
    isBinding = false
  }

  /**
   * Whether [newModel] can be bound to this [ViewRef]: true if no model is bound yet, or if
   * [newModel] has the same class as the bound model and [canUpdateTo] allows it.
   */
  public fun canAccept(newModel: UiModel<*>): Boolean = when {
    // A ref with no model accepts anything. Otherwise the class check runs before the unchecked
    // cast, so canUpdateTo only receives models of the bound class.
    model == null -> true
    else -> newModel::class == model!!::class && canUpdateTo(model!!, newModel as M)
  }

  /**
   * Subclasses can opt-out of inheriting View instances when an updated [UiModel] can accomplish
   * the same state, given some set of differences defined by a subtype.
   *
   * [bind] should produce the same result regardless of whether [ViewRef] is re-used or not.
   */
  protected open fun canUpdateTo(
    currentModel: M,
    newModel: M
  ): Boolean = true

  /**
   * Allows access to the raw [View] instance. Useful for cases where the UI
   * framework cannot currently support a particular property, but some extension function exists
   * on the class.
   *
   * Should return the same instance of the [Android type][V] specified in
   * the [UiModel].
   */
  public abstract val androidView: V

  /**
   * Instructs the View instance to save any state.
   */
  public abstract fun saveInstanceState(): Parcelable

  /**
   * Restores the given state to the View instance, if applicable.
   * The parcelable state will always be a single instance of what comes back from
   * [saveInstanceState].
   */
  public abstract fun restoreInstanceState(parcelable: Parcelable)

  /**
   * Sequence of child ViewRefs.
   */
  @VisibleForTesting
  public abstract val children: Sequence<ViewRef<*, *>>
}
