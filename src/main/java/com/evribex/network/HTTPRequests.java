package com.evribex.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.evribex.CanvasApplication;
import com.evribex.CanvasConstants;
import com.evribex.R;
import com.evribex.error.ResponseError;
import com.evribex.error.SyncDisconnectedError;
import com.evribex.helper.DataStoreHelper;
import com.evribex.helper.GCNotificationHelper;
import com.evribex.model.AppEnvironment;
import com.evribex.model.AppLists;
import com.evribex.model.DispatchItem;
import com.evribex.model.Entry;
import com.evribex.model.Expired;
import com.evribex.model.FollowUp;
import com.evribex.model.Form;
import com.evribex.model.FormBase;
import com.evribex.model.GCNotification;
import com.evribex.model.ListData;
import com.evribex.model.PaymentIntegration;
import com.evribex.model.Response;
import com.evribex.model.ResponseData;
import com.evribex.model.ResponseDataExtra;
import com.evribex.model.Toolkit;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.CalculationUpdater;
import com.evribex.utils.CanvasFileFilter;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.DataStoreManager;
import com.evribex.utils.DefinedListUtils;
import com.evribex.utils.FormManager;
import com.evribex.utils.Logger;
import com.evribex.utils.ResponseManager;
import com.evribex.view.fragment.AppListFragment;
import com.evribex.view.fragment.ProcessDialogFragment;
import com.evribex.xml.CanvasXmlMessages;
import com.evribex.xml.IHandleXML;
import com.evribex.xml.WorkflowImageResponseParser;
import com.evribex.xml.XMLResponseHandler;
import com.evribex.xml.XMLResponseHandlerErrorOnly;
import com.evribex.xml.XMLResponseHandlerPaymentRequest;
import com.evribex.xml.XMLResponseHandlerSSOVerify;
import com.evribex.xml.XMLResponseHandlerSubmission;
import com.evribex.xml.XMLResponseHandlerSubmissionList;
import com.evribex.xml.XMLSimplePullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONObject;
import com.evribex.model.Sheet;

/***
 * Static helpers that perform the app's network requests.
 * 
 */
@SuppressLint("UseSparseArrays")
public class HTTPRequests
{

	private static final String TAG_NAME = "HTTPRequests";

	private static Context appContext = CanvasApplication.getContext();

	/**
	 * Plain holder pairing a server value ID and its server parent ID with a local entry ID and
	 * two indices; all fields are public and mutable.
	 */
	public static class EntryIndexObject
	{
		public long serverValueID = 0;
		public long serverParentID = 0;
		public int index = 0;
		public long entryID = 0;
		public int entryIndex = 0;
		public String value = "";

		public EntryIndexObject(long serverValueID, long serverParentID, int index, long entryID, int entryIndex, String value)
		{
			super();
			this.serverValueID = serverValueID;
			this.serverParentID = serverParentID;
			this.index = index;
			this.entryID = entryID;
			this.entryIndex = entryIndex;
			this.value = value;
		}
	}

	/** Requests a User Login.
	 * @param userName The user name to use.
	 * @param password The password to use.
	 * @return A new ResponseStatus instance with the {@link HttpResponse}
	 * details of the request.  A success is indicated when
	 * {@link ResponseStatus#isSuccess()} returns true. */
	public static ResponseStatus userLogin(String userName, String password) throws SyncDisconnectedError
	{
		// Starts the attempt counter at zero, so the alternate-server retry below runs at most
		// twice per login.
		return userLogin(userName, password, 0);
	}

	/**
	 * Sends the logon message to the services URL chosen for userName and interprets the reply.
	 * HTTP failures, empty payloads and server errors come back as a ResponseStatus. ResponseError
	 * and IOException also become a status carrying the exception message. SyncDisconnectedError
	 * is rethrown.
	 */
	public static ResponseStatus userLogin(String userName, String password, int userLoginAttemptCount) throws SyncDisconnectedError
	{
		try
		{
			Logger.logDebug("userLogin", TAG_NAME);

            // construct the login request message to send to the server
            long requestID = System.currentTimeMillis();
            // The same timestamp is sent as the request ID and is later compared with the reply's
            // request ID on the success path.
            String requestMessage = CanvasXmlMessages.createLogonMessage(userName, password, CanvasXmlMessages.createRequestID(requestID));
            Logger.logDebug("Login request created", "Login Request");

            // open the user's intended web services URL
            HttpResponse httpResponse = HTTPHelper.OpenHttpConnection2(HttpUtils.getServicesURL(userName), requestMessage);

            Logger.logDebug(httpResponse.responsePayload, "Login Response");

            // if we don't have an acceptable HTTP response code; then return it
            if (!httpResponse.isSuccess()) {
                return new ResponseStatus(httpResponse);
            }

            // check if response is empty
            if (httpResponse.responsePayload == null) {
                // A null payload with a successful HTTP status gets a fixed message; an empty
                // payload is handled separately further down.
                httpResponse.manualMessage = "Login failed, please try again";
                return new ResponseStatus(httpResponse);
            }

			// check if response payload is valid
			int responseLength = httpResponse.responsePayload.length();
			if (responseLength > 0)
			{
				// create an XML response handler to process the login response
				XMLResponseHandler xmlHandler = new XMLResponseHandler();
				if (xmlHandler.processXML(httpResponse.responsePayload, false))
				{
					// get the data processed by the XML response handler
					ResponseNode serverResponse = xmlHandler.getResponse();
					if (serverResponse != null)
					{
						String errorCode = serverResponse.getError();

						// no error code in the response
						if (errorCode == null)
						{
							// With no error element the HTTP status is returned as is. Config,
							// toolkits and notifications are not saved on this path.
							return new ResponseStatus(httpResponse);
						}

						// check if the request was unsuccessful, and return the
						// appropriate status
                        ResponseStatus responseInfo = new ResponseStatus(serverResponse);
                        // Only code 0 breaks out to the request-ID check and the saves below;
                        // every other code returns from inside the switch.
                        switch (responseInfo.errorCode)
                        {
                            case 0:
                                break;
                            case CanvasConstants.ServerErrorCode.EMAIL:
                                String webUrl = AppConfiguration.getWebServicesUrl();
                                // The retry against the other production server is skipped when
                                // the configured URL is one of the three hosts listed; there the
                                // error is returned directly.
                                if (!"demo.vendor.example".equalsIgnoreCase(webUrl)
                                        && !"beta.vendor.example".equalsIgnoreCase(webUrl)
                                        && !"dev.vendor.example".equalsIgnoreCase(webUrl))
                                {
                                    Logger.logAlways("User " + userName + " not found.  5000 error from: " + webUrl, TAG_NAME);
                                    userLoginAttemptCount++;
                                    // The counter bounds the recursion. Starting on the default
                                    // URL, the first 5000 switches to the alternate and retries. A
                                    // second 5000 switches back and makes shouldTryAlternateServer
                                    // return false, so the error is returned with the default URL
                                    // restored.
                                    if (userLoginAttemptCount <= 2)
                                    {
                                        if (shouldTryAlternateServer(userName))
                                        {
                                            return userLogin(userName, password, userLoginAttemptCount);
                                        }
                                    }
                                }
                                return responseInfo;
                            case CanvasConstants.ServerErrorCode.PASSWORD:
                                // Error 5001 clears the stored last-login value and persists the
                                // config before returning.
                                AppConfiguration.setLastLogin("");
                                AppConfiguration.saveConfigNoReload();
                                return responseInfo;
                            case 5100:
                                // 5100 error condition - an error occurred and expired string is available.
                                Expired expired = xmlHandler.getExpired();
                                // The expired data is stored statically on ProcessDialogFragment
                                // rather than in the returned status.
                                ProcessDialogFragment.setExpiredData(expired);
                                return responseInfo;
                            default:
                                return responseInfo;
                        }

						// validate request ID (to see that it matches our
						// request ID)
						if (!CanvasXmlMessages.checkRequestID(serverResponse.getRequestID(), requestID))
						{
							// This is caught below and turned into a status. setAuthUrlSaveConfig
							// saves only when the message is empty, so a mismatch does not persist
							// the config.
							throw new ResponseError("Server error - RequestID mismatch");
						}

						// save the config
						AppConfiguration.saveConfigNoReload();

						// save toolkits returned from login
                        Toolkit.saveToolkits(httpResponse.responsePayload);

						// save notifications
						AppEnvironment.getInstance().setSetupNotifications(GCNotification.saveNotifications(httpResponse.responsePayload));

						// Toolkits and notifications are both read from the raw login payload. The
						// notification flag stored here is what getUpdates later checks before
						// registering notifications with Android.
						return responseInfo;
					}
					else
					{
						httpResponse.manualMessage = appContext.getString(R.string.server_resp_no_details);
						Logger.logError(httpResponse.responsePayload, "server_resp_no_details");
						return new ResponseStatus(httpResponse);
					}
				}
				else
				{
					httpResponse.manualMessage = "Failure processing login response.";
					Logger.logAlways("Throwing failure processing login", "userLogin");
					return new ResponseStatus(httpResponse);
				}
			}
			else
			{
				httpResponse.manualMessage = "Failure extracting login response.";
				Logger.logAlways("Throwing responseError", "userLogin");
				return new ResponseStatus(httpResponse);
			}

		}
		catch (ResponseError re)
		{
			Logger.logAlways("Caught response error", "userLogin");
			Logger.logAlways(re.getMessage(), "userLogin");
			// The exception text becomes the failure reason; an empty message also saves the
			// config.
			return new ResponseStatus(setAuthUrlSaveConfig(re));
		}
		catch (SyncDisconnectedError e)
		{
			Logger.logAlways("Caught SyncDisconnectedError error", "userLogin");
			Logger.logAlways(e.getMessage(), "userLogin");
			// Rethrown unchanged, unlike the other failures, which become a status.
			throw e;
		}
		catch (IOException ie)
		{
			Logger.logAlways("Caught IOException error", "userLogin");
			Logger.logAlways(ie.getMessage(), "userLogin");
			Logger.logAndPrintStackTrace(ie, "userLogin");
			return new ResponseStatus(setAuthUrlSaveConfig(ie));
		}
	}

	/*** Creates a new account.
	 * @param emailAddress             Specifies the email address to use
	 * @param firstName      Specifies the first name to use
	 * @param lastName         Specifies the last name to use
	 * @param companyName   Specifies the company name to use
	 * @param password   Specifies the password to use
	 * @param bundleId       Specifies the bundle ID to use
	 * @param industry       Specifies the industry to use **/
	public static HttpResponse userSignup(String emailAddress, String firstName, String lastName, String companyName, String country,
			String phoneNumber, String password, String bundleId, String industry)
	{

        // The timestamp builds the request ID and is passed on so getHttpResponse can check the
        // reply's request ID against it.
        long requestTimeMillis = System.currentTimeMillis();

		// construct the create account request message to send to the server
		String requestMessage = CanvasXmlMessages.createSignupMessage(emailAddress, password, firstName, lastName, companyName, phoneNumber,
				country, CanvasXmlMessages.createRequestID(requestTimeMillis), bundleId, industry, 0);

		// send the request to the server
        return getHttpResponse(emailAddress, requestMessage, "UserSignup", requestTimeMillis);
	}

    // converts the user to an individual plan
    public static ResponseStatus convertUserToIndividualPlan(String emailAddress, String password) {
        // Any exception, not only IOException, becomes a failed status carrying the exception
        // details.
        try {
            long requestTimeMillis = System.currentTimeMillis();
            Logger.logDebug("convertUserToIndividualPlan", TAG_NAME);

            // Create request message
            String requestMessage = CanvasXmlMessages.convertToIndividualPlan(emailAddress, password, CanvasXmlMessages.createRequestID(requestTimeMillis));
            Logger.logDebug("Request created", "Convert user to Individual plan Request");
            Log.i(TAG_NAME, "Request to convert user to Individual plan");

            // Make server request
            HttpResponse httpResponse = getHttpResponse(emailAddress, requestMessage, "convertUserToIndividualPlan", requestTimeMillis);

            return new ResponseStatus(httpResponse);
        }
        catch (Exception e) {
            Logger.logAlways("Caught IOException error", "convertUserToIndividualPlan");
            Logger.logAlways(e.getMessage(), "convertUserToIndividualPlan");
            Log.e(TAG_NAME, "Exception is: " + e.getMessage());
            Logger.logAndPrintStackTrace(e, "convertUserToIndividualPlan");
            ResponseStatus ret = new ResponseStatus(e.getMessage());
            ret.setExceptionDetails(e);
            return ret;
        }
    }

	/***
	 * Requests and updates all the Forms that the User is allowed to access,
	 * along with images, reference data, defined lists, dispatches, workflows
	 * and submissions.
	 * 
	 * @param userName the user name to use
	 * @return A new ResponseStatus instance with the {@link HttpResponse}
	 * details of the request.  A success is
	 * a blank string or null is returned from {@link ResponseStatus#getFailureReason()}.
	 */
	public static ResponseStatus getUpdates(String userName, String password, boolean ensureValidUser, Handler updateHandler)
	{
		// Runs the sync steps in a fixed order: user check, forms, images, list update, list
		// columns, defined lists, dispatches, workflows, submissions, submission count, then the
		// upgrade check. Most steps run only while httpResponse.manualMessage is still empty, so a
		// failure text stops the later gated steps.
		Logger.logDebug("getUpdates", TAG_NAME);

		// One timestamp is shared by several requests. It is refreshed before each list-column
		// request and before the dispatch request. The defined-list and upgrade requests reuse
		// whatever value it last held, and so does the last-login stamp at the end.
		long requestTimeMillis = System.currentTimeMillis();
		HttpResponse httpResponse = new HttpResponse("");
		String requestMessage;

        // the intended web services URL to send the request to
        String servicesURL = HttpUtils.getServicesURL(userName);

		try
		{
			// verify the user's log in information
			if (ensureValidUser)
			{
                ProcessDialogFragment.sendUpdateMessage(updateHandler, R.string.msg_req_user);
				httpResponse = ProcessDialogFragment.ensureValidUser(requestTimeMillis);

				if (!httpResponse.isSuccess())
					return new ResponseStatus(httpResponse, "Authentication failed, please try again");
			}

			// if we're still good, send our formUpdateMessage to the server
			if ((!ensureValidUser || TextUtils.isEmpty(httpResponse.manualMessage)))
			{
                ProcessDialogFragment.sendUpdateMessage(updateHandler, R.string.msg_req_apps);

				requestMessage = CanvasXmlMessages.createFormUpdateMessage(CanvasXmlMessages.createRequestID(requestTimeMillis), userName, password);

                // first, reset the app lists in case there is data from the prior app list request
                AppLists.resetLists();

				// send the request to the server
				httpResponse = HTTPHelper.OpenHttpConnection2(servicesURL, requestMessage);

				if (!httpResponse.isSuccess())
					return new ResponseStatus(httpResponse, "Checking for apps failed, please try again");

				// process the payload
				httpResponse.manualMessage = ProcessDialogFragment.processPayload(httpResponse.responsePayload, true, requestTimeMillis, false).getFailureReason();

                ProcessDialogFragment.sendUpdateMessage(updateHandler, R.string.msg_save_from_def);
			}

			// next, if we're still good, download all of the form images
			if (httpResponse.manualMessage.length() == 0)
			{
                ProcessDialogFragment.sendUpdateMessage(updateHandler, R.string.msg_req_images);

                // The image sync result replaces manualMessage only when it is non-empty, so an
                // empty message stays empty on success.
                ImageSync imageSync = new ImageSync(appContext, userName, password);
				// now, download all of the form images and drawings
				String syncErrorMessage = imageSync.doImageSync();
				
				if (syncErrorMessage.length() > 0) {
					httpResponse.manualMessage = syncErrorMessage;
				}		
			}	

			// now, if we're still good, send our listUpdateMessage to the
			// server to get a list update
			if (httpResponse.manualMessage.length() == 0)
			{
                ProcessDialogFragment.sendUpdateMessage(updateHandler, R.string.msg_req_ref_data);

				requestMessage = CanvasXmlMessages.createListUpdateMessage(CanvasXmlMessages.createRequestID(requestTimeMillis), userName, password);

				// send the request to the server
				httpResponse = HTTPHelper.OpenHttpConnection2(servicesURL, requestMessage);

				if (!httpResponse.isSuccess())
					return new ResponseStatus(httpResponse, "List request failed, please try again");

                // process the payload
				httpResponse.manualMessage = ProcessDialogFragment.processPayload(httpResponse.responsePayload, true, requestTimeMillis, false).getFailureReason();

                ProcessDialogFragment.sendUpdateMessage(updateHandler, R.string.msg_save_ref_data);
			}

			// now, if we're still good, send requests to the server to get all of the list data (sorted by column)
			if (httpResponse.manualMessage.length() == 0)
			{
                // The progress message is sent once here only when lists exist; it is sent again
                // after every column request.
                if (AppLists.getListDB().size() > 0) {
                    ProcessDialogFragment.sendUpdateMessage(updateHandler, R.string.msg_save_ref_data);
                }

				// loop through each list/column
				for (int listDBI = 0; listDBI < AppLists.getListDB().size(); listDBI++)
				{
                    ListData listData = AppLists.getListDB().get(listDBI);

					// Lists whose columns are already loaded are skipped; every other list costs
					// one request per column.
					if (!listData.getColumnsLoaded())
					{
						// loop through each column in the list, and download its data
						for (int columnIndex = 0; columnIndex < listData.getColumnCount(); columnIndex++)
						{
                            // update the request time value for the request message
                            requestTimeMillis = System.currentTimeMillis();

							// create the message, and send the request to the server
							requestMessage = CanvasXmlMessages.createListColumnRequestMessage(CanvasXmlMessages.createRequestID(requestTimeMillis), listData, columnIndex);
							HttpResponse columnResponse = HTTPHelper.OpenHttpConnection2(servicesURL, requestMessage);

                            ProcessDialogFragment.sendUpdateMessage(updateHandler, R.string.msg_req_ref_data);

							// An HTTP failure or empty body for any column deletes that list's
							// files and aborts the whole sync, so earlier columns of that list are
							// not kept.
							if (!columnResponse.isSuccess() || TextUtils.isEmpty(columnResponse.responsePayload))
							{
                                // make sure that the list files are deleted after a failure
                                DataStoreHelper.deleteListFiles(listData.getID());

                                Logger.logAlways("Reference data request failed", TAG_NAME);
                                Logger.logAlways("HttpResponse.isSuccess() = " + columnResponse.isSuccess(), TAG_NAME);

								return new ResponseStatus(columnResponse, "Reference data request failed, please try again");
							}

                            // Column replies are normally raw column data. Only a payload starting
                            // with an XML declaration is parsed as an error response, and any
                            // error other than "0" aborts the sync.
                            if (columnResponse.responsePayload.startsWith("<?xml"))
                            {
                                XMLResponseHandlerErrorOnly xmlHandler = new XMLResponseHandlerErrorOnly();
                                xmlHandler.processXML(columnResponse.responsePayload);
                                ResponseNode response = xmlHandler.getResponse();

                                if (!response.getError().equals("0")) {
                                    return new ResponseStatus(response);
                                }
                            }

							// process the payload
							String columnMessage = ProcessDialogFragment.processListColumn(columnResponse.responsePayload, listData, columnIndex);
							if (columnMessage.length() > 0)
								httpResponse.manualMessage = columnMessage;
                        } // end columns in list loop
                    }
                }

                // Lists are reset again once all columns are fetched, as they were before the form
                // update request.
                AppLists.resetLists();
            }

			// if we are still good, then we will get data for our defined lists
			if (httpResponse.manualMessage.length() == 0)
			{
				// get data for our server - in tablet or phone mode
				ResponseStatus responseStatus = HTTPHelper.makeServerRequest(userName, CanvasXmlMessages.createDefinedListRequestMessage(CanvasXmlMessages
                            .createRequestID(requestTimeMillis), userName, password, DefinedListUtils.DEFINED_LIST_EMPLOYEE_LIST_ID), "Error Requesting Defined Lists");
				
				// A failed -1 request returns at once; the -2 and -3 requests below parse their
				// payload without checking the status.
				if (!responseStatus.isSuccess())
				{
					return responseStatus;
				}

				// parse response as normal
				DefinedListUtils.parseServerResponse(responseStatus.originalHttpResponseObject.responsePayload, DefinedListUtils.DEFINED_LIST_EMPLOYEE_LIST_ID);
			}
			
			// get data for our server - phone mode special one-time request
			if (httpResponse.manualMessage.length() == 0)
			{
				// The selector (-1, -2 or -3) must be the same in the request message and in
				// parseServerResponse.
				ResponseStatus responseStatus = HTTPHelper.makeServerRequest(userName, CanvasXmlMessages.createDefinedListRequestMessage(CanvasXmlMessages
							.createRequestID(requestTimeMillis), userName, password, DefinedListUtils.DEFINED_LIST_LOCATION_LIST_ID), "Error Requesting Defined Lists");
				
				DefinedListUtils.parseServerResponse(responseStatus.originalHttpResponseObject.responsePayload, DefinedListUtils.DEFINED_LIST_LOCATION_LIST_ID);
			}
			
			// download follow-up form list if it is not blank
			if (AppConfiguration.getFollowUpFormID().length() > 0)
			{
				// Runs whenever a follow-up form ID is configured; it is not gated on
				// manualMessage.
				ResponseStatus responseStatus = HTTPHelper.makeServerRequest(userName, CanvasXmlMessages.createDefinedListRequestMessage(CanvasXmlMessages
							.createRequestID(requestTimeMillis), userName, password, DefinedListUtils.DEFINED_LIST_FOLLOWUP_TYPE_LIST_ID), "Error Requesting Defined Lists");
				
				DefinedListUtils.parseServerResponse(responseStatus.originalHttpResponseObject.responsePayload, DefinedListUtils.DEFINED_LIST_FOLLOWUP_TYPE_LIST_ID);
			}
			
			// now, if we're still good, send our dispatchUpdateMessage to the server to get new dispatch data
			// and to deliver any unsent dispatch actions if needed
			if (httpResponse.manualMessage.length() == 0 && !AppConfiguration.getToolkitOnly())
			{
                // update the request time value for the request message
                requestTimeMillis = System.currentTimeMillis();

                // Dispatches, like workflows and submissions below, are skipped entirely in
                // toolkit-only mode.
                ProcessDialogFragment.sendUpdateMessage(updateHandler, R.string.msg_req_dispatches);

				// send the message, and save the server response
				requestMessage = CanvasXmlMessages.createDispatchUpdateMessage(CanvasXmlMessages.createRequestID(requestTimeMillis));
				httpResponse = HTTPHelper.OpenHttpConnection2(servicesURL, requestMessage);

				// if we don't have a response, then we have a communication
				// error
				if (httpResponse.responsePayload == null)
				{
					// Only a null payload counts as failure here; the HTTP status code is not
					// checked.
					httpResponse.manualMessage = "Dispatch request failed, please try again";
					return new ResponseStatus(httpResponse);
				}

				// now, process the dispatches and save our response data
				httpResponse.manualMessage = ProcessDialogFragment.processDispatches(httpResponse.responsePayload, requestTimeMillis, userName, password, updateHandler);

				// look for pending dispatch log files in the concealed directory
				File concealedDirectory = new File(AppEnvironment.getInstance().getConcealedDirectory());
				if (concealedDirectory.exists())
				{
					// Pending dispatch_*.dml files in the concealed directory trigger a second
					// dispatch update request, after which processDispatchUpload handles the
					// upload result.
					String[] dispatchLogFileNames = concealedDirectory.list(new CanvasFileFilter("dispatch_", ".dml"));

					// is there a dml file?
					if (dispatchLogFileNames.length > 0)
					{
						// make request to server - this will send all the updates
						httpResponse = HTTPHelper.OpenHttpConnection2(servicesURL, CanvasXmlMessages.createDispatchUpdateMessage(CanvasXmlMessages.createRequestID(requestTimeMillis)));

						if (httpResponse.responsePayload == null)
						{
							httpResponse.manualMessage = "Dispatch request failed, please try again";
							return new ResponseStatus(httpResponse);
						}

						ResponseStatus responseStatus = ProcessDialogFragment.processDispatchUpload();
						if (!responseStatus.isSuccess())
							return responseStatus;
					}
				}
			}

			// we only continue if we are still successful in the sync.
			if (httpResponse.manualMessage.length() != 0)
				return new ResponseStatus(httpResponse);
			
			// get workflow updates if enabled
			if (AppConfiguration.getWorkflowEnabled() && !AppConfiguration.getToolkitOnly()) {

                ProcessDialogFragment.sendUpdateMessage(updateHandler, R.string.msg_req_workflows);

                // Sync workflows
                WorkFlowSync workFlowSync = new WorkFlowSync(userName,updateHandler);
				// The workflow sync result overwrites manualMessage, so a workflow error turns the
				// status built next into a failure.
				httpResponse.manualMessage = workFlowSync.doWorkFlowSync();
			}
			// From here, success is tracked in responseStatus rather than in
			// httpResponse.manualMessage.
			ResponseStatus responseStatus = new ResponseStatus(httpResponse);

			// download submissions
			if (responseStatus.isSuccess() && ! AppConfiguration.getToolkitOnly()) {
                ProcessDialogFragment.sendUpdateMessage(updateHandler, R.string.msg_req_submissions);
				responseStatus = SubmissionSync.downloadSubmissions(userName, false);
			}
			
			// update the available submission count
            if (responseStatus.isSuccess() && ! AppConfiguration.getToolkitOnly()) {

                ProcessDialogFragment.sendUpdateMessage(updateHandler, R.string.msg_req_submissions);
                responseStatus = SubmissionSync.getAvailableSubmissionCount(userName);
            }

            // set up our notifications with Android OS
            if (AppEnvironment.getInstance().getSetupNotifications()) {
                // Runs even when the submission steps failed, using the flag stored at login.
                GCNotificationHelper.setupNotifications();
            }

            // a failed submission step ends the sync with its status
            if (!responseStatus.isSuccess())
                return responseStatus;

			
			if (responseStatus.isSuccess())
			{
				// check to see if an update is available
				requestMessage = CanvasXmlMessages.createAppUpgradeMessage(CanvasXmlMessages.createRequestID(requestTimeMillis));
				httpResponse = HTTPHelper.OpenHttpConnection2(servicesURL, requestMessage);
				
				if (httpResponse.responsePayload == null)
					return new ResponseStatus("App upgrade failed, please try again");
				
				httpResponse.manualMessage = ProcessDialogFragment.processPayload(httpResponse.responsePayload, true, requestTimeMillis, false).getFailureReason();

                // Any failure text containing the digits 9001 is copied into responseCode as 9001.
                // A containing match is enough; the text need not equal the code.
                if (httpResponse.manualMessage.contains(String.valueOf(CanvasConstants.ServerErrorCode.UPGRADE_NEEDED))) {
                    httpResponse.responseCode = CanvasConstants.ServerErrorCode.UPGRADE_NEEDED;
                }
			}
		}
		catch (Exception e)
		{
			// Any exception ends the sync with its message, and last-login is not updated.
			ResponseStatus responseStatus = new ResponseStatus(e.getMessage());
			responseStatus.setExceptionDetails(e);
			Logger.logAndPrintStackTrace(e, TAG_NAME);
			return responseStatus;
		}

		// Last-login is stamped only when the final step left no message. It records the last
		// request timestamp, not the start of the sync.
		if (httpResponse.manualMessage.length() == 0)
			AppConfiguration.setLastLogin(String.valueOf(requestTimeMillis));

		// The returned status is built from httpResponse; failures from the submission steps were
		// returned above.
		return new ResponseStatus(httpResponse);
	}

	/***
	 * Uploads a Response XML String.
	 * 
	 * @param data Specifies the XML data to upload**/
	public static HttpResponse uploadResponse(StringBuffer data) {

        long requestTimeMillis = System.currentTimeMillis();

		// create the xml upload request message to send to the server
		String requestMessage = CanvasXmlMessages.createResultFormMessage(data, CanvasXmlMessages.createRequestID(requestTimeMillis));

		// process the server request
        return getHttpResponse(AppConfiguration.getUsername(), requestMessage, "uploadResponse", requestTimeMillis);
	}

    /**
     * Uses a plain XMLResponseHandler for the reply.
     */
    public static HttpResponse getHttpResponse(String serialOrEmail, String requestMessage, String requestDescription, long requestTimeMillis) {
        return getHttpResponse(serialOrEmail, requestMessage, requestDescription, requestTimeMillis, new XMLResponseHandler());
    }

    // common code that is shared between some of the httpRequests: sends the request and
    // checks the response with the given XML handler
    public static HttpResponse getHttpResponse(String serialOrEmail, String requestMessage, String requestDescription, long requestTimeMillis, IHandleXML xmlHandler) {
        // Result convention: an empty manualMessage means success. Otherwise it holds the failure
        // text, and responseCode may hold the server error code. Exceptions are caught and their
        // message stored.
        Logger.logDebug(requestDescription, TAG_NAME);

        HttpResponse httpResponse = new HttpResponse("");

        // the intended web services URL to send the request to
        String servicesURL = HttpUtils.getServicesURL(serialOrEmail);

        // Send request to server
        try {
            httpResponse = HTTPHelper.OpenHttpConnection2(servicesURL, requestMessage);

            // now, we need to know if the payload is empty (didn't work)
            if (httpResponse.responsePayload == null) {
                httpResponse.manualMessage = requestDescription + " failed, please try again";
            }

            // Returns before any XML parsing when the HTTP layer already set a message, or when
            // the null-payload message above was set.
            if (!CanvasUtils.isEmpty(httpResponse.manualMessage)) {
                return httpResponse;
            }

            Logger.logDebug(String.format("Response from %s: %s", requestDescription, httpResponse.responsePayload), TAG_NAME);

            if (!TextUtils.isEmpty(httpResponse.responsePayload)) {
                if (xmlHandler.processXML(httpResponse.responsePayload, false)) {
                    ResponseNode response = xmlHandler.getResponse();
                    if (response != null) {
                        // The server error code must be numeric. Non-numeric text makes
                        // Integer.valueOf throw, and the catch below keeps the exception message
                        // as the failure text.
                        if (response.getError() != null && !response.getError().equals("0")) {
                            httpResponse.responseCode = Integer.valueOf(response.getError());
                            httpResponse.manualMessage = response.getErrorDesc();
                            httpResponse.setResponseTitle(response.getErrorTitle());
                        } else if (response.getError() == null) {

                            httpResponse.manualMessage = response.getErrorDesc() != null ? response.getErrorDesc()
                                    : requestDescription + ": " + appContext.getString(R.string.server_resp_no_details);
                            httpResponse.setResponseTitle(response.getErrorTitle());
                        } else {
                            // validate the request ID
                            if (!CanvasXmlMessages.checkRequestID(response.getRequestID(), requestTimeMillis)) {
                                httpResponse.manualMessage = String.format("Server error - RequestID mismatch for %s", requestDescription);
                            } else {
                                // Explicitly cleared so callers see success.
                                httpResponse.manualMessage = "";
                            }
                        }
                    } else {
                        httpResponse.manualMessage = requestDescription + ": " + appContext.getString(R.string.server_resp_no_details);
                    }
                } else {
                    httpResponse.manualMessage = String.format("Failure processing response for %s.", requestDescription);
                }
            } else {
                httpResponse.manualMessage = requestDescription + ": " + appContext.getString(R.string.server_resp_failure_extracting);
            }
        } catch (Exception e) {
            httpResponse.manualMessage = e.getMessage();
            Logger.logAlways(requestDescription + ": exception occurred.", TAG_NAME);
            Logger.logException(e);
        }

        if (httpResponse.manualMessage.length() > 0) {
            Logger.logAlways(requestDescription + " returned: " + httpResponse.manualMessage, TAG_NAME);
        }
        return httpResponse;
    }

	/**
	 * Fetches the workflow history data for a given submission guid.
	 * 
	 * @param workflowID
	 *            The unique identifier of the workflow
	 * @param output
	 *            Specifies the vector to store the workflow history records
	 * @param guid
	 *            Specifies the submission guid to use to look up records.
	 */
	public static HttpResponse workflowHistoryRequest(int workflowID, Vector output, String guid) {

        long requestTimeMillis = System.currentTimeMillis();

		// create the workflow history request message to send to the server
		String requestMessage = CanvasXmlMessages.createWorkflowHistoryMessage(CanvasXmlMessages.createRequestID(requestTimeMillis), guid,	workflowID);

        // The records reach output through the handler's processXML call inside getHttpResponse;
        // there is no separate parse step.
        return getHttpResponse(AppConfiguration.getUsername(), requestMessage, "WorkFlow History Request", requestTimeMillis, new XMLResponseHandlerSubmissionList(output, true));
	}

	/**
	 * Uploads asset data for a file to the server.
	 */
	public static HttpResponse uploadContent(StringBuffer xmlSelectionData) {

        long requestTimeMillis = System.currentTimeMillis();

		// create the file upload request message to send to the server
		String requestMessage = CanvasXmlMessages.createContentUploadMessage(xmlSelectionData, CanvasXmlMessages.createRequestID(requestTimeMillis));

        return getHttpResponse(AppConfiguration.getUsername(), requestMessage, "Upload Content", requestTimeMillis);
	}

	public static ResponseStatus uploadDispatchStatuses(StringBuffer xmlSelectionData) {

        long requestTimeMillis = System.currentTimeMillis();

		// create the dispatch status update message to send to the server
		String requestMessage = CanvasXmlMessages.createDispatchStatusUpdateMessage(xmlSelectionData,
                CanvasXmlMessages.createRequestID(requestTimeMillis));

        return new ResponseStatus(getHttpResponse(AppConfiguration.getUsername(), requestMessage, "Upload Dispatch Statuses", requestTimeMillis));
	}

	/**
	 * Fetches a submission from the server.
	 * 
	 * @param formID
	 *            Specifies the access key to use
	 * @param guid
	 *            Specifies the submission guid to use to look up records.
	 * @param setNewEntryID
	 *            Used when editing entries to a new copy - if this is true, it
	 *            will not use the server's entry ids but create new ones.
	 * @return the HttpResponse of the request; its manualMessage holds the
	 *         failure reason, if any
	 */
	public static HttpResponse submissionRequest(String formID, String guid, boolean setNewEntryID, boolean isDispatch) {

        long requestTimeMillis = System.currentTimeMillis();

		// create the submission request message
		String requestMessage = CanvasXmlMessages.createSubmissionGetMessage(CanvasXmlMessages.createRequestID(requestTimeMillis), formID, guid);
		HttpResponse httpResponse = getHttpResponse(AppConfiguration.getUsername(), requestMessage, "submissionRequest", requestTimeMillis);

		// Stops on any failure or empty body. The payload was already parsed once by the default
		// handler and is parsed again below into DispatchItems.
		if (!httpResponse.isSuccess() || TextUtils.isEmpty(httpResponse.responsePayload)) {
			return httpResponse;
		}
		
		// parse the submission response
		Vector<DispatchItem> dispatchItemVector = new Vector<DispatchItem>();
		XMLResponseHandlerSubmission xmlHandler = new XMLResponseHandlerSubmission(dispatchItemVector);
		// If parsing fails or yields no items, the successful response is returned unchanged and
		// no current response is set.
		if (xmlHandler.processXML(httpResponse.responsePayload)) {
			// only the first submission returned is used
			for (DispatchItem item : dispatchItemVector) {

				Form form = Form.findForm(formID);

				// This replaces the app-wide current response. buildEntryFromDispatchItem reads it
				// back through ResponseManager.
				ResponseManager.setCurrentResponse(new Response(form));
				Response currentResponse = ResponseManager.getCurrentResponse();
				currentResponse.setCreatedUTCTime(0);

				// set the correct GUID for uploading
				if (setNewEntryID) {
					// A new copy gets a random GUID instead of the server submission's GUID.
					currentResponse.setGUID(UUID.randomUUID().toString());
                    // Clear out the followUp items if this is a new copy.
                    item.getFollowUps().clear();
				} else {
					currentResponse.setGUID(item.getGUID());
				}

				currentResponse.setDescription(item._description);
				currentResponse.setSectionStartIndex(0);
				currentResponse.setSheetStartIndex(0);

				currentResponse.setWorkFlowId(form.getWorkFlowID());

				int isEdit;
				// Create a new copy if this is a new copy
				if (setNewEntryID) {
					isEdit = 0;
				} else {
					isEdit = 1;
				}
				// The edit flag is 1 when editing the server record and 0 for a new copy; a new
				// copy also drops the department ID.
				currentResponse.setEdit(isEdit);
				if (setNewEntryID) {
					currentResponse.setDepartmentID("");
				} else {
					currentResponse.setDepartmentID(item._departmentID);
				}
				currentResponse.createXML("", false);

				// Both maps are keyed by server value ID; when an ID repeats, the last entry's
				// value wins.
				HashMap<Long, String> itemValueHashMap = new HashMap<Long, String>();
				
				HashMap<Long, String> itemEntryResponseIDHashMap = new HashMap<Long, String>();//used to match up item entries and their respected entry responses

				for (DispatchItem.DispatchItemEntry itemEntry : item.getEntries()) {
					itemValueHashMap.put(itemEntry.getServerValueID(), itemEntry.getValue());
					itemEntryResponseIDHashMap.put(itemEntry.getServerValueID(),itemEntry.getEntryID());
				}
				
				HashMap<String, ArrayList<EntryIndexObject>> entryIndexHashMap = new HashMap<String, ArrayList<EntryIndexObject>>();

				// Entries are built in server order. A child links to its key parent only if the
				// parent was built earlier, because the key-ID lookup scans responses already
				// added.
				for (DispatchItem.DispatchItemEntry itemEntry : item.getEntries()) {
                    buildEntryFromDispatchItem(entryIndexHashMap, itemValueHashMap,itemEntryResponseIDHashMap,item,form,itemEntry,setNewEntryID,isDispatch, currentResponse);
				}

                // Follow-ups with server value ID 0 go on the whole response. Those with a
                // positive ID are attached to the matching entry inside
                // buildEntryFromDispatchItem.
                for (FollowUp fu : item.getFollowUps()) {
                    if (fu.getServerValueID() == 0) {
                        currentResponse.getFollowUps().add(fu);
                    }
                }

				// Save XML and set initial response object
				if(DataStoreHelper.loadResponseFromDataString(currentResponse.createXML("", false),""))
				{
				    // Parent values are filled, and the message cleared, only when the rebuilt XML
				    // loads.
				    setParentValues(form, currentResponse);
					httpResponse.manualMessage = "";
				}
				break;
			}

		}

        return httpResponse;
	}
	
	private static void setParentValues(Form form, Response response) {
	    // Any message from loadLists skips parent linking entirely.
	    String loadLists = ProcessDialogFragment.loadLists(form.getFormID());
		if(loadLists.length()>0)
			return;
	    for(ResponseData data : response.getAllResponses())
	    {
	        // Only entries that reference another entry get a parent value; a missing parent is
	        // skipped.
	        if(data.getEntry().getRefEntryID() > 0)
	        {
	            ResponseData parent = response.getResponseForEntry(data.getEntry().getRefEntryID(), data.getKeyID());
	            if(parent == null)
	                continue;
	            data.setParentValue(parent.getValue());
	            data.setParentIndex(parent.getIndex());
	        }
	    }
	}


    /**
     * Stores the parsed PaymentIntegration on AppEnvironment. A successful request that yields no
     * integration is reported with the same message as a failed one.
     */
    public static ResponseStatus paymentRequest(String data) {

        long requestTimeMillis = System.currentTimeMillis();

        // create the payment request message
        String requestMessage = CanvasXmlMessages.createPaymentRequest(AppConfiguration.getUsername(), AppConfiguration.getUserPassword(), CanvasXmlMessages.createRequestID(requestTimeMillis), data);

        HttpResponse httpResponse = getHttpResponse(AppConfiguration.getUsername(), requestMessage, "Payment Request", requestTimeMillis);

        if (httpResponse.isSuccess()) {
            XMLResponseHandlerPaymentRequest xmlHandler = new XMLResponseHandlerPaymentRequest();
            if (xmlHandler.processXML(httpResponse.responsePayload)) {
                PaymentIntegration paymentIntegration = xmlHandler.getPaymentIntegration();
                if (paymentIntegration != null) {
                    AppEnvironment.getInstance().setPaymentIntegration(paymentIntegration);
                    return new ResponseStatus(httpResponse);
                }
            }
        }

        // This overwrites any server error text set by getHttpResponse.
        httpResponse.manualMessage = "Error obtaining payment credentials, please try again";
        return new ResponseStatus(httpResponse);
    }

	/**
	 * Sends Feedback to the server.
	 * 
	 * @param data
	 *            Specifies the Feedback to send to the server
	 * @return the ResponseStatus of the request
	 */
	public static ResponseStatus feedbackResponse(String data) {

        long requestTimeMillis = System.currentTimeMillis();

		// create the feedback request message to send to the server
		String requestMessage = CanvasXmlMessages.createFeedbackMessage(data, CanvasXmlMessages.createRequestID(requestTimeMillis));

        return new ResponseStatus(getHttpResponse(AppConfiguration.getUsername(), requestMessage, "Feedback Response", requestTimeMillis));
	}
	
	public static HttpResponse verifySSOResponse(String email)
	{
		// Returned as is when an exception is thrown before getHttpResponse returns.
		HttpResponse httpResponse = new HttpResponse("SSO verification request failed");

        try {
            long requestTimeMillis = System.currentTimeMillis();
            String requestMessage = CanvasXmlMessages.createVerifySSOMessage(email, CanvasXmlMessages.createRequestID(requestTimeMillis));
            XMLResponseHandlerSSOVerify xmlHandler = new XMLResponseHandlerSSOVerify();

            httpResponse = getHttpResponse(email, requestMessage, "verifySSOResponse", requestTimeMillis, xmlHandler);

            // processResponseForError replaces whatever message getHttpResponse set; responseCode
            // still holds the code parsed there.
            httpResponse.manualMessage = ProcessDialogFragment.processResponseForError(httpResponse.responsePayload, requestTimeMillis);

            // additional processing of the response using the xmlHandler if there isn't a top-level error.
            if (TextUtils.isEmpty(httpResponse.manualMessage)) {
                if (!xmlHandler.processXML(httpResponse.responsePayload)) {
                    httpResponse.manualMessage = "Error verifying SSO configuration, please try again";
                }
            }
            else if (httpResponse.responseCode == CanvasConstants.ServerErrorCode.EMAIL) {
                // Retries only after switching from the default to the alternate URL. Starting on
                // the alternate, the URL switches back and no retry happens, so this recurses at
                // most once.
                if (shouldTryAlternateServer(email)) {
                    return verifySSOResponse(email);
                }
            }
        } catch (final Exception e) {
            Logger.logException(e);
        }
        return httpResponse;
	}

    // Switches between the default and the alternate web services URL.
    // Returns true only when switching from the default to the alternate one.
    private static boolean shouldTryAlternateServer(String user)
    {
        String configWebUrl = AppConfiguration.getWebServicesUrl();
        Logger.logAlways("User " + user + " not found.  5000 error from: " + configWebUrl, TAG_NAME);
        String serr = "serverErr == " + 5000 + ".  Setting URL from: " + configWebUrl + " to: ";
        // Comparisons ignore case; any other configured URL is left unchanged and returns false.
        if(configWebUrl.equalsIgnoreCase("services.vendor.example"))
        {
            Logger.logAlways(serr + CanvasConstants.WEBSERVICES_URL_ALTERNATE,TAG_NAME);
            AppConfiguration.setWebServicesUrl(CanvasConstants.WEBSERVICES_URL_ALTERNATE);
            return true;
        }
        else if(configWebUrl.equalsIgnoreCase(CanvasConstants.WEBSERVICES_URL_ALTERNATE))
        {
            Logger.logAlways(serr + "services.vendor.example",TAG_NAME);
            // Switching back does not lead to a retry; the caller returns the error with the
            // default URL restored.
            AppConfiguration.setWebServicesUrl("services.vendor.example");
        }
        return false;
    }
	
	/**
	 * Empty values and entry type 9 pass without checks. Types 2, 201 and 1 must parse as numbers,
	 * and email-style entries must hold a valid address.
	 */
	public static boolean isFieldValid(Entry entry, String value)
	{
		
		if (TextUtils.isEmpty(value)) {
			return true;
		}
			
		int entryType = entry.getEntryType();
		if (entryType == Entry.Type.STATIC_TEXT) {
			return true;
		}
		
		
		if (entryType == Entry.Type.DECIMAL) {
			// check decimal entry for Alpha characters
			try {
				value = value.replace(" ", "");
                // Spaces are stripped first, so "1 234" is accepted as 1234. The default locale
                // decides the decimal and grouping separators.
                NumberFormat.getInstance(Locale.getDefault()).parse(value).doubleValue();
			} catch (Exception e) {
				Logger.logAlways("Decimal value checking conversion error: "  + e.toString() + ", input: " + value + ".", TAG_NAME);
				return false;
			}
		} else if (entryType == Entry.Type.CURRENCY) {
			// check currency entry for Alpha characters
			try {
				value = value.replace(" ", "");
				// A value of only spaces becomes empty here and is accepted.
				if (!TextUtils.isEmpty(value)) {
					CalculationUpdater.parseCurrencyField(value);
				}
			} catch (Exception e) {
				Logger.logAlways("Currency value checking conversion error: "  + e.toString() + ", input: " + value + ".", TAG_NAME);
				return false;
			}
		} else if (entryType == Entry.Type.INTEGER) {
			// check integer field for Alpha characters
			try {
				// Spaces are not stripped here, so "1 234" fails as an integer while passing as a
				// decimal; values outside the long range also fail.
				Long.parseLong(value);
			} catch (Exception e) {
				Logger.logAlways("Integer value checking conversion error: "  + e.toString() + ", input: " + value, null);
				return false;
			}
		} 

		// email entries and email-styled text entries must hold a valid address
		if (entryType == Entry.Type.EMAIL_ADDRESS || (entryType == Entry.Type.TEXT && entry.getStyle() == Entry.TextStyle.EMAIL_ADDRESS)) {
			if (!CanvasUtils.validateEmailAddress(value))
				return false;
		}
		
		return true;
	}


    /**
     * Creates one ResponseData for a server entry, adds it to response, then sets its value,
     * server IDs, key parent, display state and follow-ups.
     */
    @SuppressLint("SwitchIntDef")
    public static void buildEntryFromDispatchItem(HashMap<String, ArrayList<EntryIndexObject>> entryIndexHashMap, HashMap<Long, String> itemValueHashMap, HashMap<Long, String> itemEntryResponseIDHashMap, 
            DispatchItem dispatchItem, Form form, DispatchItem.DispatchItemEntry itemEntry, boolean isNewCopy, boolean isDispatch, Response response)
    {
        String value = "";
        
        Entry entry = form.getEntry(Integer.parseInt(itemEntry.getEntryID()));
        //  remove any prior attached photos upon creating a new copy of a record.
        if(isNewCopy)
        {
            itemEntry.getExtras().clear();
        }
        // create the response data and set the value (if present)
        ResponseData resp = new ResponseData(entry, ResponseManager.getCurrentResponse(),itemEntry.getExtras());
        response.addResponse(resp);

        value = itemEntry.getValue();

        // An empty value on an entry marked not displayed falls back to the entry default; a null
        // displayed flag keeps it empty.
        if (value.length() == 0 && itemEntry.displayed != null && !itemEntry.displayed) {
            value = entry.getDefaultValue();
        }

        // image and drawing entries need special handling
        if (!TextUtils.isEmpty(value)) {
            if (isDispatch) {
                switch (entry.getEntryType()) {
                    case Entry.Type.PICTURE_CAPTURE:
                    case Entry.Type.SIGNATURE_CAPTURE:
                        if (!isNewCopy) {
                            // For an edit, image values become EDIT_NO_CHANGE. The exception is a
                            // multi-photo entry valued "Captured", which keeps its value and gets
                            // one EDIT_NO_CHANGE extra at index 1 if the server sent none. A new
                            // copy clears the image value.
                            if (entry.isMultiPhotoCapture() && itemEntry.getValue().equalsIgnoreCase("Captured")) {
                                if (itemEntry.getExtras().size() == 0) {
                                    ResponseDataExtra extraData = new ResponseDataExtra(ResponseDataExtra.EXTRA_TYPE_IMAGE);
                                    extraData.setValue(CanvasConstants.EDIT_NO_CHANGE);
                                    extraData.setIndex(1);
                                    itemEntry.getExtras().add(extraData);
                                }
                            } else {
                                value = CanvasConstants.EDIT_NO_CHANGE;
                            }
                        } else {
                            value = "";
                        }
                        break;
                    case Entry.Type.CHARGE:
                        if (entry.getEntryType() == Entry.Type.CHARGE && isNewCopy) {
                            value = "";
                        }
                        break;
                    case Entry.Type.DRAWING:
                        // Drawings become JPEG files in both dispatch and non-dispatch mode.
                        // Outside dispatch mode, all other types keep the server value.
                        value = buildDrawingEntry(resp, value);
                        break;
                }// end of switch
            }
            else if (entry.getEntryType() == Entry.Type.DRAWING){
                value = buildDrawingEntry(resp, value);
            }
        }
        // invalid field values are cleared
        resp.setEntryValue((form.getSheet(Long.parseLong(entry.getEntryParentSheet().getSheetID())).getSheetType() == Sheet.Sheet_TYPE_Multiple || TextUtils.isEmpty(value) || isDispatch || isNewCopy || isFieldValid(entry, value)) ? value : null);
        resp.setServerValueID(itemEntry.getServerValueID());
        resp.setServerKeyValueID(itemEntry.getServerParentID());

        if (itemEntry.displayed != null ) resp.setDisplayed(itemEntry.displayed);

        // The key parent is linked only when its server ID is positive and present in the value
        // map. The key ID comes from the first already-built response with that server value ID.
        if (itemValueHashMap.get(itemEntry.getServerParentID()) != null && itemEntry.getServerParentID() > 0) {
            resp.setKeyValue(itemValueHashMap.get(itemEntry.getServerParentID()));

            for (ResponseData data : response.getAllResponses())
            {
                if (data.getServerValueID() == itemEntry.getServerParentID())
                {
                    resp.setKeyID(data.getID());
                    break;
                }
            }
        }

        //  evaluate the display conditions when no displayed state was provided
        if (itemEntry.displayed == null) itemEntry.displayed = Entry.passesConditionTests(resp);
        if (resp.getEntry().getRefEntryID() > 0)
        {
            ResponseData parentData = response.getEntryFromTree(resp.getEntry().getRefEntryID(), resp.getKeyID());
            // A missing parent leaves the parent value and index unset.
            if (parentData != null) {
                resp.setParentValue(parentData.getValue());
                resp.setParentIndex(parentData.getIndex());
            }
        }
        // The computed display state was also written back onto itemEntry above, so later lookups
        // of this item see it.
        resp.setDisplayed(itemEntry.displayed);

        for (FollowUp fu : dispatchItem.getFollowUps()) {
            // Only follow-ups with a positive server value ID attach here, and only to the entry
            // with the same server value ID.
            if (fu.getServerValueID() > 0) {
                if (fu.getServerValueID() == resp.getServerValueID()) {
                    resp.getFollowUps().add(fu);
                }
            }
        }
    }

    /**
     * Decodes a base64 drawing, writes it as a JPEG to the image directory and records the path on
     * resp. Returns the path when editing as new, and EDIT_NO_CHANGE otherwise. On any failure the
     * input value is returned untouched.
     */
    private static String buildDrawingEntry(ResponseData resp, String value) {
        try {
            // the value is base64 encoded -
            // decode it into a bitmap, and then convert to a jpg
            byte[] jpgByteArray = null;
            String base64String = value;
            String filePath = "";

            String dir = AppEnvironment.getImageDirectory();
            File secDir = new File(dir);
            // A plain file at the image path is deleted so the directory can be created in its
            // place.
            if (!secDir.isDirectory()) {
                secDir.delete();
            }
            if (!secDir.exists()) {
                secDir.mkdir();
            }

            // construct the filename
            String file = "draw_" + Long.toString(System.currentTimeMillis()) + ".jpg";

            File sfile = new File(secDir, file);
            // Files are named draw_<millis>.jpg. A second drawing in the same millisecond deletes
            // the earlier file; FileOutputStream recreates it either way.
            if (sfile.exists()) {
                sfile.delete();
            } else {
                sfile.createNewFile();
            }

            jpgByteArray = Base64.decode(base64String, Base64.DEFAULT);
            Bitmap drawingBitmap = BitmapFactory.decodeByteArray(jpgByteArray, 0, jpgByteArray.length);
            FileOutputStream fos = new FileOutputStream(sfile.getPath());
            // A payload that is not a decodable image gives a null bitmap, which throws here and
            // is caught below.
            drawingBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();

            filePath = sfile.getAbsolutePath();

            resp.setDrawingPath(filePath);
            value = (AppEnvironment.getInstance()._isEditingExistingSubmissionAsNew) ? resp.getDrawingPath() : CanvasConstants.EDIT_NO_CHANGE;
        } catch (Exception e1) {
            Logger.logAlways("Invalid Image: unable to decode image string.", "Form");
        }
        return value;
    }

    /**
     * Fetches workflow images and attaches each to the matching ResponseData of the current
     * response. imageIDs is comma-separated, and its positions line up with the returned images.
     */
    public static ResponseStatus workflowImagesRequest(long workflowID, String imageIDs)
    {
        ResponseStatus returnVal;

        try
        {
            String user = AppConfiguration.getUsername();
            String password = AppConfiguration.getUserPassword();
            WorkflowImageSync imageSync = new WorkflowImageSync(appContext, user, password);

            Vector<WorkflowImageResponseParser.WorkflowImage> images = imageSync.doImageRequest(workflowID, imageIDs);

            String dir = AppEnvironment.getImageDirectory();
            File secDir = new File(dir);
            if (!secDir.isDirectory()) {
                secDir.delete();
            }
            if (!secDir.exists()) {
                secDir.mkdir();
            }

            Response response = ResponseManager.getCurrentResponse();
            int index = -1;
            // For multi-photo entries the value at the image's position is the extra index, e.g.
            // "2,5" sends the first image to extra 2 and the second to extra 5.
            String[] imageValues = imageIDs.split(",");

            for (WorkflowImageResponseParser.WorkflowImage img : images)
            {
                // Starts at -1 and is incremented first, so the first image uses position 0.
                index++;
                // construct the filename
                String file = "wf_img_" + Long.toString(System.currentTimeMillis()) + ".jpg";

                // Same millisecond naming as drawings; a collision replaces the earlier file.
                File sfile = new File(secDir, file);
                if (sfile.exists()) {
                    sfile.delete();
                }
                sfile.createNewFile();

                // A decode, parse or file failure aborts the remaining images; images already
                // attached stay attached.
                byte[] jpgByteArray = Base64.decode(img.data, Base64.DEFAULT);
                Bitmap mBitmap = BitmapFactory.decodeByteArray(jpgByteArray, 0, jpgByteArray.length);
                FileOutputStream fos = new FileOutputStream(sfile.getPath());
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();

                long entryID = Long.parseLong(img.entryID);
                // assign the correct image entry the image
                for (ResponseData data : response.getResponsesForEntry(entryID)) {
                    long serverValueID = Long.parseLong(img.id);
                    if (data.getServerValueID() == serverValueID)
                    {
                        // found our new data to save the img to - do it!
                        if (data.getEntry().isMultiPhotoCapture())
                        {
                            // need to determine the correct extra data for this one.
                            int indexVal = Integer.valueOf(imageValues[index]);
                            for (ResponseDataExtra extra : data.getImageList())
                            {
                                // Only the first extra with that index is updated. If none
                                // matches, the file is written but not attached.
                                if (extra.getIndex() == indexVal)
                                {
                                    extra.setValue(CanvasConstants.EDIT_NO_CHANGE);
                                    extra.setFilename(sfile.getAbsolutePath());
                                    break;
                                }
                            }
                            // Only the first response data with a matching server value ID
                            // receives the image.
                            break;
                        }
                        else
                        {
                            data.setDrawingPath(sfile.getAbsolutePath());
                            data.setEntryValue(CanvasConstants.EDIT_NO_CHANGE);
                            break;
                        }
                    }
                }
            }
            // An empty message marks success.
            returnVal = new ResponseStatus("");
        }
        catch (Exception e)
        {
            Logger.logAlways("Invalid Image: unable to decode image string.", TAG_NAME);
            returnVal = new ResponseStatus("Error getting workflow image");
        }
        return returnVal;
    }

	/***
	 * Updates a local vector with list of submissions strings.
	 * 
	 * @param formID
	 *            Specifies the access key to use
	 * @param page
	 *            Specifies which block of records to retrieve
	 * @param listData
	 *            Specifies the vector to store the list data
	 * @param sortField
	 *            Specifies which column to sort on
	 * @param dispPeriod
	 *            Specifies the display period
	 * @param filter
	 *            String to filter list data
	 * @return the HttpResponse of the request
	 */

    public static HttpResponse submissionListRequest(String formID, int page, Vector listData, String sortField, String dispPeriod, String filter) {

        long requestTimeMillis = System.currentTimeMillis();

        // construct the server messages
        String requestMessage = CanvasXmlMessages.createSubmissionListMessage(CanvasXmlMessages.createRequestID(requestTimeMillis), formID, sortField, dispPeriod,page, filter);

        // Records are added to listData by this handler while getHttpResponse runs.
        XMLResponseHandlerSubmissionList submissionHandler = new XMLResponseHandlerSubmissionList(listData);

        return getHttpResponse(AppConfiguration.getUsername(), requestMessage, "submissionListRequest", requestTimeMillis, submissionHandler);
    }

	/**
	 * Fetches the available tasks from the server.
	 * 
	 * @param filterMode
	 *            Filter value to send to the server.
	 * @return the ResponseStatus of the request. */

	public static ResponseStatus availableTasksRequest(int filterMode)
	{

        long requestTimeMillis = System.currentTimeMillis();

		 	// construct the available tasks request message
		String requestMessage = CanvasXmlMessages.createAvailableTaskListMessage(CanvasXmlMessages.createRequestID(requestTimeMillis), filterMode);

		return HTTPHelper.makeServerRequest(AppConfiguration.getUsername(), requestMessage, "Error requesting available tasks.");
	}

	public static ResponseStatus sendLogRequest(String userNotes, boolean sendAppDirLogs) {

		Logger.logDebug("processSendLogs", TAG_NAME);

		boolean autoLog;

		// Empty notes mark an automatic upload. User notes also write a local "ErrorLog" exception
		// entry.
		if (TextUtils.isEmpty(userNotes)) {
			userNotes = "Automatic Error Log Upload";
			autoLog = true;
		} else {
			Logger.log("User input: " + userNotes);
			// log an error entry locally as well
			Logger.logException(new Exception("ErrorLog"));
			autoLog = false;
		}

		String content = getLogContent(sendAppDirLogs);

		// With no log content nothing is sent, and an empty, successful status is returned.
		if (TextUtils.isEmpty(content)) {
			return new ResponseStatus("");
		}

        long requestTimeMillis = System.currentTimeMillis();

		String requestMessage = CanvasXmlMessages.createUploadLogsMessage(userNotes, content, CanvasXmlMessages.createRequestID(requestTimeMillis), autoLog);

        ResponseStatus responseStatus = new ResponseStatus(getHttpResponse(AppConfiguration.getUsername(), requestMessage, "Send Logs", requestTimeMillis));

		if (responseStatus.isSuccess()) {
			// Local automatic logs are deleted only after a successful upload.
			Logger.deleteAutoLogs();
		}

		return responseStatus;
	}

	public static ResponseStatus sendDatastoreRequest() {

		Logger.logDebug("sendDatastoreRequest", TAG_NAME);

		return DataStoreManager.backupFilesAndEmail();
	}

	/**
	 * Concatenates the error_*.eml logs, each followed by an end marker, with the settings text in
	 * front once. When requested, the app-directory logs follow in the order BAK2, BAK1, current,
	 * after a second copy of the settings text.
	 */
	private static String getLogContent(boolean includeDatabaseLogs) {
		StringBuilder content = new StringBuilder();

		File dir = new File(AppEnvironment.getInstance().getConcealedDirectory());

		String logFileNames[];
		String logContent;

		if (dir.exists()) {
			logFileNames = dir.list(new CanvasFileFilter("error_", ".eml"));
			if (logFileNames.length > 0) {
				// create the settings text
				content.append(Logger.getSettingsAsStringBuilder(appContext).toString());
			}
			for (int i = 0; i < logFileNames.length; i++) {
				// create the log text
				logContent = DataStoreHelper.getFileContentsAsString(AppEnvironment.getInstance().getConcealedDirectory(), logFileNames[i], true);
				content.append(logContent);
				content.append("--- End of Log ---\n\n");
			}
		}

		if (includeDatabaseLogs) {
			StringBuilder dbLogContent = new StringBuilder();
			dbLogContent.append(DataStoreHelper.getFileContentsAsString(AppEnvironment.getInstance().getAppDirectory(), Logger.LOG_FILE_BAK2, false));
			dbLogContent.append(DataStoreHelper.getFileContentsAsString(AppEnvironment.getInstance().getAppDirectory(), Logger.LOG_FILE_BAK1, false));
			dbLogContent.append(DataStoreHelper.getFileContentsAsString(AppEnvironment.getInstance().getAppDirectory(), Logger.LOG_FILE_NAME, false));

			if (dbLogContent.length() > 0) {
				// create the settings text
				content = content.append(Logger.getSettingsAsStringBuilder(appContext).toString());
				content.append(dbLogContent);
			}
		}

		return content.toString();
	}

    private static String setAuthUrlSaveConfig(Throwable e)
    {
    	// Returns the exception text and saves the config only when that text is empty; an
    	// exception without a message returns its description instead.
    	if(e.getMessage() == null)
    		return e.toString();
    	if(e.getMessage().length() == 0)
    		AppConfiguration.saveConfigNoReload();
    	return e.getMessage();
    }

	/**
	 * Publishes a draft form to the server and stores the published form locally.
	 */
	public static ResponseStatus publishForm(String formID, Handler handler)
	{

		// package data in the JSON format to prepare for delivery to the server
		JSONObject jsonObject;
		
		// When the draft's version is "0", the id key is removed before sending, since org.json's
		// put with a null value removes the mapping. Any JSON error sends the file text unchanged.
		String jsonStringFromFile = Form.getDraftJSONStringfromFile(formID);

		// Convert version to null
		try
		{
			jsonObject = new JSONObject(jsonStringFromFile);
			JSONObject formObject = jsonObject.getJSONObject("form");
			String version = formObject.getString("version");
			if (version.equalsIgnoreCase("0"))
			{
				formObject.put("id", null);
				jsonStringFromFile = jsonObject.toString();
			}
		}
		catch (Exception e)
		{
			// Don't do anything with the error here.
		}

        long requestTimeMillis = System.currentTimeMillis();

		// Create request
		String requestMessage = CanvasXmlMessages.createPublishFormMessage(CanvasXmlMessages.createRequestID(requestTimeMillis), jsonStringFromFile);

		HttpResponse response = getHttpResponse(AppConfiguration.getUsername(), requestMessage, "Form Publish Request", requestTimeMillis);

		if (response.isSuccess())
		{
			String versionedKey = null;
			Vector<FormBase> availableForms = null;
            String parentFormId = "";

            // The draft is deleted as soon as publishing succeeds, before the returned form is
            // parsed or saved.
            FormBase.deleteDraft(formID);
			
			String responseString = response.responsePayload;
			FormBase formFromResponse = null;
			try{
	            // The first parsed form supplies the new versioned form ID. The saved file keeps
	            // only the text between <Forms> and </Forms>; 7 is the length of "<Forms>".
	            formFromResponse = XMLSimplePullParser.parseFormsList(responseString).get(0);

	            int beginIndex = responseString.indexOf("<Forms>") + 7;
	            int endIndex = responseString.indexOf("</Forms>");

	            responseString = responseString.substring(beginIndex, endIndex);
			}
			catch (Exception e) {
				// keep the payload as it is
			}

			if (formFromResponse == null)
			{
				response.manualMessage = "Error publishing your app. Please try again.";
				return new ResponseStatus(response);
			}

			versionedKey = formFromResponse.getFormID();

			String fformat = "form_";
			
            String formfilename = fformat + versionedKey + ".fml";
			
			// creating the form PreDecryptedFormFile
			DataStoreHelper.saveStringToFile(AppEnvironment.getInstance().getConcealedDirectory(), formfilename, responseString.getBytes(),true);
			
			// Get beta form IDs for this form ID
			availableForms = AppListFragment.loadForms();
			boolean isBetaFormID = false;

			// Finds the parent form ID of the published draft; it stays empty if the draft is not
			// among the loaded forms.
			for (FormBase curForm : availableForms)
			{
				if (curForm.getFormID().equalsIgnoreCase(formID))
				{
					parentFormId = curForm.getParentFormID();
					break;
				}
			}

			// Every other form that shares that parent, or is the parent, is deleted. Forms with
			// saved or pending responses are soft-deleted instead.
			for (FormBase curForm : availableForms)
			{
				if (!versionedKey.equalsIgnoreCase(curForm.getFormID()))
				{
					String parentFormIDIndex = parentFormId;
					isBetaFormID = parentFormIDIndex.equalsIgnoreCase(curForm.getParentFormID()) || parentFormIDIndex.equalsIgnoreCase(curForm.getFormID());
	
					if (isBetaFormID)
					{
						// Check if we have saved responses
						// If we do have a submission that exists, then don't delete the file
						if (!DataStoreHelper.hasSavedOrPendingResponses(curForm.getFormID()))
						{
							formfilename = fformat + curForm.getFormID() + ".fml";
                            DataStoreHelper.deleteFormFile(AppEnvironment.getInstance().getConcealedDirectory(), formfilename);
						}
						else
						{
                            String formKey = fformat + curForm.getFormID();
                            DataStoreHelper.softDeleteFormFile(AppEnvironment.getInstance().getConcealedDirectory(), formKey);
						}
					} // if isBetaFormID
				} // if not this formID
			} // for loop to go through forms
			
			// reset the form manager to pick up any changes
			FormManager.resetForms();

            // An image sync failure is only logged; the publish still reports success.
            ImageSync imageSync = new ImageSync(appContext, AppConfiguration.getUsername(), AppConfiguration.getUserPassword());
            String syncErrorMessage = imageSync.doImageSync();

            if (syncErrorMessage.length() > 0) {
                Logger.logAlways("Image Sync failed: " + syncErrorMessage, TAG_NAME);
            }

	        ResponseStatus responseStatus = new ResponseStatus(response);
	        // The status info carries the new versioned form ID.
	        responseStatus.setStatusInfo(versionedKey);
	        return responseStatus;


		}
		else
		{
			if (TextUtils.isEmpty(response.manualMessage))
				response.manualMessage = "Error publishing your app. Please try again.";
		}

		return new ResponseStatus(response);
	}

}
