/*
 * Contract for objects that take an XML string, report success as a boolean, and expose a
 * ResponseNode.
 */
package com.evribex.xml;

import com.evribex.network.ResponseNode;

public interface IHandleXML {
	public boolean processXML(String xmlString);
	public boolean processXML(String xmlString, boolean threadSafe);
	public boolean processXML(String xmlString, long requestID);
	public ResponseNode getResponse();
}
