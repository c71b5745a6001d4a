/*
 * Feeds the photo grid for one response field. When editing is allowed, the first one or two cells
 * are action cells that start the camera or gallery, and the rest show the field's stored images
 * in list order. The constructor resolves the ResponseData from the intent's id and fixes the
 * image limit and the square cell size. getItemCount, isCamera, isGallery and getDataListPosition
 * all follow the same rule for how many action cells come before the images. Taps start capture or
 * open ImageViewActivity through the parent activity, whose allowClick flag blocks repeat taps
 * until a result returns, and removals edit the response's image list directly and refresh the
 * parent's counter.
 */
package com.evribex.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.evribex.CanvasApplication;
import com.evribex.R;
import com.evribex.helper.BaseActivityHelper;
import com.evribex.helper.BitmapHelper;
import com.evribex.helper.EvriBexDialogHelper;
import com.evribex.helper.PhotoIntentHelper;
import com.evribex.helper.UIHelper;
import com.evribex.model.AppEnvironment;
import com.evribex.model.ResponseData;
import com.evribex.model.ResponseDataExtra;
import com.evribex.utils.DataMigrationUtilities;
import com.evribex.utils.FormManager;
import com.evribex.utils.ResponseManager;
import com.evribex.model.Entry;
import com.evribex.CanvasConstants;

public class MultiImageAdapter extends RecyclerView.Adapter<MultiImageAdapter.MultiImageViewHolder> {
    /**
     * Limit used when the entry's length is zero or negative.
     */
    private static int DEFAULT_MAX_IMAGES = 10;

    MultiImageActivity parentActivity;
    /**
     * Side of each square cell in pixels, set once in the constructor and also used by
     * MultiImageActivity to size its landscape columns.
     */
    int cellwidth;
    ResponseData response;
    public boolean canEdit;
    int maxItems;

    public int getMaxItems() {
        return maxItems;
    }

    public ResponseData getResponseData() {
        return response;
    }

    public MultiImageAdapter(MultiImageActivity parentActivity) {

        this.parentActivity = parentActivity;

        long responseDataId = parentActivity.getIntent().getExtras().getLong("ResponseDataID");
        canEdit = parentActivity.getIntent().getExtras().getBoolean("CandEditSheet", false);

        // Looks in the current response first and falls back to the follow-up response only when a
        // follow-up app exists.
        response = ResponseManager.getCurrentResponse().getResponse(responseDataId);

        if (response == null && FormManager.FollowUpAppExists()) {
            response = AppEnvironment.getFollowUpResponse().getResponse(responseDataId);
        }

        // An entry length above zero caps the number of images, so a length of 4 allows 4;
        // otherwise DEFAULT_MAX_IMAGES applies.
        maxItems = response.getEntry().getLength() > 0 ?
                response.getEntry().getLength() :
                DEFAULT_MAX_IMAGES;

        if (!UIHelper.getIsLandscape(parentActivity)) {
            // A third of the screen width in portrait and a third of the screen height in
            // landscape.
            cellwidth = UIHelper.getScreenWidth(parentActivity) / 3;
        } else {
            cellwidth = UIHelper.getScreenHeight(parentActivity) / 3;
        }

        notifyDataSetChanged();
    }

    static final class MultiImageViewHolder extends RecyclerView.ViewHolder {

        Context context;
        CardView cardView;
        ImageView drawee;
        ImageView removeButton;

        MultiImageViewHolder(View v, ViewGroup parent) {
            super(v);

            context = parent.getContext();
            cardView = v.findViewById(R.id.photo_card);
            drawee = v.findViewById(R.id.imageView);
            removeButton = v.findViewById(R.id.removeButton);
        }
    }

    @Override
    @NonNull
    public MultiImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the layout
        View view = inflater.inflate(R.layout.multi_image_image, parent, false);

        // Square cell width and height, should be 1/3 of available screen width in portrait mode
        // 1/3 of screen height in landscape
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = cellwidth;
        lp.height = lp.width;

        return new MultiImageViewHolder(view, parent);
    }

    /**
     * Position 0 is the camera cell whenever editing is on, except for the gallery-only style,
     * where that cell belongs to the gallery.
     */
    private boolean isCamera(int position) {
        return canEdit && position == 0 && response.getEntry().getStyle() != Entry.PhotoCaptureStyle.GALLERY_ONLY;
    }

    /**
     * The gallery cell is position 0 for gallery-only and position 1 for BOTH; the camera-only
     * style has none.
     */
    private boolean isGallery(int position) {
        return canEdit && (
                position == 0 && response.getEntry().getStyle() == Entry.PhotoCaptureStyle.GALLERY_ONLY || position == 1 && response.getEntry().getStyle() == Entry.PhotoCaptureStyle.BOTH
        );
    }

    @Override
    public void onBindViewHolder(@NonNull final MultiImageViewHolder holder, int position) {
        int padding = UIHelper.dpToPx(10);

        // Reset first because holders are recycled; only image cells in edit mode make it visible
        // again.
        holder.removeButton.setVisibility(View.GONE);

        if (isCamera(position)) {
            holder.drawee.setImageResource(R.drawable.camera);
            holder.drawee.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            int color = CanvasApplication.getInstance().getResources().getColor(R.color.gcStandardGrey);
            holder.cardView.setCardBackgroundColor(color);
        } else if(isGallery(position)) {
            holder.drawee.setImageResource(R.drawable.gallery);
            holder.drawee.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            int color = CanvasApplication.getInstance().getResources().getColor(R.color.gcStandardGrey);
            holder.cardView.setCardBackgroundColor(color);
        } else {
            holder.drawee.setScaleType(ImageView.ScaleType.CENTER_CROP);

            int adjusted_position = getDataListPosition(position);

            String fileName = response.getImageList().get(adjusted_position).getFilename();
            fileName = DataMigrationUtilities.convertImageFilePathToNewDirectory(fileName);

            // The stored path passes through DataMigrationUtilities before decoding, and the
            // bitmap is decoded at the cell size in both dimensions.
            Bitmap bitmap = BitmapHelper.decodeScaleRotateBitmap(fileName, cellwidth, cellwidth);
            holder.drawee.setImageBitmap(bitmap);

            if(canEdit) {
                holder.removeButton.setVisibility(View.VISIBLE);
                holder.removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Uses the holder's position at the moment the dialog is
                                // confirmed, not the position this cell was bound at.
                                removeItem(holder.getAdapterPosition());
                            }
                        };
                        EvriBexDialogHelper.showDeletePhotoDialog(parentActivity, listener);
                    }
                });
            } else {
                holder.removeButton.setVisibility(View.GONE);
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MultiImageActivity context = (MultiImageActivity) v.getContext();

                // Ignores taps while another launch is pending; the flag is restored in
                // MultiImageActivity.onActivityResult.
                if (!context.allowClick)
                    return;

                context.allowClick = false;

                // They've selected the camera or gallery item, launch the matching app.
                if (isCamera(position) || isGallery(position)) {

                    // Check max images
                    if (response.getImageList().size() >= maxItems) {
                        // At the limit a snackbar shows the maximum and the lock is released here,
                        // since no launched activity will return a result to release it.
                        BaseActivityHelper.showSnackbarMessage(parentActivity,
                                parentActivity.getResources().getString(R.string.multiphoto_max_allowed_string,
                                        String.valueOf(maxItems)), parentActivity.getString(R.string._dismiss));

                        context.allowClick = true;

                        return;
                    }

                    // Type 1 is the camera and type 2 the gallery, the same values
                    // MultiImageActivity passes for the single-source styles.
                    int styleType = isCamera(position) ? 1 : 2;
                    CanvasSheetActivity.imageFileName = PhotoIntentHelper.launchImageIntent(context, response.getEntry(), styleType, true);
                } else {
                    // They've selected an image, View it

                    Intent intent = new Intent(context, ImageViewActivity.class);
                    intent.putExtra("ResponseDataID", response.getID());

                    final boolean showMenu = AppEnvironment.getInstance().getRootForm().getShowMenu() == 1;
                    intent.putExtra("ShowMenu", showMenu);

                    intent.putExtra("CandEditSheet", canEdit);

                    // Both the path and the list index are sent along; the click lock stays set
                    // until the viewer's result arrives.
                    intent.putExtra("Path", response.getImageList().get(getDataListPosition(position)).getFilename());

                    intent.putExtra("MultiImageIndex", getDataListPosition(position));

                    context.startActivityForResult(intent, CanvasConstants.Activity.DRAWABLE);
                }
            }
        });
    }

    // Converts an adapter position to an index in the image list, skipping the camera/gallery cells
    private int getDataListPosition(int position) {
        // Subtracts the number of action cells. With style BOTH, editing on and 3 images,
        // getItemCount is 5, so positions 2 to 4 become indices 0 to 2.
        return position -
                (getItemCount() - response.getImageList().size());
    }

    public void removeItem(int position) {
        // Deletes by file name from the response's list, then refreshes the whole grid and the
        // parent's counter.
        response.deleteFromImageList(response.getImageList().get(getDataListPosition(position)).getFilename());

        notifyDataSetChanged();

        parentActivity.updateSelectedPhotoText();
    }

    @Override
    public int getItemCount() {
        // Editing adds one action cell for the camera-only and gallery-only styles and two for
        // BOTH; without editing only images are counted.
        int camera = 0;
        int gallery = 0;
        if(canEdit) {
            gallery = (response.getEntry().getStyle() == Entry.PhotoCaptureStyle.BOTH) ? 1 : 0;
            camera = 1;
        }

        return response.getImageList().size() + camera + gallery;
    }
}
