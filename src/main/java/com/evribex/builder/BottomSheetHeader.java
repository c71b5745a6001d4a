/*
 * Edits the header of the PDF template being built: logo, company info text, app name and the
 * submission-number toggle. Each widget writes its changes straight into the presenter's template,
 * and for the app name also into the form. When the matching views of the builder list's first
 * item have been found, it mirrors each change there too. Those views are looked up 150 ms after
 * every resume, and until a lookup succeeds only the template is updated. The logo loads from the
 * template's Base64 string, or from the image store by GUID. A newly picked image is scaled to a
 * square, stored as Base64 JPEG and pushed to the activity's logo.
 */
package com.evribex.builder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evribex.R;
import com.evribex.helper.BitmapHelper;
import com.evribex.model.builder.PDFTemplate;
import com.evribex.utils.CanvasMetrics;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.ImageDB;
import com.evribex.xml.ImageData;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import com.evribex.CanvasConstants;

public class BottomSheetHeader extends Fragment {

    private EditText appName;
    private EditText companyInfo;
    private ImageView logoImageView;
    private View logoHolder;

    /**
     * Views inside the builder list's header item, filled by initBuilderViewReferences. Each
     * listener checks them for null before mirroring text or visibility into them.
     */
    private TextView builderViewAppName;
    private TextView builderViewCompanyInfo;
    private TextView builderViewSubmissionNumber;

    private SwitchCompat submissionNumberSwitch;

    private View logoPlaceholder;

    /**
     * App name as loaded when the view was created, so onPause can tell whether the user changed
     * it.
     */
    private String originalAppName = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.builder_bottom_sheet_header, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {

        initLogo(view);
        initCompanyInfo(view);
        initAppName(view);
        initSubmissionNumberSwitch(view);

        BuilderActivity act = (BuilderActivity) getActivity();
        act.initBottomSheetBackButton(view, "Header");

        if (act.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED)
            act.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }


    @Override
    public void onPause() {

        // The analytics event is sent only when the name differs from its value at view creation,
        // and it carries the new name.
        if (!appName.getText().toString().equals(originalAppName))
            CanvasMetrics.sendEventWithOneParameter("Builder_Edit_Name", "Name", appName.getText().toString());

        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        Handler handler = new Handler();
        // The list item views are looked up after a 150 ms delay instead of at once. If the
        // activity or the first view holder is missing at that point, the earlier references stay
        // in place.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initBuilderViewReferences();
            }
        }, 150);
    }


    private void initLogo(@NonNull View view) {

        logoImageView = view.findViewById(R.id.logoImageView);
        logoPlaceholder = view.findViewById(R.id.logoPlaceholder);
        logoHolder = view.findViewById(R.id.logoHolder);

        logoHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhotoPicker();
            }
        });

        // The inline Base64 logo takes precedence, and the GUID lookup in the image store is used
        // only when the string is empty. If neither yields image data, the placeholder stays
        // visible.
        String logoString = ((BuilderActivity)getActivity()).getPresenter().getPDFTemplate().getHeaderLogo();
        String logoGUID = ((BuilderActivity)getActivity()).getPresenter().getPDFTemplate().getLogoGUID();

        if (!CanvasUtils.isEmpty(logoString)) {
            // Flag 0 is Base64.DEFAULT. A byte array that BitmapFactory cannot decode gives a null
            // bitmap, which updateLogoViews ignores.
            byte[] decodedBytes = Base64.decode(logoString, 0);
            Bitmap bmp = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
            updateLogoViews(bmp);
        }
        else if (!CanvasUtils.isEmpty(logoGUID)) {
            ImageData imageData = ImageDB.getImageData(logoGUID);

            if (imageData != null) {
                Bitmap bm = BitmapFactory.decodeByteArray(imageData.data, 0, imageData.data.length);
                updateLogoViews(bm);
            }
        }
    }


    private void openPhotoPicker() {
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.setType("image/*");
        // Setting EXTRA_LOCAL_ONLY to false lets the picker offer content that is not stored on
        // the device.
        pickIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, false);

        String pickTitle = "Complete action using";
        Intent chooserIntent = Intent.createChooser(pickIntent, pickTitle);

        startActivityForResult(chooserIntent, CanvasConstants.Activity.GALLERY);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful gallery result with a non-null intent and URI is handled. Any other
        // result leaves the logo unchanged.
        if (requestCode == CanvasConstants.Activity.GALLERY && resultCode == Activity.RESULT_OK && data != null) {
            Uri selectedImageUri = data.getData();

            if (selectedImageUri != null) {
                try {
                    BuilderActivity act = (BuilderActivity) getActivity();
                    InputStream is = act.getContentResolver().openInputStream(selectedImageUri);

                    // The whole stream is read into memory first, then decoded and scaled to a
                    // square bounded by 800.
                    Bitmap bmp = BitmapHelper.decodeScaleBitmapToSquare(act, getBytes(is), selectedImageUri, 800);

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // The image is stored as JPEG at quality 100, then Base64-encoded, so it
                    // matches what initLogo decodes on the next load.
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    byte[] bitmapData = stream.toByteArray();
                    String logoBytes = Base64.encodeToString(bitmapData, 0);

                    act.getPresenter().getPDFTemplate().setHeaderLogo(logoBytes, getActivity().getApplication());

                    act.updateLogo(bmp);
                    updateLogoViews(bmp);
                }
                catch (IOException e) {

                }
            }
        }
    }


    /**
     * A null bitmap leaves the views as they are. Otherwise the placeholder is made invisible
     * rather than gone, so it keeps its space in the layout.
     */
    public void updateLogoViews(Bitmap avatar) {

        if (avatar != null) {
            logoImageView.setImageBitmap(avatar);
            logoImageView.setVisibility(View.VISIBLE);
            logoPlaceholder.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Copies the stream in 1024-byte chunks until read returns -1 and returns all of the bytes. An
     * empty stream yields an empty array.
     */
    public byte[] getBytes(InputStream inputStream) throws IOException {

        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }

        return byteBuffer.toByteArray();
    }


    private void initBuilderViewReferences() {

        BuilderActivity act = (BuilderActivity) getActivity();
        if (act == null)
            return;

        // The header views live in the item at adapter position 0, and that holder is null when
        // the item is not currently laid out.
        RecyclerView.ViewHolder vh = act.getRecyclerView().findViewHolderForAdapterPosition(0);
        if (vh == null)
            return;
        View v = vh.itemView;

        builderViewSubmissionNumber = v.findViewById(R.id.submissionNumber);
        builderViewAppName = v.findViewById(R.id.appName);
        builderViewCompanyInfo = v.findViewById(R.id.companyInfo);
    }


    private void initSubmissionNumberSwitch(@NonNull View view) {

        final BuilderActivity act = (BuilderActivity) getActivity();

        submissionNumberSwitch = view.findViewById(R.id.submissionNumberSwitch);
        // The saved state is applied before the listener is attached, so setting it does not write
        // back to the template.
        submissionNumberSwitch.setChecked(act.getPresenter().getPDFTemplate().getShowSubmissionNumber());

        submissionNumberSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (builderViewSubmissionNumber != null) {
                    if (isChecked)
                        builderViewSubmissionNumber.setVisibility(View.VISIBLE);
                    else
                        builderViewSubmissionNumber.setVisibility(View.GONE);
                }

                // The template is updated even when the header item views have not been found.
                act.getPresenter().getPDFTemplate().setShowSubmissionNumber(isChecked);
            }
        });
    }


    private void initCompanyInfo(@NonNull View view) {

        final BuilderActivity act = (BuilderActivity) getActivity();

        companyInfo = view.findViewById(R.id.companyInfo);
        // The trimmed text is set before the watcher is attached, so loading does not trigger a
        // write-back. Later edits are stored untrimmed, exactly as typed.
        companyInfo.setText(act.getPresenter().getPDFTemplate().getHeaderText().trim());
        companyInfo.setHint(PDFTemplate.getDefaultCompanyInfo());

        companyInfo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (builderViewCompanyInfo != null)
                    builderViewCompanyInfo.setText(s.toString());

                act.getPresenter().getPDFTemplate().setHeaderText(s.toString());
            }
        });
    }


    private void initAppName(View view) {

        final BuilderActivity act = (BuilderActivity) getActivity();

        appName = view.findViewById(R.id.appName);
        originalAppName = act.getPresenter().getPDFTemplate().getHeaderAppTitle();
        appName.setText(originalAppName);

        TextWatcher t = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (builderViewAppName != null)
                    builderViewAppName.setText(s.toString());

                // Each edit sets both the form name and the header title, keeping the two equal.
                act.getPresenter().getForm().setFormName(s.toString());
                act.getPresenter().getPDFTemplate().setHeaderAppTitle(s.toString());
            }
        };

        appName.addTextChangedListener(t);
        // This runs when focus is gained as well as when it is lost. A blank or whitespace-only
        // name becomes "Untitled App". A one-character name, measured after trimming, gets "1"
        // appended, so " B " becomes "B1". Because setText fires the watcher, these corrections
        // also reach the form and the template.
        appName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String appNameStr = appName.getText().toString().trim();

                if (TextUtils.isEmpty(appNameStr)) {
                    appName.setText("Untitled App");
                }
                else if (appNameStr.length() == 1) {
                    appNameStr += "1";
                    appName.setText(appNameStr);
                }
            }
        });
    }
}
