/*
 * Marker type that lets checkout be registered as a navigation bar applet.
 */
package com.squareup.checkoutapplet.navbarapplet

import com.squareup.navigationbarapplets.NavigationBarApplet

interface CheckoutNavigationBarApplet : NavigationBarApplet
