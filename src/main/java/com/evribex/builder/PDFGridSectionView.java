/*
 * Draws a grid section as a black-backed GridLayout with one header row of grey label cells and
 * one row of empty white value cells. init clears its children and rebuilds both rows from the
 * columns of the section's first field. getColumnWeights turns each column's width into a column
 * weight, scaled against the builder_max_grid_weight resource. Each cell has zero width, so its
 * weight alone sets its share of the row. The 1dp margins around cells let the black background
 * show between them as lines.
 */
package com.evribex.builder;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evribex.R;
import com.evribex.helper.UIHelper;
import com.evribex.model.builder.PDFField;
import com.evribex.model.builder.PDFGridColumn;
import com.evribex.model.builder.PDFSection;

import java.util.Vector;

public class PDFGridSectionView extends GridLayout implements IPDFSectionView {
    /**
     * Kept so init can pass it to getColumnWeights for its resource lookups.
     */
    Context context;

    public PDFGridSectionView(Context context) {
        super(context);
        this.context = context;
    }

    public PDFGridSectionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PDFGridSectionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public PDFGridSectionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    @Override
    public void init(PDFSection pdfSection) {
        setAlignmentMode(ALIGN_BOUNDS);
        setUseDefaultMargins(false);
        setBackgroundColor(getResources().getColor(R.color.black));

        // Clears old cells so calling init again on the same view rebuilds the grid instead of
        // appending to it.
        removeAllViews();

        //1st get section's fields;
        //there should be only one field for grid
        PDFField pdfField = pdfSection.getFields().firstElement();
        // firstElement throws NoSuchElementException if the section has no fields, so a grid
        // section needs at least one.
        Vector<PDFGridColumn> pdfGridColumns = pdfField.getGridColumns();
        int numberOfColumns = pdfGridColumns.size();

        setColumnCount(numberOfColumns);
        // Two rows: the header labels and one value row. Cells use UNDEFINED positions, so they
        // fill row by row in the order they are added.
        setRowCount(2);

        //draw header
        float[] weights = getColumnWeights(context, pdfGridColumns);

        for (int i = 0; i < numberOfColumns; i++) {
            boolean isLastColumn = (i == numberOfColumns - 1) ? true : false;
            // The header loop runs first, so the first numberOfColumns children become the header
            // row.
            addFieldtoGrid(pdfGridColumns.get(i), weights[i], isLastColumn);
        }

        //draw 1st row - will be all empty value cells

        for (int i = 0; i < numberOfColumns; i++) {
            // A null column gives an empty label, which addFieldtoGrid draws as a white value
            // cell.
            addFieldtoGrid(null, weights[i], false);
        }

    }

    /**
     * Scales each width by the total so the weights add up to builder_max_grid_weight. For
     * example, widths 1, 1 and 2 give a total of 4, so the weights are a quarter, a quarter and a
     * half of that resource value.
     */
    public static float[] getColumnWeights(Context context, Vector<PDFGridColumn> pdfGridColumns) {
        double totalWidth = 0;
        for(PDFGridColumn column : pdfGridColumns) {
            totalWidth = totalWidth + column.getWidth();
        }
        float[] weights = new float[ pdfGridColumns.size()];
        for (int i=0;i<pdfGridColumns.size();i++) {
            // When the widths already add up to the resource value, they are used as-is and the
            // division is skipped.
            if(totalWidth==context.getResources().getInteger(R.integer.builder_max_grid_weight)) {
                weights[i]= (float)pdfGridColumns.get(i).getWidth();
            } else {
                float result = (float)(pdfGridColumns.get(i).getWidth()/totalWidth);
                weights[i] = context.getResources().getInteger(R.integer.builder_max_grid_weight)*result;
            }
        }

        return weights;
    }

    public void drawFields(PDFSection section) {

    }

    /**
     * A null column or an empty label gives a value cell; any other label gives a header cell.
     */
    private void addFieldtoGrid(PDFGridColumn field, float weight, boolean isLast) {
        String fieldLabel = "";

        if (field != null) {
            fieldLabel = field.getPDFField().getLabel();
        }

        TextView fieldView = new TextView(getContext());
        fieldView.setText(fieldLabel);

        GridLayout.LayoutParams layoutParams = null;
        //todo: move margin to resources so device specific values can be obtained
        int margin = UIHelper.dpToPx(1);

        //todo: move padding to resources so device specific values can be obtained
        int padding = margin * 2;

        //an empty label is a value cell; otherwise it's a header
        if (TextUtils.isEmpty(fieldLabel)) {
            // Value cell: the row spec has weight 1, so the value row takes the spare height. Its
            // top margin is 0 and its bottom margin is 1 raw pixel.
            layoutParams = new GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1f),
                    GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, weight));

            fieldView.setBackgroundColor(getResources().getColor(R.color.white));
            layoutParams.setMargins(margin, 0, margin, 1);
            layoutParams.setMarginStart(margin);
            layoutParams.setMarginEnd(isLast ? margin : 0);
        } else {
            // Header cell: the row spec has no weight, so the header row stays at its text height.
            // It has a 1dp margin on every side.
            layoutParams = new GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED, 1),
                    GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, weight));
            fieldView.setBackgroundColor(getResources().getColor(R.color.grey_400));
            layoutParams.setMargins(margin, margin, margin, margin);
            layoutParams.setMarginStart(margin);
            layoutParams.setMarginEnd(isLast ? margin : 0);
        }

        //original layoutparams constructor does not have a width element
        layoutParams.width = 0;

        // Padding is twice the margin, so 2dp on each side.
        fieldView.setPadding(padding, padding, padding, padding);
        fieldView.setLayoutParams(layoutParams);
        fieldView.setGravity(Gravity.CENTER_VERTICAL);
        // Long labels stay on one line and end in an ellipsis instead of widening the column.
        fieldView.setSingleLine(true);
        fieldView.setEllipsize(TextUtils.TruncateAt.END);
        fieldView.setTextColor(getResources().getColor(R.color.black));

        addView(fieldView);
    }
}
