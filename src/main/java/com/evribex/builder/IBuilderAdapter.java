/*
 * Declares callbacks for moving an item and for dismissing one.
 */
package com.evribex.builder;

public interface IBuilderAdapter {
    void onItemMove (int from, int to);
    void onItemDismiss (int position);
}
