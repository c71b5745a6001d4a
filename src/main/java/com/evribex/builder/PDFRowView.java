/*
 * Renders one workspace row in one of three modes: the form header, the footer, or a form-section
 * row. Each init method first calls initComponents to look up child views, then shows one layout
 * and hides the other two. showSpacerView, setTitle and redrawFields use the fields those calls
 * set, so one of the init methods must run first. In section mode, sectionLayout is cleared and
 * gets a title TextView, followed by either a PDFGridSectionView for grid rows or a PDFSectionView
 * when a normal row has a second section.
 */
package com.evribex.builder;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evribex.R;
import com.evribex.helper.UIHelper;
import com.evribex.model.builder.PDFField;
import com.evribex.model.builder.PDFRow;
import com.evribex.model.builder.PDFSection;

import java.util.Vector;

public class PDFRowView extends LinearLayout {
    TextView titleText;
    TextView headerText;
    TextView appName;
    ImageView logoImageView;

    TextView submissionNumber;
    LinearLayout sectionLayout;
    LinearLayout footerLayout;

    //todo: lower priority: how do we handle used and non-occupying "footer" sections
    //todo: can we reuse this view for the lower drag and drop target?
    View dropSpacer;
    View headerLayout;
    View logoPlaceHolder;

    /**
     * The header's children are looked up inside headerLayout, not the whole row. The lookups
     * repeat on every init call.
     */
    private void initComponents() {
        sectionLayout = (LinearLayout) findViewById(R.id.section_layout);
        footerLayout = (LinearLayout) findViewById(R.id.row_footer);
        dropSpacer = findViewById(R.id.drop_spacer);
        headerLayout = findViewById(R.id.row_header);
        headerText = headerLayout.findViewById(R.id.companyInfo);
        appName = headerLayout.findViewById(R.id.appName);
        submissionNumber = headerLayout.findViewById(R.id.submissionNumber);
        logoPlaceHolder = headerLayout.findViewById(R.id.logoPlaceHolder);
        logoImageView = headerLayout.findViewById(R.id.logoImageView);
    }

    public PDFRowView(Context context) {
        super(context);
    }

    public PDFRowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PDFRowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PDFRowView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void initHeader(BuilderActivity activity, Bitmap logo) {
        initComponents();
        headerLayout.setVisibility(VISIBLE);
        sectionLayout.setVisibility(GONE);
        footerLayout.setVisibility(GONE);

        // Header text, app title and the submission-number flag all come from the form's PDF
        // template.
        headerText.setText(activity.getPresenter().getForm().getPdfTemplate().getHeaderText());
        appName.setText(activity.getPresenter().getForm().getPdfTemplate().getHeaderAppTitle());

        boolean showSubNumber = activity.getPresenter().getForm().getPdfTemplate().getShowSubmissionNumber();
        if(showSubNumber) {
            submissionNumber.setVisibility(VISIBLE);
        } else {
            submissionNumber.setVisibility(GONE);
        }

        // With a null logo the logo and placeholder views keep whatever visibility they already
        // had.
        if (logo != null) {
            logoImageView.setImageBitmap(logo);
            logoImageView.setVisibility(VISIBLE);
            logoPlaceHolder.setVisibility(GONE);
        }
    }

    public void initFooter(BuilderActivity activity) {
        initComponents();
        headerLayout.setVisibility(GONE);
        sectionLayout.setVisibility(GONE);
        footerLayout.setVisibility(VISIBLE);
    }

    public void init(Context context, PDFRow pdfRow) {
        initComponents();
        headerLayout.setVisibility(GONE);
        footerLayout.setVisibility(GONE);
        sectionLayout.setVisibility(VISIBLE);

        // Removes the previous title and fields so a reused view does not stack content from an
        // earlier row.
        sectionLayout.removeAllViews();
        if (pdfRow.isGridRow()) {
            addGridView(context, pdfRow);
        } else {
            addNormalView(context, pdfRow);
        }
    }


    public void showSpacerView(boolean showSpacer) {
        if (showSpacer) {
            dropSpacer.setVisibility(VISIBLE);
        } else {
            dropSpacer.setVisibility(GONE);
        }

    }

    /**
     * normal rows: the first section holds the title, an optional second section holds the fields
     */
    private void addNormalView(Context context, PDFRow pdfRow) {
        //titleText
        Vector<PDFSection> sections = pdfRow.getSections();
        // sections.get(0) throws if the row has no sections. The title comes from the label of the
        // first section's first field.
        PDFSection section = sections.get(0);
        titleText = new TextView(context);
        // generateViewId is static; calling it through the instance still returns a fresh unique
        // id.
        titleText.setId(titleText.generateViewId());
        titleText.setTextColor(getResources().getColor(R.color.black));
        titleText.setText(section.getFields().get(0).getLabel());
        titleText.setGravity(Gravity.CENTER_VERTICAL);
        titleText.setMaxLines(1);
        titleText.setEllipsize(TextUtils.TruncateAt.END);


        int padding = UIHelper.dpToPx(5);
        titleText.setPadding(padding, padding, 0, padding);
        sectionLayout.addView(titleText);

        //sections
        if (sections.size() > 1) {
            // Only the second section is drawn as fields; any sections after index 1 are not
            // shown.
            PDFSection pdfSection2 = sections.get(1);
            // The field view becomes child index 1 of sectionLayout, which redrawFields depends
            // on.
            PDFSectionView sectionView = new PDFSectionView(context);
            sectionView.init(pdfSection2);
            sectionView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            sectionLayout.addView(sectionView);
        }
    }

    private void addGridView(Context context, PDFRow pdfRow) {
        //titleText
        PDFSection section = pdfRow.getTitleSection();
        titleText = new TextView(context);
        titleText.setId(titleText.generateViewId());
        titleText.setTextColor(getResources().getColor(R.color.black));
        titleText.setText(section.getFields().get(0).getLabel());
        titleText.setGravity(Gravity.CENTER_VERTICAL);
        titleText.setMaxLines(1);
        titleText.setEllipsize(TextUtils.TruncateAt.END);

        int padding = UIHelper.dpToPx(5);
        titleText.setPadding(padding, padding, 0, padding);
        sectionLayout.addView(titleText);

        PDFGridSectionView pdfGridSectionView = new PDFGridSectionView(context);
        pdfGridSectionView.init(pdfRow.getGridSection());
        // A height of -1 is the value of MATCH_PARENT.
        sectionLayout.addView(pdfGridSectionView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, -1));
        // The minimum height is 300 raw pixels, not dp.
        pdfGridSectionView.setMinimumHeight(300);

    }
    /**
     * sets the row's title text
     */
    public void setTitle(String title) {
        // titleText is only set by the section-mode init, so calling this first on a header or
        // footer view gives a NullPointerException.
        titleText.setText(title);
    }

    /**
     * Child 1 is the field view added after the title. The cast fails or the call hits null when a
     * normal row had only one section.
     */
    public void redrawFields(PDFSection section) {
        ((IPDFSectionView) sectionLayout.getChildAt(1)).init(section);
    }
}
