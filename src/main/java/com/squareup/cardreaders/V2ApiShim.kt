/*
 * Declares an interface with two no-argument lifecycle hooks, init and destroy.
 */
package com.squareup.cardreaders

interface V2ApiShim {
  fun destroy()
  fun init()
}
