/*
 * Utility methods related to [MortarScope], with some conventions about how
 * it is to be used in apps that present [ContainerTreeKey]-s.
 *
 * These methods are used to organize and track access to the [MortarScope]
 * hierarchy.
 */
@file:JvmName("MortarScopeContainer")

package com.squareup.container

import android.content.Context
import android.view.View
import androidx.annotation.VisibleForTesting
import com.squareup.container.layer.WorkflowDialogScreen
import com.squareup.crash.Breadcrumb
import com.squareup.util.Objects
import com.squareup.util.stripSquarePackage
import shadow.flow.path.FlowPathContextWrapper
import shadow.mortar.MortarScope
import shadow.mortar.ScopeSpy
import shadow.timber.log.Timber

/** The name of the workflow graph root scope. */
const val WORKFLOW_SCOPE_NAME = "com.squareup.container.WorkflowScope"

private const val SCREEN_SCOPE_STATE_SERVICE_NAME =
  "com.squareup.container.ScreenScopeState"

/**
 * Returns a [Context] shaped suitably for presentation of the screen
 * identified by this key.
 */
fun ContainerTreeKey.createContext(parent: Context): Context {
  val scope = MortarScope.getScope(parent)
  val keyScope = scope.workflowScope.requireScope(this)
  val context = keyScope.createContext(parent)
  return FlowPathContextWrapper(context, keyScope.key)
}

/**
 * Returns the workflow graph root [MortarScope].
 */
private val MortarScope.workflowScope: MortarScope
  get() = findAncestor(this, WORKFLOW_SCOPE_NAME)
      ?: throw IllegalStateException(
          "Expected scope $name to descend from $WORKFLOW_SCOPE_NAME."
      )

/** Returns the key that identifies this scope. */
val MortarScope.key: ContainerTreeKey
  get() = ContainerTreeKey.get(this)

fun MortarScope.requireScope(key: ContainerTreeKey): MortarScope =
  scopeForKeyOrNull(this, key, true)
      ?: error("Scope for $key should still be running.")

/**
 * Ensures _and does not return_ the scope that would be created for [key].
 * The bootstrap scope is expected to have destroyed itself already.
 */
fun MortarScope.bootstrap(key: ContainerTreeKey) {
  // Building the scopes runs the bootstrap, and the leaf scope should destroy itself while doing
  // so.
  val scope = scopeForKeyOrNull(this, key, true)
  if (scope != null) {
    error("Bootstrap scope $scope was expected to self destruct.")
  }
}

/**
 * Never creates scopes; returns null when any level is missing.
 */
fun MortarScope.findScope(key: ContainerTreeKey): MortarScope? =
  scopeForKeyOrNull(this, key, false)

/**
 * Reports the attachment state of this [View] to mortar.
 */
fun View.reportAttachStateToMortar() {
  addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
    // The scope is looked up once, from the context the view has when the listener is added.
    val scope = MortarScope.getScope(context)
    override fun onViewAttachedToWindow(v: View) {
      scope.isVisibleScreen = true
    }

    override fun onViewDetachedFromWindow(v: View) {
      scope.isVisibleScreen = false
    }
  })
}

/**
 * Whether a view for this screen scope is attached. Setting it identifies
 * this scope as having visible UI or not.
 */
@VisibleForTesting
var MortarScope.isVisibleScreen: Boolean
  get() = getScreenScopeState(this)?.isViewAttached ?: false
  set(visible) {
    if (isDestroyed) return

    Timber.d("%s view for screen scope (%s)", if (visible) "Attached" else "Detached", key)
    // Throws on scopes built without ScreenScopeState, which covers headless keys.
    val scopeState = getScreenScopeState(this)!!
    scopeState.isViewAttached = visible
    // Detaching may destroy this scope and any ancestors nothing else uses.
    if (!visible) reap(this)
  }

/**
 * Whether this scope is the one currently in use by the user. Setting it
 * to `false` lets the scope be destroyed once nothing else uses it.
 */
var MortarScope.isCurrentScreen: Boolean
  get() = getScreenScopeState(this)?.isCurrent ?: false
  set(current) {
    // Setters do nothing on a destroyed scope, so a late attach or leave cannot revive or destroy
    // it again.
    if (isDestroyed) return
    getScreenScopeState(this)?.apply {
      Timber.d("%s screen scope %s", if (current) "Entering" else "Leaving", key)
      isCurrent = current
      if (!current) reap(this@isCurrentScreen)
    }
  }

private tailrec fun findAncestor(
  scope: MortarScope,
  name: String
): MortarScope? = when {
  scope.name == name -> scope
  else -> ScopeSpy.parentScope(scope)?.let { findAncestor(it, name) }
}

private fun scopeForKeyOrNull(
  scope: MortarScope,
  key: ContainerTreeKey,
  startScopes: Boolean
): MortarScope? {
  // Each ContainerTreeKey element is one scope level; other elements are skipped.
  return scopeForPathOrNull(
      scope, key.elements.filterIsInstance<ContainerTreeKey>(),
      startScopes
  )
}

private tailrec fun scopeForPathOrNull(
  scope: MortarScope,
  path: List<ContainerTreeKey>,
  startScopes: Boolean
): MortarScope? {
  // Throws on an empty path, meaning the key's elements hold no ContainerTreeKey.
  val key = path.first()
  // With startScopes, each missing level is built, so the lookup below finds it.
  if (startScopes && !scope.hasChild(key.name)) {
    val screen = key.isScreen
    Breadcrumb.drop(
        "NEW SCOPE: ${key}",
        mapOf(
            "name" to key.name,
            "type" to if (screen) "screen" else "headless",
            "parent" to scope.path.stripSquarePackage()
        )
    )

    key.buildScope(scope).apply {
      // Only screen keys get ScreenScopeState, so headless scopes read false for both flags and
      // are reaped once they have no children.
      if (screen) withScreenScopeState()
    }
        .build(key.name)
  }

  // Without startScopes, the first missing level ends the walk with null.
  val keyScope = scope.findChild(key.name) ?: return null
  return if (path.size == 1) keyScope else scopeForPathOrNull(
      keyScope,
      path.drop(1), startScopes
  )
}

private val ContainerTreeKey.isScreen: Boolean
  get() = this is WorkflowTreeKey || this is LayoutScreen || ContainerTreeKey.isDialogScreen(this) ||
      Objects.isAnnotated(this, WorkflowDialogScreen::class.java)

private fun MortarScope.hasChild(name: String) = findChild(name) != null

private fun getParent(scope: MortarScope): MortarScope = ScopeSpy.parentScope(scope)

private fun hasChildren(scope: MortarScope) = ScopeSpy.hasChildren(scope)

private fun getScreenScopeState(scope: MortarScope): ScreenScopeState? =
  if (!scope.isDestroyed && scope.hasService(SCREEN_SCOPE_STATE_SERVICE_NAME)) {
    scope.getService<ScreenScopeState>(SCREEN_SCOPE_STATE_SERVICE_NAME)
  } else {
    null
  }

private fun MortarScope.Builder.withScreenScopeState(): MortarScope.Builder =
  withService(SCREEN_SCOPE_STATE_SERVICE_NAME, ScreenScopeState())

/** Destroys this scope and its unused ancestors, stopping at the first one still in use. */
private tailrec fun reap(scope: MortarScope) {
  // The workflow root never passes this check, so reaping always stops there at the latest.
  if (!hasChildren(scope) && !scope.isCurrentScreen && !scope.isVisibleScreen &&
      scope.name != WORKFLOW_SCOPE_NAME
  ) {
    scope.destroy()
    Breadcrumb.drop(
        "DESTROYED SCOPE: ${scope.name.stripSquarePackage()}",
        mapOf("name" to scope.name)
    )

    val parent = getParent(scope)
    // Climbs until an ancestor is still in use or the workflow root is reached.
    if (!parent.isDestroyed) reap(getParent(scope))
  } else {
    Timber.d(
        "Scope %s still in use (%s, hasChildren=%s)",
        scope.name.stripSquarePackage(), getScreenScopeState(scope)
            ?: "headless", hasChildren(scope)
    )
  }
}
