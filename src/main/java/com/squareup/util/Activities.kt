/*
 * Adds an isRunning check that is true only while an AppCompatActivity is in the resumed state.
 */
@file:JvmName("Activities")

package com.squareup.util

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle

fun AppCompatActivity.isRunning(): Boolean =
    lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
