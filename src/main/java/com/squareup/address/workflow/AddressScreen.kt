/*
 * Bundles the address body screen with an optional state-chooser dialog screen.
 */
package com.squareup.address.workflow

import shadow.com.squareup.workflow.legacy.V2Screen

data class AddressScreen(val body: AddressBodyScreen, val dialog: ChooseStateDialogScreen? = null) : V2Screen
