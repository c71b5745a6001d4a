package com.evribex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.crypto.Entity;
import com.evribex.encryption.CanvasCryptov3;
import com.evribex.helper.DataStoreHelper;
import com.evribex.model.AppEnvironment;
import com.evribex.model.HandOffEmail;
import com.evribex.model.HandOffObj;
import com.evribex.model.WorkFlowObj;
import com.evribex.xml.XMLBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Singleton store that keeps each row as its own encrypted XML file under getDir(). A handoff with
 * ID 7 is "7.hdb", a workflow with ID 7 is "7.wdb" and an email with ID 7 is "7.edb". dbFileList
 * records the names written, for the corruption check.
 */
final public class FileBasedDB {
    public static final String DB_PREF_KEY = "wfFileDB";
    // if you want to load xml files in clear text, and not encrypted
    private static final boolean inClearText = false;
    private static final String NEXT_EMAIL_ID = "lastEmailID";
    // xml name for handoffs
    private static final String rowHandOff = "%d.hdb";
    // xml name for workflows
    private static final String rowWrkFlow = "%d.wdb";
    // xml name for emails
    private static final String rowEmail = "%d.edb";
    // filename for the list of files known to the DB
    public static final String dbFileListName = "dblist";
    // subfiles, not used
    private static final String rowSub = "%s.sdb";

    private static final String wfsuffix = "wdb";
    private static final String subSuffix = "sdb";
    /**
     * DBFileFilter matches every name ending in "db", so it covers hdb, wdb, edb and sdb files.
     * "dblist" ends in "list", so it is not matched.
     */
    public static final String dbSuffix = "db";

    private static final String TAG_NAME = FileBasedDB.class.getSimpleName();
    private static final String wfDirName = "/"+"wfdbdir";

    private Context appContext;


    static class WorkFlowFileFilter implements FilenameFilter {
        public boolean accept(File dir, String name) {
            return name.endsWith(wfsuffix);
        }
    }
    static class SubFileFilter implements FilenameFilter {
        public boolean accept(File dir, String name) {
            return name.endsWith(subSuffix);
        }
    }

    static class DBFileFilter implements FilenameFilter {
        public boolean accept(File dir, String name) { return name.endsWith(dbSuffix); }
    }

    private static FileBasedDB instance = null;

    public static String getDir() {
        return  AppEnvironment.getInstance().getConcealedDirectory() + wfDirName;
    }


    /**
     * Delete a workflow from the DB.
     *
     * @param workflowID
     */
    public void deleteWorkFlow(long workflowID) {
        //get the workflow file
        String dir = getDir();
        File file = new File(dir, getWrkFlwFileName(workflowID));
        if (!file.exists()) return;

        //next we make sure we're not deleting a workflow that has sub headers
        WorkFlowObj wfObj = loadRow(WorkFlowObj.builder, file);
        // A workflow that has sub files is left untouched, along with its handoffs and emails.
        if(wfObj == null || wfObj.subFiles.size() > 0){
            return;
        }

        //we need to find all of the handoffs in the workflow, and all of their emails
        for(Long handOffID : wfObj.handoffFiles){
            File filehand = new File(dir, getHandFileName(handOffID));
            // A missing handoff file is skipped, so the emails it listed cannot be found from
            // here.
            if(!filehand.exists()) continue;
            HandOffObj handObj = loadRow(HandOffObj.builder, filehand);

            if (handObj != null) {
                for(long emailid: handObj.emailFiles){
                    File fileemail = new File(dir, getEmailFileName(emailid));
                    removeFile(fileemail);
                }
            }
            removeFile(filehand);
        }
        removeFile(file);
    }


    /**
     * Get a list of all the workflow IDs in the DB.
     *
     * @return
     */
    public List<Long> getAllWorkFlowIDs() {
        List<Long> ids = new ArrayList<Long>();
        File dir = new File(getDir());
        File[] list = dir.listFiles(new WorkFlowFileFilter());
        if (list == null) return ids;
        for (int i=0; i<list.length; ++i) {
            File file = list[i];
            // The name must be digits followed by ".wdb". "12.wdb" gives 12, while a name like
            // "a.wdb" throws IllegalStateException.
            Matcher m = wfIDRegEx.matcher(file.getName());
            if (m.matches()) {
                ids.add(Long.parseLong(m.group(1)));
            } else {
                throw new IllegalStateException();
            }
        }
        return ids;
    }

    /**
     * Get the position of a handoff point.
     *
     * @return
     */
    public int getHandoffPosition(long handoffID) throws FileNotFoundException {
        HandOffObj han = getHandOff(handoffID);
        return han.position;
    }

    /**
     * Get the handoff ID at a position.
     * @param workflowId
     * @param sheet_id
     * @param position
     * @return
     * @throws FileNotFoundException
     */
    public long getIfHandoffPoint(long workflowId, String sheet_id, int position) throws FileNotFoundException {
        //if this sheet happens to have a handoff, return it's ID
        long sheetID = Long.parseLong(sheet_id);
        WorkFlowObj work = getWorkFlow(workflowId);
        //loop in all the handoffs of the workflow
        for (long handoffID : work.handoffFiles) {
            // get the handoff object
            HandOffObj ho = getHandOff(handoffID);
            // Only the first handoff on this sheet is checked. Its ID is returned only when its
            // position is past the given one, otherwise -1.
            if (ho.sheet_id == sheetID) {
                //if the position is more than the position given, return the id
                if (ho.position > position) {
                    return ho.handOffID;
                } //otherwise, do nothing, as this is the existing handoff point
                break;
            }
        }
        return -1;

    }
    /**
     * Get the emails of a handoff
     *
     * @param handoffID
     * @return
     */
    public List<HandOffEmail> getEmails(long handoffID) {
        List<HandOffEmail> emails = new ArrayList<HandOffEmail>();
        HandOffObj han;
        try {
            han = getHandOff(handoffID);
        } catch (FileNotFoundException e) {
            Logger.logAndPrintStackTrace(e, TAG_NAME);
            return emails;
        }
        for (Long femails : han.emailFiles) {
            HandOffEmail em =
                    loadRow(HandOffEmail.builder, getEmailFileName(femails));
            if (em != null)
                emails.add(em);
        }
        return emails;

    }


    /**
     * Get the SheetID where a handoff starts
     *
     * @param han1
     * @return
     * @throws FileNotFoundException
     */
    public String getSheetHandOffStartsAt(long han1) throws FileNotFoundException {
        return Long.toString(getHandOff(han1).sheet_user_resumes_after);
    }


    /**
     * Save a handoffs start and end indexes.
     *
     * @param han1
     * @param section_start_index
     * @param sheet_start_index
     * @throws FileNotFoundException
     */
    public void setHandoffStartIndexes(long han1, int section_start_index, int sheet_start_index) throws FileNotFoundException {
        HandOffObj ho = getHandOff(han1);
        ho.section_start_index = section_start_index;
        ho.sheet_start_index = sheet_start_index;
        saveRow(HandOffObj.builder, ho, getHandFileName(ho.handOffID));
    }


    /**
     * Is this sheet is editable
     *
     * @param handOff
     * @param sectionIndex
     * @param sheetIndex
     * @return True if editable, false if not.
     */
    public boolean canEditSheet(Long handOff, int sectionIndex, int sheetIndex) {
        // With no handoff there is no restriction.
        if (handOff == null)
            return true;

        HandOffObj ho = loadRow(HandOffObj.builder, getHandFileName(handOff));
        if (ho != null) {
            if (ho.edit_existing)
                return true;

            // whats the max position of the handoff
            int sectionStartIndexHandoff = ho.section_start_index;
            int sheetStartIndexHandoff = ho.sheet_start_index;
            //if we're going for something before the handoff, fail
            if (sectionIndex < sectionStartIndexHandoff)
                return false;
            //same if we're on the same point
            if (sectionIndex == sectionStartIndexHandoff && sheetIndex <= sheetStartIndexHandoff)
                return false;
        }

        return true;
    }


    /**
     * get a handoff from the DB.
     *
     * @param handOffID
     * @return
     * @throws FileNotFoundException
     */
    public HandOffObj getHandOff(long handOffID) throws FileNotFoundException {
        HandOffObj obj =
                loadRow(HandOffObj.builder, getHandFileName(handOffID));
        // loadRow gives null for a missing file and also for a failed decrypt or parse. Both cases
        // surface as FileNotFoundException.
        if (obj == null)
            throw new FileNotFoundException();
        else
            return obj;
    }

    /**
     * Get a workflow from the DB
     * @param workFlowID
     * @return
     * @throws FileNotFoundException
     */
    public WorkFlowObj getWorkFlow(long workFlowID) throws FileNotFoundException {
        WorkFlowObj obj =
                loadRow(WorkFlowObj.builder, getWrkFlwFileName(workFlowID));
        if (obj == null)
            throw new FileNotFoundException();
        else
            return obj;
    }


    /**
     * saves a workflow. will overwrite what was there.
     *
     * @param wf
     */
    private void saveWorkFlow(WorkFlowObj wf) {
        if (wf == null)
            return;
        String filename = getWrkFlwFileName(wf.workflowID);
        saveRow(WorkFlowObj.builder, wf, filename);
    }

    /**
     * Saves a workflow with all the handoffs and the emails inside of it.
     *
     * @param wf
     * @param handOffs
     * @param emails
     */
    public void createWorkFlow(WorkFlowObj wf, TreeMap<Long, HandOffObj> handOffs, ArrayList<HandOffEmail> emails) {
        // save everything in this workflow.
        String dir = getDir();
        String fileName = getWrkFlwFileName(wf.workflowID);
        File fileWF = new File(dir, fileName);
        // Does nothing if the workflow file exists. Emails and handoffs written before a failed
        // workflow write do not block a later retry, because only this file is checked.
        if (fileWF.exists()) return;

        // Handoff email lists are rebuilt from the emails argument. wf.handoffFiles is appended
        // to, not cleared.
        for (HandOffObj ho : handOffs.values()) {
            //empty the emails, as they're referenced from the handoff
            ho.emailFiles.clear();
            // fill the handoff id list
            wf.handoffFiles.add(ho.handOffID);
        }

        for (HandOffEmail em : emails) {
            // Every email's handOffID must be a key in handOffs.
            handOffs.get(em.handOffID).emailFiles.add(em.emailID);
        }

        // first emails as they're referenced
        for (HandOffEmail em : emails) {
            saveRow(HandOffEmail.builder, em, getEmailFileName(em.emailID));
        }

        //then handoffs as they're referenced
        for (HandOffObj ho : handOffs.values()) {
            saveRow(HandOffObj.builder, ho, getHandFileName(ho.handOffID));
        }

        //then save the workflow
        saveRow(WorkFlowObj.builder, wf, fileName);


    }

    // id generator
    private AtomicLong nextID;

    /**
     * A filename-friendly ID for the email
     * @return
     */
    public long getEmailID() {
        //first we test wether nextID is at it's maximum, if it is, we reset it to zero
        long lastId = Long.MAX_VALUE;
        // At Long.MAX_VALUE the counter wraps to 0 and this call returns Long.MAX_VALUE. Otherwise
        // the current value is returned and the counter moves up by one.
        if (nextID.get() == Long.MAX_VALUE) {
            nextID.set(0);
        } else {
            // read the next ID that we're going to give
            lastId = nextID.getAndIncrement();
        }

        SharedPreferences shpref = appContext.getSharedPreferences(DB_PREF_KEY, Context.MODE_PRIVATE);
        // set the next ID to be guaranteed unique
        SharedPreferences.Editor editor = shpref.edit();
        // The next value is stored so the constructor can resume from it after a restart. apply()
        // writes asynchronously.
        editor.putLong(NEXT_EMAIL_ID,nextID.get());
        editor.apply();

        return lastId;
    }

    /**
     * clear all the cached handoffs, emails and workflows
     */
    public void clearDatabase() {
        //delete all the files in the database
        dbFileList.clear();

        File dir = new File(getDir());
        if (!dir.exists()) return;
        File[] expenseFiles = dir.listFiles(new DBFileFilter());
        for (int i=0; i<expenseFiles.length; ++i) {
            File file = expenseFiles[i];
            file.delete();
        }
        File fileList = new File(dir, dbFileListName);
        if (fileList.exists())
            fileList.delete();

        SharedPreferences shPref = appContext.getSharedPreferences(DB_PREF_KEY, Context.MODE_PRIVATE);
        // reset the next ID
        SharedPreferences.Editor editor = shPref.edit();
        nextID.set(0);
        // Same key as NEXT_EMAIL_ID.
        editor.putLong("lastEmailID",nextID.get());
        editor.apply();

        // Also wipes the "CanvasViewSettings" preferences.
        appContext.getSharedPreferences("CanvasViewSettings", Context.MODE_PRIVATE).edit().clear().apply();

        //delete the images in the app directory
        DataStoreHelper.clearImagesInAppDir();
    }
    /**
     * save the list to a file in our database directory under the name
     * dbFileListName
     */
    public static void saveListFile() {
        // put a list of everything in the database into a file.
        File dir = new File(getDir());
        File fileList = new File(dir, dbFileListName);
        FileOutputStream fos = null;
        try {
            // Overwrites any existing list file.
            fos = new FileOutputStream(fileList, false);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(dbFileList);
        } catch (IOException e) {
            Logger.logAndPrintStackTrace(e,TAG_NAME);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Logger.logAndPrintStackTrace(e, TAG_NAME);
                }
            }
            // The in-memory list is kept after a save, so every save writes all known names.
        }
    }

    /**
     * load the list from a file in our database directory under the name
     * dbFileListName
     */
    @SuppressWarnings("unchecked")
    public static void loadListFile() {
        File dir = new File(getDir());
        File fileList = new File(dir, dbFileListName);
        // With no list file, the in-memory list is kept as it is.
        if (! fileList.exists()) return;
        // Cleared before reading, so a failed read leaves the list empty.
        dbFileList.clear();

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(fileList);
            ObjectInputStream ois = new ObjectInputStream(fis);
            dbFileList = ((Set<String>)ois.readObject());
        }
        catch (IOException | ClassNotFoundException e) {
            Logger.logAndPrintStackTrace(e, TAG_NAME);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Logger.logAndPrintStackTrace(e, TAG_NAME);
                }
            }
        }
    }

    /**
     * Make sure the files in the database match the files we know about
     */
    public static boolean isDbCorrupted() {
        File dir = new File(getDir());
        if(! dir.exists()) {
            Logger.logAlways("Database dir does not exist",TAG_NAME);
        }
        File[] allFiles = dir.listFiles();
        if (allFiles == null) allFiles = new File[0];
        Set<String> actualFiles = new TreeSet<String>();
        for (File f : allFiles){
            if (f != null)
                actualFiles.add(f.getName());
        }

        //Run through the set we expect and make sure we have each file we expect
        for (String filename : dbFileList) {
            if ( ! actualFiles.contains(filename)){
                Logger.logAlways(String.format("Database is Corrupted. Missing file: %s", filename), TAG_NAME);
                return true;
            }
        }
        return false;
    }

    private static String getHandFileName(long handoffid) {
        // Locale.US keeps the digits ASCII, so 42 gives "42.hdb" on any device.
        return String.format(Locale.US, rowHandOff, handoffid);
    }

    private static String getWrkFlwFileName(long workflowid) {
        return String.format(Locale.US, rowWrkFlow, workflowid);
    }

    private static String getEmailFileName(long emailid) {
        return String.format(Locale.US, rowEmail, emailid);
    }

    private static Set<String> dbFileList = new TreeSet<String>();

    private static <T> void saveRow(XMLBuilder<T> builder, T rowobj, String fileName) {

        String dir = getDir();
        File file = new File(dir, fileName);
        // A null row throws before any file is opened.
        if (rowobj == null) {
            throw new IllegalStateException();
        }

        saveRow(builder, rowobj, file);
    }

    public static <T> void saveRow(XMLBuilder<T> builder, T rowobj, File file) {
        OutputStream ostream = null;
        try {
            // Opening the stream truncates any existing file.
            ostream = new FileOutputStream(file);
            try {
                // encrypt unless saving in clear text
                if (! inClearText)
                    ostream = CanvasCryptov3.getCrypto().
                            getCipherOutputStream(ostream, Entity.create("entity_id"));
                builder.toXML(ostream, rowobj);
                dbFileList.add(file.getName());
            } catch (Exception e) {
                // On an encrypt or XML error the truncated file and its name are removed, so the
                // row reads as not saved rather than as a valid row.
                Logger.logAndPrintStackTrace(e, TAG_NAME);
                removeFile(file);
            }
        } catch (IOException e) {
            Logger.logAndPrintStackTrace(e, TAG_NAME);
        } finally {
           // ostream may now be the cipher stream wrapping the file stream, so the outermost
           // stream is the one closed.
           if (ostream != null)
                try {
                    ostream.close();
                } catch (IOException e) {
                    Logger.logAndPrintStackTrace(e, TAG_NAME);
                }
        }


    }

    /**
     * remove a file from the file list
     * @param file
     */
    public static void removeFile(File file) {
        if (file == null) return;
        String name = file.getName();
        // The name is dropped from the list even when the file is already gone.
        if (dbFileList.contains(name)) {
            dbFileList.remove(name);
        }
        if (file.exists())
            file.delete();
    }

    public static <T> T loadRow(XMLBuilder<T> builder, String rowType) {
        File dir = new File(getDir());
        File fh = new File(dir, rowType);
        return loadRow(builder,fh);
    }

    /**
     * Returns null for a missing file and for any open, decrypt or parse error, so callers must
     * check for null.
     */
    public static <T> T loadRow(XMLBuilder<T> builder, File fh) {
        T wf = null;
        if (!fh.exists())
            return null;
        InputStream istream = null;
        try {
            istream = new FileInputStream(fh);
            // decrypt unless loading clear text
            if (!inClearText)
                istream = CanvasCryptov3.getCrypto()
                        .getCipherInputStream(istream,Entity.create("entity_id"));
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(istream, "utf8"));
            try {
                wf = builder.fromXML(reader);
            } catch (Exception e) {
                Logger.logAndPrintStackTrace(e, TAG_NAME);
            }
        } catch (Exception e) {
            Logger.logAndPrintStackTrace(e, TAG_NAME);
        } finally {
            if (istream != null)
                try {
                    istream.close();
                } catch (IOException e) {
                    Logger.logAndPrintStackTrace(e, TAG_NAME);
                }
        }
        return wf;
    }

    /**
     * Returns null until initDbHelper has run.
     */
    public static FileBasedDB getDB() {
        return instance;
    }

    private static final Pattern wfIDRegEx =
            Pattern.compile("([0-9]+?)\\." + wfsuffix);


    public static void initDbHelper(Context context) {
        // Only the first call creates the instance. Later contexts are ignored.
        if (instance == null) {
            instance = new FileBasedDB(context);
        }
    }

    private FileBasedDB(Context context) {
        // The application context is kept so the static instance does not hold on to an Activity.
        appContext = context.getApplicationContext();
        // read the next email id
        SharedPreferences shpref = appContext.getSharedPreferences(DB_PREF_KEY, Context.MODE_PRIVATE);
        // On first run the counter is seeded with 0 and stored.
        if (shpref.contains(NEXT_EMAIL_ID)) {
            nextID = new AtomicLong(shpref.getLong(NEXT_EMAIL_ID, 0));

        } else {
            nextID = new AtomicLong(0);
            // set the next ID to be guaranteed unique
            SharedPreferences.Editor editor = shpref.edit();
            editor.putLong("lastEmailID",0);
            editor.apply();
        }
    }


}
