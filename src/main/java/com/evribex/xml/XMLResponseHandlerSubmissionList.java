/*
 * SAX handler that builds one Submission per Sub element from its attributes, stamps it with the
 * TotalPages of the enclosing Subs, and adds it to the caller's vector at its start tag. The open
 * Sub is held until its end tag, so that in hand-off mode every nested element becomes a
 * WFHistory_Handoff on it. The device's waiting hand-offs are loaded once per handler, on the
 * first Sub, and matched by GUID.
 */
package com.evribex.xml;

import com.evribex.model.Form;
import com.evribex.model.Submission;
import com.evribex.model.WFHistory_Handoff;
import com.evribex.network.WorkFlowSync;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.SubmissionHeader;

import java.util.List;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads a page of submissions, {@code <Subs TotalPages="n"><Sub .../>...</Subs>}, into the caller's
 * vector; every Submission gets the page count. For workflow history each element inside a Sub is
 * one of its hand-offs, and a Sub whose hand-off waits on this device gets that file's name. The
 * Response element is read by XMLResponseHandler.
 */
public class XMLResponseHandlerSubmissionList extends XMLResponseHandler {

	public static final String
		XML_ELEMENT_SUBMISSIONS = "Subs",
		XML_ELEMENT_SUBMISSION = "Sub",
		XML_ATTRIBUTE_TOTAL_PAGES = "TotalPages";

	private final Vector<Submission> submissions;
	private final boolean withHandoffs;
	/**
	 * 0 unless a Subs tag gave a number, since 0 is passed as the fallback; a Sub before any Subs
	 * also gets 0.
	 */
	private int totalPages = 0;
	/**
	 * The Sub being read, null outside one, so elements outside any Sub are never taken as
	 * hand-offs.
	 */
	private Submission submission = null;
	/**
	 * Loaded lazily, only in hand-off mode, and kept for the rest of the parse.
	 */
	private List<SubmissionHeader> onDevice;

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
		// The base runs first, so the Response element is still handled by XMLResponseHandler.
		super.startElement(namespaceURI, localName, tag, attributes);

		if (localName.equalsIgnoreCase(XML_ELEMENT_SUBMISSIONS)) {
			totalPages = CanvasUtils.getIntFromString(attributes.getValue(XML_ATTRIBUTE_TOTAL_PAGES), 0);
		} else if (localName.equalsIgnoreCase(XML_ELEMENT_SUBMISSION)) {
			submission = Submission.createSubmissionFromXML(attributes);
			// For example, TotalPages="3" gives every Sub on the page a total of 3.
			submission.setTotalPages(totalPages);
			if (withHandoffs)
				submission._fileName = fileOnDevice(submission.getGUID());
			submissions.add(submission);
		} else if (submission != null && withHandoffs) {
			submission.handoffs.add(WFHistory_Handoff.createSubmissionFromXML(attributes));
		}
	}

	/**
	 * The saved file of the hand-off (or rejection) of that submission waiting on this device, or
	 * "": the workflow history opens a submission only from its file.
	 */
	private String fileOnDevice(String guid) {
		if (onDevice == null)
			onDevice = WorkFlowSync.getHandoffs();
		// The GUID is compared ignoring case, and the first matching hand-off wins.
		for (SubmissionHeader header : onDevice)
			if (header.guid.equalsIgnoreCase(guid))
				return header.fileName;
		return "";
	}

	@Override
	public void endElement(String namespaceURI, String localName, String tag) {
		super.endElement(namespaceURI, localName, tag);

		// Closing the Sub ends hand-off collection, so later elements outside any Sub are not
		// added to it.
		if (localName.equalsIgnoreCase(XML_ELEMENT_SUBMISSION))
			submission = null;
	}
}
