/*
 * Hosts a grid of the photos attached to one response field and routes camera, gallery and viewer
 * results back into that field's image list. launchMultiPhoto either requests a pending image
 * download or starts this screen with the response id and edit flag. onCreate then builds the
 * MultiImageAdapter, which loads the response and holds its image list, and may start capture
 * straight away when the list is empty. Results arrive in onActivityResult, which updates the list
 * through the adapter's response, refreshes the counter text and grid, and re-enables clicks. The
 * pending camera file name lives in the static CanvasSheetActivity.imageFileName and is rewritten
 * by every launch and result helper.
 */
package com.evribex.view.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evribex.R;
import com.evribex.helper.PhotoIntentHelper;
import com.evribex.helper.UIHelper;
import com.evribex.model.AppEnvironment;
import com.evribex.model.ResponseData;
import com.evribex.presenter.ImageCaptureField;
import com.evribex.utils.CanvasMetrics;
import com.evribex.model.Entry;
import com.evribex.CanvasConstants;

import java.io.File;

public class MultiImageActivity extends AppCompatActivity {
    String TAG_NAME = MultiImageActivity.class.getSimpleName();
    TextView selectedPhotoView;
    MultiImageAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Cleared by the adapter's click handler before it launches another screen, and set back to
     * true when a result arrives, so a second tap cannot start a second launch in the meantime.
     */
    public boolean allowClick = true;

    public static void launchMultiPhoto(CanvasSheetActivity activity, ResponseData rd) {
        int imageListSize = rd.getImageList().size();
        // When images exist but must be downloaded first, only a download message is sent and this
        // screen is not opened.
        if(imageListSize > 0 && ImageCaptureField.needsToDownloadImage(rd)){
            ImageCaptureField.sendDownloadImageMessage(activity, rd.getEntry().getEntryIdAsLong(), false);
        } else {
            final Intent intent = new Intent(activity, MultiImageActivity.class);
            // ResponseDataID and CandEditSheet are read back by MultiImageAdapter's constructor.
            intent.putExtra("ResponseDataID", rd.getID());

            final boolean showMenu = AppEnvironment.getInstance().getRootForm().getShowMenu() == 1;
            intent.putExtra("ShowMenu", showMenu);

             intent.putExtra("CandEditSheet",activity.canEditSheet);
            activity.startActivityForResult(intent, CanvasConstants.Activity.MULTI_IMAGE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multi_image_recycler);

        recyclerView = findViewById(R.id.recycler_view);
        selectedPhotoView = findViewById(R.id.selected_photo_text);
        // Must run before the action bar title and counter text below, since both read
        // adapter.response.
        initRecyclerView();

        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setDisplayShowTitleEnabled(true);
        ab.setElevation(20);

        ab.setTitle(adapter.response.getEntry().getEntryLabel());

        updateSelectedPhotoText();

        // Style 1 is camera only, style 2 is gallery only
        if (adapter.response.getImageList().size() == 0) {
            // With an empty list, capture opens at once for single-source styles: type 1 launches
            // the camera and type 2 the gallery. The BOTH style opens nothing and waits for a tap.
            if (adapter.response.getEntry().getStyle() == Entry.PhotoCaptureStyle.CAMERA_ONLY) {
                CanvasSheetActivity.imageFileName = PhotoIntentHelper.launchImageIntent(this, adapter.response.getEntry(),
                        1, true);
            } else if (adapter.response.getEntry().getStyle() == Entry.PhotoCaptureStyle.GALLERY_ONLY) {
                CanvasSheetActivity.imageFileName = PhotoIntentHelper.launchImageIntent(this, adapter.response.getEntry(),
                        2, true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // General options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_multiphoto, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==R.id.done)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills the selected_photos string with the current image count and the adapter's limit; 3
     * images with a limit of 10 give the arguments "3" and "10".
     */
    public void updateSelectedPhotoText() {
        String selectedAmount = String.format("%d", getPhotoCount());
        String maxCount = String.valueOf(adapter.getMaxItems());
        selectedPhotoView.setText(getResources().getString(R.string.selected_photos, selectedAmount, maxCount));
    }

    private int getPhotoCount() {
        return adapter.response.getImageList().size();
    }

    private void initRecyclerView() {

        adapter = new MultiImageAdapter(this);

        int spanCount = 3; // 3 columns
        if (UIHelper.getIsLandscape(this)) {
            int screenWidth = UIHelper.getScreenWidth(this);
            // In landscape the column count is the screen width divided by the adapter's cell
            // size, which is a third of the screen height there. A screen 2400 px wide and 1080 px
            // high gives cells of 360 and 2400 / 360 = 6 columns after integer division.
            spanCount = screenWidth / adapter.cellwidth;
        }

        GridLayoutManager gridLayout = new GridLayoutManager(this, spanCount);

        recyclerView.setLayoutManager(gridLayout);

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        CanvasMetrics.sendPermissionRequestMetric(requestCode, permissions, grantResults);

        // Only the first grant result is checked, and on success the camera (type 1) is launched
        // whatever the requestCode was.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            CanvasSheetActivity.imageFileName = PhotoIntentHelper.launchImageIntent(this, adapter.response.getEntry(),
                    1, true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case CanvasConstants.Activity.DRAWABLE:
                if (resultCode == RESULT_OK) {
                    // A DRAWABLE result carries its own action in the requestCode extra: 102
                    // removes the returned Path from the image list, 100 and 101 are handled as
                    // capture results, and any other value changes nothing.
                    switch (data.getIntExtra("requestCode",0)){
                        case 102:
                            String path = data.getStringExtra("Path");
                            adapter.response.deleteFromImageList(path);
                            break;
                        case 100:
                        case 101:
                            onImageCaptureResult(resultCode, data);
                            break;
                    }
                }
                break;

            case CanvasConstants.Activity.CAMERA:
                // Camera results are passed on even when cancelled, with resultCode handed to the
                // helper to decide.
                onImageCaptureResult(resultCode, data);
                break;
        }

        // Runs for every request code, so the counter, the grid and the click lock are refreshed
        // after any result.
        updateSelectedPhotoText();
        adapter.notifyDataSetChanged();
        allowClick = true;
    }

    /**
     * Decides whether a result came from the camera or the gallery and hands it to the matching
     * PhotoIntentHelper routine, storing the file name it returns as the new pending camera file.
     */
    protected void onImageCaptureResult(int resultCode, Intent data) {
        // A result pointing at some other file than the pending camera file is a gallery pick
        boolean isCameraCapture = !(data != null && data.getData() != null &&
                data.getData().toString() != null &&
                (TextUtils.isEmpty(CanvasSheetActivity.imageFileName)
                        || !data.getData().toString().contains(new File(CanvasSheetActivity.imageFileName).getName())));

        // Any clip data marks a multi-item result, which always goes to the gallery path. With a
        // pending file /x/IMG_1.jpg, a single URI ending in IMG_1.jpg or no data at all stays a
        // camera capture, while a URI for another file goes to onGalleryResult.
        isCameraCapture = isCameraCapture && (data == null || data.getClipData() == null);

        // Index of the image being replaced, or -1 when the extra or the whole intent is absent.
        int absoluteIndex = data != null ? data.getIntExtra("imageIndex", -1) : -1;

        if (isCameraCapture) {
            CanvasSheetActivity.imageFileName = PhotoIntentHelper.onCameraResult(this, resultCode, absoluteIndex, adapter, CanvasSheetActivity.imageFileName);
        } else {
            CanvasSheetActivity.imageFileName = PhotoIntentHelper.onGalleryResult(this, resultCode, data, absoluteIndex, adapter, getPhotoCount(), CanvasSheetActivity.imageFileName);
        }
        allowClick = true;
    }
}
