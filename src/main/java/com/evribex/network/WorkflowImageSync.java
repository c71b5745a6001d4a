/*
 * Requests the images stored for one workflow hand-off. It builds a request message with the
 * credentials, a time-based request ID, the hand-off ID and the form GUID, then posts it to the
 * user's services URL. The parser fills its image list, and that list is returned.
 */
package com.evribex.network;

import android.content.Context;
import android.text.TextUtils;

import com.evribex.error.ResponseError;
import com.evribex.xml.CanvasXmlMessages;
import com.evribex.xml.WorkflowImageResponseParser;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParserException;

public class WorkflowImageSync {
  static final String TAG_NAME = WorkflowImageSync.class.getSimpleName();

  private WorkflowImageResponseParser responseParser;
  private final Context context;
  private final String user;
  private final String pwd;

  public WorkflowImageSync(Context context, String user, String pwd) {
    this.context = context;

    this.responseParser = new WorkflowImageResponseParser();
    this.pwd = pwd;
    this.user = user;
  }
  
  public Vector<WorkflowImageResponseParser.WorkflowImage> doImageRequest(long handoffID, String formGUID)
      throws IOException, ResponseError, XmlPullParserException {
    long requestTime = System.currentTimeMillis();
    String requestID = CanvasXmlMessages.createRequestID(requestTime);

    String xmlMsg = CanvasXmlMessages.createWorkflowImageRequestMessage(user, pwd,
        requestID, handoffID, formGUID);
    // get the server response and parse it
    HttpResponse resp = HTTPHelper.OpenHttpConnection2(HttpUtils.getServicesURL(user), xmlMsg);
    // Only a reply with a non-empty responseMessage is parsed; otherwise a ResponseError is
    // thrown.
    if (resp != null && !TextUtils.isEmpty(resp.responseMessage)) {
      responseParser.parseImageResponse(resp, requestTime);
    } else {
      throw new ResponseError("Null Response for WorkFlowImage");
    }
    // The returned list belongs to the parser held by this instance.
    return responseParser.responseImages;
  }
}
