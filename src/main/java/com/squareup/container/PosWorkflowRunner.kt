package com.squareup.container

import shadow.mortar.MortarScope

/**
 * Convenience extension to avoid cast or specifying key, as it can be inferred.
 */
inline fun <reified W : PosWorkflowRunner<*>> MortarScope.getWorkflowRunner(): W =
    getWorkflowRunner(W::class.java.name)

/**
 * Throws IllegalArgumentException when no service is registered under name.
 */
fun <W: PosWorkflowRunner<*>> MortarScope.getWorkflowRunner(name: String): W =
    requireNotNull(getService<W>(name))
