/*
 * Gathers the bindings for the Mortar container and screen types into one registry that handles
 * all ViewRegistry lookups.
 */
package com.squareup.container.inversion

import shadow.com.squareup.workflow.ui.ViewRegistry

object MortarViewRegistry : ViewRegistry by ViewRegistry(
    MortarBackStackContainer,
    MortarLayoutScreen,
    MortarDialogContainer,
    PosCardContainer,
    PosSheetContainer,
    ScrimContainer.Binding,
    OrientationLockContainer.Binding,
    OverviewDetailContainer
)
