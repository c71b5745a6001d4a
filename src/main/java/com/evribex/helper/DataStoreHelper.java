/*
 * Static helpers that keep the app's working files in the concealed directory from AppEnvironment
 * and read them back. Files are told apart by a name prefix (form_, list_, dispatch_) and an
 * extension, and most counts and lists come from filtering directory listings with
 * CanvasFileFilter. Writes go through saveStringToFile, which can encrypt with CanvasCryptov3, and
 * reads go through getFileContentsAsString, which can decrypt. saveResponse picks a file name and
 * extension from its chunk and complete flags, writes the response XML, then deletes files the new
 * one replaces together with their .cml chunks. createContentFiles turns an image into base64 .cml
 * chunk files and queues the source path for performImageDeletions, while the load methods parse
 * response XML with XMLResponseLoader into a Response that becomes ResponseManager's current
 * response.
 */
package com.evribex.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.evribex.CanvasApplication;
import com.evribex.CanvasConstants;
import com.evribex.R;
import com.evribex.encryption.CanvasCrypto;
import com.evribex.encryption.CanvasCryptov3;
import com.evribex.model.AppEnvironment;
import com.evribex.model.AppLists;
import com.evribex.model.Entry;
import com.evribex.model.FollowUp;
import com.evribex.model.Form;
import com.evribex.model.FormBase;
import com.evribex.model.GCNotification;
import com.evribex.model.ListData;
import com.evribex.model.ListsDataBase;
import com.evribex.model.PendingSub;
import com.evribex.model.Response;
import com.evribex.model.ResponseData;
import com.evribex.model.ResponseValue;
import com.evribex.model.Section;
import com.evribex.model.Sheet;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.CalculationUpdater;
import com.evribex.utils.CanvasFileFilter;
import com.evribex.utils.CanvasMetrics;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.DateTimeUtils;
import com.evribex.utils.FileBasedDB;
import com.evribex.utils.FormManager;
import com.evribex.utils.Logger;
import com.evribex.utils.ReferenceDataUtil;
import com.evribex.utils.ResponseManager;
import com.evribex.utils.SubmissionHeader;
import com.evribex.view.fragment.AppListFragment;
import com.evribex.xml.CanvasXmlMessages;
import com.evribex.xml.XMLResponseLoader;
import com.evribex.xml.XMLSimplePullParser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Apart from the constructor and the field it sets, every member is static. Most methods look up
 * the concealed directory from AppEnvironment on each call instead of caching it, so a change of
 * that directory takes effect on the next call.
 */
@SuppressLint({"DefaultLocale", "SimpleDateFormat"})
public class DataStoreHelper {

    private final static String TAG_NAME = DataStoreHelper.class.getSimpleName();
    private static final String DECRYPT_ERR = "getFileContentsAsString - decryption failed";
    File files;

    public DataStoreHelper() {
        files = new File(AppEnvironment.getInstance().getConcealedDirectory());
    }

    // Adds three non-negative counts: .sml files with any prefix, form_ .rml plus .frml files, and
    // the .cml count from getPendingContent(). The sum is zero only when all three are zero. For
    // example, with no .sml, no .rml and two .cml chunk files, getPendingContent() gives 2 and the
    // result is false.
    public static boolean hasNoSavedResponses() {

        return DataStoreHelper.getSavedResponseCount()
                + DataStoreHelper.getResponseCount()
                + getPendingContent() == 0;
    }

    /**
     * Deletes from the file system
     */
    public static boolean deleteFormFile(String directory, String filename) {

        Logger.logDebug("deleteFormFile", TAG_NAME);
        // The result is true whether or not the file existed and whether or not delete() removed
        // it. Only an exception thrown while building or deleting the File makes it return false.
        String fullFileName = directory + "/" + filename;
        try {
            File formFile = new File(fullFileName);
            if (formFile.exists())
                formFile.delete();
            return true;
        } catch (Exception e) {
            Logger.logAndPrintStackTrace(e, TAG_NAME);
            return false;
        }
    }

    /**
     * Renames the form file from .fml to .dml
     */
    public static boolean softDeleteFormFile(String directory, String filename) {

        Logger.logDebug("softDeleteFormFile", TAG_NAME);
        // The caller passes the name without an extension, because both .fml and .dml are appended
        // here; "form_3" becomes form_3.fml renamed to form_3.dml. The result of renameTo is not
        // checked, so true is also returned when the .fml file was absent.
        String fullFileName = directory + "/" + filename + ".fml";
        String newFullFileName = directory + "/" + filename + ".dml";
        try {
            File formFile = new File(fullFileName);
            if (formFile.exists()) {
                File renamedFile = new File(newFullFileName);
                formFile.renameTo(renamedFile);
            }
            return true;
        } catch (Exception e) {
            Logger.logAndPrintStackTrace(e, TAG_NAME);
            return false;
        }
    }

    public static boolean deleteListFiles(String listId) {

        // Matches every list_<listId>_*.lml file; for listId 7 the prefix is "list_7_", which
        // keeps list 70's files out of the match. Deletion stops at the first file that cannot be
        // deleted and returns false, leaving the files after it in place. A null listing
        // (directory missing or unreadable) counts as nothing to delete and gives true.
        String filePrefix = "list_" + listId + "_";
        String appDir = AppEnvironment.getInstance().getConcealedDirectory();
        File file = new File(appDir);

        CanvasFileFilter filter = new CanvasFileFilter(filePrefix, ".lml");
        String[] listFiles = file.list(filter);
        if (listFiles != null) {

            for (int i = 0; i < listFiles.length; i++) {

                String filename = listFiles[i];
                if (!deleteFile(AppEnvironment.getInstance().getConcealedDirectory(), filename)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean saveStringToFileEncrypted(String filename, String text) {

        // The text becomes bytes in the platform default charset, and the file is always encrypted
        // and always written into the concealed directory.
        byte[] data = text.getBytes();

        return saveStringToFile(AppEnvironment.getInstance().getConcealedDirectory(),
                filename, data, true);
    }

    // Replaces any existing file. The old file is deleted and an empty one created after
    // encryption, before writing. It returns false on any failure and true only after the bytes were
    // written.
    public static boolean saveStringToFile(String directory, String filename, byte[] strBytes,
                                           boolean isEncrypted) {

        OutputStream saveFOS = null;
        String fullFilePath;

        Logger.logDebug("saveStringToFile", TAG_NAME);

        fullFilePath = directory + "/" + filename;

        File dir = new File(directory);
        if (!dir.exists()) {
            Logger.logDebug("saveStringToFile - Directory does not exist for directory: " + directory +
                    " filename: " + filename, TAG_NAME);
        }

        File file = new File(fullFilePath);

        try {

            // Encryption runs before the existing file is touched, so when it fails the method
            // returns false and the previous contents on disk stay intact.
            if (isEncrypted) {

                // encrypt the byte array in a try catch
                try {
                    strBytes = CanvasCryptov3.encryptBytes(strBytes);
                } catch (Exception e) {
                    Logger.logAlways("saveStringToFile - encryption failed! directory:" + directory + " file:" + filename, TAG_NAME);

                    if (e.getMessage() != null) {
                        Logger.logError("saveStringToFile - encryption failed: " + e.getMessage(), TAG_NAME);
                    }

                    return false;
                }
            }

            // The create and delete results are only logged. The FileOutputStream opened below
            // creates or truncates the file itself, so the write can still succeed when these
            // steps report failure.
            if (!file.exists()) {

                //file does not exist, create it
                boolean status = file.createNewFile();
                Logger.logDebug("Creation of file: " + directory + " " + filename + (status ? " " : " not ") + " successful", TAG_NAME);

            } else {

                //file exists, delete then create
                boolean delStatus = file.delete();
                Logger.logDebug("Deletion of file: " + directory + " " + filename + (delStatus ? "" : " not") + " successful", TAG_NAME);

                boolean createStatus = file.createNewFile();
                Logger.logDebug("Creation of file: " + directory + " " + filename + (createStatus ? "" : " not") + " successful", TAG_NAME);

            }

            // Open a write stream to that file
            saveFOS = new FileOutputStream(fullFilePath);

            //write it out
            saveFOS.write(strBytes);

        } catch (Exception e) {
            // show the error and return failure
            Logger.logAndPrintStackTrace(e, TAG_NAME);

            // Errors whose message mentions a read-only file system or a missing file go to the
            // exception logger together with the path; any other message only goes to the error
            // log. Both paths return false.
            if (e.getMessage().contains("Read-only file system") || e.getMessage().contains("No such file")) {
                Logger.log("Save Response exception occurred for directory: " + directory + " filename: " + filename);
                Logger.logException(e);
            } else {
                Logger.logError("saveStringToFile - " + e.getMessage(), TAG_NAME);
            }
            return false;

        } finally {
            // make sure the file is closed
            if (saveFOS != null)
                try {
                    // A failure to close is logged but does not change the result: once write()
                    // has returned, the method still reports true.
                    saveFOS.close();
                } catch (Exception e) {
                    Logger.logAlways(e.getMessage(), TAG_NAME);
                }
        }

        // File successfully saved if we got this far
        return true;
    }

    /**
     * Reads the file contents, decrypting them if requested
     */
    public static String getFileContentsAsString(File file, boolean isEncrypted) {
        // Without the legacy flag, encrypted files are decrypted with CanvasCryptov3.decryptData
        // rather than the older CanvasCrypto.
        return getFileContentsAsString(file, isEncrypted, false);
    }

    // Returns "" for a missing file, for a failed decryption and for any exception while reading,
    // so callers cannot tell an empty file from an unreadable one. When isEncrypted is false, the
    // bytes are decoded with the platform default charset.
    public static String getFileContentsAsString(File file, boolean isEncrypted, boolean legacy) {
        // Open the file and read contents into a string
        String strFileData = "";
        long fileLength = 0;

        Logger.logVerbose("getFileContentsAsString", TAG_NAME);

        if (!file.exists()) return strFileData;

        fileLength = file.length();
        // The buffer is sized from File.length() cast to int, and the whole file is read into it
        // with a single read call.
        byte[] fileData = new byte[(int) fileLength];
        String decryptError = "";

        try {

            // open a stream for the file
            FileInputStream fis2 = new FileInputStream(file);

            // read the contents in
            fis2.read(fileData);

            if (isEncrypted) {

                // The path is stored as a Crashlytics custom key before decryption starts, so a
                // crash inside the crypto code is reported with the file that caused it.
                FirebaseCrashlytics.getInstance().setCustomKey("Last Decryption", file.getAbsolutePath());
                // decrypt it...
                try {
                    // The legacy flag selects CanvasCrypto with the app's fixed password constant;
                    // otherwise CanvasCryptov3 is used. Both return the plaintext as a String.
                    strFileData = legacy ? CanvasCrypto.decrypt(CanvasConstants.ENCRYPTION_PASSWORD, fileData) : CanvasCryptov3.decryptData(fileData);
                } catch (Exception e) {
                    decryptError = "getFileContentsAsString - decryption failed!  File:" + file.getPath() + " file length:" + fileLength;
                    String decryptMsg = e.getMessage() + "\n";

                    StackTraceElement[] stackArray = e.getStackTrace();
                    if (stackArray != null) {
                        // Only the first nine stack frames are added to the log text, which keeps
                        // each decryption failure entry short.
                        for (int i = 0; i < 9 && i < stackArray.length; i++) {
                            decryptMsg += (stackArray[i] + "\n");
                        }
                    }
                    Logger.logAlways(decryptError + "\n" + decryptMsg, TAG_NAME);

                    // A zero-length .sml file that fails to decrypt is deleted, so it stops
                    // appearing in saved-response listings and counts. Non-empty files and other
                    // extensions are left in place.
                    if (fileLength == 0 && file.getName().contains(".sml"))
                        file.delete();

                    Logger.log(decryptError);
                    Logger.logException(e);

                    return "";
                }
            } else {
                strFileData = new String(fileData);
            }

            // make sure the file is closed
            fis2.close();
            System.gc();

        } catch (Exception e) {
            // display the error
            Logger.logAndPrintStackTrace(e, TAG_NAME);
        }

        return strFileData;
    }

    // Convenience overloads that join directory and file name with "/" and use the non-legacy
    // decryption unless legacy is passed.
    public static String getFileContentsAsString(String directory, String filename, boolean isEncrypted) {
        return getFileContentsAsString(directory, filename, isEncrypted, false);
    }

    public static String getFileContentsAsString(String directory, String filename, boolean isEncrypted, boolean legacy) {

        File file = new File(directory + "/" + filename);
        return getFileContentsAsString(file, isEncrypted, legacy);

    }

    // Reads an encrypted file from the concealed directory using CanvasCryptov3; the name must not
    // include a directory.
    public static String getFileContentsAsStringIsEncryped(String filename) {

        return getFileContentsAsString(AppEnvironment.getInstance().getConcealedDirectory(), filename, true);
    }

    public static boolean deleteFile(String filename) {

        return deleteFile(AppEnvironment.getInstance().getConcealedDirectory(), filename);
    }

    // Returns File.delete()'s own result, so false means either that the file did not exist or
    // that it could not be removed.
    public static boolean deleteFile(String directory, String filename) {
        String fullFilePath;

        Logger.logDebug("deleteFile", TAG_NAME);

        fullFilePath = directory + "/" + filename;
        File file = new File(fullFilePath);

        return file.delete();
    }

    /**
     * Checks for the existence of a file with the specified name
     *
     * @return true if file exists
     */
    public static boolean fileExists(String directory, String filename) {

        Logger.logDebug("fileExists", TAG_NAME);

        String fullFilePath = directory + "/" + filename;
        File file = new File(fullFilePath);

        return file.exists();
    }

    // Decrypts and parses every form_*.sml file. Only files whose dispatch item ID is "-1" become
    // headers, and files whose XML fails to parse are skipped. The display name falls back to the
    // file name when the response name is empty. A header is REJECTED_WF when the handoff is
    // flagged rejected or a rejector is present, and WORKFLOW otherwise.
    public static Vector<SubmissionHeader> getWorkflowsOnDevice() {

        //get files from dir, load workflows and push into workflow vector
        Vector<SubmissionHeader> submissionHeaders = new Vector<>();
        String appDir = AppEnvironment.getInstance().getConcealedDirectory();
        File directory = new File(appDir);

        //grab the files
        String prefix = "form_";
        CanvasFileFilter filter = new CanvasFileFilter(prefix, ".sml");
        String[] listFiles = directory.list(filter);

        //load the workflows, and push into vector
        for (String filename : listFiles) {

            String response = DataStoreHelper.getFileContentsAsString(AppEnvironment.getInstance().getConcealedDirectory(), filename, true);
            XMLResponseLoader responseDataHandler = new XMLResponseLoader(true);

            if (responseDataHandler.processXML(response)) {
                String dispatchItemId = responseDataHandler.getDispatchItemID();
                String responseName = responseDataHandler.getResponseName();
                if (TextUtils.isEmpty(responseName)){
                    responseName = filename;
                }
                if (dispatchItemId.equals("-1")) {
                    SubmissionHeader nextSub = new SubmissionHeader( String.format("%s",responseName), responseDataHandler.getResponseGUID());
                    Boolean rejected = responseDataHandler.getHandOffIsRejected() || !TextUtils.isEmpty(responseDataHandler.rejector);
                    nextSub.subType = (rejected)? SubmissionHeader.SubType.REJECTED_WF : SubmissionHeader.SubType.WORKFLOW;
                    nextSub.fileName = filename;
                    submissionHeaders.add(nextSub);
                }
            }
        }
        return submissionHeaders;
    }

    public static String getResponseCountString(int totalOutstandingCount) {

        Logger.logDebug("getResponseCountString", TAG_NAME);

        String finalString;

        // A count of 1 uses the singular string resource. Every other count, including 0, is
        // written as the number, a space and the plural resource, for example "3 " followed by the
        // plural text.
        if (totalOutstandingCount == 1) {
            finalString = CanvasApplication.getContext().getResources().getString(R.string.one_outstanding_results);
        } else {
            finalString = Integer.toString(totalOutstandingCount) + " " + CanvasApplication.getContext().getResources().getString(R.string.nnn_outstanding_results);
        }

        return finalString;
    }

    /**
     * Gets the count of pending chunk files
     *
     * @return count of pending chunk files
     */
    public static int getPendingContent(int formID) {
        // Any positive formID returns 0 straight away. For 0 or a negative ID it counts every
        // form_*.cml chunk file, because the prefix does not include the ID; with four chunk
        // files, formID 0 gives 4 and formID 5 gives 0.
        if (formID > 0) return 0;

        // where are our files?
        String filePrefix = "form_";
        String extension = ".cml";
        String appDir = AppEnvironment.getInstance().getConcealedDirectory();
        File directory = new File(appDir);

        CanvasFileFilter filter = new CanvasFileFilter(filePrefix, extension);

        // what form files are in this location
        String[] files = directory.list(filter);
        return files != null ? files.length : 0;
    }

    // Counts form_*.cml chunk files only when the .rml listing or the .frml listing is non-null
    // and empty, and returns 0 otherwise. For example, one .rml and no .frml makes noFrml true and
    // returns the chunk count, while two .rml and one .frml return 0. A null listing counts as not
    // empty.
    public static int getPendingContent() {
        // where are our files?
        String filePrefix = "form_";
        String appDir = AppEnvironment.getInstance().getConcealedDirectory();
        File directory = new File(appDir);

        CanvasFileFilter rFilter = new CanvasFileFilter(filePrefix, ".rml");
        CanvasFileFilter rFrFilter = new CanvasFileFilter(filePrefix, ".frml");

        // what rml and frml files are in this location
        String[] rFiles = directory.list(rFilter);
        String[] rFrFiles = directory.list(rFrFilter);

        boolean noRml;
        boolean noFrml;

        noRml = rFiles != null && rFiles.length <= 0;
        noFrml = rFrFiles != null && rFrFiles.length <= 0;

        if (noRml || noFrml) {

            String extension = ".cml";
            directory = new File(appDir);

            rFilter = new CanvasFileFilter(filePrefix, extension);

            // what cml files are in this location
            rFiles = directory.list(rFilter);
            return rFiles != null ? rFiles.length : 0;
        }

        return 0;
    }

    /**
     * Gets the count of rml and frml files
     *
     * @return count of rml and frml files
     */
    public static int getResponseCount() {
        // Sums the form_*.rml and form_*.frml listings. A null listing adds 0, so a missing
        // directory yields 0 rather than an exception.
        int responseCount = 0;
        // where are our files?
        String filePrefix = "form_";
        String appDir = AppEnvironment.getInstance().getConcealedDirectory();
        File directory = new File(appDir);

        CanvasFileFilter rFilter = new CanvasFileFilter(filePrefix, ".rml");
        CanvasFileFilter rFrFilter = new CanvasFileFilter(filePrefix, ".frml");

        //what rml and frml files are in this location
        String[] rFiles = directory.list(rFilter);
        String[] rFrFiles = directory.list(rFrFilter);

        if (rFiles != null)
            responseCount += rFiles.length;

        if (rFrFiles != null)
            responseCount += rFrFiles.length;

        return responseCount;
    }

    /**
     * check to see if there is a saved response for the passed in guid
     *
     * @return true if response file exists for passed in guid
     */
    public static boolean getSubmissionExistsForResponse(String responseGUID) {
        // Looks for a file tied to the GUID in this order: .rml, .frml, .sml, .zml, then .cml
        // chunk files. Each candidate file is opened to pull its GUID, and the comparison ignores
        // case. The first match returns true, so the cost grows with the number of stored files
        // until a match is found.
        if (checkTypeForResponseGUID(responseGUID, ".rml"))
            return true;
        if (checkTypeForResponseGUID(responseGUID, ".frml"))
            return true;
        if (checkTypeForResponseGUID(responseGUID, ".sml"))
            return true;
        if (checkTypeForResponseGUID(responseGUID, ".zml"))
            return true;

        // where are our files?
        String filePrefix = "form_";
        String appDir = AppEnvironment.getInstance().getConcealedDirectory();
        File directory = new File(appDir);

        CanvasFileFilter rFilter = new CanvasFileFilter(filePrefix, ".cml");


        // what cml files are in this location
        String[] cmlFiles = directory.list(rFilter);
        if (cmlFiles != null)
            for (String currentContentFile : cmlFiles) {
                String contentGUID = XMLSimplePullParser.getResponseGUIDForChunkFile(currentContentFile);

                if (responseGUID.equalsIgnoreCase(contentGUID)) {
                    return true;
                }
            }
        return false;
    }

    // Lists form_ files with the given extension and compares each file's response GUID, read
    // through XMLSimplePullParser, with the one passed in, ignoring case. A null listing is
    // treated as no files.
    private static boolean checkTypeForResponseGUID(String responseGUID, String extension) {
        // where are our files?
        String filePrefix = "form_";
        String appDir = AppEnvironment.getInstance().getConcealedDirectory();
        File directory = new File(appDir);

        CanvasFileFilter rFilter = new CanvasFileFilter(filePrefix, extension);

        // what files with this extension are in this location
        String[] responseFiles = directory.list(rFilter);

        if (responseFiles != null) {
            for (String currentResponseFile : responseFiles) {
                String freshGUID = XMLSimplePullParser.getResponseGUIDFromResponseFile(currentResponseFile);

                if (responseGUID.equalsIgnoreCase(freshGUID))
                    return true;
            }
        }
        // the GUID was not found
        return false;
    }

    public static ListData loadListColumn(ListsDataBase listsDataBaseInstance, String listDataString, HashSet<String> checkValidList, boolean getListInfoOnly) {

        ListData listData;

        int iLastFound = 0;
        int iStart = 0;

        // line 1 holds the list name, version, address and row count, line 2 the columns; after that we have the values.
        // separate the values into individual strings at the delimiter
        Vector<String> vList = new Vector<>();
        String name;
        String strCurrentLine;

        listData = null;

        // Worked example: "Colors,2,a,3\nName\nRed\nBlue\nGreen" builds the header from the first
        // line, adds column "Name", then collects Red and Blue inside the loop. Green has no
        // trailing newline, so it is added after the loop, giving the values [Red, Blue, Green].
        iLastFound = listDataString.indexOf("\n", 0);

        while (iLastFound > -1) {

            strCurrentLine = listDataString.substring(iStart, iLastFound);

            if (listData == null) {

                // get the descriptor piece, add values
                String[] strValues = strCurrentLine.split(",");          //name, version, address, row count

                name = strValues[0];

                if (checkValidList != null) {
                    if (!checkValidList.contains(name)) {
                        return null;
                    }
                }

                listData = listsDataBaseInstance.getList(name);

                if (listData == null) {
                    // A new ListData takes the first four comma-separated fields, and the fourth
                    // must parse as an int.
                    listData = new ListData(strValues[0], strValues[1], strValues[2], Integer.parseInt(strValues[3]));

                } else if (getListInfoOnly) {
                    return listData;
                }

                iStart = iLastFound + 1;
                iLastFound = listDataString.indexOf("\n", iStart);

                try {
                    // With only a header and a column name and no newline after the column name,
                    // iLastFound is -1 and substring throws. A header-only request then gets the
                    // new list back with version "0", and a full load gets null.
                    strCurrentLine = listDataString.substring(iStart, iLastFound);
                } catch (Exception e) {
                    Logger.logAlways("loadListColumn: currentLine error", TAG_NAME);
                    Logger.logAlways("loadListColumn: strCurrentLine - " + strCurrentLine, TAG_NAME);
                    Logger.logAlways("loadListColumn: iStart - " + String.valueOf(iStart), TAG_NAME);
                    Logger.logAlways("loadListColumn: iLastFound - " + String.valueOf(iLastFound), TAG_NAME);
                    Logger.logError("loadListColumn:" + listDataString, TAG_NAME);

                    if (getListInfoOnly) {
                        listData._listVersion = "0";
                        return listData;
                    } else {
                        return null;
                    }
                }

                if (iLastFound > -1) {

                    // Column names are trimmed before storing. Values inside the loop are trimmed
                    // too, but the final value after the last newline is added as-is.
                    listData.getColumns().add(strCurrentLine.trim()); // Trim out the extra white space
                } else {
                    break;
                }
            } else {
                vList.add(strCurrentLine.trim()); // Trim out the extra white space
            }

            iStart = iLastFound + 1;
            iLastFound = listDataString.indexOf("\n", iStart);
        }

        strCurrentLine = listDataString.substring(iStart);

        if (strCurrentLine.length() > 0) {

            vList.add(strCurrentLine);
        }

        if (listData != null) {

            // Every call appends exactly one value vector. setColumnsLoaded becomes true once the
            // number of stored column names equals the column count the list declares, so a list
            // spread over several files is complete only after its last column file is parsed.
            listData.getColumnData().add(vList);
            listData.setColumnsLoaded(listData.getColumns().size() == listData.getColumnCount());

        } else {
            Logger.logAlways("loadListColumn: listData not created", TAG_NAME);
            Logger.logAlways("loadListColumn:" + listDataString, TAG_NAME);
            return null;
        }

        return listData;
    }

    /**
     * Create content xml files for use by uploading to the server
     *
     * @param currentFormGUID The guid of the form associated with the content
     * @param entryID         The id of the entry that the point to the location of the content
     * @param contentGUID     The guid created when the file was attached
     * @param filePath        The full local device path of the image
     */
    public static boolean createContentFiles(
            String responseFilePrefix,
            String currentFormGUID,
            String entryID,
            String contentGUID,
            String filePath,
            boolean isGrid,
            Form form) {

        //default to the gc settings
        int nInsideQuality = 90;
        int nInsideSize = 800;

        // Turns one image into encrypted .cml content files for upload. It returns false when the
        // source or temp image is missing, a chunk fails to save or an exception occurs. Quality defaults to 90 and the
        // size to 800, and the form's compQuality and compDim replace them only when positive.
        try {
            //split the file path into directory and file name
            String imageDir = filePath.substring(0, filePath.lastIndexOf('/'));
            String filename = filePath.substring(filePath.lastIndexOf('/') + 1);

            //override DEFAULTS if form has a quality, dimension
            nInsideQuality = (form.compQuality > 0) ? form.compQuality : nInsideQuality;
            nInsideSize = (form.compDim > 0) ? form.compDim : nInsideSize;

            File srcImageFile = new File(imageDir, filename);
            if (srcImageFile.exists() == false) {
                Logger.logAlways(String.format("createContentFiles: image file does not exist - <%s> ImgDir: <%s> SrcFileName: <%s>", filePath, imageDir, filename), TAG_NAME);
                return false;
            }

            double imgFileSizeMB = (double) srcImageFile.length() / 1024.0 / 1024.0;

            //check for size > 13mb
            if (imgFileSizeMB > 13 || isGrid) {
                nInsideQuality = 90;
                nInsideSize = 800;
            }

            String outImgDirectory = AppEnvironment.getTempImageDirectory();
            String outFileHDR = "tmp_";
            String outFileName = outFileHDR + filename;
            // The recompressed copy goes to the temp image directory under "tmp_" plus the source
            // name, so /x/pic.jpg becomes <temp dir>/tmp_pic.jpg.
            String tempImagePath = outImgDirectory + "/" + outFileName;
            File imgFile = new File(filePath);
            if (imgFile.exists()) {
                if (imgFile.length() > (13 * 1024L * 1024L)) {
                    //we have to use smaller settings
                    if (nInsideSize > 800)
                        nInsideSize = 800;

                    if (nInsideQuality > 90)
                        nInsideQuality = 90;
                }
            }


            // The image is scaled to nInsideSize by BitmapHelper and written as JPEG at
            // nInsideQuality. The bitmap is recycled right after compressing to release its pixel
            // memory before the chunks are read.
            Bitmap imgBitmap = BitmapHelper.GetScaledBitmap(filePath, nInsideSize);

            FileOutputStream fos3;
            fos3 = new FileOutputStream(tempImagePath);
            imgBitmap.compress(Bitmap.CompressFormat.JPEG, nInsideQuality, fos3);

            fos3.close();
            imgBitmap.recycle();
            try {
                // The JPEG written by Bitmap.compress carries no tags from the source, so the Exif
                // attributes are copied over afterwards.
                BitmapHelper.copyExifAttributes(filePath, tempImagePath);
            } catch (IOException e2) {
                // a failed Exif copy is only logged
                Logger.logAlways("Problem copying exif data:" + e2.getMessage(), TAG_NAME);
            }

            File temp = new File(outImgDirectory, outFileName);
            if (!temp.exists()) {
                Logger.logAlways(String.format("createContentFiles: image file does not exist - <%s> ImgDir: <%s> SrcFileName: <%s>", filePath, outImgDirectory, outFileName), TAG_NAME);
                return false;
            }
            FileInputStream fis = new FileInputStream(temp);

            // read the image in chunks and write one content file per chunk
            int contentChunkBlockSize = 200 * 1024;
            byte[] fileData = new byte[contentChunkBlockSize];

            long fileRead = fis.read(fileData);

            int index = -1; // set inside while loop to first file
            boolean continueLoop = fileRead > -1;

            while (continueLoop) {

                // move to the next chunk index that is not in use yet
                boolean chunkExists = true;
                // The index starts at -1 and goes up until the chunk name is not on disk, so
                // existing chunks are never overwritten. If indices 0 and 1 already exist for this
                // prefix and content file index, the first new chunk gets index 2.
                while (chunkExists) {
                    index++;
                    String chunkFileName = responseFilePrefix + "_" + AppEnvironment.getInstance().getContentFileIndex() + "_" + CanvasUtils.formatContentChunkIndex(index) + ".cml";
                    chunkExists = new File(AppEnvironment.getInstance().getConcealedDirectory(), chunkFileName).exists();
                }

                // the file doesn't contain a block of fileData, so we need to turn this into a byte array of just the file data
                byte[] fileDataShort = new byte[(int) fileRead];
                // Only the bytes actually read are copied out, so the last, shorter chunk does not
                // carry stale bytes left in the buffer from the previous read.
                System.arraycopy(fileData, 0, fileDataShort, 0, (int) fileRead);

                String newContentValueEncoded = Base64.encodeToString(fileDataShort, Base64.DEFAULT);
                // The next block is read before this chunk's XML is built, so the last attribute
                // can be set from whether that read hit end of file (-1).
                fileRead = fis.read(fileData, 0, contentChunkBlockSize);
                String contentFileName = responseFilePrefix + "_" + AppEnvironment.getInstance().getContentFileIndex() + "_" + CanvasUtils.formatContentChunkIndex(index) + ".cml";
                Logger.logAlways("creating Content file:" + contentFileName + " from " + filePath, TAG_NAME);
                StringBuffer newContentXML = new StringBuffer();
                String xml_root_node_open_tag;
                String xml_root_node_close_tag;

                // Each chunk is a single element whose attributes hold the form GUID, entry ID,
                // content GUID, chunk index and last flag, with the base64 bytes as the value
                // attribute. The IDs are inserted without XML escaping.
                xml_root_node_open_tag = "<" + CanvasXmlMessages.REQ_MSG_NODE_CONTENT + " "
                        + CanvasXmlMessages.REQ_CONTENT_RESULT_FORM_GUID + "=\"" + currentFormGUID + "\" "
                        + CanvasXmlMessages.REQ_CONTENT_ENTRY_ID + "=\"" + entryID + "\" "
                        + CanvasXmlMessages.REQ_CONTENT_CONTENT_GUID + "=\"" + contentGUID + "\" "
                        + CanvasXmlMessages.REQ_CONTENT_CONTENT_INDEX + "=\"" + String.valueOf(index) + "\" "
                        + CanvasXmlMessages.REQ_CONTENT_CONTENT_LAST + "=\"" + (fileRead <= -1) + "\" "
                        + CanvasXmlMessages.REQ_CONTENT_CONTENT_VALUE + "=\"";

                Logger.logAlways("creating Content file for:" + xml_root_node_open_tag, TAG_NAME);

                xml_root_node_close_tag = "\" >" + CanvasXmlMessages.XML_GT_SLASH + CanvasXmlMessages.REQ_MSG_NODE_CONTENT + ">";

                newContentXML.append(xml_root_node_open_tag);

                newContentXML.append(newContentValueEncoded);

                newContentXML.append(xml_root_node_close_tag);

                // Each chunk is encrypted and saved in the concealed directory under the name
                // built just above.
                boolean bSuccess = saveStringToFileEncrypted(contentFileName, newContentXML.toString());

                // The loop ends after the last chunk or after the first chunk that fails to save.
                // Either way the temp copy is deleted unless it is the source path itself. The
                // source path is queued for performImageDeletions after its last chunk; a failed
                // chunk returns false.
                if (!bSuccess || fileRead <= -1) {
                    continueLoop = false;

                    fis.close();

                    if (!tempImagePath.equalsIgnoreCase(filePath)) {
                        if (!temp.delete())
                            Logger.logError("createContentFiles: temp image file was not deleted - " + tempImagePath, TAG_NAME);
                    }
                    new File(imageDir, filename);

                    if (bSuccess)
                        AppEnvironment.getInstance().getContentSourceFiles().add(filePath);
                    else
                        return false;
                }

            }
            // Reached after the loop ends normally; the stream was already closed inside the loop
            // when the last chunk was written.
            fis.close();
        } catch (Exception e) {
            // Exceptions with a null message return false without being logged.
            if (e.getMessage() != null) {
                Logger.logAlways("createContentFiles: " + e.getMessage(), TAG_NAME);
                Logger.logException(e);
            }
            return false;
        }

        return true;
    }

    /**
     * Create the dispatch record to send along to the server
     *
     * @param dispatchID id of the dispatch item
     */
    public static boolean createDispatchFile(String dispatchID) {

        Logger.logDebug("createDispatchFile", TAG_NAME);

        // For dispatch ID 42 this writes the encrypted file dispatch_42.dml containing <DI
        // ID="42"/>; the ID is inserted without XML escaping.
        String dispatchFileName = "dispatch_" + dispatchID + ".dml";
        StringBuffer dispatchXML = new StringBuffer();

        String xml_root_node_open_tag;

        xml_root_node_open_tag = "<DI ID=\"" + dispatchID + "\"/>";

        dispatchXML.append(xml_root_node_open_tag);

        return saveStringToFileEncrypted(dispatchFileName, dispatchXML.toString());
    }

    /**
     * Get the count of files in the Response directory
     *
     * @return Count of files in the Response directory
     */
    public static int getSavedResponseCount() {
        // Unlike the other counters, this one uses an empty prefix, so every .sml file in the
        // concealed directory is counted. A missing directory or a null listing gives 0.
        String appDir = AppEnvironment.getInstance().getConcealedDirectory();
        File directory = new File(appDir);

        int listCount;

        if (!directory.exists() || !directory.isDirectory())
            return 0;

        //Grab the files
        CanvasFileFilter sFilter = new CanvasFileFilter("", ".sml");
        //Perform the Filter
        String[] files = directory.list(sFilter);
        //if anything happens here
        if (files == null) {
            Logger.logError(String.format("Null for file dir : %s", appDir), TAG_NAME);
            return 0;
        }

        listCount = files.length;

        return listCount;
    }

    /**
     * Pull the count of submissions in the stage directory associated with this form id
     *
     * @return Count of files in the Stage directory for the passed in form
     */
    public static int getSavedResponseCount(String formID) {

        // A null formID is only logged; the filter prefix then becomes "form_null" through string
        // concatenation, so the count is normally 0.
        if (formID == null)
            Logger.logAlways("formID is null", TAG_NAME);    // leave a breadcrumb if this happens

        return getSavedResponseList(formID).length;
    }

    // Checks in order: saved .sml files, then .rml plus .frml plus .zml for the form. A null .rml
    // or .zml listing makes it return false at once, while a null .frml listing counts as zero
    // files.
    public static boolean hasSavedOrPendingResponses(String formID) {

        if (formID == null) {
            Logger.logAlways("formID is null", TAG_NAME);
            return false;
        }

        String[] sFiles = getSavedResponseList(formID);
        if (sFiles != null && sFiles.length > 0)
            return true;

        String appDir = AppEnvironment.getInstance().getConcealedDirectory();
        File directory = new File(appDir);

        String filePrefix = "form_" + formID;

        CanvasFileFilter rFilter = new CanvasFileFilter(filePrefix, ".rml");

        // what rml files are in this location
        String[] rFiles = directory.list(rFilter);
        if (rFiles == null) {
            Logger.logError(String.format("Null rml form files for formID: %s dir: %s", formID, appDir), TAG_NAME);
            return false;
        }
        //what frml files are in this location
        CanvasFileFilter frFilter = new CanvasFileFilter(filePrefix, ".frml");
        String[] frFiles = directory.list(frFilter);
        int sumListCount = rFiles.length + (frFiles == null ? 0 : frFiles.length);

        //check zml files
        CanvasFileFilter zFilter = new CanvasFileFilter(filePrefix, ".zml");
        //what zml files are in this location
        String[] zFiles = directory.list(zFilter);
        if (zFiles == null) {
            Logger.logError(String.format("Null zml form files for formID: %s dir: %s", formID, appDir), TAG_NAME);
            return false;
        }
        sumListCount += zFiles.length;

        return sumListCount > 0;
    }

    public static Vector<String> getTaskResponseList(List<AppListFragment.FormOrFolder> folderForms) {
        Vector<String> saveResponseList = new Vector<>();

        // Folders and toolkit entries have no saved responses and are skipped; the .sml names of
        // every other form are concatenated in list order.
        for (AppListFragment.FormOrFolder i : folderForms) {

            if (i.isFolder || i.isToolkit) {
                continue;
            }

            String[] responseArray = getSavedResponseList(i.formBase.getFormID());
            saveResponseList.addAll(Arrays.asList(responseArray));
        }

        return saveResponseList;
    }

    public static int getInProgressCount(String formID, List<Form> allForms) {
        Vector<String> savedResponseList = getInProgressResponseList(formID, allForms);

        return savedResponseList.size();
    }

    // Gathers the saved .sml and pending .rml/.frml names of every form in allForms that shares
    // the given form's parent form ID and has the same name, ignoring case. An unknown formID
    // gives an empty vector.
    public static Vector<String> getInProgressResponseList(String formID, List<Form> allForms) {
        Form iForm = Form.findForm(formID);
        Vector<String> saveResponseList = new Vector<>();

        if (iForm == null)
            return saveResponseList;

        for (Form i : allForms) {
            if (i.getParentFormID().equals(iForm.getParentFormID())) {
                if (i.getFormName().equalsIgnoreCase(iForm.getFormName())) {

                    String[] responseArray = DataStoreHelper.getSavedResponseList(i.getFormID());
                    String[] pendingArray = DataStoreHelper.getPendingResponseList(i.getFormID());

                    saveResponseList.addAll(Arrays.asList(responseArray));
                    saveResponseList.addAll(Arrays.asList(pendingArray));
                }
            }
        }

        return saveResponseList;
    }

    // Collects every form_*.sml name across all forms; a null listing leaves the vector empty.
    public static Vector<String> getAllSavedResponseList() {
        Vector<String> stageFiles = new Vector<String>();
        String sAppDir = AppEnvironment.getInstance().getConcealedDirectory();
        File fAppDir = new File(sAppDir);
        String sFileFilter = "form_";
        String sFileEXT = ".sml";

        CanvasFileFilter fileFilter = new CanvasFileFilter(sFileFilter, sFileEXT);

        // what files are in this location
        String[] sAppDirFiles = fAppDir.list(fileFilter);
        if (sAppDirFiles != null) {
            stageFiles.addAll(Arrays.asList(sAppDirFiles));
        }

        return stageFiles;
    }

    public static String[] getSavedResponseList(String formID) {

        String appDir = AppEnvironment.getInstance().getConcealedDirectory();
        File directory = new File(appDir);

        CanvasFileFilter filter = new CanvasFileFilter("form_" + formID, ".sml");

        // what files are in this location
        String[] files = directory.list(filter);
        // File.list returns null when the path is not a readable directory. An empty array is
        // returned instead, so callers can take .length or iterate without a null check.
        if (files == null) {
            Logger.logError(String.format("Null form files for formID: %s dir: %s", formID, appDir), TAG_NAME);
            return new String[0];
        }
        return files;
    }

    public static int getPendingResponseCount(String formID) {

        return getPendingResponseList(formID).length;
    }

    public static String[] getPendingResponseList(String formID) {
        // where are our files?
        String appDir = AppEnvironment.getInstance().getConcealedDirectory();
        File directory = new File(appDir);

        // file prefix = form with guid
        String filePrefix = "form_" + formID;

        // The filter is given both extensions so that one listing returns the form's .rml and
        // .frml files together.
        CanvasFileFilter filter = new CanvasFileFilter(filePrefix, ".rml", ".frml");

        // what rml and frml files are in this location
        String[] files = directory.list(filter);
        if (files == null) {
            Logger.logError(String.format("Null form files for formID: %s dir: %s", formID, appDir), TAG_NAME);
            return new String[0];
        }
        return files;
    }

    // Counts saved .sml plus pending .rml/.frml files for the form; .zml files are not included in
    // this count.
    public static int getCountByFormID(String sFormID) {

        if (sFormID == null)
            Logger.logAlways("formID is null", TAG_NAME);    // leave a breadcrumb if this happens
        if (AppEnvironment.getInstance().getConcealedDirectory() == null)
            Logger.logAlways("getConcealedDirectory() is null", TAG_NAME);

        // where are our files?
        String sAppDir = AppEnvironment.getInstance().getConcealedDirectory();
        File fAppDir = new File(sAppDir);

        String sFileFilter = "form_" + sFormID;
        String sFileEXT = ".sml";
        CanvasFileFilter fileFilter = new CanvasFileFilter(sFileFilter, sFileEXT);

        // what files are in this location
        String[] sAppDirFiles = fAppDir.list(fileFilter);
        int sumListCount = sAppDirFiles.length;

        // rml and frml accounted in this count
        int rCount = getPendingResponseCount(sFormID);
        sumListCount += rCount;

        return sumListCount;
    }

    // counts[0] holds current items and counts[1] holds future ones. A handoff, meaning a rejected
    // header or a previous handoff ID above 0, is always current. Otherwise, a dispatch ID above 0
    // is future when Response.isFutureDispatch says scheduledAt is ahead, and current when it is
    // not. For example, dispatch 15 scheduled ahead adds 1 to counts[1]. Headers that come back
    // null are skipped.
    public static int[] getCurrentFutureWorkflowDispatches() {

        int[] counts = new int[]{0, 0};

        String appDir = AppEnvironment.getInstance().getConcealedDirectory();
        File directory = new File(appDir);

        CanvasFileFilter mFilter = new CanvasFileFilter("form_", ".sml");

        // what files are in this location
        String[] files = directory.list(mFilter);
        for (String fileName : files) {
            SubmissionHeader header = XMLSimplePullParser.getSubmissionHeader(fileName);
            if (header != null) {

                Boolean hasDispatch = !CanvasUtils.isEmpty(header.getDispatchID()) && Long.valueOf(header.getDispatchID()) > 0;
                Boolean hasHandoff = (header.isRejected() || header.getPreviousHandoffID() > 0);

                if (hasDispatch || hasHandoff) {
                    if (hasHandoff)
                        counts[0] = ++counts[0];
                    else if (Response.isFutureDispatch(header.scheduledAt))
                        counts[1] = ++counts[1];
                    else
                        counts[0] = ++counts[0];
                }
            }
        }

        return counts;
    }

    /**
     * Get the count of completed files in the Submit directory that are associated wioth a dispatch for a particular form
     *
     * @return Count of files in the Submit directory for the passed in form that are associated with a dispatch
     */
    public static int[] getSavedResponseCountWithDispatch(String formID) {
        if (formID == null)
            Logger.logAlways("formID is null", TAG_NAME);    // leave a breadcrumb if this happens
        if (AppEnvironment.getInstance().getConcealedDirectory() == null)
            Logger.logAlways("getConcealedDirectory() is null", TAG_NAME);

        String appDir = AppEnvironment.getInstance().getConcealedDirectory();
        File directory = new File(appDir);

        String filePrefix = "form_" + formID;

        CanvasFileFilter sFilter = new CanvasFileFilter(filePrefix, ".sml");

        // what files are in this location
        String[] formFiles = directory.list(sFilter);
        // 0 = saved | 1 = workflow | 2 = dispatch | 3 = rejected workflow
        int[] counts = new int[]{0, 0, 0, 0};
        // A null listing returns four zeros, after logging the directory and prefix.
        if (formFiles == null) {
            Logger.logAlways(String.format("formFiles is null. dir: %s filePrefix: %s", appDir, filePrefix), TAG_NAME);
            return counts;
        }
        for (String fileName : formFiles) {
            counts = categorizeSML(fileName, counts);
        }

        return counts;
    }

    // Changes the passed array in place and returns it. An empty dispatch item ID counts as saved.
    // "-1" counts as workflow, or as rejected workflow when the handoff is rejected or a rejector
    // is set. Any other ID counts as a dispatch. Files whose XML fails to parse are not counted.
    private static int[] categorizeSML(String fileName, int[] counts) {

        String oldXML = DataStoreHelper.getFileContentsAsString(AppEnvironment.getInstance().getConcealedDirectory(), fileName, true);
        if (oldXML == null)
            Logger.logAlways("strResponse is null", TAG_NAME);

        XMLResponseLoader responseDataHandler = new XMLResponseLoader(false);

        if (responseDataHandler.processXML(oldXML)) {

            String dispatchItemID = responseDataHandler.getDispatchItemID();
            if (dispatchItemID == null)
                Logger.logAlways("getDispatchItemID() is null", TAG_NAME);

            if (dispatchItemID.length() <= 0) {
                counts[0] = ++counts[0];
                Logger.logInConsole(TAG_NAME, "Saved count is: " + counts[0]);
            } else if (dispatchItemID.equals("-1")) {
                boolean isWorkFlow = !responseDataHandler.getHandOffIsRejected() && TextUtils.isEmpty(responseDataHandler.rejector);
                if (isWorkFlow)
                    counts[1] = ++counts[1];
                else
                    counts[3] = ++counts[3];
            } else {
                counts[2] = ++counts[2];
            }
        }

        return counts;
    }

    public static String saveResponse(boolean isChunk,
                                      boolean isComplete,
                                      boolean isContinue,
                                      boolean bSaveFileAs,
                                      boolean saveToCloud) {
        // Uses the form and response currently held by ResponseManager.
        return saveResponse(isChunk, isComplete, isContinue, bSaveFileAs, ResponseManager.getCurrentForm(), ResponseManager.getCurrentResponse(), saveToCloud);
    }

    // Returns "" on success and "Error Saving Response" when the encrypted write fails, so callers
    // test for an empty string. Only a successful write renames the response in memory and deletes
    // older files.
    public static String saveResponse(boolean isChunk,
                                      boolean isComplete,
                                      boolean isContinue,
                                      boolean bSaveFileAs,
                                      Form aForm,
                                      Response aResponse,
                                      boolean saveToCloud) {

        Logger.logDebug("saveResponse", TAG_NAME);
        String filePrefix;
        Logger.logInfo("saveResponse - complete:" + String.valueOf(isComplete) + " continue:" + String.valueOf(isContinue), TAG_NAME);

        // Old .cml chunks carrying this response's GUID are deleted before the new XML is built,
        // so chunks from an earlier attempt do not mix with the new ones.
        if (isChunk) {
            // collect image errors while the content files are created
            AppEnvironment.getInstance().imageErrors = new Vector<>();
            deleteContentChunksForResponse(aResponse);

        }

        // When continuing, the response passed in is replaced by ResponseManager's current
        // response.
        if (isContinue) {
            aResponse = ResponseManager.getCurrentResponse();
        }

        if (saveToCloud)
            aResponse.setSaveToCloud(true);

        String currentFileName;
        String responseRML = null;
        if (!isChunk) {
            currentFileName = aResponse.getFileName();
            // An existing name supplies the prefix up to the first '.'. An existing .rml name is
            // remembered in responseRML for deletion after the save, and the name is cleared so a
            // new one is generated.
            if (currentFileName.length() > 0) {
                //get this for the filename prefix below
                filePrefix = currentFileName.substring(0, currentFileName.indexOf("."));
                if (currentFileName.endsWith(".rml")) {
                    responseRML = currentFileName;
                    currentFileName = "";
                }
            } else {
                filePrefix = "";
            }
        } else {
            filePrefix = "";
            currentFileName = "";
        }

        Logger.logDebug("saveResponse - filePrefix: " + filePrefix, TAG_NAME);
        // Not complete gives .sml; complete and not chunked gives .zml; complete and chunked gives
        // .rml.
        String fileExt = ".sml";
        if (!isComplete)
            fileExt = ".sml";
        else if (!isChunk)
            fileExt = ".zml";
        else
            fileExt = ".rml";

        Logger.logDebug("saveResponse - checking for filename: " + currentFileName, TAG_NAME);

        // A new name is built whenever there is no current name or the save is complete, so an
        // incomplete save keeps writing over its existing file. The prefix comes from
        // getSavedResponseFileNamePrefix, for example form_5_ followed by a free number.
        if (currentFileName.length() == 0 || isComplete) {
            // full file prefix = form_<form id>_<unused timestamp>
            String responseFileName = "form_" + aResponse.getForm().getFormID() + "_";

            filePrefix = getSavedResponseFileNamePrefix(isChunk, isComplete, aResponse, responseFileName, fileExt);

            currentFileName = filePrefix + fileExt;
            Logger.logDebug("saveResponse - set fullFileName: " + currentFileName, TAG_NAME);
        }

        Logger.logDebug("saveResponse - creating form Data from XML", TAG_NAME);
        String formData = "";

        // A non-chunk save with a blank description gets "*** " followed by the current date and
        // time, so the saved file always has a label.
        if (!isChunk && aResponse.getSaveDescription().length() == 0)
            aResponse.setDescription("*** " + DateTimeUtils.getNow());

        // The file prefix is handed to createXML along with the chunk flag.
        formData = aResponse.createXML(filePrefix, isChunk);

        Logger.logDebug("saveResponse - done creating form Data", TAG_NAME);

        String finalFullFileName = currentFileName;
        String concealedDirectory = AppEnvironment.getInstance().getConcealedDirectory();

        String errorMessage = "";

        //write the file to storage.
        if (DataStoreHelper.saveStringToFile(AppEnvironment.getInstance().getConcealedDirectory(), finalFullFileName, formData.getBytes(), true)) {

            Logger.logInfo("Saved file " + finalFullFileName + " of length: " + formData.length() + ".  Complete bool is: " + isComplete + ".  Chunk bool is: " + isChunk, TAG_NAME);
            String originalFileName = aResponse.getFileName();
            if (isChunk) {
                //check to see if we have any image errors
                //if we do, treat it like an incomplete submission
                if (AppEnvironment.getInstance().imageErrors != null && AppEnvironment.getInstance().imageErrors.size() >= 1) {
                    Logger.logAlways("image errors for submission: " + aResponse.getFileName(), TAG_NAME);
                    for (int ai = 0; ai < AppEnvironment.getInstance().imageErrors.size(); ai++) {
                        Logger.logAlways("image errors on: " + AppEnvironment.getInstance().imageErrors.get(ai).fullFilePath, TAG_NAME);
                    }

                    aResponse.setUpdatedFileName(finalFullFileName);
                } else {
                    //no image errors: remove the previous file
                    File rmlFile = new File(AppEnvironment.getInstance().getConcealedDirectory(), aResponse.getFileName());
                    // The old file is deleted only when its name differs from the new one. Its
                    // chunks are removed only when it was an .rml, because deleteContentChunks
                    // acts on .rml and .frml names alone.
                    boolean deleteSuccessful = !aResponse.getFileName().equalsIgnoreCase(finalFullFileName) && rmlFile.delete();

                    if (deleteSuccessful && aResponse.getFileName().endsWith(".rml")) {
                        Logger.logDebug("Delete successful for " + aResponse.getFileName(), TAG_NAME);
                        DataStoreHelper.deleteContentChunks(aResponse.getFileName());
                    }
                    //set the resposne filename to the newest sml
                    aResponse.setFileName(finalFullFileName);
                }

            } else {                         //non-chunked, delete the old file, set the response name to the new name
                // clean up the old name that we used
                if (isComplete && originalFileName.length() > 0 && !originalFileName.equalsIgnoreCase(finalFullFileName)) {
                    File oldFile = new File(AppEnvironment.getInstance().getConcealedDirectory(), originalFileName);

                    Logger.logDebug("Cleaning up old file", "SUBCOMPLETION");
                    if (oldFile.exists())
                        if (oldFile.delete()) {
                            Logger.logDebug("Delete successful for " + originalFileName, TAG_NAME);
                            DataStoreHelper.deleteContentChunks(originalFileName);
                        }
                }
                //set the resposne filename to the newest sml
                aResponse.setFileName(finalFullFileName);
            }

            // The .rml remembered at the start is deleted after the new file is written, so a
            // failed write leaves it in place.
            if (!TextUtils.isEmpty(responseRML)) {
                File oldFile = new File(AppEnvironment.getInstance().getConcealedDirectory(), responseRML);

                Logger.logDebug("Cleaning up old file", "SUBCOMPLETION");
                if (oldFile.exists())
                    if (oldFile.delete()) {
                        Logger.logDebug("Delete successful for " + responseRML, TAG_NAME);
                        DataStoreHelper.deleteContentChunks(responseRML);
                    }
            }

            // An autosave under a different name is deleted. Complete or cloud saves also remove
            // every other .sml, .rml or .frml of the form that carries the same GUID, so only the
            // file just written remains for this response.
            if (aResponse.getAutoSaveFileName().length() > 0)
                if (!aResponse.getAutoSaveFileName().equalsIgnoreCase(aResponse.getFileName())) {

                    aResponse.deleteAutoSaveFile();

                    //purge related autosaves
                    if ( isComplete || saveToCloud) {
                        deleteResponseSiblings(aResponse.getForm().getFormID(), aResponse.getGUID(), finalFullFileName);
                    }
                }


            return "";
        } else {
            Logger.logAlways("Saved file failed for directory: " + concealedDirectory + " and filename: " + finalFullFileName + " of length: " + formData.length() + ".  Complete bool is: " + isComplete + ".  Chunk bool is: " + isChunk, TAG_NAME);
            errorMessage = "Error Saving Response";
        }

        return errorMessage;
    }

    // Decrypts and parses every saved and pending file of the form and deletes each one whose GUID
    // matches, ignoring case, unless it is the file to keep. The cost grows with the number of the
    // form's files because each one is fully read.
    private static void deleteResponseSiblings(String formId, String gUID, String fileName) {
        String[] stageListArray = DataStoreHelper.getSavedResponseList(formId);

        for (String fileNameSML : stageListArray) {
            String response = DataStoreHelper.getFileContentsAsString(AppEnvironment.getInstance().getConcealedDirectory(), fileNameSML, true);

            XMLResponseLoader loader = new XMLResponseLoader(true);

            if (loader.processXML(response)) {
                String guid = loader.getResponseGUID();
                if (guid.equalsIgnoreCase(gUID)) {
                    if (!fileName.equalsIgnoreCase(fileNameSML)) {
                        Logger.logAlways("deleteResponseSiblings - " + gUID + ":" + fileNameSML, TAG_NAME);
                        DataStoreHelper.deleteFile(AppEnvironment.getInstance().getConcealedDirectory(), fileNameSML);
                    }
                }
            }
        }

        String[] pendingListArray = DataStoreHelper.getPendingResponseList(formId);

        for (String fileNameRML : pendingListArray) {
            String response = DataStoreHelper.getFileContentsAsString(AppEnvironment.getInstance().getConcealedDirectory(), fileNameRML, true);

            XMLResponseLoader loader = new XMLResponseLoader(true);

            if (loader.processXML(response)) {
                String guid = loader.getResponseGUID();
                if (guid.equalsIgnoreCase(gUID)) {
                    if (!fileName.equalsIgnoreCase(fileNameRML)) {
                        Logger.logAlways("deleteResponseSiblings - " + gUID + ":" + fileNameRML, TAG_NAME);
                        DataStoreHelper.deleteFile(AppEnvironment.getInstance().getConcealedDirectory(), fileNameRML);
                    }
                }
            }
        }
    }

    // For non-chunked or incomplete saves, it starts from the current time in milliseconds and
    // counts up until no file matches responseFileName plus that number. If form_5_1000.sml
    // exists, form_5_1001 is tried next. The path built into tempPrefix is only used in log
    // messages.
    @NonNull
    public static String getSavedResponseFileNamePrefix(boolean isChunk, boolean isComplete, Response aResponse, String responseFileName, String fileExt) {
        File directory = new File(AppEnvironment.getInstance().getConcealedDirectory());

        CanvasFileFilter filter;

        File[] existingFiles;
        boolean fileExists = true;
        long intFileName = System.currentTimeMillis();

        while (fileExists) {
            String tempPrefix = AppEnvironment.getInstance().getConcealedDirectory() + "/" + responseFileName + String.valueOf(intFileName);
            // The first and last branches behave the same; they differ only in their log text.
            if (!isChunk && isComplete) {
                filter = new CanvasFileFilter(responseFileName + String.valueOf(intFileName));
                existingFiles = new File(AppEnvironment.getInstance().getConcealedDirectory()).listFiles(filter);

                //Check to see if the response file already exists
                if (existingFiles != null && existingFiles.length > 0) {
                    Logger.logDebug("saveResponse - file exists: " + tempPrefix, TAG_NAME);
                    intFileName++;
                } else {
                    Logger.logDebug("saveResponse - file does not exist: " + tempPrefix, TAG_NAME);
                    //set the file name to the int
                    responseFileName += String.valueOf(intFileName);
                    fileExists = false;
                }
            } else if (isChunk && isComplete) {
                //safe guard against partial submission files when force uploading rml chunked submissions
                String currentFileName = aResponse.getFileName();
                currentFileName = currentFileName.replace(".zml", ".rml");
                File fileToBeDeleted = new File(AppEnvironment.getInstance().getConcealedDirectory(), currentFileName);
                if (!fileToBeDeleted.exists())
                    currentFileName = aResponse.getFileName().replace(".zml", ".frml");

                fileToBeDeleted = new File(AppEnvironment.getInstance().getConcealedDirectory(), currentFileName);
                fileToBeDeleted.delete();
                deleteContentChunks(currentFileName);
                //now get the responseFileName
                responseFileName = currentFileName.substring(0, currentFileName.lastIndexOf("."));
                fileExists = false;  //get out of here
            } else {
                filter = new CanvasFileFilter(responseFileName + String.valueOf(intFileName));
                existingFiles = new File(AppEnvironment.getInstance().getConcealedDirectory()).listFiles(filter);

                //Check to see if the response file already exists
                if (existingFiles != null && existingFiles.length > 0) {
                    Logger.logDebug("saveResponse - file index int in use: " + tempPrefix, TAG_NAME);
                    intFileName++;
                } else {
                    Logger.logDebug("saveResponse - file index int available: " + tempPrefix, TAG_NAME);
                    //set the file name to the int
                    responseFileName += String.valueOf(intFileName);
                    fileExists = false;
                }
            }
        }

        return responseFileName;
    }

    public static void deleteContentChunksForResponse(Response aResponse) {
        // delete all content chunk files associated with the response
        // content file names begin with the rml or sml filename with the filename postfix of ".cml"
        File dir = new File(AppEnvironment.getInstance().getConcealedDirectory());
        // Lists every .cml chunk of the response's form and deletes only those whose GUID, read
        // from the chunk file, matches the response's GUID, ignoring case.
        ContentChunkFilter fileFilter = new ContentChunkFilter("form_" + aResponse.getForm().getFormID());
        File[] fileNames = dir.listFiles(fileFilter);
        for (File fileName : fileNames) {
            String fileReponseGUID = XMLSimplePullParser.getResponseGUIDForChunkFile(fileName);
            if (aResponse.getGUID().equalsIgnoreCase(fileReponseGUID)) {
                Logger.logAlways(String.format("deleteContentChunksForResponse - %s : %s", fileReponseGUID, fileName.getAbsolutePath()), TAG_NAME);
                fileName.delete();
            }
        }
    }

    // Accepts names that start with the given prefix plus "_" and end with .cml. The added
    // underscore keeps "form_5" from matching chunk files of form 51.
    static class ContentChunkFilter implements FilenameFilter {
        String fileNameStarts;

        public ContentChunkFilter(String filename) {
            fileNameStarts = filename + "_";
        }

        @Override
        public boolean accept(File dir, String name) {
            return (name.startsWith(fileNameStarts) && name.endsWith(".cml"));
        }
    }

    // Acts only on .rml or .frml names and returns true for anything else without deleting. The
    // prefix is the name up to its first '.', so form_5_1000.rml removes every form_5_1000_*.cml
    // file. An exception returns false, possibly after some chunks are already gone.
    public static boolean deleteContentChunks(String rmlFileName) {
        try {

            if (rmlFileName.endsWith(".rml") || rmlFileName.endsWith(".frml")) {
                Logger.logAlways("Deleting chunks for " + rmlFileName, TAG_NAME);
                //delete all content chunk files associated with the rml file
                //content file names begin with the rml filename with the filename extension removed
                File dir = new File(AppEnvironment.getInstance().getConcealedDirectory());
                String fileNameStarts = rmlFileName.substring(0, rmlFileName.indexOf("."));
                ContentChunkFilter fileFilter = new ContentChunkFilter(fileNameStarts);
                File[] chunkFiles = dir.listFiles(fileFilter);
                int count = 0;
                if (chunkFiles != null)
                    for (File chunkFile : chunkFiles) {
                        count++;
                        Logger.logAlways(String.format("deleteContentChunks - %s", chunkFile.getAbsolutePath()), TAG_NAME);
                        chunkFile.delete();
                    }
                Logger.logAlways("Deleted " + count + " chunks for " + rmlFileName, TAG_NAME);
            }
        } catch (Exception e) {
            Logger.logAlways("Problem deleting chunk for " + rmlFileName, TAG_NAME);
            Logger.logException(e);
            return false;
        }
        return true;
    }


    /**
     * Ensure that all needed directories for storage exist
     */
    public static void initDirectories() {
        // mkdir creates only the last path element, so each parent must already exist; failures
        // are not reported.
        File concealedDir = new File(AppEnvironment.getInstance().getConcealedDirectory());
        if (!concealedDir.exists()) {
            concealedDir.mkdir();
        }

        File fbdbDir = new File(FileBasedDB.getDir());
        if (!fbdbDir.exists()) {
            fbdbDir.mkdir();
        }

        File imageDir = new File(AppEnvironment.getImageDirectory());
        if (!imageDir.exists()) {
            imageDir.mkdir();
        }

        File tempImgDir = new File(AppEnvironment.getTempImageDirectory());
        if (!tempImgDir.exists()) {
            tempImgDir.mkdir();
        }

    }

    /**
     * Load a response from the responses directory
     *
     * @param responseFileName File name of response
     */
    public static boolean loadResponse(String responseFileName) {
        Logger.logInfo("loadResponse - " + responseFileName, TAG_NAME);
        // Decrypts the file from the concealed directory and hands its text to
        // loadResponseFromDataString; a read failure arrives there as "".
        String response = DataStoreHelper.getFileContentsAsString(AppEnvironment.getInstance().getConcealedDirectory(), responseFileName, true);

        return loadResponseFromDataString(response, responseFileName);
    }

    /**
     * Load a response from the responses directory
     *
     * @param responseFileName File name of response
     * @param aForm            Form associated with response
     * @return Response object loaded
     */
    public static Response loadResponseFormData(String responseFileName, Form aForm, String appDir) {
        Logger.logInfo("loadResponseFormData - " + responseFileName, TAG_NAME);
        String response = DataStoreHelper.getFileContentsAsString(appDir, responseFileName, true);
        String errorStr;
        Response aResponse = null;
        XMLResponseLoader responseDataHandler = new XMLResponseLoader(false);

        if (responseDataHandler.processXML(response)) {
            //loop through all the response values
            ArrayList<ResponseValue> responseValues = responseDataHandler.getResponseValues();
            if (responseValues != null) {
                errorStr = "";
                aResponse = new Response(aForm);
                aResponse.setDescription(responseDataHandler.getResponseName());
                aResponse.setGUID(responseDataHandler.getResponseGUID());
                aResponse.setDescription(responseDataHandler.getResponseName());
                aResponse.setGUID(responseDataHandler.getResponseGUID());
                aResponse.setEdit(responseDataHandler.getResponseEdit());
                aResponse.setDepartmentID(responseDataHandler.getDepartmentID());
                aResponse.setFileName(responseFileName);
                aResponse.setSaveDate(responseDataHandler.getSaveDateString());
                aResponse.setVisitedScreens(responseDataHandler.getVisitedScreens());
                aResponse.setPopulatedGrids(responseDataHandler.getPopulatedGrids());
                aResponse.setSectionStartIndex(responseDataHandler.getStartSection());
                aResponse.setSheetStartIndex(responseDataHandler.getStartSheet());
                responseDataHandler.setFormDataVariables(aResponse);
                aResponse.processProperties(responseDataHandler.getProperties());
                aResponse.setResponseSource(responseDataHandler.getSource());

                if (responseDataHandler.getResponseGUID().trim().length() == 0)
                    aResponse.setGUID(responseDataHandler.getResponseGUID());

                // The saved start position is reset to the first section and sheet when it points
                // past the form's sections or the file is an .rml. A form with 3 sections and a
                // saved index of 3 restarts at 0.
                if (aForm.getSections().size() <= aResponse.getSectionStartIndex() || aResponse.getFileName().endsWith(".rml")) {
                    aResponse.setSectionStartIndex(0);
                    aResponse.setSheetStartIndex(0);
                }

                aResponse.setDispatchID(responseDataHandler.getDispatchItemID());

                ResponseData aData;
                for (ResponseValue value : responseValues) {
                    //since we are building from a series of respones -> get the entry from the Form
                    aData = new ResponseData(value, aForm.getEntry(Long.parseLong(value.getEntryID())));
                    if (value.getKeyValue().length() > 0 && aData.getKeyID() == 0) {
                        //this entry is part of a children repeating group
                        //and we don't have a key id assigned to it yet:
                        //find the sheets that repeat the entry's sheet and key it to
                        //the latest response of the repeating sheet's first entry
                        for (Section cSection : aForm.getSections()) {
                            Vector<Sheet> sSheets = cSection.getSheets();

                            for (Sheet cSheet : sSheets) {
                                //get its repeat section ID, if null then we don't have a repeat section id
                                String repeatSecID = cSheet.getSheetMultiSecID();

                                if (repeatSecID == null)
                                    continue;

                                Section repeatSec = aForm.getSection(repeatSecID);
                                Vector<Sheet> rSheets = repeatSec.getSheets();
                                for (Sheet rSheet : rSheets) {
                                    //loop through all the sheets in the section
                                    if (rSheet.getSheetID().equals(aData.getEntry().getEntryParentSheet().getSheetID())) {
                                        // Children of a repeating group are keyed to the latest
                                        // response of the repeating sheet's first entry.
                                        aData.setKeyID(aResponse.getResponsesForEntry(cSheet.getFirstEntry().getEntryIdAsLong()).lastElement().getID());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    aResponse.addResponse(aData);
                }

                ResponseManager.setCurrentResponse(aResponse);
            } else {
                errorStr = "Error no response found.";
            }
        } else {
            errorStr = "Failure processing response.";
        }

        //now notify the user that we have an error
        if (errorStr.length() != 0) {
            Logger.logAlways(errorStr, TAG_NAME);
            Logger.setString("Failed file: ", responseFileName);
            if (!responseFileName.endsWith(".rml")) {
                Logger.logError(errorStr, TAG_NAME);
            } else {
                Logger.logException(new Throwable(errorStr));
            }

            return null;
        }

        return aResponse;
    }

    // Parses the XML, finds the form by the stored form ID, and fills the Response's fields,
    // including the follow-up fields, before checking visited screens for the table of contents.
    // The response is made current before its values are added and before calculations and
    // reference data are updated. Returns false only when parsing fails or no values are present.
    public static boolean loadResponseFromDataString(String response, String responseFileName) {
        Logger.logInfo("loadResponseFromDataString - " + responseFileName, TAG_NAME);
        String errorStr;
        Response aResponse;
        Entry aEntry;

        XMLResponseLoader responseDataHandler = new XMLResponseLoader(false);
        Logger.logVerbose(response, TAG_NAME);
        if (responseDataHandler.processXML(response)) {
            //loop through all the response values
            ArrayList<ResponseValue> responseValues = responseDataHandler.getResponseValues();
            if (responseValues != null) {
                errorStr = "";
                AppEnvironment.getInstance();
                Form aForm = Form.findForm(responseDataHandler.getFormID());
                aResponse = new Response(aForm);
                aResponse.setDescription(responseDataHandler.getResponseName());
                aResponse.setGUID(responseDataHandler.getResponseGUID());
                aResponse.setEdit(responseDataHandler.getResponseEdit());
                aResponse.setDepartmentID(responseDataHandler.getDepartmentID());
                aResponse.setFileName(responseFileName);
                aResponse.setSaveDate(responseDataHandler.getSaveDateString());
                aResponse.setVisitedScreens(responseDataHandler.getVisitedScreens());
                aResponse.setPopulatedGrids(responseDataHandler.getPopulatedGrids());
                aResponse.setFollowUpDueDate(responseDataHandler.getFollowUpDueDate());
                aResponse.setFollowUpTypeCritical(responseDataHandler.isFollowUpCritical());
                aResponse.setFollowUpType(responseDataHandler.getFollowUpTypeID());
                aResponse.setFollowUpTypeDesciption(responseDataHandler.getFollowUpDesc());
                aResponse.setFollowUpEntryLabel(responseDataHandler.getFollowUpEntryLabel());
                aResponse.setFollowUpResponseValue(responseDataHandler.getFollowUpResponseValue());

                TOCHelper.checkVisitedScreenReqsForTOC(aResponse, aForm);
                aResponse.setSectionStartIndex(responseDataHandler.getStartSection());
                aResponse.setSheetStartIndex(responseDataHandler.getStartSheet());
                responseDataHandler.setFormDataVariables(aResponse);
                aResponse.processProperties(responseDataHandler.getProperties());
                aResponse.setResponseSource(responseDataHandler.getSource());

                if (responseDataHandler.getResponseGUID().trim().length() == 0)
                    aResponse.setGUID(responseDataHandler.getResponseGUID());

                if (aForm.getSections().size() <= aResponse.getSectionStartIndex() || aResponse.getFileName().endsWith(".rml")) {
                    aResponse.setSectionStartIndex(0);
                    aResponse.setSheetStartIndex(0);
                }

                aResponse.setDispatchID(responseDataHandler.getDispatchItemID());

                ResponseManager.setCurrentResponse(aResponse);

                ResponseData aData;
                long ikyValue;

                for (ResponseValue value : responseValues) {
                    aEntry = aForm.getEntry(Long.parseLong(value.getEntryID()));
                    aData = new ResponseData(value, aEntry);
                    if (value.getKeyValue().length() > 0 && aData.getKeyID() == 0) {
                        //this entry is part of a children repeating group
                        //and we don't have a key id assigned to it yet:
                        //find the sheets that repeat the entry's sheet and key it to the matching
                        //response of the repeating sheet's first entry (the latest one by default)
                        for (Section cSection : aForm.getSections()) {
                            Vector<Sheet> sSheets = cSection.getSheets();

                            for (Sheet cSheet : sSheets) {
                                //get its repeat section ID, if null then we don't have a repeat section id
                                String repeatSecID = cSheet.getSheetMultiSecID();

                                if (repeatSecID == null)
                                    continue;

                                Section repeatSec = aForm.getSection(repeatSecID);
                                for (Sheet aSheetRepeat : repeatSec.getSheets()) {
                                    //loop through all the sheets in the section
                                    if (aSheetRepeat.getSheetID().equals(aEntry.getEntryParentSheet().getSheetID())) {
                                        ikyValue = cSheet.getFirstEntry().getEntryIdAsLong();
                                        long kID = aResponse.getResponsesForEntry(ikyValue).lastElement().getID();

                                        // A value that has a server value ID is keyed to the
                                        // key-entry response whose server value ID equals this
                                        // value's server key value ID. For example, key responses
                                        // 10, 11 and 12 with server key 11 pick the second. When
                                        // no server value ID is set, or nothing matches, the
                                        // latest key response is used.
                                        if (aData.getServerValueID() > 0) {
                                            Iterator<ResponseData> keyResponses = aResponse.getResponsesForEntry(ikyValue).iterator();
                                            while (keyResponses.hasNext()) {
                                                ResponseData responseData = keyResponses.next();
                                                if (responseData.getServerValueID() == aData.getServerKeyValueID()) {
                                                    kID = responseData.getID();
                                                    break;
                                                }
                                            }
                                        }
                                        aData.setKeyID(kID);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    aResponse.addResponse(aData);
                }

                HashMap<Long, Vector<Long>> referenceList = new HashMap<>();
                Sheet cSheet;
                Long sheetID_Long;
                // we should have all the responses now. Now do computations and reference updates as first steps.
                Vector<ResponseData> cResponses = (Vector<ResponseData>) aResponse.getAllResponses().clone();

                for (ResponseData cResponse : cResponses) {
                    cSheet = cResponse.getEntry().getEntryParentSheet();
                    sheetID_Long = cSheet.getSheetID_Long();
                    // sheets of type 3 are skipped
                    if (cSheet.getSheetType() != Sheet.Sheet_TYPE_Multiple) {
                        Vector<Long> sheetLoadedUp;

                        if (referenceList.containsKey(sheetID_Long)) {
                            sheetLoadedUp = referenceList.get(sheetID_Long);
                            //if this sheet instance has been processed then move on
                            if (sheetLoadedUp.contains(cResponse.getKeyID()))
                                continue;
                        } else {
                            sheetLoadedUp = new Vector<>();
                        }

                        // For each response on a sheet that is not a multiple sheet, every entry
                        // on that sheet with the same key ID is updated. Calculations get a
                        // freshly computed value, and all other entries have their reference data
                        // updated.
                        for (Entry entry : cSheet.getEntries()) {
                            ResponseData entryResponse = aResponse.getResponseForEntry(entry.getEntryIdAsLong(), cResponse.getKeyID(), true, false);

                            // entry type 21 holds a calculation
                            if (entryResponse.getEntry().getEntryType() == Entry.Type.CALCULATION) {
                                //and update the reference response
                                entryResponse.setValue(CalculationUpdater.getCalculationValue(aResponse, entryResponse));
                                continue;
                            }

                            ReferenceDataUtil.updateReferenceData(aResponse, entryResponse);
                        }
                    }
                }

                // Follow-ups with neither a server value ID nor an entry ID attach to the response
                // itself. Others attach to the first response data matching the server value ID,
                // when it is positive, or the entry ID. A follow-up that matches nothing is not
                // attached anywhere.
                for (FollowUp followUp : responseDataHandler.getFollowUps()){
                    if (followUp.getServerValueID() <= 0 && followUp.getEntryID() <= 0){
                        // it's a followUp without a child responseData attached
                        aResponse.getFollowUps().add(followUp);
                        continue;
                    }
                    for (ResponseData responseData : aResponse.getAllResponses()){
                        if ((followUp.getServerValueID() > 0 && responseData.getServerValueID() == followUp.getServerValueID()) || followUp.getEntryID() == responseData.getEntry().getEntryIdAsLong()){
                            // attach followUp to it
                            responseData.getFollowUps().add(followUp);
                            break;
                        }
                    }
                }
            } else {
                errorStr = "Error no response found.";
            }

        } else {
            errorStr = "Failure processing response.";
        }

        //now notify the user that we have an error
        if (errorStr.length() != 0) {
            Logger.logAlways(errorStr, TAG_NAME);
            return false;
        }
        return true;
    }

    // Deletes the stored files first, then blanks the login, sync and language settings and saves
    // the configuration. It then resets the in-memory lists and forms, clears the file-based
    // database, deletes auto logs and clears notifications.
    public static void clearUserData(String reason) {
        Logger.logAlways("*** " + reason + " ***", "*** CLEARING DATA ***");

        // clean out the data files
        String sAppDir = AppEnvironment.getInstance().getConcealedDirectory();
        clearUserDataInDirectory(sAppDir);

        // clear configuration settings
        AppConfiguration.setLastLogin("");
        AppConfiguration.setAutoSync("");
        AppConfiguration.setAutoSyncResult("");
        AppConfiguration.setServerLastSyncTime("");
        AppConfiguration.setLanguage("");
        AppEnvironment.getInstance().currentFolderName = "";

        // now clear from memory
        AppConfiguration.saveConfiguration(null);
        AppLists.resetLists();
        FormManager.resetForms();
        FileBasedDB.getDB().clearDatabase();
        Logger.deleteAutoLogs();

        GCNotification.clearNotifications();

        //force GC
        System.gc();
    }

    /**
     * Create a directory on the filesystem if one does not exist
     *
     * @param dir path of the directory
     */
    public static void createDirectoryIfMissing(String dir) {
        createDirectoryIfMissing(new File(dir));
    }

    // A path that exists but is not a directory is deleted first, so a plain file with the same
    // name is replaced by the directory; for a missing path the delete does nothing.
    public static void createDirectoryIfMissing(File dirFile) {
        if (!dirFile.isDirectory())
            dirFile.delete();

        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
    }

    public static void clearImagesInAppDir(){
        // Works on the app directory, not the concealed one, and removes img_*.img files.
        clearFilesByPrefixSuffix(AppEnvironment.getInstance().getAppDirectory(), "img_", ".img");
    }

    private static void clearUserDataInDirectory(String sAppDir) {

        clearFilesByPrefixSuffix(sAppDir, "form_", ".fml");     //forms
        clearFilesByPrefixSuffix(sAppDir, "form_", ".dml");     //deleted forms
        clearFilesByPrefixSuffix(sAppDir, "list_", ".lml");     //lists

        clearFilesByPrefixSuffix(sAppDir, "form_", ".rml");    //rml files, if any
        clearFilesByPrefixSuffix(sAppDir, "form_", ".frml");    //frml files, if any
        clearFilesByPrefixSuffix(sAppDir, "form_", ".sml");    //sml files, if any
        clearFilesByPrefixSuffix(sAppDir, "form_", ".zml");    //zml files, if any
        clearFilesByPrefixSuffix(sAppDir, "form_", ".cml");     //cml files, if any

        clearFilesByPrefixSuffix(sAppDir, "dispatch_", ".dml");   //dispatch associated with the form entered by the user
        clearFilesByPrefixSuffix(sAppDir, "sig_", ".jpg");
        clearFilesByPrefixSuffix(sAppDir, "draw_", ".jpg");

        // img_*.jpg files are also reported to the media scanner after deletion, while the other
        // groups are only deleted.
        clearImageFilesByPrefixSuffix(sAppDir, "img_", ".jpg");
        clearFilesByPrefixSuffix(sAppDir, "wf_img_", ".jpg");
        clearFilesByPrefixSuffix(sAppDir, "form_", ".json");

        Logger.logAlways("***CLEARING DATA***", "***CLEARING DATA***");

    }

    // A null listing makes the loop throw, and the exception is caught and logged with the "image
    // files" text whatever the prefix. Individual delete results are not checked.
    public static void clearFilesByPrefixSuffix(String dirPath, String prefix, String suffix) {
        try {
            File dir = new File(dirPath);

            CanvasFileFilter fileFilter = new CanvasFileFilter(prefix, suffix);
            File[] filesToBeDeleted = dir.listFiles(fileFilter);

            Logger.logDebug("Clearing " + prefix + " files.", TAG_NAME);
            for (File file : filesToBeDeleted) {
                file.delete();
            }
        } catch (Exception e) {
            Logger.logAlways("Error deleting " + prefix + " image files", TAG_NAME);
        }
    }

    public static void clearImageFilesByPrefixSuffix(String dirPath, String prefix, String suffix) {
        try {
            File dir = new File(dirPath);

            CanvasFileFilter fileFilter = new CanvasFileFilter(prefix, suffix);

            File[] filesToBeDeleted = dir.listFiles(fileFilter);

            Logger.logDebug("Clearing " + prefix + " files.", TAG_NAME);
            for (File file : filesToBeDeleted) {
                file.delete();
                // After each deletion the path is passed to the media scanner, using
                // EvriBexHelper.getActivity() as the context, so the media store can notice the
                // file is gone; the callback only prints the path.
                MediaScannerConnection.scanFile(EvriBexHelper.getActivity(),
                        new String[]{file.getPath()},
                        null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                System.out.println("SCAN COMPLETED: " + path);
                            }
                        });
            }
        } catch (Exception e) {
            Logger.logAlways("Error deleting " + prefix + " image files", TAG_NAME);
        }
    }

    public static ArrayList<PendingSub> getPendingSubmissionListNEW(ArrayList<AppListFragment.FormOrFolder> folderForms) {

        ArrayList<PendingSub> riteR = new ArrayList<>();
        //get the dir
        File dir = new File(AppEnvironment.getInstance().getConcealedDirectory());
        if (!dir.exists() || !dir.isDirectory()) {
            //storage directory is missing
            NullPointerException nullEx = new NullPointerException();
            Logger.logAlways(String.format("Invalid Storage Directory\n%s", nullEx.getMessage()), TAG_NAME);
            return riteR;
        }

        //get all rml and frml
        CanvasFileFilter zFilter = new CanvasFileFilter("form_", ".rml", ".frml");

        File[] pendingRecords = dir.listFiles(zFilter);
        if (pendingRecords != null && pendingRecords.length > 0) {
            for (File pRecord : pendingRecords) {
                // The form ID is taken from the file name and matched against forms only, skipping
                // folders and toolkits. The first matching form produces the PendingSub, and files
                // with no matching form are left out.
                String formId = CanvasUtils.formIDFromFileName(pRecord.getName());

                for (AppListFragment.FormOrFolder i : folderForms) {

                    if (i.isFolder || i.isToolkit) {
                        continue;
                    }
                    if (!i.formBase.getFormID().equals(formId)) {
                        continue;
                    }

                    //create Pending submission using pRecord
                    PendingSub nextPendingSub = getPendingSub(i.formBase, pRecord);
                    riteR.add(nextPendingSub);

                    break;
                }
            }
        }
        return riteR;
    }

    // Decrypts the whole pending file to parse its description. If parsing throws, the form's name
    // is kept as the title.
    public static PendingSub getPendingSub(FormBase formBase, File pRecord) {

        //get formName or Description from xml
        String formTitle = DataStoreHelper.getFileContentsAsString(AppEnvironment.getInstance().getConcealedDirectory(), pRecord.getName(), true);
        //fall back to the form name if the description cannot be parsed
        String finalName = formBase.getFormName();
        try {
            finalName = XMLSimplePullParser.parsePendingSubDescription(formTitle);

        } catch (Exception e) {
            Logger.logException(e);
        }

        //create Pending submission using pRecord,
        return new PendingSub(formBase, pRecord, finalName);
    }

    // Only when the delete-image prompt setting is on, each source path queued by
    // createContentFiles is scanned and deleted through the media store. The queue is cleared
    // either way, so paths never carry over to a later run.
    public static void performImageDeletions(Context context) {
        if (AppConfiguration.getDeleteImagePromptEnabled()) {
            for (int i = 0; i < AppEnvironment.getInstance().getContentSourceFiles().size(); i++) {
                File mImageFile = new File(AppEnvironment.getInstance().getContentSourceFiles().elementAt(i));
                DataStoreHelper.scanFileAndDelete(context, mImageFile.toString());
            }
        }
        AppEnvironment.getInstance().getContentSourceFiles().clear();
    }

    // The scan runs asynchronously; its callback deletes through the ContentResolver using the URI
    // the scan returns. When the scan returns no URI, nothing is deleted.
    public static void scanFileAndDelete(Context context, final String filename) {
        MediaScannerConnection.scanFile(context,
                new String[]{filename}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Logger.logAlways("Deleting " + filename + "\n" + "Scanned " + path + ":\n" + "-> uri=" + uri, "scanAndDelete");
                        if (uri != null)
                            context.getContentResolver().delete(uri, null, null);
                    }
                });
    }

    // Chunks are deleted and the metric is sent only when the file itself was removed;
    // deleteContentChunks does nothing for names other than .rml and .frml.
    public static void deleteSubmission(String fileName) {
        File response = new File(AppEnvironment.getInstance().getConcealedDirectory(), fileName);
        boolean deleteSuccessful = response.delete();

        if (deleteSuccessful) {
            DataStoreHelper.deleteContentChunks(fileName);
            CanvasMetrics.sendEventWithParameters("Saved_Submission_Delete", null);
        }
    }
}
