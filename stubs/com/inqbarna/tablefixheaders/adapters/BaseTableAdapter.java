// Stand-in for TableFixHeaders (com.inqbarna.tablefixheaders), which Maven Central does not serve.
package com.inqbarna.tablefixheaders.adapters;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Cells of a table. Row -1 is the header row and column -1 the header column; rows run
 * 0..getRowCount()-1 and columns 0..getColumnCount()-1.
 */
public abstract class BaseTableAdapter {
    private final DataSetObservable observable = new DataSetObservable();

    public abstract int getRowCount();

    public abstract int getColumnCount();

    public abstract View getView(int row, int column, View convertView, ViewGroup parent);

    /** Width in pixels of a column (-1 for the header column). */
    public abstract int getWidth(int column);

    /** Height in pixels of a row (-1 for the header row). */
    public abstract int getHeight(int row);

    /**
     * The TableFixHeaders stub never calls this or getViewTypeCount, as it reuses no views; the
     * library uses both to recycle cells by type.
     */
    public abstract int getItemViewType(int row, int column);

    public abstract int getViewTypeCount();

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    /** Tells the table to rebuild its cells. */
    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }
}
