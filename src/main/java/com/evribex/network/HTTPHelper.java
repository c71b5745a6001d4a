/*
 * Sends XML POST requests to the sync service over HTTPS and reads the response body back, with
 * connectivity checks and user cancellation. makeServerRequest builds the URL with HttpUtils and
 * calls OpenHttpConnection2. That method checks connectivity and wraps openConnection2, and
 * makeServerRequest turns the resulting HttpResponse into a ResponseStatus. openConnection2
 * registers each connection with the static ConnectionHandler, so cancelRequest can post
 * DISCONNECT to that handler's background thread, which flags the cancel and disconnects the
 * connection. initConnectionWatcher must run before cancelling can work; otherwise the handler
 * stays null and cancelRequest returns false.
 */
package com.evribex.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.evribex.CanvasApplication;
import com.evribex.error.SyncDisconnectedError;
import com.evribex.helper.EvriBexDialogHelper;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

public class HTTPHelper
{
    private static final String TAG_NAME = "HTTPHelper";
    private static final int DISCONNECT = 0;

    // watches the current connection and records whether the user cancelled it
    static ConnectionHandler handler;

    /**
     * When offline, returns a response that holds only a manual message. Any failure other than
     * SyncDisconnectedError is rethrown as a generic IOException, so callers see one message for
     * all network errors.
     */
    public static HttpResponse OpenHttpConnection2( String urlStr, String postData) throws SyncDisconnectedError, IOException
    {
        long startTime = System.currentTimeMillis();
        boolean fail = false;
        HttpResponse resp     = null;
        try
        {
            if (!isConnected())
            {
                resp = new HttpResponse("Please check your connection and try again.");
                return resp;
            }
            resp = openConnection2(urlStr, postData );
            return resp;
        } catch (SyncDisconnectedError ex)
        {
            fail = true;
            throw ex ;
        } catch (Exception ex)
        {
            Logger.logAlways("OpenHttpConnection exception occurred: " + ex.getMessage(), TAG_NAME );
            fail = true;
            resp = new HttpResponse("Please check your connection and try again.");
            throw new java.io.IOException("Please check your connection and try again.");

        }
        finally
        {
            if (checkIfUserDisconnected())
                Logger.logAlways("User pressed cancel.", TAG_NAME);
            if ( fail )
                Logger.logAlways ("Duration of HTTPConnection attempt: "
                        + String.valueOf ((System.currentTimeMillis() - startTime))
                        + "ms", TAG_NAME);
            // Only real HTTP codes other than 200 are logged; offline responses keep code -1 and
            // are skipped. The post body is logged with the password masked and is cut to 500
            // characters, so a 2,000-character body logs only its first 500.
            if ( resp.responseCode > 0  && resp.responseCode != HttpsURLConnection.HTTP_OK )
            {
                int  MAX_SIZE		=	500 ;
                String  oldPassword     =   AppConfiguration.getUserPassword();
                String curlStatement	=	postData == null ? "" : postData.replace("Password=\"" + oldPassword, "Password=\"[REMOVED]") ;
                int len	=	 curlStatement.length() <=  MAX_SIZE ? curlStatement.length() :  MAX_SIZE ;
                curlStatement	=	curlStatement.substring(0, len);

                Logger.logAlways("Server Error (" + String.valueOf(resp.responseCode) + ") : "
                        + curlStatement, TAG_NAME ) ;
            }
        }
    }

    /**
     * url is handed to getServicesURL, which places it in the email query parameter. An empty or
     * missing payload sets manualMessage, so isSuccess() is false for that response. Any exception
     * leaves the default-message status, with the exception details attached.
     */
    public static ResponseStatus makeServerRequest(String url, String postdata, String defaultErrorMsg)
    {
        ResponseStatus responseStatus=new ResponseStatus(defaultErrorMsg);
        try
        {
            HttpResponse httpResponse= OpenHttpConnection2(HttpUtils.getServicesURL(url),postdata);
            if(httpResponse.responsePayload==null||httpResponse.responsePayload.length()<=0)
                httpResponse.manualMessage=defaultErrorMsg;

            responseStatus=new ResponseStatus(httpResponse);
        }
        catch(Exception e)
        {
            responseStatus.setExceptionDetails(e);
        }
        return responseStatus;
    }

    private static HttpResponse openConnection2(final String urlStr, String POST)
            throws IOException, NoSuchAlgorithmException, KeyManagementException
    {

        String xmlPostString="";
        byte [] xmlPostBytes = null;

        if (POST != null)
        {
            xmlPostString = POST;
            xmlPostBytes  = POST.getBytes ("UTF8");
        }

        // Sets a process-wide system property, which affects every later HttpURLConnection in the
        // app.
        System.setProperty ("http.keepAlive", "false");

        Logger.logDebug("OpenHttpConnection", TAG_NAME );

        HttpsURLConnection conn = null;
        URL url = null;
        URLConnection urlConn = null;

        url = new URL(urlStr);

        urlConn = url.openConnection();
        if (!(urlConn instanceof HttpURLConnection)) {
            throw new IOException("Not an HTTP connection");
        }

        // The cast holds for the https URLs that getServicesURL builds.
        conn = (HttpsURLConnection) urlConn;
        // Registered before connecting, so a cancel posted during the connect, the write or the
        // read can reach this connection.
        setConnection(conn);
        conn.setAllowUserInteraction(false);
        conn.setInstanceFollowRedirects(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/xml");
        // Because gzip is requested explicitly, the stream is not decompressed automatically; it
        // is unwrapped below when the server answers with Content-Encoding gzip.
        conn.setRequestProperty("Accept-Encoding", "gzip");
        conn.setDoOutput(true);

        conn.setConnectTimeout (120000); // only want to block for 2 minutes (as opposed to indefinitely)
        conn.setUseCaches(false);

        conn.connect();

        OutputStream out;
        if ( POST != null )
        {
            out = conn.getOutputStream();
            out.write(xmlPostBytes);
            out.flush();
            out.close();
        }

        // Reading the response code here completes the request; the body is read only for a 200
        // response.
        HttpResponse  xResp  =   new HttpResponse (conn);

        if (xResp.responseCode == HttpsURLConnection.HTTP_OK)
        {
            InputStream iStream = conn.getInputStream();
            String encoding = conn.getHeaderField("Content-Encoding");
            if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
                iStream = new GZIPInputStream(iStream);
            }

            if (iStream == null)
            {
                Logger.logAlways ("OpenHttpConnection - iStream " +
                        "is null?" + " Error code:" + xResp.responseCode +
                        " | Message: " + xResp.responseMessage, TAG_NAME);

                return  xResp;
            }

            Vector<byte[]> vBytes = new Vector<>();
            int bytesRead = 0;
            int newbytesRead;

            // Reads 1 KB at a time; short reads are trimmed into an exact-size array, so the chunk
            // lengths add up to bytesRead.
            do
            {
                byte[] bytes = new byte [1024]; // 1k read buffer
                newbytesRead = iStream.read(bytes);
                if (newbytesRead != -1)
                {
                    if (newbytesRead == 1024)
                        vBytes.addElement (bytes);
                    else
                    {
                        byte[] chomp = new byte[newbytesRead]; // Chomp any fat
                        System.arraycopy ( bytes, 0, chomp, 0, newbytesRead);
                        vBytes.addElement (chomp);
                    }
                    bytesRead = bytesRead + newbytesRead;
                }
            } while ( newbytesRead != -1);

            iStream.close();

            if (POST != null)
            {
                Logger.logVerbose("Post Data: " + xmlPostString.replace("Password=\"" + AppConfiguration.getUserPassword(),
                        "Password=\"[REMOVED]"), TAG_NAME);
                Logger.logVerbose("HTTP Bytes read: " + String.valueOf(bytesRead), TAG_NAME);
            }

            conn.disconnect();

            byte [] xBytes = new byte [ bytesRead ];
            // Chunks are copied from the last back to the first, each ending where the following
            // chunk starts. For chunks of 1024 and 300 bytes, bytesRead is 1324, so the 300-byte
            // chunk lands at offset 1024 and the first chunk at 0.
            int svPos = vBytes.size() - 1;
            int bRead = 0;

            while ( svPos >= 0 )
            {
                byte[] vByte = vBytes.elementAt(svPos);
                bRead = bRead + vByte.length;
                System.arraycopy(vByte,0,xBytes,bytesRead - bRead,vByte.length);
                svPos--;
            }

            // Decoded with the platform default charset.
            String valid_xml = new String(xBytes, 0, xBytes.length);

            xResp.responsePayload   =   valid_xml;

        }
        else // No valid server response; log it
            Logger.logAlways("OpenHttpConnection" + " - Error code: " + xResp.responseCode, TAG_NAME);

        return  xResp;
    }

    /**
     * Reads the cancel flag without clearing it, so the finally block in OpenHttpConnection2 only
     * logs the cancel.
     */
    private static boolean checkIfUserDisconnected() {
        // use null as a flag to not attach to anything
        return handler == null ? false : handler.willDisconnect.get();
    }

    /**
     * Atomically reads and clears the flag, so one cancel yields true once. It dereferences
     * handler, so initConnectionWatcher must have run first.
     */
    public static boolean willDisconnect() {
        return handler.willDisconnect.compareAndSet(true, false);
    }

    /**
     * Starts a single background HandlerThread; later calls do nothing once handler is set.
     */
    public static void initConnectionWatcher() {
        if (handler == null) {
            HandlerThread st = new HandlerThread("connectionwatcher");
            st.start();
            handler = new ConnectionHandler(st.getLooper());
        }
    }

    /**
     * Returns true once the message is queued; the disconnect itself happens later on the watcher
     * thread.
     */
    public static boolean cancelRequest() {
        if (handler == null) return false;
        handler.sendEmptyMessage(DISCONNECT);
        return true;
    }

    static void setConnection(HttpURLConnection conn) {
        // The weak reference lets a finished connection be garbage-collected; each new connection
        // replaces the previous one.
        if (handler != null) handler.connRef = new WeakReference<HttpURLConnection>(conn);
    }

    public static boolean DataConnectionExists(Context context)
    {
        return DataConnectionExists(context, null, true);
    }

    public static boolean DataConnectionExists(Context context, boolean showErrorMsg)
    {
        return DataConnectionExists(context, null, showErrorMsg);
    }

    public static boolean DataConnectionExists(Context context, String preText)
    {
        return DataConnectionExists(context, preText, true);
    }

    /**
     * Shows a dialog only when offline and showErrorMsg is true, and preText replaces the default
     * advice sentence. The dialog is posted through a Handler bound to the calling thread's
     * Looper, so the caller must be on a Looper thread. The boolean is returned before the dialog
     * appears.
     */
    public static boolean DataConnectionExists(final Context context, final String preText, boolean showErrorMsg)
    {
        boolean result = isConnected();
        if (!result)
        {
            if (showErrorMsg){
                final String dlgTitle = "Connection Not Found";
                String dlgText = "Your device does not have a cellular or WI-FI data connection." +
                        "  Once you are connected, synchronize EvriBex to upload your data";
                if (preText != null)
                {
                    dlgText =  "Your device does not have a cellular or WI-FI data connection. " + preText;
                }
                final String msg = dlgText;

                android.os.Handler handler = new android.os.Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        EvriBexDialogHelper.showMessage(context, dlgTitle, msg, "OK", null);
                    }
                });
            }
        }
        return result;
    }

    public static boolean isConnected()
    {
        return getConnectionType() != null;
    }

    /**
     * Returns "wifi" or "cellular", "Other: name (type)" for any other active network, or null
     * when no network is active.
     */
    public static String getConnectionType()
    {
        String mobile = "cellular", wifi = "wifi";
        String connectionType = null;
        final ConnectivityManager cm =
                (ConnectivityManager) CanvasApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                connectionType = wifi;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                connectionType = mobile;
            } else {
                connectionType = String.format("Other: %s (%d)", info.getTypeName(), info.getType());
            }
        }
        return connectionType;
    }

    static class ConnectionHandler extends android.os.Handler {

        WeakReference<HttpURLConnection> connRef = new WeakReference<HttpURLConnection>(null);
        public final AtomicBoolean willDisconnect = new AtomicBoolean(false);

        public ConnectionHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DISCONNECT) {
                // The flag is set even when no connection is registered, so the next
                // willDisconnect() call still reports the cancel.
                willDisconnect.compareAndSet(false, true);
                HttpURLConnection conn = connRef.get();
                if (conn != null) conn.disconnect();
            }
        }
    }

}
