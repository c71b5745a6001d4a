/*
 * Sends the password-reset request off the UI thread and reports the outcome back to the dialog.
 * run builds a request ID from the current time, wraps the email in an XML message, posts it to
 * the services URL chosen for that email and hands the reply to the parser with the same time
 * value. If parsing throws nothing, the dialog switches to its confirmation page. A parse, I/O,
 * server-reported or runtime failure instead stores a message that the dialog shows. Each callback
 * first checks that the weakly held fragment and its activity still exist, and posts to the UI
 * thread because the fragment's methods touch views.
 */
package com.evribex.view.fragment;

import android.content.Context;

import com.evribex.error.ResponseError;
import com.evribex.network.HTTPHelper;
import com.evribex.network.HttpUtils;
import com.evribex.utils.Logger;
import com.evribex.xml.CanvasXmlMessages;
import com.evribex.xml.XMLResponseParser;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.xmlpull.v1.XmlPullParserException;

class PasswordResetRunner implements Runnable {
    static final String TAG_NAME = PasswordResetFragment.class.getSimpleName();

    private final String usersEmail;
    private Context context;

    private String errMsg = null;
    private WeakReference<PasswordResetFragment> frag = new WeakReference<>(null);

    public PasswordResetRunner(Context context, String email, PasswordResetFragment frag) {
        this.context = context;
        usersEmail   = email;
        this.frag    = new WeakReference<>(frag);
    }

    @Override
    public void run(){
        try {
            // One millisecond value seeds the request ID and is also passed to the parser along
            // with the reply.
            long msgID = System.currentTimeMillis();
            String requestID = CanvasXmlMessages.createRequestID(msgID);
            String xmlMessage = CanvasXmlMessages.createPasswordResetMessage(usersEmail, requestID);

            String url = HttpUtils.getServicesURL(usersEmail);
            String responsePayload = HTTPHelper.OpenHttpConnection2(url, xmlMessage).responsePayload;

            // Parse and handle the response.
            XMLResponseParser parser = new XMLResponseParser();
            parser.parseRequestAndResponse(responsePayload, msgID);

            // Reached only when nothing above threw; the return keeps the error path below from
            // also running.
            switchToPage2();
            return;
        } catch (XmlPullParserException e){
            setMsgUnkownError(e);
        } catch (IOException e){
            setMsgUnkownError(e);
        } catch (ResponseError e){
            Logger.logDebug(e.getMessage(), TAG_NAME);
            // Server errors show the exception's errorMsg field, while the other failures show the
            // exception message.
            errMsg = e.errorMsg;
        } catch (RuntimeException e) {
            setMsgUnkownError(e);
        }
        changeLoadingMsg();
    }

    void changeLoadingMsg(){
        final PasswordResetFragment pwdFrag = frag.get();
        // Skips the callback if the fragment was collected or is no longer attached to an
        // activity.
        if(pwdFrag == null  ||  pwdFrag.getActivity() == null)
            return;
        pwdFrag.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pwdFrag.setLoadingMessage(errMsg);
            }
        });
    }

    void switchToPage2() {
        final PasswordResetFragment pwdFrag = frag.get();
        if(pwdFrag == null  ||  pwdFrag.getActivity() == null)
            return;
        pwdFrag.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pwdFrag.displayPage2();
            }
        });
    }

    private void setMsgUnkownError(Throwable th){
        Logger.logDebug(th.getMessage(), TAG_NAME);
        errMsg = th.getMessage();
    }
}
