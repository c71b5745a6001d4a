/*
 * Pairs a string value with a server ID, which stays 0 when the one-argument constructor is used.
 */
package com.evribex.model;

import java.io.Serializable;

public class MultiKeyEntry implements Serializable
{
	private String _value = "";
	private long _serverValueID = 0;
	
	public MultiKeyEntry( String value ){ _value = value; }
	public MultiKeyEntry( String value, long valueID ){ _value = value; _serverValueID = valueID; }
	public String getValue() { return _value; }
	public long getServerValueID() { return _serverValueID; }
}
