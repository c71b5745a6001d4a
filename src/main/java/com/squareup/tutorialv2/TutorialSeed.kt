package com.squareup.tutorialv2

import androidx.annotation.VisibleForTesting

/**
 * Represents a future [Tutorial]. Once you have a seed, you can use it to
 * create a [Tutorial].
 *
 * A given seed may only be used once. This is enforced when the seed is planted.
 *
 * @param priority Indicates the priority of this seed.
 * @see Tutorial
 */
abstract class TutorialSeed @JvmOverloads constructor(
  val priority: Priority = Priority.MERCHANT_STARTED
) {
  @VisibleForTesting
  var isAvailable = true
    private set

  /**
   * Plants the [TutorialSeed], invalidating it.
   *
   * @throws IllegalStateException if the [TutorialSeed] has already been planted.
   */
  fun plant(): Tutorial {
    // The seed is spent before doCreate runs, so if doCreate throws, a second plant() still fails.
    check(isAvailable) { "This seed has already sprouted a tutorial!" }
    isAvailable = false
    return doCreate()
  }

  protected abstract fun doCreate(): Tutorial

  /**
   * Describes the priority of [TutorialSeed]s, from lowest to highest.
   */
  enum class Priority {
    /**
     * Declaration order sets the priority order, lowest first; reordering changes how seeds
     * compare.
     */
    LOWEST_INTERNAL,

    AUTO_STARTED,

    MERCHANT_STARTED
  }

  companion object {
    /**
     * Produces a [TutorialSeed] which will *never* be used to start a tutorial.
     */
    @JvmField
    val NONE = object : TutorialSeed(Priority.LOWEST_INTERNAL) {
      // Starting unavailable makes plant() fail at the check before doCreate is reached.
      init {
        isAvailable = false
      }

      override fun doCreate(): Tutorial {
        throw IllegalStateException("Cannot create a tutorial with NONE")
      }

      override fun toString(): String = "NONE"
    }
  }
}
