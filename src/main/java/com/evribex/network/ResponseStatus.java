package com.evribex.network;

import android.text.TextUtils;

import com.evribex.utils.CanvasUtils;
import com.evribex.xml.XMLSimplePullParser;

import java.io.Serializable;

/**
 * This is used to store general information about a response from the server, error or success or other
 */
public class ResponseStatus  implements Serializable {

	
	/**
	 * -1 marks a code that was never set; isSuccess is false for it.
	 */
	public int errorCode = -1;
	public String errorMsg = "";
	public String errorTitle = "Error";
	private String statusInfo = "";

	public HttpResponse originalHttpResponseObject;
	
	
	
	public ResponseStatus()
	{
		
	}

	/**
	 * Constructor with error code
	 * @param errorCodeParam
	 */
	public ResponseStatus(int errorCodeParam)
	{
		errorCode = errorCodeParam;
	}

	/**
	 * @param errorCodeParam
	 * @param errorMsgParam
	 */
	public ResponseStatus(int errorCodeParam, String errorMsgParam)
	{
		errorCode = errorCodeParam;
		errorMsg = errorMsgParam;
	}

	/**
	 * This constructor is used with a retrieved HttpResponse object.  Error code and Msg are setup from this
	 * @param httpResponseObjectParam
	 */
	public ResponseStatus(HttpResponse httpResponseObjectParam)
	{
		originalHttpResponseObject = httpResponseObjectParam;
		errorCode = httpResponseObjectParam.responseCode;
		// An empty or "OK" HTTP message gives way to manualMessage, so the generic text doesn't
		// hide the specific one.
		if (TextUtils.isEmpty(httpResponseObjectParam.responseMessage)
				|| "OK".equalsIgnoreCase(httpResponseObjectParam.responseMessage))
			errorMsg = httpResponseObjectParam.manualMessage;
		else
			errorMsg = httpResponseObjectParam.responseMessage;
		if (errorMsg == null)
			errorMsg = "";

		// A 200 can still carry a server error in the XML; a nonzero Error such as "12" replaces
		// the message and sets errorCode to 12.
		if (httpResponseObjectParam.responseCode == 200) {
			ResponseNode responseNode = XMLSimplePullParser.parseForServerError(httpResponseObjectParam.responsePayload);
			if (!responseNode.getError().equalsIgnoreCase("0")) {
				errorMsg = responseNode.getErrorDesc();
				errorCode = Integer.valueOf(responseNode.getError());
				errorTitle = httpResponseObjectParam.getResponseTitle();
			}
		}

		// Runs after the 200 branch, so the title always ends as the response title or "EvriBex
		// Error".
		if (CanvasUtils.isEmpty(httpResponseObjectParam.getResponseTitle()))
			errorTitle = "EvriBex Error";
		else errorTitle = httpResponseObjectParam.getResponseTitle();
	}


	/**
	 * This constructor is used with a retrieved ResponseNode object
	 * @param responseNodeObjParam
	 */
	public ResponseStatus(ResponseNode responseNodeObjParam)
	{
		// A missing or non-numeric Error leaves errorCode at -1.
		try{
			errorCode  = Integer.parseInt(responseNodeObjParam.getError());
		} catch (Exception e) {}
		errorMsg = responseNodeObjParam.getErrorDesc();
		if (errorMsg == null)
			errorMsg = "";
		// Error "5" with no description gives "Undefined server error"; codes of 0 or less keep
		// the empty message.
		if ("".equals(errorMsg) && errorCode > 0)
			errorMsg = "Undefined server error";
		errorTitle = responseNodeObjParam.getErrorTitle();
		if(TextUtils.isEmpty(errorTitle))
			errorTitle = "Server Response Error";
	}


	/**
	 * @param errorMsgParam
	 */
	public ResponseStatus(String errorMsgParam)
	{
		errorMsg = errorMsgParam;
		// An empty message sets code 0, making isSuccess true; a non-empty one keeps -1.
		if (TextUtils.isEmpty(errorMsgParam))
				errorCode = 0;
	}

	/**
	 * @return the statusInfo
	 */
	public String getStatusInfo() {
		return statusInfo;
	}

	/**
	 * @param statusInfo the statusInfo to set
	 */
	public void setStatusInfo(String statusInfo) {
		this.statusInfo = statusInfo;
	}
	
	
	
	/**
	 * @param httpResponseObjectParam
	 * @param errorMsgParam
	 */
	public ResponseStatus(HttpResponse httpResponseObjectParam, String errorMsgParam)
	{
		this(httpResponseObjectParam);
		
		// Replaces the derived message only; code and title from the response stay.
		errorMsg = errorMsgParam;
	}
	
	
	
	/**
	 * @param exceptionParam
	 */
	public void setExceptionDetails(Exception exceptionParam)
	{
		// Appends the top stack frame only, e.g. "\n Foo.java.run() ln 42".
		errorMsg += ("\n " + exceptionParam.getStackTrace()[0].getFileName() +  "." + exceptionParam.getStackTrace()[0].getMethodName() + "()" + " ln " + exceptionParam.getStackTrace()[0].getLineNumber());
	}

    public boolean isSuccess() {
        // Both parts must hold: code 200 or 0, and message empty or "OK".
        return (errorCode == 200 ||errorCode == 0) && (TextUtils.isEmpty(errorMsg) || "OK".equalsIgnoreCase(errorMsg));
    }

    public String getDisplayMessage() {
        return errorMsg + " (" + String.valueOf(errorCode) + ")";
	}

    /**
     * Resets only the code; a leftover errorMsg still makes isSuccess false.
     */
    public void markSuccessful() {
        errorCode = 0;
    }

}
