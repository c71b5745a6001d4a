package com.evribex.utils;

import java.io.Serializable;

/**
 * Simple data class that keeps track of an index and a string value.
 */
public class IndexedDataValue implements Serializable {

    // Defaults to -1 rather than 0
    private long id = -1;

    private int _index;
    private String _value;

    public String getValue() {
        return _value;
    }

    public void setValue(String value) {
        this._value = value;
    }

    public int getIndex() {
        return _index;
    }

    /**
     * The constructor does not set the id, so it stays -1 until setId is called.
     */
    public IndexedDataValue(int index, String value) {
        this._index = index;
        this._value = value;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIndex(int _index) {
        this._index = _index;
    }
}
