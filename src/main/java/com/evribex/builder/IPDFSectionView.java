package com.evribex.builder;

import com.evribex.model.builder.PDFSection;

/**
 * interface that draws the fields on the screen and handles drawing logic
 */
public interface IPDFSectionView {
    /**
     * Rebuilds the view's children from the section.
     */
    public void init (PDFSection section);
}
