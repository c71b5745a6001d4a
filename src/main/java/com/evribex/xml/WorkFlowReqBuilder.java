/*
 * Builds the workflow XML requests: a full definition sync (type "60") listing every workflow ID
 * in FileBasedDB, an update (type "61") listing given submissions, and a submissions fetch (type
 * "62") built in steps. Each request opens with startSerializeRequestsElement and writes its
 * children into the open Data element through the inherited serializer. Each one ends with
 * endRequestsElement, which returns the text and drops the output buffer, so a builder holds only
 * one request in progress at a time.
 */
package com.evribex.xml;

import com.evribex.model.WorkFlowSubmission;
import com.evribex.utils.FileBasedDB;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;

public class WorkFlowReqBuilder extends XMLRequestBuilder {

    static final String TAG_NAME = "WorkFlowReqBuilder";

    public WorkFlowReqBuilder() throws XmlPullParserException {
        super();
    }

    /**
     * Leaves the envelope and a Subs element open. The caller then adds any number of Sub elements
     * with serializeSubmissionElement and must end with finishSerializeGetSumissionReq, whose
     * endDocument closes the open tags.
     */
    public void startSerializeGetSubmissionReq(String UserName, String password, String guid) throws IllegalArgumentException, IllegalStateException, IOException {
        startSerializeRequestsElement(UserName, password, guid, "62");
        serializer.startTag("", "Subs");
    }


    public String finishSerializeGetSumissionReq() throws IOException {
        return endRequestsElement();
    }

	/*<Workflow ID="529"/>...</Workflow>*/

    /**
     * Function serializes a workflow req.  This is a request for a full sync of the workflow database.
     */
    public String serializeSyncDefintionsReq(String UserName,
                                             String password, String guid) throws IllegalArgumentException,
            IllegalStateException, IOException {
        // The IDs are read before the envelope starts. Each ID becomes a Workflow element placed
        // directly under Data with no wrapper, and an empty list yields an empty Data element.
        List<Long> allLongs = FileBasedDB.getDB().getAllWorkFlowIDs();
        startSerializeRequestsElement(UserName, password, guid, "60");
        for (Long ids : allLongs) {
            serializeWorkFlowElement(ids);
        }
        return endRequestsElement();
    }

    /**
     * Serializes an update message to the server listing the given workflow submissions.
     */
    public String serializeUpdatedSubmissionListReq(String UserName, String password, String guid,
                                                    Set<WorkFlowSubmission> listOfGUIDsToUpdate)
            throws IllegalArgumentException, IllegalStateException, IOException {
        startSerializeRequestsElement(UserName, password, guid, "61");
        serializer.startTag("", "Subs");
        // Sub elements follow the Set's own iteration order, and an empty set yields an empty Subs
        // element.
        for (WorkFlowSubmission submission : listOfGUIDsToUpdate) {
            serializeSubmissionElement(submission);
        }
        return endRequestsElement();
    }


    /**
     * <Sub GUID="234cf087e-0kk9e-12mrgz0" HandoffsId="23" WorkflowId="2"/>
     */
    public void serializeSubmissionElement(WorkFlowSubmission sub) throws IllegalArgumentException, IllegalStateException, IOException {
        serializer.startTag("", "Sub").
                attribute("", "GUID", sub.guid).
                attribute("", "HandoffsId", Long.toString(sub.handoff_id)).
                attribute("", "WorkflowId", Long.toString(sub.workflow_id)).
                endTag("", "Sub");
    }

    private void serializeWorkFlowElement(Long id) throws IllegalArgumentException, IllegalStateException, IOException {
        serializer.startTag("", "Workflow").
                attribute("", "ID", id.toString()).
                endTag("", "Workflow");
    }
}
