/*
 * Builds a key/value pair from a dimension element's attributes: the key is the Index value
 * prefixed with METRIC_DIMENSION:, and the value is the Value attribute.
 */
package com.evribex.model;

import java.io.Serializable;

import org.xml.sax.Attributes;

public class MetricDimension implements Serializable
{
	String _key,
			   _value;
	
	public static String Dimension_ATTR_Index = "Index";
	public static String Dimension_ATTR_Value = "Value";
	
	/**
	 * An absent or empty attribute leaves these defaults: key null, value "".
	 */
	private MetricDimension()
	{ _key = null; _value = ""; }
	
	public String getKey(){ return _key; }
	public String getValue(){ return _value; }


	public static MetricDimension createFromXML(Attributes attrs)
	{
		MetricDimension retval = new MetricDimension();
		
		retval.processAttributes( attrs );

		return retval; 
	}

	private void processAttributes(Attributes attrs)
	{
		String number, value;

		// process the attributes/values pairs inside the
		//  dimension tag.
		for (int i=0; i<attrs.getLength(); i++){			
			number = attrs.getLocalName(i);
			value =  attrs.getValue(i);
			// ignore values that are empty or null
			// (they keep our defaults)
			if(value == null || value.length() == 0){
				continue;
			}
			if (number.equals(Dimension_ATTR_Index)){
				// For example, Index="3" yields the key "METRIC_DIMENSION:3"; a repeated attribute
				// overwrites the earlier one.
				_key = "METRIC_DIMENSION:" + value;
			}
			else if (number.equals(Dimension_ATTR_Value)){
				_value = value;
			}
		}//for
	}
}
