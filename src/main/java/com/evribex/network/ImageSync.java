/*
 * Fetches images from the services URL for the stored user and password in two stages: one list
 * request, then one request per listed image. Each response is parsed by the shared
 * ImageResponseParser. doImageSync is the entry point; it runs doImageRequest and logs any
 * declared failure instead of passing it on. getImageRequestResponse sends only the list request
 * and returns the raw response.
 */
package com.evribex.network;

import android.content.Context;

import com.evribex.error.ResponseError;
import com.evribex.utils.Logger;
import com.evribex.xml.CanvasXmlMessages;
import com.evribex.xml.ImageData;
import com.evribex.xml.ImageResponseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class ImageSync {
    private static final String TAG = "ImageSync";

    private final String pwd;
    private final String user;
    /**
     * One parser instance handles the list response and every per-image response of a sync.
     */
    private ImageResponseParser responseParser;
    private Context context;

    /**
     * Constructor
     */
    public ImageSync(Context context, String u, String p)
    {
        responseParser = new ImageResponseParser();
        pwd = p;
        user = u;
        this.context = context;
    }

    /**
     * Performs the image list request and the following image requests, logging any failure
     * @return always an empty string
     */
    public String doImageSync()
    {
        // Never reassigned, so callers get "" whether or not the sync worked; failures show only
        // in the log.
        String ret = "";

        // Runtime exceptions other than IllegalArgumentException and IllegalStateException are not
        // caught here and reach the caller.
        try {
            doImageRequest();
        } catch (IllegalArgumentException e) {
            Logger.logAndPrintStackTrace(e, TAG);
        } catch (IllegalStateException e) {
            Logger.logAndPrintStackTrace(e, TAG);
        } catch (IOException e) {
            Logger.logAndPrintStackTrace(e, TAG);
        } catch (ResponseError e) {
            Logger.logAndPrintStackTrace(e, TAG);
        } catch (XmlPullParserException e) {
            Logger.logAndPrintStackTrace(e, TAG);
        }

        return ret;
    }

    /**
     * This sends the image list request and then one image request per listed image
     * @throws IllegalArgumentException
     * @throws IllegalStateException
     * @throws IOException
     * @throws ResponseError
     * @throws XmlPullParserException
     */
    private void doImageRequest() throws IllegalArgumentException, IllegalStateException, IOException, ResponseError, XmlPullParserException
    {
        // make image list request
        String url = HttpUtils.getServicesURL(user);
        // The same timestamp builds the request ID and is handed to the parser with the response.
        long timeStamp = System.currentTimeMillis();
        String requestID = CanvasXmlMessages.createRequestID(timeStamp);

        String content = CanvasXmlMessages.createImageListRequestMessage(user, pwd, requestID);


        // Get list of Images available
        HttpResponse xmlResponse = HTTPHelper.OpenHttpConnection2(url, content);
        String imageListResponse = xmlResponse.responsePayload;

        // A missing list payload ends the sync before any image request is sent.
        if (imageListResponse == null) {
            throw new ResponseError("Null Response");
        }

        // The list is parsed once, before the first iteration; an exception in any iteration skips
        // the remaining images.
        for(ImageData id : responseParser.parseImageListResponse(imageListResponse, timeStamp)) {
            //make an image request using this info
            timeStamp = System.currentTimeMillis();
            requestID = CanvasXmlMessages.createRequestID(timeStamp);
            content = CanvasXmlMessages.createImageRequestMessage(user, pwd, requestID, id);

            // Get the image
            xmlResponse = HTTPHelper.OpenHttpConnection2(url, content);
            imageListResponse = xmlResponse.responsePayload;

            responseParser.parseImageResponse(imageListResponse, timeStamp);
        }
    }

    /**
     * Sends the same list request as doImageRequest, but returns the response unparsed and without
     * a null check.
     */
    public HttpResponse getImageRequestResponse() throws IOException {
        String url = HttpUtils.getServicesURL(user);
        long timeStamp = System.currentTimeMillis();
        String requestID = CanvasXmlMessages.createRequestID(timeStamp);

        String content = CanvasXmlMessages.createImageListRequestMessage(user, pwd, requestID);

        return HTTPHelper.OpenHttpConnection2(url, content);
    }
}
