package com.evribex.xml;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Each call builds a new serializer or writer, so none is shared between messages.
 */
public class XmlMessageWrapper
{

	/**
	 * Method for getting a new instance of the XML Serializer
	 */
	public static XmlSerializer getXmlSerializer()
	{
		XmlSerializer xmlSerializer = Xml.newSerializer();
		return xmlSerializer;
	}

	/**
	 * Method for creating a new instance of a StringWriter
	 */
	public static StringWriter getStringWriter()
	{
		return new StringWriter();
	}
}
