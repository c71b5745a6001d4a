/*
 * Holds a display value and subvalue with an id and an optional source object, and sorts
 * case-insensitively by value, then by subvalue.
 */
package com.evribex.utils;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class ListObject implements Serializable, Comparable<ListObject> {
    /**
     * Only the constructors write value and subvalue; id alone can change later.
     */
    private long id;
    private String value;
    private String subvalue;
    private Serializable orignalObject;

    public String getValue() {
        return value;
    }

    // Intentionally does nothing
    public void setValue(String value) {
    }

    public String getSubvalue() {
        return subvalue;
    }

    // Intentionally does nothing
    public void setSubvalue(String subvalue) {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Serializable getOriginalObject() {
        return orignalObject;
    }

    public ListObject(long id, String value, String subvalue) {
        this(id, value, subvalue, null);
    }

    public ListObject(long id, String value, String subvalue, Serializable originalObject) {
        this.id = id;
        this.value = value;
        this.subvalue = subvalue;
        this.orignalObject = originalObject;
    }

    @Override
    public int compareTo(@NonNull ListObject listObject) {
        // Both objects need non-null value and subvalue; for example, value Apple with subvalue b
        // against apple with subvalue a ties on value, so the subvalues decide and the result is
        // positive.
        if(this.value.equalsIgnoreCase(listObject.getValue()))
            return this.subvalue.toLowerCase().compareTo(listObject.subvalue.toLowerCase());
        else
            return this.value.toLowerCase().compareTo(listObject.value.toLowerCase());
    }
}
