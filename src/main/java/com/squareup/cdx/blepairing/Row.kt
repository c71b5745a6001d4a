/*
 * Row variants for a list: a header, reader entries and a footer, each carrying its click
 * callbacks.
 */
package com.squareup.cdx.blepairing

internal open class Row {
  data class Header(val isExpanded: Boolean, val onHelpClicked: () -> Unit) : Row()
  data class ReadersRow(val text: String, val onReaderClicked: () -> Unit) : Row()
  data class Footer(val onHelpClicked: () -> Unit) : Row()
}
