/*
 * Declares two callbacks for when a view holder is selected or cleared.
 */
package com.evribex.builder;

public interface IBuilderViewHolder {
    void onItemSelected();
    void onItemClear();
}
