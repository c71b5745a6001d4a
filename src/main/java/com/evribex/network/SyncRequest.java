/*
 * Holds one sync step's request type and credentials plus an ordered list of name-value
 * parameters. SyncProcess reads the type to choose the action and getMessage for the progress
 * text. getParameterValue returns the first parameter whose name matches case-insensitively, or
 * null when none does.
 */
package com.evribex.network;

import com.evribex.R;
import com.evribex.model.GenericKeyValue;

import java.util.ArrayList;

public class SyncRequest 
{
	private ArrayList<GenericKeyValue> parameters;
	private String requestType;
	private String password;
	private String username;
	
	public SyncRequest(String sRequestType, String sUsername, String sPassword) 
	{
		parameters = new ArrayList<GenericKeyValue>();
		requestType = sRequestType;
		username = sUsername;
		password = sPassword;
	}
	
	public String getUsername(){ return username; }
	public String getPassword(){ return password; }
	public ArrayList<GenericKeyValue> getParameters(){ return parameters; }
	public String getRequestType(){ return requestType; }
	
	public void addParameter(String sName, String sValue)
	{
		parameters.add(new GenericKeyValue(sName, sValue));
	}
	
	public String getParameterValue(String sName)
	{
		for (GenericKeyValue oParam : parameters)
		{
			if (oParam.getKey().equalsIgnoreCase(sName))
				return oParam.getValue();
		}
		
		return null;
	}
	
	/**
	 * Returns the same string resource for every request type.
	 */
	public int getMessage()
	{
		return R.string.msg_req_user;
	}
}
