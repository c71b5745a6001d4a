/*
 * Plain holder for one review row: a label/value pair, a screen-header flag, a section id and two
 * ResponseData references, all set by the constructor.
 */
package com.evribex.view.activity;

import com.evribex.model.ResponseData;

class ReviewItem {
    boolean screenHeader;
    public String label;
    public String value;
    String sectionID;
    ResponseData listKeyResponseData;
    ResponseData responseData;

    /**
     * Arguments come in a different order from the field declarations.
     */
    ReviewItem(String label, String value, boolean screenHeader,
               ResponseData listKeyResponseData, String sectionID,
               ResponseData responseData) {

        this.responseData = responseData;
        this.screenHeader = screenHeader;
        this.label = label;
        this.value = value;
        this.sectionID = sectionID;
        this.listKeyResponseData = listKeyResponseData;
    }
}
