package com.squareup.print.text

/**
 * Constructs a set of rows, recording the styling of each. Styling is stored separately from the
 * row's contents. All rows that are styled differently must be separated by a new line.
 */
class RenderedRowsBuilder {
  private val rows = mutableListOf<Row>()

  /**
   * Adds a row with the given text and styles.
   */
  fun addStyledText(
    text: String,
    styles: Set<Style>
  ) = rows.add(Row.StyledRow(text, styles))

  /**
   * Adds raw characters as a row.
   */
  fun addRawChars(chars: String) = rows.add(Row.RawChars(chars))

  /**
   * Adds a line break with no content.
   */
  fun addNewLine() = rows.add(Row.NewLine)

  /**
   * Returns the [RenderedRows] represented by the rows in the builder, throwing
   * a [DifferentStylingOnSameLineException] if two different stylings exist without a new line
   * break between them.
   */
  fun getRenderedRows(): RenderedRows {
    enforceDifferentStylesSeparatedByNewLine()
    return RenderedRows(rows)
  }

  /**
   * Only StyledRow styles are compared. RawChars rows leave prevRow unchanged, so raw text between
   * two differently styled rows on one line still throws.
   */
  private fun enforceDifferentStylesSeparatedByNewLine() {
    var prevRow: Row.StyledRow? = null

    rows.forEach { row ->
      when (row) {
        is Row.StyledRow -> {
          if (prevRow != null && prevRow!!.styles != row.styles) {
            throw DifferentStylingOnSameLineException(rows.toString())
          } else {
            prevRow = row
          }
        }
        is Row.RawChars -> Unit
        // A line break ends the line, so the next styled row may use any styles.
        Row.NewLine -> prevRow = null
      }
    }
  }

  class DifferentStylingOnSameLineException(override val message: String) :
    IllegalStateException(message)
}
