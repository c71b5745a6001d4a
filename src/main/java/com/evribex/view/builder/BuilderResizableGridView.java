package com.evribex.view.builder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evribex.R;
import com.evribex.builder.BuilderActivity;
import com.evribex.builder.PDFGridSectionView;
import com.evribex.model.builder.PDFField;
import com.evribex.model.builder.PDFGridColumn;
import com.evribex.model.builder.PDFRow;

import java.util.Vector;

/*
 * Custom view that incorporates a variable number of grid columns and their
 * respective seek bars. It is used in the pdf designer app to resize grid 
 * sections.
 */
public class BuilderResizableGridView extends LinearLayout {
    
    // Member variables
    private int columnCount;
    /**
     * Five seek bars sit between six header columns, so seek bar i is the divider between column i
     * and column i+1.
     */
    private BuilderSeekbar[] seekBars = new BuilderSeekbar[5];
    /**
     * Indexed like seekBars: entry i holds the listener attached to seekBars[i].
     */
    private BuilderSeekBarChangeListener[] seekBarChangeListeners = new BuilderSeekBarChangeListener[seekBars.length];
    private TextView[] columns = new TextView[6];
    private Context context;
    private PDFRow pdfRow = null;
    
    // Constructors
    public BuilderResizableGridView(Context context) {
        super(context);
        init(context);
    }

    public BuilderResizableGridView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BuilderResizableGridView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public BuilderResizableGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public void setPDFRow(PDFRow pdfRow) {
        this.pdfRow = pdfRow;
    }
    
    /**
     * The layout must be inflated before the findViewById lookups. Every id below must exist in
     * it, or the listener and haptic calls fail on null.
     */
    private void init(Context context) {
        this.context = context;
        inflate(getContext(), R.layout.builder_resizeable_grid_view, this);
        columns[0] = (TextView) findViewById(R.id.col1);
        columns[1] = (TextView) findViewById(R.id.col2);
        columns[2] = (TextView) findViewById(R.id.col3);
        columns[3] = (TextView) findViewById(R.id.col4);
        columns[4] = (TextView) findViewById(R.id.col5);
        columns[5] = (TextView) findViewById(R.id.col6);

        columns[0].setOnClickListener(columnClickListener);
        columns[1].setOnClickListener(columnClickListener);
        columns[2].setOnClickListener(columnClickListener);
        columns[3].setOnClickListener(columnClickListener);
        columns[4].setOnClickListener(columnClickListener);
        columns[5].setOnClickListener(columnClickListener);

        seekBars[0] = (BuilderSeekbar) findViewById(R.id.seek1);
        seekBars[1] = (BuilderSeekbar) findViewById(R.id.seek2);
        seekBars[2] = (BuilderSeekbar) findViewById(R.id.seek3);
        seekBars[3] = (BuilderSeekbar) findViewById(R.id.seek4);
        seekBars[4] = (BuilderSeekbar) findViewById(R.id.seek5);

        // The listeners call performHapticFeedback when tracking starts, and that call only has an
        // effect while haptic feedback is enabled on the view.
        for (BuilderSeekbar seek : this.seekBars)
            seek.setHapticFeedbackEnabled(true);

    }
    /**
     * Sets the number of columns that will be changeable by their respective seek bars.
     * The column weights are taken from the grid columns, and the seek bars are either
     * shown or hidden as necessary.
     * @param columnCount The number of columns that will be visible and changeable
     * @param gridColumns The grid columns of the section; trimmed to columnCount afterwards
     */
	public void setColumnCount(int columnCount, Vector<PDFGridColumn> gridColumns) {
        this.columnCount = columnCount;
        // weights is indexed like gridColumns and must not be longer than it, since each entry is
        // written back to the column at the same index.
        float[] weights = PDFGridSectionView.getColumnWeights(context, gridColumns);

        // Store the computed weights back on the grid columns
        for (int i = 0; i < weights.length; i++) {
            gridColumns.get(i).setWidth(weights[i]);
        }

        // Seek bar progress is measured on this same scale, so a thumb's position is the summed
        // weight of every column to its left.
        float maxWeight = context.getResources().getInteger(R.integer.builder_max_grid_weight);
        float columnEqualWeight =  maxWeight / columnCount;
        float columnWeightSum = 0;
        
        for (int i = 0; i < this.seekBars.length; i++) {
            // If this is the last column in this grid section, just hide the respective
            // seek bar.
            if (i < columnCount - 1) {
                this.seekBars[i].setVisibility(VISIBLE);
                // The first seek bar has no left neighbour, and the last visible one (index
                // columnCount - 2) has no right neighbour. The listener then uses the row edges
                // instead.
                BuilderSeekbar leftSeekBar = i > 0 ? this.seekBars[i-1] : null;
                BuilderSeekbar rightSeekBar = i < columnCount - 2 ? this.seekBars[i+1] : null;

                TextView leftColumn = this.columns[i];
                TextView rightColumn = this.columns[i+1];
                PDFGridColumn pdfLeftColumn = gridColumns.get(i);
                PDFGridColumn pdfRightColumn = gridColumns.get(i+1);
                
                BuilderSeekBarChangeListener changeListener =
                        new BuilderSeekBarChangeListener((BuilderActivity) context,
                                leftSeekBar, rightSeekBar, leftColumn, rightColumn, pdfLeftColumn, pdfRightColumn,
                                Math.max(columnEqualWeight / 2, maxWeight / 10));
                this.seekBarChangeListeners[i] = changeListener;
                // The old listener is detached first. Otherwise setProgress would fire it and
                // recompute weights against neighbour seek bars that have not been repositioned
                // yet.
                this.seekBars[i].setOnSeekBarChangeListener(null);
                columnWeightSum += weights[i];
                // Progress is the running sum of weights, so the thumb sits on the right edge of
                // column i. Weights 30, 50, 20 give positions 30 and 80, with fractions truncated.
                this.seekBars[i].setProgress((int) columnWeightSum);
                this.seekBars[i].setOnSeekBarChangeListener(changeListener);
            }
            else {
                // The divider after the last column, and any beyond it, are made INVISIBLE rather
                // than GONE, so they keep their space in the layout.
                this.seekBars[i].setVisibility(INVISIBLE);
            }
        }
        
        for (int i = 0; i < this.columns.length; i++) {
            TextView currentHeaderCol = this.columns[i];
            // Columns beyond the column count are hidden and lose their PDFField tag,
            // so they cannot be clicked.
            if (i < columnCount) {

                // gridColumns must hold at least columnCount entries, each with a PDFField. The
                // field becomes the tag that the click listener matches on.
                PDFGridColumn gridColumn = gridColumns.get(i);
                PDFField associatedField = gridColumn.getPDFField();
                currentHeaderCol.setText(associatedField.getLabel());
                currentHeaderCol.setTag(associatedField);
                currentHeaderCol.setVisibility(VISIBLE);
                
                ((LayoutParams) currentHeaderCol.getLayoutParams()).weight = weights[i];
            }
            else {
                currentHeaderCol.setTag(null);
                currentHeaderCol.setVisibility(GONE);
            }
        }
        // The vector is resized last because the loops above read it by index. Vector.setSize
        // drops the extra columns, or pads with nulls if the vector is shorter.
        gridColumns.setSize(columnCount);
    }
	
    public int getColumnCount() {
        return columnCount;
    }
    
    /**
     * Convenience method to return a specific column's current weight.
     * 
     * @param columnNumber a 0-based column number
     * @return the weight
     */
	public float getColumnWeight(int columnNumber) {
		// This reads the live layout weight, which the seek bar listeners update while dragging.
		// columnNumber must be 0 to 5.
		return ((LayoutParams) this.columns[columnNumber].getLayoutParams()).weight;
	}
    
    /**
     * setPDFRow must be called before any header is clicked. The index is the position of the
     * clicked field among the first field's grid columns. If nothing matches, it ends up equal to
     * the number of grid columns.
     */
    private OnClickListener columnClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            int selectedField = 0;
            for(PDFGridColumn gridColumn : pdfRow.getGridSection().getFields().firstElement().getGridColumns()) {
                if(gridColumn.getPDFField() == v.getTag()) {
                    break;
                }
                selectedField ++;
            }

            ((BuilderActivity)context).setSelectedFieldIndex(selectedField);
            ((BuilderActivity) context).navController.navigate(R.id.action_bottomsheetSectionInfo_to_bottomSheetFieldInfo);
        }
    };
}
