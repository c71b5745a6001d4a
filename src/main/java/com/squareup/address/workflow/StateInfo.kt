/*
 * Value passed to the state dialog's onSelected callback, holding a full name and its
 * abbreviation.
 */
package com.squareup.address.workflow

data class StateInfo(val fullName: String, val abbreviation: String)
