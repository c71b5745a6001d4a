package com.squareup.ui.buyer.signature

// Intentionally empty.
