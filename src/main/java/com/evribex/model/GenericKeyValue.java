/*
 * Serializable pair of strings whose key is fixed at construction while the value can be replaced
 * through setValue.
 */
package com.evribex.model;

import java.io.Serializable;

public class GenericKeyValue implements Serializable{
	private String m_strKey = "";
	private String m_strValue = "";

	public GenericKeyValue (String key, String value)
	{
		m_strKey = key;
		m_strValue = value;
	}

	public String getKey() {
		return m_strKey;
	}

	public String getValue() {
		return m_strValue;
	}

	public void setValue(String value) {
		this.m_strValue = value;
	}
}
