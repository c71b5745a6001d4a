/*
 * Moves files left in an older storage folder into the app's current locations.
 * handleDataMigration sorts the folder's top-level entries by name and type. It copies text files
 * into the internal files directory and moves the config file and other loose files into the
 * concealed directory. It also moves wfdbdir contents into the FileBasedDB directory and copies
 * jpg images into the image directory, deleting sources along the way. Save and copy failures are
 * caught and logged per file, so the remaining files are still processed.
 */
package com.evribex.utils;

import android.content.Context;
import android.util.Log;

import com.evribex.CanvasApplication;
import com.evribex.CanvasConstants;
import com.evribex.helper.DataStoreHelper;
import com.evribex.model.AppEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DataMigrationUtilities {
    private static final String TAG_NAME = "DataMigrationUtilities";
    /**
     * Read once when the class is initialised, and handleDataMigration relies on it, so the
     * application context must be available before this class is first used.
     */
    private static Context appContext = CanvasApplication.getContext();

    public static void handleDataMigration(String migrationPathFolder) {
        File checkFile = new File(migrationPathFolder);
        if (checkFile.exists()) {
            File[] contentFiles = checkFile.listFiles();
            ArrayList<File> imageFiles = new ArrayList<File>();
            ArrayList<File> textFiles = new ArrayList<File>();
            ArrayList<File> dirs = new ArrayList<File>();
            ArrayList<File> others = new ArrayList<File>();
            if (contentFiles != null && contentFiles.length > 0) {
                for (File curFile : contentFiles) {
                    // Name checks run before the directory check, so a directory whose name ends
                    // in .pdf, .txt or .jpg is handled as a file of that kind. Pdf files are
                    // dropped, not migrated.
                    if (curFile.getName().endsWith(".pdf")) {
                        // delete pdf file
                        curFile.delete();
                    } else if (curFile.getName().endsWith(".txt")) {
                        textFiles.add(curFile);
                    } else if (curFile.getName().endsWith(".jpg")) {
                        imageFiles.add(curFile);
                    } else if (curFile.isDirectory() || curFile.getName().startsWith("Optimizely")) {
                        if (curFile.isDirectory()) {
                            dirs.add(curFile);
                        }
                    } else {
                        others.add(curFile);
                    }
                }
            }

            //move txt files into internal storage when migrating from another folder
            if (!migrationPathFolder.equalsIgnoreCase(appContext.getFilesDir().getAbsolutePath())) {
                for (File textFile : textFiles) {
                    copyFileIgnoringEncryption(migrationPathFolder, textFile.getName(), appContext.getFilesDir().getAbsolutePath());
                }
            }

            Logger.logAlways("Beginning data Migration for " + migrationPathFolder, TAG_NAME);
            //migrate config file
            migrateConfigFile(appContext, CanvasConstants.APP_FILENAME_REMEMBERS);

            Log.d(TAG_NAME, "Migrating 'other files'");
            Logger.logAlways("Migrating 'other files'", TAG_NAME);
            for (File curFile : others) {
                // Any name containing "flurry", in any case, is neither migrated nor deleted.
                if (curFile.getName().toLowerCase().contains("flurry")) {
                    continue;
                }
                boolean saveSucceeded = false;
                boolean deleteSucceeded = false;
                Exception resultException = null;
                String content = DataStoreHelper.getFileContentsAsString(migrationPathFolder, curFile.getName(),
                        true, true);
                try {
                    saveSucceeded = DataStoreHelper.saveStringToFile(AppEnvironment.getInstance().getConcealedDirectory(), curFile.getName(),
                            content.getBytes(), true);
                    // The source is deleted only after a successful save, and only when the
                    // concealed directory is a different folder. Otherwise the delete would remove
                    // the file just written.
                    if (saveSucceeded && !AppEnvironment.getInstance().getConcealedDirectory().equalsIgnoreCase(migrationPathFolder)) {
                        // delete migrated files
                        deleteSucceeded = curFile.delete();
                    }
                } catch (Exception e) {
                    resultException = e;
                }
                Logger.logAlways(String.format("Processing of %s %s.  Delete %s.", curFile.getAbsolutePath(),
                        (saveSucceeded ? "succeeded" : "failed"),
                        (deleteSucceeded ? "succeeded" : "failed")),
                        TAG_NAME);
                if (resultException != null) {
                    Logger.logException(resultException);
                }
            }

            Log.d(TAG_NAME, "Migrating Directories");
            Logger.logAlways("Migrating Directories", TAG_NAME);
            for (File curDir : dirs) {
                //tmp img should be deleted and cleaned from the old repository
                if (curDir.getName().equalsIgnoreCase("tmpImg") &&
                        !migrationPathFolder.equalsIgnoreCase(appContext.getFilesDir().getAbsolutePath())) {
                    File[] tmpImgDirFiles = curDir.listFiles();
                    if (tmpImgDirFiles != null) {
                        for (File curInnerFile : tmpImgDirFiles) {
                            curInnerFile.delete();
                        }
                    }
                    curDir.delete();
                    continue;
                }
                //every wfdbdir file moves to the FileBasedDB directory; dblist is handled with encryption off
                else if (curDir.getName().equalsIgnoreCase("wfdbdir")) {
                    File[] wfdbDirFiles = curDir.listFiles();
                    if (wfdbDirFiles != null) {
                        for (File curInnerFile : wfdbDirFiles) {
                            boolean saveSucceeded = false;
                            boolean deleteSucceeded = false;
                            boolean isDbList = curInnerFile.getName().equalsIgnoreCase("dblist");
                            // Each inner file is rewritten under the same name in
                            // FileBasedDB.getDir(). Its source is deleted only after the save
                            // succeeds, so a failed save leaves it in wfdbdir.
                            String content = DataStoreHelper.getFileContentsAsString(curInnerFile, !isDbList, true);
                            try {
                                saveSucceeded = DataStoreHelper.saveStringToFile(FileBasedDB.getDir(), curInnerFile.getName(),
                                        content.getBytes(), !isDbList);
                                if (saveSucceeded) {
                                    deleteSucceeded = curInnerFile.delete();
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                            Logger.logAlways(String.format("Processing of %s %s.  Delete %s.", curInnerFile.getAbsolutePath(),
                                    (saveSucceeded ? "succeeded" : "failed"),
                                    (deleteSucceeded ? "succeeded" : "failed")),
                                    TAG_NAME);
                        }
                    }
                    Log.d(TAG_NAME, "Migrating 'wfdbdir' complete");
                    //if the end directory is empty delete it
                    File[] checkEmpty = curDir.listFiles();
                    // A null listing is treated like an empty one.
                    if (checkEmpty == null || checkEmpty.length == 0) {
                        curDir.delete();
                    }

                } // other directories are left in place
            }

            Log.d(TAG_NAME, "Migrating images");
            for (File curFile : imageFiles) {
                // The copy deletes each source when the two paths differ, so images are moved, and
                // the result is only logged.
                boolean success = copyFileIgnoringEncryption(migrationPathFolder, curFile.getName(), AppEnvironment.getImageDirectory());
                Logger.logAlways("Move of " + curFile.getPath() + (success ? ": success" : ": fail"), TAG_NAME);
            }
            Log.d(TAG_NAME, "Migrating images complete");
        }
    }

    public static void migrateConfigFile(Context appContext, String configFileName) {
        // The config file is always read from the internal files directory, whatever the migration
        // folder. It is saved into the concealed directory with the flag set, and the old copy is
        // deleted only after a successful save. A missing file makes this a no-op.
        File checkFile = new File(appContext.getFilesDir().getAbsolutePath(), configFileName);
        if (checkFile.exists()) {
            Log.d(TAG_NAME, checkFile.getAbsolutePath() + " Exists, migrating " + configFileName);
            String content = DataStoreHelper.getFileContentsAsString(appContext.getFilesDir().getAbsolutePath(), configFileName,
                    true, true);
            try {
                boolean saveSucceeded = DataStoreHelper.saveStringToFile(AppEnvironment.getInstance().getConcealedDirectory(), configFileName,
                        content.getBytes(), true);
                if (saveSucceeded) {
                    Log.d(TAG_NAME, "Migrating " + configFileName + " success, deleting old file");
                    checkFile.delete();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

    }

    /**
     * Returns the given path if the file exists, otherwise the path of a file with the same name
     * inside the image directory.
     */
    public static String convertImageFilePathToNewDirectory(String imageFilePath) {
        File checkFile = new File(imageFilePath);

        //fall back to the same file name in the image directory
        if (!checkFile.exists()) {
            // getName drops the old directories, so "/old/dir/a.jpg" becomes a.jpg inside the
            // image directory. The returned path is not checked for existence.
            checkFile = new File(AppEnvironment.getImageDirectory(), checkFile.getName());
        }

        return checkFile.getAbsolutePath();
    }

    private static boolean copyFileIgnoringEncryption(String inputPath, String inputFile, String outputPath) {

        InputStream in;
        OutputStream out;
        boolean succeeded = false;

        try {

            //create output directory if it doesn't exist
            File dir = new File(outputPath);
            // mkdirs also creates any missing parent directories.
            if (!dir.exists())
                dir.mkdirs();


            File inFile = new File(inputPath, inputFile);
            File outFile = new File(outputPath, inputFile);

            in = new FileInputStream(inFile);
            out = new FileOutputStream(outFile);

            // Bytes are copied as they are in 1 KB chunks, so the stored form of the source
            // carries over unchanged.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();

            // write the output file
            out.flush();
            out.close();

            // delete the original file if it's being moved
            if (!outFile.getAbsolutePath().equalsIgnoreCase(inFile.getAbsolutePath()))
                inFile.delete();
            // Success means the copy finished without an exception. The source paths are compared
            // ignoring case, and the result of deleting the source is ignored.
            succeeded = true;
        } catch (Exception e) {
            Logger.logException(e);
        }

        return succeeded;
    }

}
