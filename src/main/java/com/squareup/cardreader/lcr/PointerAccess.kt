/*
 * Builds a new SWIGTYPE_p_cr_cardreader_t through its no-argument constructor on each call.
 */
package com.squareup.cardreader.lcr

fun getDummyPointer(): SWIGTYPE_p_cr_cardreader_t {
  return SWIGTYPE_p_cr_cardreader_t()
}
