/*
 * Parses workflow definition and submission list responses, and stores workflow definitions
 * through FileBasedDB. After parseRequestAndResponse, parseWorkflowElements walks the inherited
 * parser xp and passes each Workflow and Sub start tag to its own method. The Workflow parser
 * advances xp through the nested Handoff, Emails, Email and Entry elements, filling the handoffs
 * and emails fields. It saves the workflow with both fields at the Workflow end tag. Sub elements
 * become SubmissionHeader entries in listSubs.
 */
package com.evribex.xml;

import com.evribex.error.ResponseError;
import com.evribex.helper.DataStoreHelper;
import com.evribex.model.Form;
import com.evribex.model.HandOffEmail;
import com.evribex.model.HandOffObj;
import com.evribex.model.Section;
import com.evribex.model.WorkFlowObj;
import com.evribex.utils.FileBasedDB;
import com.evribex.utils.Logger;
import com.evribex.utils.SubmissionHeader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WorkFlowRespParser extends XMLResponseParser {

	static final String TAG_NAME = WorkFlowRespParser.class.getSimpleName();

	private static final String SUB_TAG = "Sub";
	private static final String GUID_TAG = "GUID";
	private static final String WRK_FLOW_ID_TAG = "WorkflowId";
	private static final String HND_OFF_ID_TAG = "HandoffsId";

	/**
	 * Reset at the start of each Workflow element and keyed by handoff ID, so a repeated ID
	 * replaces the earlier handoff.
	 */
	private TreeMap<Long, HandOffObj> handoffs;

	private static final String WRK_FLW_TAG = "Workflow";
	private static final String HND_OFF_TAG = "Handoff";
	private static final String EMAILS_TAG = "Emails";

	/**
	 * Reset with handoffs for each Workflow element. It gets one entry for each Email tag and each
	 * non-empty Entry tag, across all handoffs of that workflow.
	 */
	private ArrayList<HandOffEmail> emails;

	public void parseSyncDefinitionsResp(String input, long reqId)
			throws XmlPullParserException, ResponseError, IOException {
		parseRequestAndResponse(input, reqId);
		parseWorkflowElements();
	}

	/**
	 * A TreeSet, so headers are kept in SubmissionHeader's natural order and headers that compare
	 * equal are stored once.
	 */
	private Set<SubmissionHeader> listSubs;

	public Set<SubmissionHeader> parseUpdatedSubmissionListResp(String input, long reqId)
			throws ResponseError, XmlPullParserException, IOException {
		listSubs = new TreeSet<SubmissionHeader>();
		parseRequestAndResponse(input, reqId);
		parseWorkflowElements();
		return listSubs;
	}

	private void parseWorkflowElements() throws XmlPullParserException,
			IOException, ResponseError {
		int eventType = xp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String tagName = xp.getName();
				if (tagName.equalsIgnoreCase(WRK_FLW_TAG)) {
					parseWorkFlowElement();
				} else if (tagName.equalsIgnoreCase(SUB_TAG)) {
					parseSubElement();
				}
			}

			eventType = xp.next();
		}
	}

	private void parseSubElement() {

		String guidString = xp.getAttributeValue("", GUID_TAG);
		String dateModified = xp.getAttributeValue("", "Name");
		SubmissionHeader header = new SubmissionHeader(dateModified, guidString);

		String prevHndOff = xp.getAttributeValue("", HND_OFF_ID_TAG);
		if(prevHndOff != null && prevHndOff.length() > 0) {
			header.setPreviousHandoffID(Long.parseLong(prevHndOff));
		}

		String wrkFlow = xp.getAttributeValue("", WRK_FLOW_ID_TAG);
		if(wrkFlow != null && wrkFlow.length() > 0) {
			header.setWorkflowID(Long.parseLong(wrkFlow));
		}

		String rejectedString = xp.getAttributeValue("", "Rejected");
		if(rejectedString != null && rejectedString.length() > 0) {
			// Boolean.parseBoolean yields true only for a case-insensitive "true", so any other
			// text marks the submission as not rejected.
			header.setRejected(Boolean.parseBoolean(rejectedString));
		}

		header.rejectionNote = xp.getAttributeValue("", "WorkflowRejectionNote");
		header.setLastWorkFlowUser(xp.getAttributeValue("", "LastWorkflowUser"));
		listSubs.add(header);
	}

	private void parseWorkFlowElement() throws IOException,
			XmlPullParserException {

		long workflowId = Long.parseLong(xp.getAttributeValue("", "ID"));
		long version = Long.parseLong(xp.getAttributeValue("", "Version"));
		// A version of -1 marks a definition for removal and its children are not read here. The
		// outer loop passes over them because it only reacts to Workflow and Sub tags.
		if (version == -1) {
			deleteUnusedDefintion(workflowId);
			return;
		}
		
		String initialStateName = xp.getAttributeValue("", "InitalStateName");
		
		String formIdString = xp.getAttributeValue("", "FormID");
		long formId = Long.parseLong(formIdString);

		Form form = Form.findForm(formIdString);
		// Without the form spec, the workflow is logged and skipped and nothing is stored.
		// parseHandoffElement depends on this check because it needs the form for the default
		// sheet.
		if (form == null) {
			
			Logger.logAlways(String.format(Locale.US, 
					"Form Spec %d for Workflow %d missing", formId, workflowId),
					TAG_NAME);

			return;
		}
		
		WorkFlowObj workflow = new WorkFlowObj(workflowId, formId, version, initialStateName);

		handoffs = new TreeMap<Long, HandOffObj>();
		emails = new ArrayList<HandOffEmail>();

		int eventType = xp.getEventType();
		// Counts Handoff elements in document order, giving order indexes 0, 1, 2 and so on.
		int handoffNumber = 0;
		while (eventType != XmlPullParser.END_DOCUMENT) {

			if (eventType == XmlPullParser.START_TAG
					&& xp.getName().equalsIgnoreCase(HND_OFF_TAG)) {
				parseHandoffElement(workflowId, handoffNumber, form);
				handoffNumber++;
			} else if (eventType == XmlPullParser.END_TAG
					&& xp.getName().equalsIgnoreCase(WRK_FLW_TAG)) {
				// The workflow is saved only when its end tag is reached; a document that ends
				// first stores nothing.
				FileBasedDB.getDB().createWorkFlow(workflow, handoffs, emails);
				return;
			}

			eventType = xp.next();
		}
	}

	private void deleteUnusedDefintion(long workflowId) {
		WorkFlowObj workflowObj;
		try {
			workflowObj = FileBasedDB.getDB().getWorkFlow(workflowId);

		} catch (FileNotFoundException e) {
			Logger.logAndPrintStackTrace(e, TAG_NAME);

			return;
		}
		int savedResponsesForForm = DataStoreHelper.getSavedResponseCount(
				Long.toString(workflowObj.form_id));
		// The stored definition is deleted only when its form has no saved responses; with any
		// saved responses, for example 3, it is left in place.
		if(savedResponsesForForm == 0) {

			FileBasedDB.getDB().deleteWorkFlow(workflowId);
		}
	}

	private void parseHandoffElement(long workflowId, int orderIndex, Form form)
			throws XmlPullParserException, IOException {

		if(form == null) {
			throw new IllegalStateException();
		}
		
		long handoffId = Long.parseLong(xp.getAttributeValue("", "ID"));
		
		String stateName = xp.getAttributeValue("", "StateName");

		long sheetId = parseSheetId(form);

		String resumesAfterString = xp.getAttributeValue("", "SheetNextUserResumesAfter");

		// A missing or empty SheetNextUserResumesAfter becomes -1; EditExisting and CanReject read
		// false when missing.
		long resumesAfter = Long.parseLong(resumesAfterString != null
					&& resumesAfterString.length() > 0 ? 
							resumesAfterString : "-1");

		boolean editExisting = Boolean.parseBoolean(xp.getAttributeValue("", "EditExisting"));
		
		boolean canReject = Boolean.parseBoolean(xp.getAttributeValue("", "CanReject"));

		HandOffObj handoffObj = new HandOffObj(handoffId, workflowId, sheetId,
				orderIndex, editExisting, canReject, resumesAfter, stateName);
		
		handoffs.put(handoffId, handoffObj);

		// Loops from the Handoff start tag to its own end tag, so any Emails block nested inside
		// is attached to this handoff ID.
		int eventType = xp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			
			if (eventType == XmlPullParser.START_TAG
					&& xp.getName().equalsIgnoreCase(EMAILS_TAG)) {
				parseEmailsElement(workflowId, handoffId);
			} else if (eventType == XmlPullParser.END_TAG
					&& xp.getName().equalsIgnoreCase(HND_OFF_TAG)) {
				break;
			}

			eventType = xp.next();
		}
	}

	private long parseSheetId(Form form) {
		String sheetIdString = xp.getAttributeValue("", "SheetId");
		long sheetId = Long.parseLong(sheetIdString != null && sheetIdString.length() > 0 ? 
						sheetIdString : "-1");
		// Example: an absent or empty SheetId becomes "-1", so -1 is replaced by the ID of the
		// first sheet in the form's first section; a positive ID such as 42 is kept.
		if (sheetId < 0) {
			/* If the server returns -1 we default to the first sheet */
			sheetId = Long.parseLong(form.getSections().elementAt(0).getFirstSheet().getSheetID());
		}
		
		return sheetId;
	}

	private void parseEmailsElement(long workflowId, long handOffId)
			throws XmlPullParserException, IOException {

		int eventType = xp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.END_TAG
					&& xp.getName().equalsIgnoreCase(EMAILS_TAG)) {
				break;
			}
			if (eventType == XmlPullParser.START_TAG) {
				String tagName = xp.getName();
				if (tagName.equalsIgnoreCase("Email")) {
					parseEmailElement(workflowId, handOffId);
				} else if (tagName.equalsIgnoreCase("Entry")) {
					parseEntryEmail(workflowId, handOffId);
				}
			}

			eventType = xp.next();
		}
	}

	/**
	 * Because matches is used, the whole text must end with a closing '>'. Group 1 is everything
	 * before the first '<', so "Ann <a>" gives "Ann " with its trailing space.
	 */
	private static Pattern emailregEx = Pattern
			.compile("(.*?)(<)(.*?)(>)");

	private void parseEmailElement(long workflow, long handOff)
			throws XmlPullParserException, IOException {

		long userId = Long.parseLong(xp.getAttributeValue("", "UserId"));
		
		String email = xp.getAttributeValue("", "Email");
		
		String userName = null;

		String data = xp.nextText();

		// The user name stays null when the text is empty or lacks the name-then-angle-bracket
		// shape; the entry ID is -1 for these recipients.
		if(data.length() != 0) {

			Matcher matcher = emailregEx.matcher(data);

			/* For text of the form "Name <address>" keep the name part */
			if (matcher.matches()) {
				userName = matcher.group(1);
			}
		}
		
		HandOffEmail emailObj = new HandOffEmail(handOff, workflow, -1L,
				userId, userName, email);

		emails.add(emailObj);
	}

	private void parseEntryEmail(long workflow, long handOff)
			throws XmlPullParserException, IOException {

		String data = xp.nextText();

		if(data.length() == 0) {
			/* Ignore empty entry fields */
			return;
		}

		// Entry text is an entry ID, stored with user ID -1 and no name or address; text such as
		// 17 gives entry 17.
		long entryId = Long.parseLong(data);

		HandOffEmail emailObj = new HandOffEmail(handOff, workflow,
				entryId, -1L, null, null);

		emails.add(emailObj);
	}
}
