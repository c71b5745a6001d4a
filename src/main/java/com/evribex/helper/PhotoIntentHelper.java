/*
 * Launches the camera, the gallery or a chooser that offers both, and then turns the activity
 * result into a local image path. The launch methods build a target path from the current time
 * under the app image directory, hand it to the camera through a FileProvider URI and return it.
 * The caller must keep that path and pass it back to a result handler, because the class does not
 * store it. The only shared state is a static snapshot of the newest MediaStore image ID, taken at
 * each launch and read later by removePossibleExtraImages. onImageCaptureResult chooses between
 * the gallery and camera handlers; the overloads that take a MultiImageAdapter write into the
 * adapter's response data instead.
 */
package com.evribex.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.evribex.CanvasApplication;
import com.evribex.R;
import com.evribex.model.AppEnvironment;
import com.evribex.model.Entry;
import com.evribex.utils.Logger;
import com.evribex.view.activity.CanvasSheetActivity;
import com.evribex.view.activity.DisplayGridSheetActivity;
import com.evribex.view.activity.DisplaySheetActivity;
import com.evribex.view.activity.MultiImageActivity;
import com.evribex.view.activity.MultiImageAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoIntentHelper {

    /**
     * Passed both to startActivityForResult and to the camera permission request, so the caller's
     * result callback and permission callback both receive 101.
     */
    private static final int IMAGE_REQUEST_CODE = 101;

    /**
     * Highest MediaStore image _ID seen at the most recent launch, where 0 means none was found. A
     * second launch before the first result arrives overwrites it.
     */
    private static int lastImageID = 0;
    private static final String TAG_NAME = "PhotoIntentHelper";

    public static String launchImageIntent(final Activity activity, Entry e) {
        return launchImageIntent(activity, e, false);
    }

    public static String launchImageIntent(final Activity activity, Entry e, boolean multi) {
        // The entry's style picks the source as the switch below reads it (0 chooser, 1 camera, 2
        // gallery), and its short label with argument 30 becomes the chooser title.
        return launchImageIntent(activity, e.getStyle(), multi, e.getShortLabel(30));
    }

    public static String launchImageIntent(final Activity activity, Entry e, int Imagetype, boolean multi) {
        return launchImageIntent(activity, Imagetype, multi, e.getShortLabel(30));
    }

    public static String launchImageIntent(final Activity activity, int imageSource, boolean multi, String title) {

        String currentImagePath;

        // The name comes from the millisecond clock, so two launches in the same millisecond would
        // share one target file.
        String imageFilename = "img_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        currentImagePath = AppEnvironment.getImageDirectory() + "/" + imageFilename;

        // The package name serves as the provider authority; getUriForFile throws
        // IllegalArgumentException if the path is outside the paths that provider is configured to
        // share.
        Uri uri = FileProvider.getUriForFile(
                activity,
                CanvasApplication.getContext().getPackageName(),
                new File(currentImagePath)
        );

        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.setType("image/*");

        final Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // No file exists yet; the camera app writes the full-size image to this URI only if the
        // capture completes.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);


        // Holds the result of the permission check, PERMISSION_GRANTED or PERMISSION_DENIED.
        int MY_PERMISSIONS_REQUEST_CAMERA = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);


        // The snapshot is taken before any activity starts, so media added by the capture gets a
        // larger _ID than this value.
        lastImageID = getLastImageId(activity);

        switch (imageSource) {

            case 0: // Prompt
                List<Intent> intentList = new ArrayList<>();
                // Camera targets are added before gallery targets, so the last list entry is a
                // gallery handler whenever at least one gallery app resolves.
                intentList = addIntentsToList(activity, intentList, takePictureIntent, multi);
                intentList = addIntentsToList(activity, intentList, galleryIntent, multi);

                // In chooser mode the gallery options also wait for camera permission; without it
                // nothing launches and only the permission request is made.
                if (MY_PERMISSIONS_REQUEST_CAMERA == PackageManager.PERMISSION_GRANTED) {

                    if (intentList.size() == 1) {
                        activity.startActivityForResult(intentList.get(0), IMAGE_REQUEST_CODE);
                    } else if(intentList.size() > 1) {

                        // The last entry becomes the chooser's main intent and the rest are shown
                        // as extra options. Example: one camera app and two gallery apps give a
                        // list of 3; the second gallery copy is removed as the main intent and the
                        // other two go into EXTRA_INITIAL_INTENTS, so no option appears twice.
                        Intent chooserIntent = Intent.createChooser(intentList.remove(intentList.size() - 1), title);

                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));

                        activity.startActivityForResult(chooserIntent, IMAGE_REQUEST_CODE);
                    } else {
                        // Reached when no installed activity handles either intent.
                        Toast.makeText(activity, R.string.contact_support_image, Toast.LENGTH_LONG).show();
                    }

                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, IMAGE_REQUEST_CODE);
                    // No picker result follows a permission request, so click handling on these
                    // two activity types is turned back on here.
                    if (activity instanceof DisplayGridSheetActivity) {
                        ((DisplayGridSheetActivity) activity).allowGridClick(true);
                    }
                    if (activity instanceof MultiImageActivity) {
                        ((MultiImageActivity) activity).allowClick = true;
                    }
                }

                break;

            case 1: // Camera only

                // Resolution is checked before permission, so a device with no camera app shows
                // the toast even while permission is missing.
                if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                    if (MY_PERMISSIONS_REQUEST_CAMERA == PackageManager.PERMISSION_GRANTED) {
                        activity.startActivityForResult(takePictureIntent, IMAGE_REQUEST_CODE);
                    } else {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, IMAGE_REQUEST_CODE);
                        if (activity instanceof DisplayGridSheetActivity) {
                            ((DisplayGridSheetActivity) activity).allowGridClick(true);
                        }
                        if (activity instanceof MultiImageActivity) {
                            ((MultiImageActivity) activity).allowClick = true;
                        }
                    }

                } else {
                    Toast.makeText(activity, R.string.contact_support_image, Toast.LENGTH_LONG).show();
                }

                break;

            case 2: // Gallery
                if (galleryIntent.resolveActivity(activity.getPackageManager()) != null) {
                    // The multi-select flag is set here only for direct gallery launches; in
                    // chooser mode addIntentsToList sets it on each targeted copy.
                    galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multi);
                    activity.startActivityForResult(galleryIntent, IMAGE_REQUEST_CODE);
                } else {
                    Toast.makeText(activity, R.string.contact_support_image, Toast.LENGTH_LONG).show();
                }
                break;

            default:
                // Any other source value launches nothing but still returns a fresh path.
                break;
        }
        // The path is returned even when nothing was launched or only permission was requested.
        return currentImagePath;
    }

    /**
     * Adds one copy of the given intent per activity that can handle it,
     * each targeted at that activity's package.
     */

    private static List<Intent> addIntentsToList(Context context, List<Intent> list, Intent intent, boolean multi) {
        // Each resolving activity becomes its own copy of the intent, limited to that activity's
        // package, so the chooser lists every app separately.
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resInfo) {
            String packageName = resolveInfo.activityInfo.packageName;
            Intent targetedIntent = new Intent(intent);
            targetedIntent.setPackage(packageName);
            targetedIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multi);
            list.add(targetedIntent);
        }
        return list;
    }

    /**
     * Sorts by _ID descending and reads only the first row; returns 0 when the query yields null
     * or no rows.
     */
    public static int getLastImageId(final Activity activity) {
        final String[] imageColumns = {MediaStore.Images.Media._ID};
        final String imageOrderBy = MediaStore.Images.Media._ID + " DESC";
        Cursor imageCursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns, null, null, imageOrderBy);
        int lastImageId = 0;
        if (imageCursor != null) {
            if (imageCursor.moveToFirst()) {

                int id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
                lastImageId = id;
            }
            imageCursor.close();
        }
        return lastImageId;
    }


    public static String onImageCaptureResult(Activity activity, int resultCode, Intent data, String currentImagePath) {

        boolean fromGallery;

        // The result counts as a gallery pick when it carries a URI that does not contain the
        // prepared file name, or when no path was prepared. Any other result counts as a camera
        // capture.
        if (data != null && data.getData() != null && data.getData().toString() != null && (TextUtils.isEmpty(currentImagePath) || !data.getData().toString().contains(new File(currentImagePath).getName()))) {
            fromGallery = true;
        } else {
            fromGallery = false;
        }

        return fromGallery ? onGalleryResult(activity, resultCode, data) : onCameraResult(activity, resultCode, data, currentImagePath);

    }

    /**
     * Handles a single picked URI and accepts only .png, .jpg, .jpeg or .mp4 in any letter case.
     * It returns that path, or null on cancel, on another extension or when no usable name
     * resolves, showing a dialog in the last two cases. With RESULT_OK, data, its URI and its
     * scheme must all be non-null.
     */
    public static String onGalleryResult(Context context, int resultCode, Intent data) {
        String currentImagePath = null;

        if (resultCode == Activity.RESULT_OK) {
            Uri originalUri = data.getData();
            String filename;


            // Content URIs and all other schemes, such as file, go through different path
            // resolvers.
            if (originalUri.getScheme().equals("content")) {
                filename = DisplaySheetActivity.getFilePathFromContentURI(context, originalUri);
            } else {
                filename = CanvasSheetActivity.getPath(context, originalUri);
            }

            if (!TextUtils.isEmpty(filename) && filename.lastIndexOf(".") != -1) {
                // The extension runs from the last dot, so "/x/photo.final.JPEG" yields ".JPEG"
                // and is accepted.
                String ending = filename.substring(filename.lastIndexOf("."));
                boolean isPNG = ending.equalsIgnoreCase(".PNG");
                boolean isJPG = ending.equalsIgnoreCase(".JPG");
                boolean isJPEG = ending.equalsIgnoreCase(".JPEG");
                boolean isMP4 = ending.equalsIgnoreCase(".MP4");

                if (isPNG || isJPG || isJPEG || isMP4) {
                    currentImagePath = filename;
                } else {
                    EvriBexDialogHelper.showMessage(context,
                            context.getString(R.string.invalid_image_type),
                            context.getString(R.string.invalid_image_type_message),
                            context.getString(R.string.ok),
                            null);
                }
            } else {
                // Only a non-content URI that resolved to a non-empty name without a dot counts as
                // a file error; content URIs and empty names get the general selection-error
                // dialog.
                boolean fileError = !TextUtils.isEmpty(filename) && !originalUri.getScheme().equals("content");

                Logger.logAlways("Error selecting image from gallery: URI = " + originalUri.toString(), TAG_NAME);
                Logger.logAlways("Error selecting image from gallery: Scheme = " + originalUri.getScheme(), TAG_NAME);
                Logger.logAlways("Error selecting image from gallery: URL = " + originalUri.getPath(), TAG_NAME);
                Logger.logAlways("Error selecting image from gallery: Filename = " + filename, TAG_NAME);

                if (fileError) {
                    EvriBexDialogHelper.showMessage(context,
                            context.getString(R.string.invalid_image),
                            context.getString(R.string.invalid_image_message),
                            context.getString(R.string.ok),
                            null);
                } else {
                    EvriBexDialogHelper.showMessage(context,
                            context.getString(R.string.image_selection_error),
                            context.getString(R.string.image_selection_error_message),
                            context.getString(R.string.ok),
                            null);
                }
            }
        }
        return currentImagePath;
    }


    /**
     * With RESULT_OK it queues a media scan of the prepared file and, when the file exists, runs
     * removePossibleExtraImages, then returns the path. Otherwise it deletes any prepared file and
     * returns null. An empty path on cancel is returned unchanged.
     */
    public static String onCameraResult(final Activity activity, int resultCode, Intent data, final String currentImagePath) {

        String imagePath = currentImagePath;
        if (resultCode == Activity.RESULT_OK) {
            // The scan runs asynchronously and its callback only logs; the method returns before
            // the scan ends.
            MediaScannerConnection.scanFile(activity, new String[]{imagePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String s, Uri uri) {
                    Log.i("ExternalStorage", "Scanned " + s + ":");
                    Log.i("ExternalStorage", "-> uri=" + uri);
                }
            });
            // Failures in the MediaStore query or deletion are only logged, so the captured path
            // is still returned.
            try {
                if (!TextUtils.isEmpty(imagePath)) {
                    File imageFile = new File(imagePath);
                    if (imageFile.exists()) {
                        removePossibleExtraImages(activity, imagePath);
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else // Capture not completed: remove the prepared image file
        {
            if (!TextUtils.isEmpty(imagePath)) {

                File imageFile = new File(imagePath);
                if (imageFile.exists()) {

                    DataStoreHelper.scanFileAndDelete(activity, imageFile.toString());
                }
                imagePath = null;
            }
        }

        return imagePath;
    }

    /**
     * Does nothing when the newest _ID still equals the snapshot or either value is 0. Otherwise
     * it queries the rows newer than the snapshot, newest first, and deletes the newest row's file
     * unless it is the prepared path. Example: snapshot 40, now 43; rows 43, 42 and 41 come back,
     * and only row 43 is checked before the loop breaks.
     */
    public static void removePossibleExtraImages(final Activity activity, String currentImagePath) {
        int currentMaxID = getLastImageId(activity);


        if (lastImageID == currentMaxID || lastImageID == 0 || currentMaxID == 0) {

            return;
        }
        String[] columns = new String[]{
                MediaStore.Images.Media.DATA
                , MediaStore.Images.Media.DATE_TAKEN
                , MediaStore.Images.Media.SIZE
                , MediaStore.Images.Media._ID
        };
        String selection = MediaStore.Images.Media._ID + ">?";
        // The snapshot ID is bound as a selection argument, not joined into the SQL text.
        String[] selectionArgs = new String[]{Integer.toString(lastImageID)};
        String sortOrder = MediaStore.Images.Media._ID + " DESC";

        Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, selection, selectionArgs, sortOrder);


        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int imageID = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    String filename = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    if (currentMaxID == imageID) {
                        // The comparison ignores case, and currentImagePath must be non-null here.
                        if (!currentImagePath.equalsIgnoreCase(filename))
                            DataStoreHelper.scanFileAndDelete(activity, filename);
                        break;
                    }
                }
            }
            cursor.close();
        }

    }


    /**
     * Adds the images picked from the gallery to the adapter's response data.
     */

    public static String onGalleryResult(Activity activity, int requestCode, Intent data, int imageNumber, MultiImageAdapter imageAdapter, int maxSize, String currentImagePath) {
        // Appends picked images up to the adapter's remaining capacity, or replaces slot
        // imageNumber when it is 0 or more. Work is done only when the second argument equals
        // RESULT_OK; otherwise null is returned. On success the incoming path is returned
        // unchanged, not the picked paths.
        String imagePath = currentImagePath;

        if (requestCode == Activity.RESULT_OK) {

            ArrayList<String> tmpPathList = new ArrayList<>();

            // Remaining capacity; a replacement (imageNumber of 0 or more) is always allowed at
            // least one image. Example: 10 max items and maxSize 8 give 2; if 5 images were
            // picked, only the first 2 are read and the limit snackbar appears.
            int diff = imageAdapter.getMaxItems() - maxSize;
            if (diff < 1 && imageNumber >= 0) {
                diff = 1;
            }

            // ClipData carries multi-select results; without it the single URI in getData is the
            // only item.
            int dataCount = (data.getClipData() == null ? 1 : data.getClipData().getItemCount());
            int totalNumber = (dataCount > diff ? diff : dataCount);

            for (int imageCount = 0; imageCount < totalNumber; imageCount++) {
                Uri originalUri = ((data.getClipData() == null ? data.getData() : data.getClipData().getItemAt(imageCount).getUri()));
                String filename;

                if (originalUri.getScheme().equals("content")) {
                    filename = DisplaySheetActivity.getFilePathFromContentURI(activity, originalUri);
                } else {
                    filename = CanvasSheetActivity.getPath(activity, originalUri);
                }

                if (!TextUtils.isEmpty(filename) && filename.lastIndexOf(".") != -1) {
                    String ending = filename.substring(filename.lastIndexOf("."));
                    boolean isPNG = ending.equalsIgnoreCase(".PNG");
                    boolean isJPG = ending.equalsIgnoreCase(".JPG");
                    boolean isJPEG = ending.equalsIgnoreCase(".JPEG");

                    // Unlike the single-image handler, .mp4 is not accepted here, and files with
                    // other extensions are dropped without a message.
                    if (isPNG || isJPG || isJPEG) {
                        tmpPathList.add(filename);
                    }
                } else {
                    Logger.logAlways("Error selecting image from gallery: URI = " + originalUri.toString(), TAG_NAME);
                    Logger.logAlways("Error selecting image from gallery: Scheme = " + originalUri.getScheme(), TAG_NAME);
                    Logger.logAlways("Error selecting image from gallery: URL = " + originalUri.getPath(), TAG_NAME);
                    Logger.logAlways("Error selecting image from gallery: Filename = " + filename, TAG_NAME);
                }
            }

            if (tmpPathList.size() > 0) {
                // Exactly one accepted path with a non-negative imageNumber replaces that slot; in
                // every other case all accepted paths are appended.
                if (tmpPathList.size() == 1 && imageNumber >= 0) {
                    imageAdapter.getResponseData().replaceImage(imageNumber, tmpPathList.get(0));
                } else {
                    for (String ele : tmpPathList) {
                        imageAdapter.getResponseData().addToImageList(ele);
                    }
                    if (dataCount > diff) {

                        BaseActivityHelper.showSnackbarMessage(activity, activity.getResources().getString(R.string.multiphoto_max_allowed_string, String.valueOf(imageAdapter.getMaxItems())), activity.getString(R.string._dismiss));
                    }
                }
            } else {
                // Also shown when images were picked but none had an accepted extension.
                BaseActivityHelper.showSnackbarMessage(activity, "Something went wrong", activity.getString(R.string._dismiss));
            }
        } else {
            imagePath = null;
        }
        return imagePath;
    }

    /**
     * With RESULT_OK it queues a media scan, then appends the path to the adapter's response data
     * when imageNumber is negative or replaces that slot otherwise. Unlike the single-result
     * camera handler it never calls removePossibleExtraImages. On cancel it deletes the prepared
     * file and returns null.
     */
    public static String onCameraResult(final Activity activity, int resultCode, int imageNumber, MultiImageAdapter imageAdapter, final String currentImagePath) {
        String returnImagePath = currentImagePath;
        if (resultCode == Activity.RESULT_OK) {
            MediaScannerConnection.scanFile(activity, new String[]{returnImagePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String s, Uri uri) {
                    Log.i("ExternalStorage", "Scanned " + s + ":");
                    Log.i("ExternalStorage", "-> uri=" + uri);
                }
            });

            try {
                if (!TextUtils.isEmpty(returnImagePath)) {
                    File imageFile = new File(returnImagePath);
                    imageFile.exists();
                }
                // Add in response list
                if (imageNumber < 0) {
                    imageAdapter.getResponseData().addToImageList(returnImagePath);
                } else {
                    imageAdapter.getResponseData().replaceImage(imageNumber, returnImagePath);
                }

            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            if (!TextUtils.isEmpty(returnImagePath)) {
                File imageFile = new File(returnImagePath);

                if (imageFile.exists()) {
                    DataStoreHelper.scanFileAndDelete(activity, imageFile.toString());
                }
                returnImagePath = null;
            }
        }
        return returnImagePath;
    }
}
