@file:JvmName("SecretStringKt")

package com.squareup.account

/**
 * A convenience to wrap the receiver in a [SecretString].
 */
fun CharSequence.toSecretString(): SecretString = SecretString(toString())
