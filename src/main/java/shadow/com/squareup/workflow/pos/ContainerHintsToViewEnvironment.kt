/*
 * Bridges the older ContainerHints view layer and the workflow1 ViewEnvironment so that views from
 * either registry can be built and updated from the other side. Each conversion stores its source
 * inside the result, through ViewEnvironmentHolder or ContainerHintsHolder, so converting back
 * reuses that source instead of building a new one. When nothing is stored, a new object is built
 * around the other side's registry, wrapped by asViewRegistry0 or asViewRegistry1, after the
 * reflectively loaded Named binding is added if it is missing. The wrappers convert hints or
 * environment on every buildView and on every later showRendering call.
 */
package shadow.com.squareup.workflow.pos

import android.content.Context
import android.view.View
import android.view.ViewGroup
import kotlin.reflect.KClass
import shadow.com.squareup.workflow.ui.ContainerHintKey
import shadow.com.squareup.workflow.ui.ContainerHints
import shadow.com.squareup.workflow.ui.ViewBinding
import shadow.com.squareup.workflow.ui.ViewRegistry
import shadow.com.squareup.workflow.ui.Named
import shadow.com.squareup.workflow.ui.bindShowRendering
import shadow.com.squareup.workflow.ui.getShowRendering as getShowRendering0
import shadow.com.squareup.workflow.ui.plus
import shadow.com.squareup.workflow1.ui.ViewEnvironment
import shadow.com.squareup.workflow1.ui.ViewEnvironmentKey
import shadow.com.squareup.workflow1.ui.ViewFactory
import shadow.com.squareup.workflow1.ui.bindShowRendering
import shadow.com.squareup.workflow1.ui.buildView
import shadow.com.squareup.workflow1.ui.getShowRendering as getShowRendering1
import shadow.com.squareup.workflow1.ui.plus

/**
 * Convert the [ContainerHints] to a [ViewEnvironment] that contains them.
 *
 * We also add the [ViewRegistry] to make sure we can show [Named] renderings.
 */
fun ContainerHints.toViewEnvironment(): ViewEnvironment {
  var hints = this
  // A held environment means these hints came from toContainerHints, so it is reused and no
  // registry is rebuilt.
  var environment = this[ViewEnvironmentHolder]
      .environment

  if (environment == null) {
    var registry = this[ViewRegistry]
    // Make sure we can handle Named<> renderings.
    if (NAMED_BINDING_0.type !in registry.keys) registry = registry + NAMED_BINDING_0
    val registry1 = registry.asViewRegistry1()
    // The hints get the augmented registry, so anyone who later reads ViewRegistry from the stored
    // hints also sees the Named binding.
    hints = hints + (ViewRegistry to registry)
    environment = ViewEnvironment(registry1)
  }

  // The hints are stored in the result so that a later toContainerHints on this environment
  // returns them instead of building new ones.
  return environment + (ContainerHintsHolder to ContainerHintsHolder(hints))
}

/**
 * Convert the [ViewEnvironment] to [ContainerHints] that
 * contain it.
 *
 * We also add the [ViewRegistry] to make sure we can show
 * [Named][shadow.com.squareup.workflow1.ui.Named] renderings.
 */
fun ViewEnvironment.toContainerHints(): ContainerHints {
  var environment = this
  var hints = this[ContainerHintsHolder]
      .hints

  if (hints == null) {
    val registry = this[shadow.com.squareup.workflow1.ui.ViewRegistry]
    // Make sure we can handle Named<> renderings.
    val registry1 =
      if (NAMED_FACTORY_1.type !in registry.keys) registry + NAMED_FACTORY_1
      else registry
    val registry0 = registry1.asViewRegistry0()
    // The environment also gets the augmented registry, so the copy stored at the end already
    // lists the Named factory.
    environment = environment + (shadow.com.squareup.workflow1.ui.ViewRegistry to registry1)
    hints = ContainerHints(registry0)
  }

  return hints + (ViewEnvironmentHolder to ViewEnvironmentHolder(environment))
}

/**
 * Reads a workflow1 key through hints; when the hints hold no environment, the key's default is
 * returned.
 */
operator fun <T : Any> ContainerHints.get(viewEnvKey: ViewEnvironmentKey<T>): T =
  this[ViewEnvironmentHolder]
      .environment
      ?.get(viewEnvKey)
      ?: viewEnvKey.default

/**
 * Mirror of the lookup above; when the environment holds no hints, the hint key's default is
 * returned.
 */
operator fun <T : Any> ViewEnvironment.get(hintsKey: ContainerHintKey<T>): T =
  this[ContainerHintsHolder]
      .hints
      ?.get(hintsKey)
      ?: hintsKey.default

/**
 * Wraps a workflow1 registry as a [ViewRegistry] that builds views from [ContainerHints].
 */
private fun shadow.com.squareup.workflow1.ui.ViewRegistry.asViewRegistry0(): ViewRegistry {
  val viewRegistry1 = this
  return object : ViewRegistry {
    override val keys: Set<Any>
      get() = viewRegistry1.keys

    override fun <RenderingT : Any> buildView(
      initialRendering: RenderingT,
      initialContainerHints: ContainerHints,
      contextForNewView: Context,
      container: ViewGroup?
    ): View {
      val view = viewRegistry1.buildView(
          initialRendering, initialContainerHints.toViewEnvironment(), contextForNewView, container
      )

      // This is read before rebinding, so later updates forward to the show function the workflow1
      // factory installed; if none was installed, updates are dropped by the safe call.
      val showRendering = view.getShowRendering1<RenderingT>()
      view.bindShowRendering(initialRendering, initialContainerHints) { rendering, hints ->
        showRendering?.invoke(rendering, hints.toViewEnvironment())
      }

      return view
    }
  }
}

/**
 * Wraps a [ViewRegistry] as a workflow1 registry that builds views from a [ViewEnvironment].
 */
private fun ViewRegistry.asViewRegistry1(): shadow.com.squareup.workflow1.ui.ViewRegistry {
  val viewRegistry0 = this
  return object : shadow.com.squareup.workflow1.ui.ViewRegistry {
    /**
     * Keys are copied once, in order, when the wrapper is made; any key that is not a KClass
     * throws ClassCastException at that point.
     */
    override val keys: Set<KClass<*>> = viewRegistry0.keys.mapTo(LinkedHashSet()) { it as KClass<*> }

    /**
     * Returns a factory for any requested type without checking keys; the actual binding is chosen
     * later by the wrapped registry's buildView.
     */
    override fun <RenderingT : Any> getFactoryFor(
      renderingType: KClass<out RenderingT>
    ): ViewFactory<RenderingT> {
      return object : ViewFactory<RenderingT> {
        @Suppress("UNCHECKED_CAST")
        override val type: KClass<in RenderingT>
          get() = renderingType as KClass<RenderingT>

        override fun buildView(
          initialRendering: RenderingT,
          initialViewEnvironment: ViewEnvironment,
          contextForNewView: Context,
          container: ViewGroup?
        ): View {
          val view = viewRegistry0.buildView(
              initialRendering, initialViewEnvironment.toContainerHints(), contextForNewView,
              container
          )

          // Same pattern as asViewRegistry0: the original show function is captured first, then
          // each environment update is converted back to hints.
          val showRendering = view.getShowRendering0<RenderingT>()
          view.bindShowRendering(initialRendering, initialViewEnvironment) { rendering, environment ->
            showRendering?.invoke(rendering, environment.toContainerHints())
          }

          return view
        }
      }
    }
  }
}

// Looked up reflectively and created on first use.
@Suppress("UNCHECKED_CAST")
private val NAMED_BINDING_0: ViewBinding<Named<*>> by lazy(LazyThreadSafetyMode.NONE) {
  // Reads the Kotlin object's static INSTANCE field on first access; if the class is absent,
  // Class.forName throws ClassNotFoundException.
  Class.forName("shadow.com.squareup.workflow.ui.NamedBinding")
      .getDeclaredField("INSTANCE")
      .get(null) as ViewBinding<Named<*>>
}

// Looked up reflectively and created on first use.
@Suppress("UNCHECKED_CAST")
private val NAMED_FACTORY_1: ViewFactory<shadow.com.squareup.workflow1.ui.Named<*>> by lazy(
    LazyThreadSafetyMode.NONE
) {
  Class.forName("shadow.com.squareup.workflow1.ui.NamedBinding")
      .getDeclaredField("INSTANCE")
      .get(null) as ViewFactory<shadow.com.squareup.workflow1.ui.Named<*>>
}
