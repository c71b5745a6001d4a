/*
 * Backs up and restores saved form responses through zip archives. backupFilesAndEmail gathers
 * form_ files ending in .sml, .rml or .json from the concealed directory and zips their contents
 * in memory. It then Base64-encodes the archive and sends it in an upload-datastore message over
 * HTTP. restoreFile takes an evribex_ zip from the public Downloads folder, unpacks it into the
 * concealed directory through unzip, and deletes the zip once that succeeds. backupExists lets a
 * caller check for such a zip before restoring.
 */
package com.evribex.utils;

import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.evribex.helper.DataStoreHelper;
import com.evribex.model.AppEnvironment;
import com.evribex.network.HTTPRequests;
import com.evribex.network.ResponseStatus;
import com.evribex.xml.CanvasXmlMessages;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class DataStoreManager {
    private static String TAG = "com.evribex.utils.DataStoreManager";

    /**
     * Looks for names matching the evribex_*.zip pattern that backupFilesAndEmail produces.
     */
    public static boolean backupExists() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        if (!dir.exists()) {
            return false;
        }
        // A null listing, as for an unreadable directory, and an empty listing both count as no
        // backup.
        String[] zip_files_array = dir.list(new CanvasFileFilter("evribex_", ".zip"));
        if (zip_files_array == null) {
            return false;
        } else if (zip_files_array.length > 0) {
            return true;
        } else {
            return false;
        }
    }

    private static ArrayList<String> getSavedResponseFilenames() {
        String response_path = AppEnvironment.getInstance().getConcealedDirectory();
        // get file list from source directory
        File source_directory = new File(response_path);

        // Three listings by extension return bare names, not paths. A missing directory gives null
        // listings, which are skipped, so the result is an empty list rather than null.
        String[] sml_files_array = source_directory.list(new CanvasFileFilter("form_", ".sml"));
        String[] rml_files_array = source_directory.list(new CanvasFileFilter("form_", ".rml"));
        String[] json_files_array = source_directory.list(new CanvasFileFilter("form_", ".json"));
        ArrayList<String> file_list = new ArrayList<>();

        if (sml_files_array != null)
            file_list.addAll(Arrays.asList(sml_files_array));
        if (rml_files_array != null)
            file_list.addAll(Arrays.asList(rml_files_array));
        if (json_files_array != null)
            file_list.addAll(Arrays.asList(json_files_array));
        return file_list;
    }

    public static boolean restoreFile() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        // Only the first listed zip is restored. File.list gives no order, so with several backups
        // the one chosen is not defined.
        String[] zip_files_array = dir.list(new CanvasFileFilter("evribex_", ".zip"));
        try {
            // With no match, or a null listing, the [0] access throws inside this try and the
            // method returns false.
            unzip(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + zip_files_array[0], AppEnvironment.getInstance().getConcealedDirectory());
        } catch (Exception e) {
            Logger.logAlways("restoreFile: " + e.getLocalizedMessage(), TAG);
            return false;
        }
        // Delete the zip file once it has been restored.
        File zipfile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + zip_files_array[0]);
        // The zip is deleted only after unzip returns. unzip logs and rethrows its failures, so
        // a partial restore keeps the zip.
        if (zipfile.exists()) {
            zipfile.delete();
        }
        return true;
    }

    public static ResponseStatus backupFilesAndEmail() {
        ArrayList<String> file_list = getSavedResponseFilenames();
        String responseStatus = "";
        // The zip name carries the current time in milliseconds and follows the evribex_ pattern
        // that backupExists and restoreFile look for.
        String fileName = "evribex_" + String.valueOf(System.currentTimeMillis()) + ".zip";
        try {
            // With nothing to back up, no request is sent and an empty status is returned.
            if (file_list.size() == 0) {
                responseStatus = "";
            } else {
                String imgData = getDecryptedBase64EncodedZipFileString(file_list, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + fileName);
                // An empty string is how the zip builder signals failure.
                if (imgData.isEmpty()) {
                    return new ResponseStatus("Unable to send datastore. Please contact Customer Support.");
                }
                // nowTime is taken separately from the time in the file name and is used for both
                // the request ID and the HTTP call.
                long nowTime = System.currentTimeMillis();
                String message = CanvasXmlMessages.createUploadDatastoreMessage(CanvasXmlMessages.createRequestID(nowTime), fileName, imgData);
                return new ResponseStatus(HTTPRequests.getHttpResponse(
                        AppConfiguration.getUsername(), message, "backupFilesAndEmail", nowTime));
            }
        } catch (Exception e) {
            Logger.logAlways("backupFilesAndEmail: " + e.getLocalizedMessage(), TAG);
            return new ResponseStatus("Unable to send datastore. Please contact Customer Support.");
        }
        return new ResponseStatus(responseStatus);
    }

    private static String getDecryptedBase64EncodedZipFileString(ArrayList<String> file_list, String ZipFileOutputPath) {
        String zipFileString;
        try {
            ByteArrayOutputStream zipBytesStream = new ByteArrayOutputStream();
            ZipOutputStream zos = new ZipOutputStream(zipBytesStream);
            for (String fileName : file_list) {
                byte[] data;
                File curFile = new File(AppEnvironment.getInstance().getConcealedDirectory() + "/" + fileName);

                // Each entry is named by the bare file name. Its content is read through
                // DataStoreHelper with the flag true and turned into bytes using the platform
                // default charset.
                data = DataStoreHelper.getFileContentsAsString(curFile, true).getBytes();
                ZipEntry ze = new ZipEntry(curFile.getName());
                zos.putNextEntry(ze);
                zos.write(data);
            }
            // The zip stream must be closed before toByteArray, because closing writes the
            // archive's central directory. Without it the bytes would not form a readable zip.
            zos.close();
            zipBytesStream.close();
            // Base64.DEFAULT wraps lines, so the result contains newline characters. Any exception
            // above turns into an empty string.
            zipFileString = Base64.encodeToString(zipBytesStream.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            Logger.logAlways("getDecryptedBase64EncodedZipFileString: " + e.getLocalizedMessage(), TAG);
            zipFileString = "";
        }
        return zipFileString;
    }

    public static void unzip(String zipFile, String location) throws IOException {
        int size;

        try {
            File f = new File(location);
            if (!f.isDirectory()) {
                f.mkdirs();
            }
            // Uses the canonical path plus a trailing separator so a sibling folder sharing the
            // prefix does not pass. With location /data/c, an entry "../cx/a" resolves to
            // /data/cx/a, which does not start with "/data/c/", so it is skipped.
            String canonicalLocation = f.getCanonicalPath() + File.separator;
            ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
            try {
                ZipEntry ze = null;
                while ((ze = zin.getNextEntry()) != null) {
                    String path = location + "/" + ze.getName();

                    // skip entries that would end up outside the target directory
                    if (!new File(path).getCanonicalPath().startsWith(canonicalLocation)) {
                        continue;
                    }

                    if (ze.isDirectory()) {
                        File unzipFile = new File(path);
                        if (!unzipFile.isDirectory()) {
                            unzipFile.mkdirs();
                        }
                    } else {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        try {
                            // Each entry is read one byte at a time into memory, so size holds a
                            // byte value, not a length, and the whole entry must fit in memory.
                            while ((size = zin.read()) !=  -1) {
                                out.write(size);
                            }
                            zin.closeEntry();
                        } finally {
                            out.close();
                        }

                        // Files are written through DataStoreHelper with the flag true, not copied
                        // raw. A failed save stops the rest of the archive, and entries already
                        // written stay in place.
                        if (!DataStoreHelper.saveStringToFile(location, ze.getName(), out.toByteArray(), true))
                            throw new IOException("Unable to save " + ze.getName());
                    }
                }
            } finally {
                zin.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Unzip exception", e);
            Logger.logAlways("unzip: " + e.getLocalizedMessage(), TAG);
            // Every failure, including the save errors above, is logged and then rethrown wrapped
            // in an IOException.
            throw new IOException(e);
        }
    }

}
