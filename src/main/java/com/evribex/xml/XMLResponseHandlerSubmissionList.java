package com.evribex.xml;

import com.evribex.model.Form;
import com.evribex.model.Submission;
import com.evribex.model.WFHistory_Handoff;
import com.evribex.utils.CanvasUtils;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads a page of submissions, {@code <Subs TotalPages="n"><Sub .../>...</Subs>}, into the caller's
 * vector; every Submission gets the page count. For workflow history each element inside a Sub is
 * one of its hand-offs. The Response element is read by XMLResponseHandler.
 */
public class XMLResponseHandlerSubmissionList extends XMLResponseHandler {

	public static final String
		XML_ELEMENT_SUBMISSIONS = "Subs",
		XML_ELEMENT_SUBMISSION = "Sub",
		XML_ATTRIBUTE_TOTAL_PAGES = "TotalPages";

	private final Vector<Submission> submissions;
	private final boolean withHandoffs;
	private int totalPages = 0;
	private Submission submission = null;

	public XMLResponseHandlerSubmissionList(Vector<Submission> submissions) {
		this(submissions, false);
	}

	public XMLResponseHandlerSubmissionList(Vector<Submission> submissions, boolean withHandoffs) {
		// The reply carries no forms, so the stored form list isn't loaded for it.
		super((Vector<Form>) null);
		this.submissions = submissions;
		this.withHandoffs = withHandoffs;
	}

	@Override
	public void startElement(String namespaceURI, String localName, String tag, Attributes attributes) throws SAXException {
		super.startElement(namespaceURI, localName, tag, attributes);

		if (localName.equalsIgnoreCase(XML_ELEMENT_SUBMISSIONS)) {
			totalPages = CanvasUtils.getIntFromString(attributes.getValue(XML_ATTRIBUTE_TOTAL_PAGES), 0);
		} else if (localName.equalsIgnoreCase(XML_ELEMENT_SUBMISSION)) {
			submission = Submission.createSubmissionFromXML(attributes);
			submission.setTotalPages(totalPages);
			submissions.add(submission);
		} else if (submission != null && withHandoffs) {
			submission.handoffs.add(WFHistory_Handoff.createSubmissionFromXML(attributes));
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String tag) {
		super.endElement(namespaceURI, localName, tag);

		if (localName.equalsIgnoreCase(XML_ELEMENT_SUBMISSION))
			submission = null;
	}
}
