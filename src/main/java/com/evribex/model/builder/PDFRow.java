/*
 * Holds the sections of one layout row. A new row starts with two empty sections: the first serves
 * as both title and grid section, the second as fields section.
 */
package com.evribex.model.builder;

import java.io.Serializable;
import java.util.Vector;

public class PDFRow implements Serializable {

    private static final String TAG = "PDFRow";

    private Vector<PDFSection> sections;

    public PDFRow() {
        sections = new Vector<PDFSection>();
        PDFSection grid = new PDFSection();
        PDFSection fields = new PDFSection();
        sections.add(grid);
        sections.add(fields);
    }

    public Vector<PDFSection> getSections() {
        return sections;
    }

    public void setSections(Vector<PDFSection> sections) {
        this.sections = sections;
    }

    public PDFSection getTitleSection() {
        return sections.get(0);
    }

    public PDFSection getGridSection() {
        return getTitleSection();
    }

    public PDFSection getFieldsSection() {
        if (sections.size() < 2) {
        	// With a single section, the fields live in the first/only section
        	return getGridSection();
        }
        return sections.get(1);
    }

    /**
     * Both grid checks read the first field of section zero, so that section must hold at least
     * one field or Vector.firstElement throws.
     */
    public boolean isGridRow() {
        return getGridSection().getFields().firstElement().getGridColumns().size() > 0;
    }

    public int getGridColumnCount() {
        return getGridSection().getFields().firstElement().getGridColumns().size();
    }

    public int getPositionIndex(PDFTemplate template) {
        // A row missing from the template reports 0, the same index as the first row.
        int index = template.getRows().indexOf(this);
        if (index < 0) {
            index = 0;
        }
        return index;
    }
}
