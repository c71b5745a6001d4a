package com.evribex.utils;

import android.util.Log;

import com.evribex.encryption.CanvasCryptov3;
import com.evribex.model.AppEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 *
 * Static utility for returning the username stored in a concealed form
 *
 */

public class UsernameParser {

    static final String TAG_NAME = UsernameParser.class.getSimpleName();

    private static final String FORM_TAG = "Form";

    /**
     * This will return the username stored in the Form tag (Form Username attribute).
     * <p/>
     * The value can be null if no username is stored.
     *
     * @return The user name in the current form
     */
    public static String extractUserName() {
        // Look into concealed directory.
        File dir = new File(AppEnvironment.getInstance().getConcealedDirectory());
        if (!dir.exists())
            return null;

        // List all files that start with "form_" and end with .fml
        File[] files = dir.listFiles(new CanvasFileFilter("form_", ".fml"));
        // listFiles returns null when the path is not a readable directory; that case and an empty
        // match both mean no username.
        if (files == null || files.length == 0)
            return null;

        // Read the content of the file and extract the "Username" attribute from the Form tag.
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();

            // Only the first listed form_*.fml file is read. File.listFiles has no guaranteed
            // order, so with several matching files it is not fixed which one supplies the
            // username.
            String content = readEncryptedFile(files[0]);
            if (content == null)
                return null;
            parser.setInput(new StringReader(content));

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {

                // Tag names match case-insensitively, so "form" or "FORM" also count. The first
                // matching tag decides the result even when it has no Username attribute; later
                // Form tags are never examined.
                if (eventType == XmlPullParser.START_TAG &&
                        parser.getName().equalsIgnoreCase(FORM_TAG)) {

                    String username = parser.getAttributeValue(null, "Username");
                    if (username != null) {
                        // A username that is empty after trimming is treated the same as no
                        // username stored.
                        username = username.trim();
                        if (username.length() == 0)
                            return null;
                    }

                    return username;
                }

                eventType = parser.next();
            }
        }
        catch (XmlPullParserException e) {
            Logger.logAndPrintStackTrace(e, TAG_NAME);
        }
        catch (IOException e) {
            Logger.logAndPrintStackTrace(e, TAG_NAME);
        }

        /* Return null if we weren't able to parse the file, or no username is stored */
        return null;
    }


    /**
     * Read the content of an encrypted file and return the the content as a String.
     *
     * @param f The encrypted file
     * @return The decrypted content as String
     */
    private static String readEncryptedFile(File f) {
        FileInputStream is = null;
        try {
            is = new FileInputStream(f);
            // The buffer is sized to the whole file so the decryption step receives the complete
            // stored data in one array.
            byte[] contents = new byte[(int) f.length()];
            is.read(contents);
            String s = CanvasCryptov3.decryptData(contents);
            System.gc();
            return s;
        }
        catch (Exception e) {
            // Any failure while reading or decrypting is logged and turns into a null result.
            Log.d("readEncryptedFile", f.getAbsolutePath());
            Logger.logAndPrintStackTrace(e, TAG_NAME);
        }
        finally {
            // The stream is closed whether decryption succeeded or threw.
            if (is != null)
                try {
                    is.close();
                }
                catch (IOException e) {
                    Logger.logAndPrintStackTrace(e, TAG_NAME);
                }
        }
        return null;
    }

}
