package com.evribex.xml;

import java.io.OutputStream;
import java.io.Reader;

/**
 * An XMLBuilder allows to transform an object into an XML string
 * and to create an object of type T from an XML string.
 */
public interface XMLBuilder<T> {
	
    void toXML(OutputStream out, T in);
    
    /**
     * ImageData.Builder returns null when no object can be built.
     */
    T fromXML(Reader reader);
}
