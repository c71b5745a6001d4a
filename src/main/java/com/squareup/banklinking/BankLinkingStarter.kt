/*
 * Scoped contract that may start bank linking and streams which Variant applies.
 */
package com.squareup.banklinking

import io.reactivex.Observable
import shadow.mortar.Scoped

/**
 * @see Variant
 */
interface BankLinkingStarter : Scoped {

  fun maybeStartBankLinking()

  fun variant(): Observable<Variant>

  enum class Variant {
    NONE, NATIVE, WEB
  }
}
