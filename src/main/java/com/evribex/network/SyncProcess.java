/*
 * Runs sync steps as a list of SyncRequest objects, each carrying a request type string that
 * sendRequest maps to an action: type 0 logs the user in, 200 uploads responses, and 11 removes
 * image files by prefix when no saved responses are found. processSync posts a progress message
 * through the Handler before each request and stops at the first failed status. The quick sync
 * runs login then upload; the manual and auto syncs run the quick sync and, only if it succeeded,
 * a type 11 request.
 */
package com.evribex.network;

import android.os.Handler;

import com.evribex.error.IncorrectPasswordError;
import com.evribex.error.SyncDisconnectedError;
import com.evribex.helper.DataStoreHelper;
import com.evribex.model.AppEnvironment;
import com.evribex.utils.CanvasFileFilter;
import com.evribex.utils.CanvasUtils;
import com.evribex.view.fragment.ProcessDialogFragment;

import java.io.File;
import java.util.ArrayList;

public class SyncProcess 
{	
	public static ResponseStatus processQuickSync(String sUsername, String sPassword, Handler oHandler)
		throws IncorrectPasswordError, SyncDisconnectedError
	{
		ArrayList<SyncRequest> oRequests = new ArrayList<SyncRequest>();
		oRequests.add(new SyncRequest("0", sUsername, sPassword));
		// Login is queued before the upload, and since processSync stops at the first failure an
		// upload never follows a failed login.
		oRequests.add(new SyncRequest("200", sUsername, sPassword));
		
		return processSync(oRequests, oHandler);
	}
	
	public static ResponseStatus processManualSync(String sUsername, String sPassword, Handler oHandler)
		throws IncorrectPasswordError, SyncDisconnectedError
	{
		ResponseStatus oStatus = processQuickSync(sUsername, sPassword, oHandler);
		
		if (oStatus.isSuccess())
		{
			ArrayList<SyncRequest> oRequests = new ArrayList<SyncRequest>();
			oRequests.add(new SyncRequest("11", sUsername, sPassword));
			oStatus = processSync(oRequests, oHandler);
		}
		
		return oStatus;
	}
	
	public static ResponseStatus processAutoSync(String sUsername, String sPassword, Handler oHandler)
		throws IncorrectPasswordError, SyncDisconnectedError
	{
		ResponseStatus oStatus = processQuickSync(sUsername, sPassword, oHandler);
		
		if (oStatus.isSuccess())
		{
			ArrayList<SyncRequest> oRequests = new ArrayList<SyncRequest>();
			oRequests.add(new SyncRequest("11", sUsername, sPassword));
			oStatus = processSync(oRequests, oHandler);
		}
		
		return oStatus;
	}
	
	public static void processSyncAsTaks(ArrayList<SyncRequest> oSyncRequests)
	{
		
	}
	
	/**
	 * On full success, or with an empty list, returns a fresh status with an empty message rather
	 * than the last request's status.
	 */
	public static ResponseStatus processSync(ArrayList<SyncRequest> oSyncRequests, Handler oHandler)
		throws IncorrectPasswordError, SyncDisconnectedError
	{
		ResponseStatus oStatus;
		
		for (SyncRequest oRequest : oSyncRequests)
		{
			ProcessDialogFragment.sendUpdateMessage(oHandler, oRequest.getMessage());
			oStatus = sendRequest(oRequest);
			
			if (!oStatus.isSuccess()) 
				return oStatus;
		}
		
		return new ResponseStatus("");
	}
	
	private static ResponseStatus sendRequest(SyncRequest oRequest)
		throws IncorrectPasswordError, SyncDisconnectedError
	{
		ResponseStatus oStatus = new ResponseStatus("");
		
		// A request type that matches no case returns the initial status untouched.
		switch (oRequest.getRequestType())
		{
		case "0":
		{
			oStatus = HTTPRequests.userLogin(oRequest.getUsername(), oRequest.getPassword());
			break;
		}

		case "200":
		{
			oStatus = uploadResponses();
			break;
		}
			
		case "11":
		{
			if (oStatus.isSuccess())
			{
				// With no saved responses at all, workflow, signature and drawing JPEG files are
				// all removed from the image directory.
				if (DataStoreHelper.hasNoSavedResponses())
				{
					AppEnvironment oApp = AppEnvironment.getInstance(); 
					String ImageDir = oApp.getImageDirectory();
					DataStoreHelper.clearFilesByPrefixSuffix(ImageDir, "wf_img_", ".jpg");
					DataStoreHelper.clearFilesByPrefixSuffix(ImageDir, "sig_", ".jpg");
					DataStoreHelper.clearFilesByPrefixSuffix(ImageDir, "draw_", ".jpg");					
				}
				else
				{
					boolean bClearImages = false;
	                File mailDirFile = new File(AppEnvironment.getInstance().getConcealedDirectory());
	                // Lists form files in the concealed directory matching the form_ prefix and
	                // the given suffixes; a null or empty listing leaves bClearImages false, so
	                // nothing is removed.
	                File[] filesList = mailDirFile.listFiles(new CanvasFileFilter("form_", ".fml", ".dml"));
		
	                /**
	                 * Clear the images only when none of the forms
	                 * has saved responses
	                 */
	                if (filesList != null && filesList.length > 0) 
	                {
	                    int fileCount = filesList.length;
	                    for(int i = 0; i < fileCount; ++i)
	                    {
	                    	String sFormID = CanvasUtils.formIDFromFileName(filesList[i].getName());
	                    	
	                    	// Loop through the different workflows
	                    	boolean bAllClear = true;	                    	
	                    	for (int j = 0; j < 4; j++)
	                    	{
	                    		if (DataStoreHelper.getSavedResponseCountWithDispatch(sFormID)[j] > 0)
	                    		{
	                    			bAllClear = false;
	                    			break;
	                    		}
	                    	}
	                    	
	                    	// Any form with a positive count among its first four counts ends the
	                    	// whole scan with bClearImages still false.
	                    	if (!bAllClear)
	                    		break;
	                    	
	                    	// bClearImages is set only on reaching the last file with every file
	                    	// clear; e.g. with three form files and a saved response under the
	                    	// second, the loop breaks at i = 1 and nothing is removed.
	                    	if (i == fileCount - 1)
	                    		bClearImages = true;
	                    }
	                }
	                
	                // In this branch drawing images are kept; only workflow and signature images
	                // are removed.
	                if (bClearImages)
	                {
						AppEnvironment oApp = AppEnvironment.getInstance(); 
						String ImageDir = oApp.getImageDirectory();
						DataStoreHelper.clearFilesByPrefixSuffix(ImageDir, "wf_img_", ".jpg");
						DataStoreHelper.clearFilesByPrefixSuffix(ImageDir, "sig_", ".jpg");
	                }
				}
			}
			
			break;
		}
		}

		return oStatus;
	}
	
	private static ResponseStatus uploadResponses()
	{
    	return new ResponseStatus("");
	}
}
