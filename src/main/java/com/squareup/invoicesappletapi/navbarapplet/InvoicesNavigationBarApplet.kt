package com.squareup.invoicesappletapi.navbarapplet

import com.squareup.navigationbarapplets.NavigationBarApplet

/**
 * Tag applet so it joins in the invoices navigation bar experience.
 */
interface InvoicesNavigationBarApplet : NavigationBarApplet
