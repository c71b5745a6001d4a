package com.squareup.container.inversion

import com.squareup.container.ContainerTreeKey

/**
 * A [MortarScreen] that will be launched over the container in [MortarDialogContainerScreen].
 * Its key still must be annotated appropriately per the options in [com.squareup.container.layer].
 */
class MortarDialogScreen(key: ContainerTreeKey) : MortarScreen(key)
