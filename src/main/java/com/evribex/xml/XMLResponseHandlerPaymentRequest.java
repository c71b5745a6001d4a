/*
 * SAX handler for the payment request reply. The base handler still processes every element, and
 * each Payment element then replaces the stored credentials with those built from its attributes.
 */
package com.evribex.xml;

import com.evribex.model.Form;
import com.evribex.model.PaymentIntegration;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads the payment credentials from a {@code <Payment Method="" Environment="" AccessToken=""/>}
 * element. The Response element is read by XMLResponseHandler.
 */
public class XMLResponseHandlerPaymentRequest extends XMLResponseHandler {

	public static final String XML_ELEMENT_PAYMENT = "Payment";

	/**
	 * Null until a Payment element is read; when there are several, the last one wins.
	 */
	private PaymentIntegration paymentIntegration = null;

	public XMLResponseHandlerPaymentRequest() {
		// The reply carries no forms, so the stored form list isn't loaded for it.
		super((Vector<Form>) null);
	}

	/**
	 * @return the credentials, or null when the reply had no Payment element
	 */
	public PaymentIntegration getPaymentIntegration() {
		return paymentIntegration;
	}

	@Override
	public void startElement(String namespaceURI, String localName, String tag, Attributes attributes) throws SAXException {
		// The base handler runs first, so its Response handling happens for every element before
		// the Payment check.
		super.startElement(namespaceURI, localName, tag, attributes);

		// Matched on the local name, ignoring case.
		if (localName.equalsIgnoreCase(XML_ELEMENT_PAYMENT))
			paymentIntegration = PaymentIntegration.createPaymentFromXML(attributes);
	}
}
