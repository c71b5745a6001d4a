/*
 * Lays out a non-grid section's field labels in a GridLayout with the section's column count. init
 * adds one cell per field in order, and each cell gets an equal share of width and height through
 * weight 1 and zero width. When there are fewer fields than columns, blank cells are added so the
 * single row still reaches full width.
 */
package com.evribex.builder;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evribex.model.builder.PDFField;
import com.evribex.model.builder.PDFSection;

import java.util.Vector;

/**
 * this view holds the fields for the section
 */
public class PDFSectionView extends GridLayout implements IPDFSectionView {
    public PDFSectionView(Context context) {
        super(context);
    }

    public PDFSectionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PDFSectionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PDFSectionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void init(PDFSection pdfSection) {
        setAlignmentMode(ALIGN_BOUNDS);
        //turn on default margins
        setUseDefaultMargins(true);
        // Rebuilding from scratch lets redrawFields call init again on the same view.
        removeAllViews();

        // The column count must be set before cells are added, so they wrap into rows at that
        // count.
        setColumnCount(pdfSection.getColumnCount());
        Vector<PDFField> fields = pdfSection.getFields();

        for(PDFField field: fields) {
            addFieldtoGrid(field.getLabel());
        }

        //this checks non-grid rows for the number of columns and the number of titles to add so there are no gaps.
        if(pdfSection.getColumnCount()>fields.size()) {
            // For example, 3 columns and 2 fields add 1 blank cell. With 3 columns and 4 fields no
            // blanks are added, so the second row holds a single cell.
            int cnt = pdfSection.getColumnCount()-fields.size();
            for(int i=0;i<cnt;i++) {
                addFieldtoGrid("");
            }
        }
    }

    public void drawFields(PDFSection section) {
        //todo: the functionality to rewrite
    }

    private void addFieldtoGrid(String label) {
        TextView fieldView = new TextView(getContext());
        // Weight 1 on both axes, with width set to 0 below, splits the space evenly among cells.
        GridLayout.LayoutParams layoutParams =
                new GridLayout.LayoutParams(GridLayout.spec(UNDEFINED, FILL, 1f), GridLayout.spec(UNDEFINED, FILL,
                        1f));

        layoutParams.width=0;
        fieldView.setLayoutParams(layoutParams);

        fieldView.setGravity(Gravity.CENTER_VERTICAL);
        // A left padding of 5 raw pixels, not dp.
        fieldView.setPadding(5,0,0,0);
        fieldView.setText(label);
        //todo: add scrolling
        fieldView.setMaxLines(1);
        fieldView.setEllipsize(TextUtils.TruncateAt.END);

        addView(fieldView);
    }

}
