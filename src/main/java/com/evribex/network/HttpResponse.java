/*
 * Carries the status code, status message and body of one HTTP exchange, or a manual error message
 * when no request was made.
 */
package com.evribex.network;

import android.text.TextUtils;

import com.evribex.utils.Logger;

import java.io.IOException;
import java.io.Serializable;

import javax.net.ssl.HttpsURLConnection;

public class HttpResponse implements Serializable
{
    public String responsePayload = "";
    public int responseCode     =   -1;
    public String responseMessage = "" ;
    public String manualMessage = "";
    private String responseTitle="";

    public HttpResponse(String manualMessage){
        this.manualMessage=manualMessage;
    }

    /**
     * If reading the status fails, responseCode stays -1.
     */
    public HttpResponse(HttpsURLConnection conn)
    {
        super();
        try {
            responseCode    =   conn.getResponseCode();
            responseMessage =   conn.getResponseMessage();
        } catch (IOException e) {
            Logger.logException(e);
        }
    }
    public void setResponseTitle(String title){
        this.responseTitle=title;
    }

    public String getResponseTitle(){
        return  this.responseTitle;
    }

    /**
     * Success needs code 200 or 0, an empty manual message, and a status text that is blank or
     * "OK". Manual-message instances keep code -1 and so never count as a success.
     */
    public boolean isSuccess(){
        return (responseCode==HttpsURLConnection.HTTP_OK||responseCode==0)&&TextUtils.isEmpty(manualMessage)&&
                                            (TextUtils.isEmpty(responseMessage)||"OK".equalsIgnoreCase(responseMessage));
    }

}
