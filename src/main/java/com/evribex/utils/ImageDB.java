package com.evribex.utils;

import com.evribex.model.AppEnvironment;
import com.evribex.xml.ImageData;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * This class manages reading/writing out form image data to separate files.
 */
public class ImageDB {

    static final String TAG_NAME = "ImageDB";

    /**
     * Pattern for the file name where the image data has been serialized as XML.
     */
    private static final Pattern imgFileRegEx = Pattern.compile("img_([0-9]+?)_([0-9]+?)\\.imgdb");

    /**
     * Suffix for output data file
     */
    private static final String imgsuffix = "imgdb";

    /**
     * Suffix for binary image file
     */
    private static final String imgBinarySuffix = "img";

    /**
     * Get the "FormImage" image data record for an ID if it exists.
     * @param formId The ID of the image.
     * @return An ImageData record if there is one for the ID, otherwise null.
     */
    public synchronized static ImageData getImageData(long formId) {
        return getImageData(formId, "FormImage");
    }

    /**
     * Returns the first file in the data directory whose name contains the guid anywhere.
     * listFiles gives no defined order, so with several matches any one may come back. The
     * directory must exist, because listFiles returns null when it cannot be read.
     */
    public synchronized static ImageData getImageData(String guid) {
        File imageDir = new File(FileBasedDB.getDir());
        ImageGUIDFileFilter nameFilter = new ImageGUIDFileFilter(guid);
        File[] fileList = imageDir.listFiles(nameFilter);
        if(fileList.length > 0){
            ImageData imageData = FileBasedDB.loadRow(new ImageData.Builder(), fileList[0]);
            return imageData;
        }
        return null;
    }

    public synchronized static ImageData getImageData(long formId, String imgType) {
        File imageDir = new File(FileBasedDB.getDir());
        ImageIdFileFilter nameFilter = new ImageIdFileFilter(formId);
        // The ID filter ends the prefix with an underscore, so ID 12 matches img_12_3_... but not
        // img_123_....
        for(File imageData: imageDir.listFiles(nameFilter)) {
            if(filenameMatchesType(imageData.getName(), imgType)) {
                return FileBasedDB.loadRow(new ImageData.Builder(), imageData);
            }
        }
        return null;
    }

    /**
     * Looks for the binary in the app directory first. If none exists yet, it writes one from the
     * stored record, so this lookup can create a file.
     */
    public synchronized static File getImageBinaryFile(long formId, String imgType) {
        File imageDir = new File(AppEnvironment.getInstance().getAppDirectory());
        ImageIdFileFilter nameFilter = new ImageIdFileFilter(formId);
        for(File imageData: imageDir.listFiles(nameFilter)) {
            // Look for files that match the form ID and the image type we're looking for
            if(filenameMatchesType(imageData.getName(), imgType)) {
                return imageData;
            }
        }
        ImageData data = getImageData(formId, imgType);
        if(data != null){
            return saveImageBinary(data);
        }
        return null;
    }

    /**
     * FormImage also matches names with no type at all, such as img_5_1__.img, unless they are
     * company or PDF builder images. A type found anywhere in the name, including inside the guid,
     * counts as a match.
     */
    private static boolean filenameMatchesType(String filename, String expectedType) {
        if(CanvasUtils.isEmpty(filename) || CanvasUtils.isEmpty(expectedType)) {
            return false;
        }
        if (filename.contains(expectedType)) {
            return true;
        }
        return expectedType.equalsIgnoreCase("FormImage")
                && !filename.contains("CompanyImage")
                && !filename.contains("PdfBuilderImage");
    }

    public synchronized static List<ImageData> getAllImagesWithoutData(){
        // Builds records only from file names, without reading the files. Each record carries ID,
        // version and type but no image bytes.
        List<ImageData> favoriteFormsData = new ArrayList<ImageData>();
        File imageDir = new File(FileBasedDB.getDir());
        ImageDataFileFilter nameFilter = new ImageDataFileFilter();
        File[] fileList = imageDir.listFiles(nameFilter);
        for(File imgDbFile : fileList){
            if (imgDbFile.getName().endsWith(imgsuffix)) {
                // Format is img_<ID>_<version>_<image type>_<guid>.imgdb
                String[] nameSections = imgDbFile.getName().split("_");
                // If filenames conform to our naming conventions...
                if (nameSections.length >= 3) {
                    // For img_5_2_FormImage_abc.imgdb the sections are img, 5, 2, FormImage and
                    // abc.imgdb. A name saved with a null type, img_5_2__.imgdb, gives an empty
                    // type string here.
                    try {
                        // try to create form data
                        long imgId = Long.parseLong(nameSections[1]);
                        long version = Long.parseLong(nameSections[2]);
                        ImageData imgData = new ImageData(imgId);
                        imgData.version = version;
                        // The image type follows the version: grab it
                        if (nameSections.length > 3) {
                            imgData.imageType = nameSections[3];
                        } else { // If there is no image type suffix, default to regular form image
                            imgData.imageType = "FormImage";
                        }
                        favoriteFormsData.add(imgData);
                    } catch (Exception ex) {
                        // Swallow up NumberFormatException or IndexOutOfBounds exception
                        //  meaning there is an error with the file
                        Logger.logAlways(String.format("Image file error: %s (%s)",
                                ex.getMessage(), imgDbFile.getName()), TAG_NAME);
                    }
                }
            }
        }
        return favoriteFormsData;
    }

    /**
     * Write failures for the binary are only logged, so the record is still written when the
     * binary could not be saved.
     */
    public synchronized static void saveImageData(ImageData imageData){
        if (imageData == null) {
            throw new IllegalStateException();
        }
        // save the binary image data to a separate file
        saveImageBinary(imageData);
        // The image type & guid can be null
        String filename = getImageDataFileName(imageData.id, imageData.version, imageData.imageType,imageData.guid);
        File imageDataFile = new File(FileBasedDB.getDir(), filename);
        FileBasedDB.saveRow(new ImageData.Builder(), imageData, imageDataFile);
    }

    /**
     * Write errors are logged, not thrown. The File is still returned even if it is missing or
     * only partly written.
     */
    public static File saveImageBinary(ImageData toSave) {
        // Save the binary image data to a separate file.
        String imagePath = AppEnvironment.getInstance().getAppDirectory();
        String imgBinaryFileName = getImageBinaryFileName(toSave.id, toSave.version, toSave.imageType,toSave.guid);
        File imageBinaryFile = new File(imagePath, imgBinaryFileName);
        try {
            // Create a file and write the bytes
            imageBinaryFile.createNewFile();
            // FileOutputStream truncates an existing file, so earlier bytes are replaced, not
            // appended.
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imageBinaryFile));
            bos.write(toSave.data);
            bos.flush();
            bos.close();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        return imageBinaryFile;
    }


    /**
     * This method is to be called when all saved data for the persisted versions of a form
     * must be removed.
     * @param formId The canvas ID for the form
     */
    public synchronized static void removeImageData(long formId) {
        File imageDir = new File(FileBasedDB.getDir());
        ImageDataFileFilter nameFilter = new ImageDataFileFilter();
        // Find the image data files named after this ID
        for(File imageFile : imageDir.listFiles(nameFilter)) {
            // If this is the correct form ID.
            if (imageFile.getName().startsWith(String.format(Locale.US, "img_%d_", formId))) {
                imageFile.delete();
            }
        }

        // Delete the binary form image as well
        File formImage = getImageBinaryFile(formId, "FormImage");
        // Only the FormImage binary is removed here; binaries of other types stay on disk.
        if (formImage != null) {
            formImage.delete();
        }
    }

    /**
     * A null type or guid becomes empty. For example, (5, 2, null, null) gives img_5_2__.imgdb.
     * Locale.US keeps the digits ASCII. Every caller shown passes the version as the second
     * number.
     */
    static String getImageDataFileName(long formId, long imageId, String imageType, String guid) {
        return String.format(
                Locale.US,
                "img_%d_%d_%s_%s.%s",
                formId, imageId,
                CanvasUtils.replaceNull(imageType, ""),
                CanvasUtils.replaceNull(guid, ""),
                imgsuffix
        );
    }

    /**
     * Same layout as the record name but ending in .img, so the binary and record for one image
     * differ only in suffix.
     */
    static String getImageBinaryFileName(long formId, long imageId, String imageType, String guid) {
        return String.format(
                Locale.US,
                "img_%d_%d_%s_%s.%s",
                formId, imageId,
                CanvasUtils.replaceNull(imageType, ""),
                CanvasUtils.replaceNull(guid, ""),
                imgBinarySuffix
        );
    }

    /**
     * Accepts any name that contains the guid, in any position.
     */
    static class ImageGUIDFileFilter implements FilenameFilter{
        final String guid;

        public ImageGUIDFileFilter(String guid) {
            this.guid = guid;
        }

        @Override
        public boolean accept(File dir, String filename) {
            if(filename.contains(guid)){
                return true;
            }
            return false;
        }
    }

    static class ImageIdFileFilter implements FilenameFilter{
        final String filePrefix;

        public ImageIdFileFilter(long formId) {
            filePrefix = String.format(Locale.US, "img_%d_", formId);
        }

        @Override
        public boolean accept(File dir, String filename) {
            return filename.startsWith(filePrefix);
        }
    }

    /**
     * Accepts names ending in imgdb, with or without a dot before it.
     */
    static class ImageDataFileFilter implements FilenameFilter{
        @Override
        public boolean accept(File dir, String filename) {
            if(filename.endsWith(imgsuffix)){
                return true;
            }
            return false;
        }
    }
}
