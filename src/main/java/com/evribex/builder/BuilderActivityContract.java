package com.evribex.builder;

/**
 * What BuilderActivityPresenter needs from its screen: the index of the selected PDF row.
 */
public interface BuilderActivityContract {
    int getSelectedPDFRowIndex();

    void setSelectedPDFRowIndex(int index);
}
