/*
 * Builds the sync service URL, with the given user name URL-encoded into the email query
 * parameter.
 */
package com.evribex.network;

import com.evribex.utils.AppConfiguration;
import com.evribex.utils.Logger;

import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

public class HttpUtils {

	private static final String TAG_NAME = "HttpUtils";

	private static final String UNKNOWN_USERNAME = "unknown";

			
	
	public static String getServicesURL( String userName )
	{ 
    	Charset cs           =   Charset.forName("UTF-8");
    	CharsetDecoder cd    =   cs.newDecoder();
    	ByteBuffer uB ;
    	CharBuffer iB ;
        String encodedUserName =   UNKNOWN_USERNAME ;

		if (userName == null)
		{
			userName =  UNKNOWN_USERNAME;
		}
        try
        {
            cd.onMalformedInput(CodingErrorAction.REPLACE);
            cd.onUnmappableCharacter(CodingErrorAction.REPLACE);
            uB  =   Charset.forName("UTF-8").encode(userName);
            iB  =   cd.decode(uB);
            encodedUserName =   URLEncoder.encode(iB.toString(), StandardCharsets.UTF_8.name());
        }
        catch (Exception ex)
        {
            Logger.logAlways ("getServicesURL encode error for " +
									UNKNOWN_USERNAME + ": " + ex.getMessage(), 
									TAG_NAME);
        }
        String servicesURL =   "https://"
                +  AppConfiguration.getWebServicesUrl() + "/sync/sync?email="
                + encodedUserName;

        Logger.logVerbose ("EntryValue of SyncURL: " + servicesURL, TAG_NAME) ;
        return servicesURL;
}
}
