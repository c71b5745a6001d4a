/*
 * Runs a workflow sync against the services endpoint. It reloads the file-based list store,
 * clearing it when flagged corrupt, then requests updated definitions for the stored workflow IDs.
 * Next it sends the locally saved hand-off or rejected submission headers and parses the server's
 * header set. Server headers with a negative previous hand-off ID remove matching local files;
 * server headers missing locally are fetched one by one, rebuilt as the ResponseManager current
 * response, saved and posted as sync items on AppEnvironment. The store is saved back only when
 * both phases finish without throwing.
 */
package com.evribex.network;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.text.TextUtils;

import com.evribex.R;
import com.evribex.error.ResponseError;
import com.evribex.helper.DataStoreHelper;
import com.evribex.model.AppEnvironment;
import com.evribex.model.DispatchItem;
import com.evribex.model.Entry;
import com.evribex.model.FollowUp;
import com.evribex.model.Form;
import com.evribex.model.HandOffObj;
import com.evribex.model.Response;
import com.evribex.model.ResponseData;
import com.evribex.model.Section;
import com.evribex.model.Sheet;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.FileBasedDB;
import com.evribex.utils.Logger;
import com.evribex.utils.ResponseManager;
import com.evribex.utils.SubmissionHeader;
import com.evribex.view.fragment.ProcessDialogFragment;
import com.evribex.xml.CanvasXmlMessages;
import com.evribex.xml.WorkFlowRespParser;
import com.evribex.xml.XMLResponseHandlerSubmission;
import com.evribex.xml.XMLSimplePullParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParserException;

@SuppressLint("UseSparseArrays")
public class WorkFlowSync {

  /**
   * Receives progress messages through ProcessDialogFragment.sendUpdateMessage during the
   * submission phase.
   */
  private final Handler handler;

  private static final String TAG_NAME = WorkFlowSync.class.getSimpleName();
  private static final String WRK_REQ_FAILED = "Workflow sync request failed, please try again";

  private final String user;

  /**
   * Shared by both sync phases of one instance; the static single-workflow sync builds its own
   * parser instead.
   */
  private final WorkFlowRespParser responseParser;

  public WorkFlowSync(String user, Handler progHandler) {
    this.handler = progHandler;
    this.responseParser = new WorkFlowRespParser();
    this.user = user;
  }

  /**
   * Returns an empty string on success, otherwise a message: the ResponseError's own text, or
   * WRK_REQ_FAILED for any other caught failure, so callers never see these exceptions.
   * Definitions are always synced before submissions.
   */
  public String doWorkFlowSync() {
    String r = "";
    try {
      FileBasedDB.loadListFile();
      // A corrupted store is emptied before any request, so both phases start from an empty
      // database.
      if (FileBasedDB.isDbCorrupted() == true) {
        FileBasedDB.getDB().clearDatabase();
      }
      syncWorkFlowDefinitions();
      syncWorkFlowSubmissions();
      // Skipped whenever a sync step throws, so this call does not persist a partial sync.
      FileBasedDB.saveListFile();
    } catch (IllegalArgumentException e) {
      Logger.logAndPrintStackTrace(e, TAG_NAME);
      r = WRK_REQ_FAILED;
    } catch (IllegalStateException e) {
      Logger.logAndPrintStackTrace(e, TAG_NAME);
      r = WRK_REQ_FAILED;
    } catch (IOException e) {
      Logger.logAndPrintStackTrace(e, TAG_NAME);
      r = WRK_REQ_FAILED;
    } catch (ResponseError e) {
      Logger.logAndPrintStackTrace(e, TAG_NAME);
      r = e.getMessage();
    } catch (XmlPullParserException e) {
      Logger.logAndPrintStackTrace(e, TAG_NAME);
      r = WRK_REQ_FAILED;
    } catch (RuntimeException e) {
      Logger.logAndPrintStackTrace(e, TAG_NAME);
      r = WRK_REQ_FAILED;
    }
    return r;
  }

  /**
   * Sends every workflow ID currently in the store in one definitions request and hands the
   * payload to the shared parser, together with the same requestTime that produced the request ID.
   */
  private void syncWorkFlowDefinitions() throws IllegalArgumentException,
      IllegalStateException, IOException, ResponseError, XmlPullParserException {

    long requestTime = System.currentTimeMillis();
    List<Long> formIDs = FileBasedDB.getDB().getAllWorkFlowIDs();

    String requestID = CanvasXmlMessages.createRequestID(requestTime);

    String xmlMsg = CanvasXmlMessages
        .createWorkflowDefinitionsRequestMessage(requestID, formIDs);
    // get the server response and parse it
    String resp = HTTPHelper.OpenHttpConnection2(HttpUtils.getServicesURL(this.user), xmlMsg).responsePayload;
    // A missing payload becomes a ResponseError, whose text "Null Response" is what doWorkFlowSync
    // returns.
    if (resp != null) {
      responseParser.parseSyncDefinitionsResp(resp, requestTime);
    } else {
      throw new ResponseError("Null Response");
    }
  }

  /**
   * Static variant for one workflow ID: it uses no instance state, builds a fresh parser and
   * queries the given user's services URL; a null payload throws instead of returning.
   */
  public static void syncWorkFlowDefinition(String userName, String workFlowId) throws IllegalArgumentException,
          IllegalStateException, IOException, ResponseError, XmlPullParserException {

    long requestTime = System.currentTimeMillis();

    String requestID = CanvasXmlMessages.createRequestID(requestTime);

    String xmlMsg = CanvasXmlMessages
            .createWorkflowDefinitionRequestMessage(requestID, workFlowId);
    // get the server response and parse it
    String resp = HTTPHelper.OpenHttpConnection2(HttpUtils.getServicesURL(userName), xmlMsg).responsePayload;
    if (resp != null) {
      new WorkFlowRespParser().parseSyncDefinitionsResp(resp, requestTime);
    } else {
      throw new ResponseError("Null Response");
    }
  }

  /**
   * Deletion runs before fetching because deleteUncessarySubs takes matched removal markers out of
   * srvrHofs, so those markers are not requested as new work afterwards.
   */
  @SuppressWarnings("unchecked")
  private void syncWorkFlowSubmissions() throws IllegalArgumentException,
      IllegalStateException, IOException, ResponseError, XmlPullParserException {

    // Progress update is posted before the local scan and the network round trip.
    ProcessDialogFragment.sendUpdateMessage(handler, R.string.msg_req_handoffs);
    ArrayList<SubmissionHeader> hofs = getHandoffs();

    // The HashSet drops headers that are equal by SubmissionHeader's equality before the request
    // message is built.
    @SuppressWarnings("rawtypes")
    Set<SubmissionHeader> hoffs = new HashSet(hofs);

    long requestTime = System.currentTimeMillis();
    String requestID = CanvasXmlMessages.createRequestID(requestTime);

    String xmlMsg = CanvasXmlMessages
        .createWorkflowUpdatedSubmissionListRequestMessage(requestID, hoffs);

    String resp = HTTPHelper.OpenHttpConnection2(HttpUtils.getServicesURL(user), xmlMsg).responsePayload;
    if (resp == null) {
      throw new ResponseError();
    }
    @SuppressWarnings("rawtypes")
    Set<SubmissionHeader> srvrHofs = responseParser
        .parseUpdatedSubmissionListResp(resp, requestTime);

    deleteUncessarySubs(hoffs, srvrHofs);
    getNewWorkFlowSubmissions(srvrHofs, hoffs);
  }

  /**
   * Scans every saved response file and keeps only headers of hand-offs, meaning a previous
   * hand-off ID above 0, or of rejections.
   */
  public static ArrayList<SubmissionHeader> getHandoffs() {
    Vector<String> fileNames = DataStoreHelper.getAllSavedResponseList();

    // loop through the file names and grab the headers
    ArrayList<SubmissionHeader> lst = new ArrayList<SubmissionHeader>();
    for (String fileName : fileNames) {
      SubmissionHeader hdr = null;
      try {
        hdr = XMLSimplePullParser.getSubmissionHeader(fileName);
      }
      // files whose header can't be parsed are skipped
      catch (Exception e) {
        String message = String.format("Unable to parse file: %s - %s", fileName,
                                       e.getMessage());
        // The failure is logged; hdr stays null, so the filter below drops this file.
        Logger.logAlways(message, TAG_NAME);
      }

      // add the header to the list if it's a hand off or a rejection
      if (hdr != null && (hdr.getPreviousHandoffID() > 0 || hdr.isRejected() == true)) {
        lst.add(hdr);
      }
    }

    return lst;
  }

  /**
   * A server header with a negative previous hand-off ID is a removal marker. Each local header
   * whose GUID matches one, ignoring case, has its saved file deleted from the concealed directory
   * and gets a removal sync message, and the marker leaves srvrHofs. Example: server GUID "a1"
   * with ID -1 and local "A1" gives a deleted file and "Removed Workflow <name>".
   */
  @SuppressWarnings("rawtypes")
  private void deleteUncessarySubs(Set<SubmissionHeader> hoffs,
      Set<SubmissionHeader> srvrHofs) {
    Set<SubmissionHeader> deletedOffs = new TreeSet<SubmissionHeader>();
    for (SubmissionHeader hdr : srvrHofs) {
      if (hdr.getPreviousHandoffID() < 0) {
        deletedOffs.add(hdr);
      }
    }

    // The loop removes from srvrHofs, never from locHoffs or deletedOffs, so neither iterated set
    // changes during iteration.
    Set<SubmissionHeader> locHoffs = new TreeSet<SubmissionHeader>(hoffs);

    for (SubmissionHeader hdr : locHoffs) {

      for (SubmissionHeader hdr2 : deletedOffs) {
        if (hdr2.guid.equalsIgnoreCase(hdr.guid)) {
          // Headers without a file name still produce the removal message.
          if (hdr.fileName != null && hdr.fileName.length() > 0) {
            File f = new File(AppEnvironment.getInstance().getConcealedDirectory(), hdr.fileName);
            if (f.exists()) {
              f.delete();
            }
          }
          addRemoveSubmissionMessage(hdr.name);
          srvrHofs.remove(hdr2);
        }
      }
    }
  }

  /**
   * New work is the TreeSet difference of server headers minus local ones; each remaining header
   * is requested separately, and every reply is matched against the whole newWork set.
   */
  @SuppressWarnings("rawtypes")
  private void getNewWorkFlowSubmissions(Set<SubmissionHeader> srvrHofs,
      Set<SubmissionHeader> hoffs) throws IllegalArgumentException,
      IllegalStateException, IOException, ResponseError {
    // server hand-offs that are not yet present locally

    Set<SubmissionHeader> newWork = new TreeSet(srvrHofs);
    newWork.removeAll(hoffs);

    // The progress message is sent only when there is something to download.
    if (newWork.isEmpty() == false) {
      ProcessDialogFragment.sendUpdateMessage(handler, R.string.msg_req_handoffs);
    }

    for (SubmissionHeader hdr : newWork) {
      // Each request gets its own time and request ID, which parseResponse checks the reply
      // against.
      long requestTime = System.currentTimeMillis();
      String requestID = CanvasXmlMessages.createRequestID(requestTime);

      String xmlMsg = CanvasXmlMessages
          .createWorkflowSubmissionsRequestMessage(requestID, hdr);
      String resp2 = HTTPHelper.OpenHttpConnection2(
          HttpUtils.getServicesURL(this.user), xmlMsg).responsePayload;
      parseSubmissionResponse(requestTime, resp2, newWork);
    }
  }

  /**
   * For each DispatchItem in one reply, finds the header in newWork with the same GUID, ignoring
   * case; the loop does not break, so the last match wins. Items without a matching header, or
   * whose form is not found locally, are skipped without error.
   */
  @SuppressWarnings("rawtypes")
  private void parseSubmissionResponse(long requestTime, String resp,
      Set<SubmissionHeader> newWork) throws ResponseError {

    Logger.logDebug("WorkflowSubmissionRequest", TAG_NAME);

    AppEnvironment appEnviornment = AppEnvironment.getInstance();
    Vector<DispatchItem> newSubs = parseResponse(requestTime, resp);
    for (DispatchItem di : newSubs) {
      SubmissionHeader hdr = null;
      for (SubmissionHeader h : newWork) {
        if (h.guid.equalsIgnoreCase(di.getGUID()) == true) {
          hdr = h;
        }
      }
      if (hdr == null) {
        continue;
      }
      initSubWithDispatchItem(hdr, di);

      Form form = Form.findForm(di._formID);
      if (form == null)
        continue;

      // A ResponseError here aborts the remaining items of this reply and the rest of the sync.
      saveFormData(di, hdr, form);

      // add a sync message
      String menuItemText = di._description + " (" + form.getFormName() + ")";
      // Menu text is the description plus the form name, e.g. "Site check (Daily Form)".
      appEnviornment.addNewSyncItem(menuItemText);

      appEnviornment.removeAllFromFormList();
    }
  }

  /**
   * Builds the response first, generating XML once with the result discarded. It then maps each
   * dispatch entry by server value ID to its value and entry ID, builds every entry through
   * HTTPRequests.buildEntryFromDispatchItem and attaches follow-ups with server value ID 0. Last,
   * it reloads the final XML as the current response, fills defaults and start indexes, and saves
   * it with created and cloud-save times zeroed.
   */
  public void saveFormData(DispatchItem di,
                           SubmissionHeader hdr, Form form) throws ResponseError {
    Response newResp = getNewResponse(di, form, hdr);
    newResp.setCreatedUTCTime(0l);
    ResponseManager.setCurrentResponse(newResp);
    HashMap<Long, String> vals = new HashMap<Long, String>();
    HashMap<Long, String> eids = new HashMap<Long, String>();
    newResp.setDepartmentID(di._departmentID);
    newResp.createXML("", false);
    // Both maps are filled before any entry is built, so every build call sees the values and
    // entry IDs of all entries.
    for (DispatchItem.DispatchItemEntry ent : di.getEntries()) {
      vals.put(ent.getServerValueID(), ent.getValue());
      eids.put(ent.getServerValueID(), ent.getEntryID());
    }

    HashMap<String, ArrayList<HTTPRequests.EntryIndexObject>> entries = new HashMap<String, ArrayList<HTTPRequests.EntryIndexObject>>();

    for (DispatchItem.DispatchItemEntry ent : di.getEntries()) {
      HTTPRequests.buildEntryFromDispatchItem(entries, vals, eids, di, form,
          ent, false, hdr != null, newResp);
    }

    for (FollowUp followUp : di.getFollowUps()) {
      if (followUp.getServerValueID() == 0) {
        newResp.getFollowUps().add(followUp);
      }
    }

    String xml = newResp.createXML("", false);

    if (DataStoreHelper.loadResponseFromDataString(xml,
        "") == false) {
      // The message says "workflow" only when a header was given.
      String errStr = "Failure loading "
          + (hdr != null ? "workflow" : "")
          + "submission from server.";
      throw new ResponseError(errStr);
    } else {
      populateFormDefaults(ResponseManager.getCurrentResponse());
      if (hdr != null) {
        ResponseManager.getCurrentResponse().
            setDispatchID("-1");
      }
    }
    // From here on the code works on ResponseManager's current response after the reload, not on
    // newResp.
    setStartSectionAndSheet(di, ResponseManager.getCurrentResponse());
    // Times are zeroed again on the reloaded current response just before it is saved.
    ResponseManager.getCurrentResponse().setCreatedUTCTime(0l);
    ResponseManager.getCurrentResponse().setSaveToCloudTime(0l);
    DataStoreHelper.saveResponse(false, false, false, true, false);
  }

  /**
   * Loads the form's lists, then returns early for hand-offs. Otherwise, responses on
   * multiple-type sheets with empty values are queued for removal. For non-empty ones, each entry
   * of the non-multiple sheets in that sheet's multi section is requested from getResponseForEntry
   * with the row's ID.
   */
  private static void populateFormDefaults(Response response) {
    Form form = response.getForm();
    ProcessDialogFragment.loadLists(form.getFormID());
    // Iterates a snapshot taken before any response is added or removed below.
    Vector<ResponseData> respsv = new Vector<ResponseData>(ResponseManager.getCurrentResponse().getAllResponses());
    if (ResponseManager.getCurrentResponse().getHandoffId(false) != null) {
      //If this is a hand-off no need to populate default values since they should
      //already be populated
      return;
    }
    Vector<ResponseData> toDelete = new Vector<>();
    for (ResponseData resp : respsv) {
      Sheet sheet = form.getSheet(resp.getEntry().getEntryParentSheet()
                                      .getSheetID_Long());
      int sheetType = sheet.getSheetType();
      if (sheetType == Sheet.Sheet_TYPE_Multiple) {
        if (CanvasUtils.isEmpty(resp.getValue())) {
          toDelete.add(resp);
        } else {
          if (sheet.getSheetMultiSecID() != null) {
            Section mSection = form
                .getSection(sheet.getSheetMultiSecID());

            Vector<Sheet> sCol = mSection.getSheets();
            for (Sheet sh : sCol) {
              if (sh.getSheetType() == Sheet.Sheet_TYPE_Multiple) {
                continue;
              }

              Vector<Entry> entriesV = sh.getEntries();
              for (Entry ent : entriesV) {
                ResponseManager.getCurrentResponse().getResponseForEntry(
                    ent.getEntryIdAsLong(), resp.getID(), true, false);
              }
            }
          }
        }
      }
    }
    // Removal waits until after the loop over the snapshot.
    for (ResponseData respData : toDelete) {
      ResponseManager.getCurrentResponse().removeResponse(respData);
    }
  }

  /**
   * Name falls back to the GUID when there is no description; a rejected header with an empty note
   * gets a fixed placeholder note.
   */
  private void initSubWithDispatchItem(SubmissionHeader hdr, DispatchItem item) {
    hdr.name = (item._description == null ? hdr.guid : item._description);
    hdr.rejectorName = item.getRejector();
    if (hdr.isRejected() && TextUtils.isEmpty(hdr.rejectionNote)) {
      hdr.rejectionNote = "No reason given.";
    }
  }

  /**
   * With no header this is a plain dispatch carrying description, dispatch ID and schedule; with a
   * header it is a workflow submission carrying GUID, rejection and follow-up details. A
   * non-rejected workflow with hand-off ID 0 or less gets ID 1, e.g. -1 becomes 1, while a
   * rejected one keeps its ID.
   */
  private Response getNewResponse(DispatchItem di, Form form,
      SubmissionHeader hdr) {
    Response response = new Response(form);

    if (hdr == null) {
      response.setDescription(di._description);
      response.setDispatchID(di._dispatchID);
      response.setScheduledAt(di.getScheduleAt());
    } else {
      response.setGUID(di.getGUID());
      response.setDescription(di._description);
      response.setHandOffRejected(di.isRejected());
      response.setRejector(di.getRejector());
      response.setRejectionNote(di.getRejectedNote());

      // Workflow support
      response.setWorkFlowId(di.getWorkFlowID());
      response.setHandoffId(di.getHandOffId(), false);
      response.setFollowUpDueDate(di.getFollowUpDueDate());
      response.setFollowUpTypeCritical(di.isFollowUpCritical());
      response.setFollowUpType(di.getFollowUpTypeID());
      response.setFollowUpTypeDesciption(di.getFollowUpDesc());
      response.setFollowUpEntryLabel(di.getFollowUpEntryLabel());
      response.setFollowUpResponseValue(di.getFollowUpResponseValue());
      if (response.getHandOffRejected() == false
          && response.getHandoffId(false) <= 0) {
        response.setHandoffId((long) 1, false);
      }
      response.setEdit(1);
    }

    return response;
  }

  /**
   * Checks in order: null payload, empty payload, XML that fails to process, no Response node, an
   * error code other than "0" (null also fails), then a request ID not matching requestTime. Each
   * check throws a ResponseError with its own text. The handler fills dItems during processXML.
   */
  private Vector<DispatchItem> parseResponse(long requestTime,
      String response) throws ResponseError {

    if (response == null) {
      throw new ResponseError("Workflow submission request failed, please try again");
    }

    if (response.length() <= 0) {
      String errStr = "Failure extracting form response.";
      throw new ResponseError(errStr);
    }

    Vector<DispatchItem> dItems = new Vector<DispatchItem>();
    XMLResponseHandlerSubmission responseHandler = new XMLResponseHandlerSubmission(
        dItems);

    if (responseHandler.processXML(response) == false) {
      String errStr = "Failure processing form response.";
      throw new ResponseError(errStr);
    }

    ResponseNode resp = responseHandler.getResponse();
    if (resp == null) {
      String errStr = "Server data did not include Response details.";
      throw new ResponseError(errStr);
    }

    // we know we have a response object, check if there
    // was an error
    String error = resp.getError();
    String reqID = resp.getRequestID();

    if (error == null || error.equals("0") == false) {
      String errStr = "Server error (" + error + ") "
          + resp.getErrorDesc();
      throw new ResponseError(errStr);
    } else {
      if (CanvasXmlMessages.checkRequestID(reqID, requestTime) == false) {
        String errStr = "Server error - RequestID mismatch";
        throw new ResponseError(errStr);
      }
    }

    return dItems;
  }

  private void addRemoveSubmissionMessage(String str) {
    // Locale.US keeps the message format independent of the device locale.
    str = String.format(Locale.US, "Removed Workflow %s", str);
    AppEnvironment app = AppEnvironment.getInstance();
    app.addRmvSyncItem(str);
  }

  /**
   * The start is reset to 0/0 first, so a plain dispatch (hand-off ID 0, the DispatchItem
   * default) or any caught exception leaves the response starting at the beginning. Exceptions
   * are logged, not thrown.
   */
  public static void setStartSectionAndSheet(DispatchItem item,
          Response response) {
    final Long handoffId = item.getHandOffId();
    response.setSectionStartIndex(0);
    response.setSheetStartIndex(0);
    if (handoffId == null || handoffId <= 0) {
      return;
    }
    try {
      String sheetId = FileBasedDB.getDB().getSheetHandOffStartsAt(handoffId);
      boolean userSetSheetId = false;
      // "-1" from the store means no stored start sheet; the hand-off object's own sheet_id is
      // used instead, and its indexes are then stored without any search.
      if (sheetId.equals("-1")) {
        HandOffObj tempHandoff = FileBasedDB.getDB().getHandOff(handoffId);
        if (tempHandoff != null) {
          sheetId = Long.toString(tempHandoff.sheet_id);
          userSetSheetId = true;
        }
      }
      Form form = response.getForm();
      // A sheet ID that matches nothing resolves to 0/0.
      int[] indexes = getIndexes(form, sheetId);
      // store the start indexes of the hand-off
      FileBasedDB.getDB().setHandoffStartIndexes(handoffId, indexes[0], indexes[1]);
      if (userSetSheetId) {
        return;
      }
      // Walks forward from the stored position to the first sheet in a normal section that
      // getDisplaySheet(0, response) shows; if none is found, the start stays 0/0.
      FormIterator fi = new FormIterator(form, indexes[0], indexes[1]);
      while (fi.hasNext()) {
        Sheet sh;
        try {
          sh = fi.nextSheet();
        } catch (IllegalStateException ignore) {
          //This means that section encountered was empty, ignore
          Logger.logInfo("Encountered empty section", TAG_NAME);
          continue;
        }
        if (fi.getCurrentSection().getSectionType() == Section.Section_TYPE_Normal
                && sh.getDisplaySheet(0, response) == true) {
          response.setSectionStartIndex(fi.sectionIndx);
          response.setSheetStartIndex(fi.sheetIndx);
          break;
        }
      }
    } catch (Exception e) {
      String message = String.format("setStartSectionAndSheet - %s",
              e.getMessage());
      Logger.logError(message, TAG_NAME);
    }
  }

  /**
   * Returns {section index, sheet index} of the first sheet whose ID equals sheetId, or {0, 0}
   * when none matches; e.g. a match on the second sheet of the third section gives {2, 1}.
   */
  private static int[] getIndexes(Form form, String sheetId) {
    int[] indexes = new int[2];
    indexes[0] = 0;
    indexes[1] = 0;

    Vector<Section> sections = form.getSections();
    for (int i = 0, SIZE = sections.size(); i < SIZE; ++i) {
      Section sec = sections.elementAt(i);
      Vector<Sheet> sheets = sec.getSheets();
      for (int j = 0, SZ = sheets.size(); j < SZ; ++j) {
        Sheet sh = sheets.elementAt(j);
        if (sheetId.equals(sh.getSheetID())) {
          indexes[0] = i;
          indexes[1] = j;
          return indexes;
        }
      }
    }
    return indexes;
  }
}
