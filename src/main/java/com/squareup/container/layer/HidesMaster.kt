package com.squareup.container.layer

import com.squareup.container.ContainerTreeKey
import shadow.flow.History

/**
 * True if some element of this key asks to hide the master and no element carries a layer
 * annotation.
 */
public fun ContainerTreeKey.hidesMaster(): Boolean =
    elements.filterIsInstance<HidesMaster>().any { it.hideMaster } &&
        !elements.any { Layers.hasLayerAnnotation(it) }

/** Returns true if any frame of the history hides the master. */
public fun History.hidesMaster(): Boolean =
    framesFromBottom<ContainerTreeKey>().any { it.hidesMaster() }
