package com.evribex.builder;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evribex.R;
import com.evribex.model.Section;
import com.evribex.model.builder.PDFField;
import com.evribex.model.builder.PDFRow;
import com.evribex.utils.CanvasMetrics;
import com.evribex.utils.Logger;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.Collections;
import java.util.Vector;
import com.evribex.model.Sheet;

/**
 * Adapter position 0 is the PDF header and positions 1..data.size() are the rows, so every row
 * access subtracts 1 from the adapter position.
 */
public class BuilderWorkspaceAdapter extends RecyclerView.Adapter<BuilderWorkspaceAdapter.BuilderWorkSpaceViewHolder> implements BuilderActivity.ItemTouchHelperAdapter {
    private static final String TAG = BuilderWorkspaceAdapter.class.getSimpleName();

    BuilderActivity builderActivity;
    /**
     * data in the form of PDFRows
     */
    private Vector<PDFRow> data;
    Bitmap logo;
    View headerView;

    public BuilderWorkspaceAdapter(BuilderActivity builderActivity, Vector<PDFRow> data) {
        this.builderActivity = builderActivity;
        this.data = data;
    }

    /**
     * change form row positions by changing the PDFSection list positions in the Form.
     * the PDFRow views will render according to section positions
     */
    @Override
    public void onItemMove(int from, int to) {

        // The header at position 0 can't be dragged.
        if(from==0) return;

        // adapter positions, used for the notify call
        int fromPosition = from;
        // These keep the adapter positions, because notifyItemMoved expects adapter
        // positions and not indices into data.
        int toPosition = to;

        CanvasMetrics.sendEvent("Builder_Move_Section");
        Logger.logAlways("Start Order", "onItemMove");
        Vector<Section> sections = builderActivity.getPresenter().getForm().getSections();
        for(Section section: sections) {
            Logger.logAlways(section.getSectionName(), "onItemMove");
        }

        //since we added a header 1st, we need to subtract 1
        from--;
        to--;

        // A drop onto the header lands on the first row instead.
        if (to < 0) {
            to = 0;
            toPosition = 1;
        }

        //ignore org position
        if (from == to) {
            return;
        }

        //UI-wise simple:
        // 1. simply swap rows, then move corresponding form sections
        //2. call notifyItemMoved (from, to)

        Section oldFirstSection;
        // Both sections are read before data is reordered; after the swaps, data.get(from) and
        // data.get(to) hold different rows.
        Section newFirstSection;

        if (!data.get(from).isGridRow()) {
            oldFirstSection = data.get(from).getTitleSection().getFields().firstElement().getFormSection();
        } else{
            oldFirstSection = data.get(from).getGridSection().getFields().firstElement().getFormSection();
        }

        if (!data.get(to).isGridRow()) {
            newFirstSection = data.get(to).getTitleSection().getFields().firstElement().getFormSection();
        } else {
            newFirstSection = data.get(to).getGridSection().getFields().firstElement().getFormSection();
        }

        // Adjacent swaps shift the rows in between by one, the same as a remove and insert. For
        // example, from 1 to 3 turns [A,B,C,D] into [A,C,D,B].
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(data, i, i + 1);

            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(data, i, i - 1);
            }
        }

        // The form's section list is reordered after data, using the sections looked up earlier.
        moveFormSection(oldFirstSection, newFirstSection);

        notifyItemMoved(fromPosition, toPosition);
        Logger.logAlways("End Order", "onItemMove");
        sections = builderActivity.getPresenter().getForm().getSections();
        for(Section section: sections) {
            Logger.logAlways(section.getSectionName(), "onItemMove");
        }
    }

    /**
     * Moves oldPosition to the index of newPosition in the form's section list, using the same
     * step-by-step swaps as onItemMove.
     */
    private void moveFormSection (Section oldPosition, Section newPosition) {
        int oldIndex = builderActivity.getPresenter().getForm().getSections().indexOf(oldPosition);
        int newIndex= builderActivity.getPresenter().getForm().getSections().indexOf(newPosition);

        Logger.logAlways("Start Order", "moveFormSection");

        Vector<Section> sections = builderActivity.getPresenter().getForm().getSections();
        for(Section section: sections) {
            Logger.logAlways(section.getSectionName(), "onItemMove");
        }

        //don't include the newIndex if the section is swapping into a new PDF row
        if (newPosition.getFirstSheet().getSheetType()==Sheet.Sheet_TYPE_Multiple &&
                (oldIndex < newIndex)) {
            // When moving down onto a section whose first sheet type is 3, the destination is one
            // past that section.
            newIndex++;
        }
        Logger.logAlways(oldPosition.getSectionName() + ":" +
                String.valueOf(oldIndex) + " to " + newPosition.getSectionName() +
                ":" +String.valueOf(newIndex), "moveFormSection");
        if (oldIndex < newIndex) {
            for (int i = oldIndex; i < newIndex; i++) {
                Collections.swap(builderActivity.getPresenter().getForm().getSections(), i, i + 1);

            }
        } else {
            for (int i = oldIndex; i > newIndex; i--) {
                Collections.swap(builderActivity.getPresenter().getForm().getSections(), i, i - 1);
            }
        }

        //swap the hidden section
        if (oldPosition.getFirstSheet().getSheetType()==Sheet.Sheet_TYPE_Multiple) {
            //swap the section in front of the second section
            if (oldIndex > newIndex) {
                // On an upward move, the moved section now sits at newIndex and the one that
                // followed it is still at oldIndex + 1, so both indices move up by one. On a
                // downward move the follower has already slid down to oldIndex.
                oldIndex++;
                newIndex++;
            }

            Section oldSection = builderActivity.getPresenter().getForm().getSections().elementAt(oldIndex);
            Section newSection = builderActivity.getPresenter().getForm().getSections().elementAt(newIndex);

            Logger.logAlways(oldSection.getSectionName() + ":" +
                    String.valueOf(oldIndex) + " to " + newSection.getSectionName() +
                    ":" +String.valueOf(newIndex), "moveFormSection Details");

            // Moving the follower the same way keeps it directly behind the moved section.
            if (oldIndex < newIndex) {
                for (int i = oldIndex; i < newIndex; i++) {
                    Collections.swap(builderActivity.getPresenter().getForm().getSections(), i, i + 1);

                }
            } else {
                for (int i = oldIndex; i > newIndex; i--) {
                    Collections.swap(builderActivity.getPresenter().getForm().getSections(), i, i - 1);
                }
            }
        }
    }

    @Override
    public void onItemDismiss(int position) {

        // Swipe-to-delete does nothing while isDeleteAllowed() is false.
        if (!isDeleteAllowed()) {
            return;
        }
        //get section based on the leftmost field; this is based on the delete alert message design

        //in order to continue communicating with position, we'll need to subtract 1, b/c we've added a header
        //to the workspace. use position in PDFRows
        PDFRow row = data.elementAt(position - 1);

        Log.i(TAG, "Section deleted is: " + row.getTitleSection().getFields().firstElement().getLabel());

        CanvasMetrics.sendEvent("Builder_Delete_Section");

        // The form section is always taken from the row's title section, for grid rows as well.
        Section section = row.getTitleSection().getFields().firstElement().getFormSection();
        // The row leaves data before notifyItemRemoved, so the adapter count already matches when
        // the view is removed.
        data.remove(row);

        BuilderUtils.deleteSectionFromForm(builderActivity.getPresenter().getForm(), section);
        notifyItemRemoved(position);
    }

    @NonNull
    @Override
    public BuilderWorkSpaceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        PDFRowView view = (PDFRowView) LayoutInflater.from(parent.getContext()).inflate(R.layout.builder_pdf_row_view, parent, false);
        // This holds the header of the most recently inflated row view only.
        headerView = view.findViewById(R.id.row_header);
        return new BuilderWorkSpaceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BuilderWorkSpaceViewHolder holder, int position) {
        // The selected row view is only set while none is selected. The selected index counts rows
        // without the header, so it is compared against position - 1.
        if (builderActivity.getSelectedPDFRowView() == null) {
            //setting the false in the swipehelper to false will only be called once,
            //after creating a new section, so set the selectedrowview to the very 1st row on creation
            if (position == builderActivity.getSelectedPDFRowIndex() + 1) { //+1 b/c if index is 0, we'll be at 1 b/c of the header
                builderActivity.setSelectedPDFRowView(holder.view);
            }
        }

        // Every holder, including the header, gets the click listener, and the flag starts as
        // true. Only data rows reset it to false below.
        holder.isHeaderFooter = true;
        holder.view.setOnClickListener(rowClickListener);

        if (position == 0) { //add the header
            holder.view.initHeader(builderActivity, logo);
            return;
        }

        if (position == data.size() + 1) { //add the footer
            holder.view.initFooter(builderActivity);
            return;
        }
        //no longer a header or footer

        holder.isHeaderFooter = false;

        PDFRow row = data.get(position - 1); //adjusted position for header

        // The tag is how rowClickListener finds the PDFRow for a clicked view.
        holder.view.setTag(row);
        holder.view.init(builderActivity, row);
    }

    /**
     * we've added a header, so we're dynamically adding / returning the new item length
     */
    @Override
    public int getItemCount() {
        // Counts the header plus one item per row.
        return data.size() + 1;
    }

    private View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicks are ignored unless the section palette is the current bottom sheet
            // destination.
            if (builderActivity.navController.getCurrentDestination().getId() ==
                    R.id.bottom_section_palette) {
                PDFRow row =  (PDFRow) view.getTag();
                // The selection is updated before the visibility checks, so header and footer
                // clicks also change it.
                builderActivity.getPresenter().setSelectedPDFRowIndex(row);
                builderActivity.setSelectedPDFRowView((PDFRowView) view);
                if (view.findViewById(R.id.row_header).getVisibility() == View.VISIBLE) {
                    builderActivity.navController.navigate(R.id.action_bottom_section_palette_to_bottomSheetHeader);
                } else if (view.findViewById(R.id.row_footer).getVisibility() == View.VISIBLE) {
                    return;
                } else {
                    CanvasMetrics.sendEvent("Builder_Edit_Section");
                    if (row.isGridRow()) {
                        builderActivity.navController.navigate(R.id.action_bottom_section_palette_to_bottomSheetGridSectionInfo);
                    } else { // is normal row
                        builderActivity.navController.navigate(R.id.action_bottom_section_palette_to_bottomsheet_SectionInfo);
                    }
                }

                if(builderActivity.bottomSheetBehavior.getState() ==
                        BottomSheetBehavior.STATE_EXPANDED) {

                    // Posting defers the padding change until after this click and the navigation
                    // it started have been handled.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            builderActivity.expandScrollviewPadding();
                        }
                    });
                }
            }
        }
    };

    /**
     * Deleting is allowed while the bottom sheet is not expanded, or while it shows the section
     * palette.
     */
    public boolean isDeleteAllowed() {
        return (builderActivity.bottomSheetBehavior.getState() != com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED) ||
                (builderActivity.navController.getCurrentDestination().getId() == R.id.bottom_section_palette);
    }
    public static class BuilderWorkSpaceViewHolder extends RecyclerView.ViewHolder {
        PDFRowView view;
        boolean isHeaderFooter = false;

        public BuilderWorkSpaceViewHolder(PDFRowView pdfRowView) {
            super(pdfRowView);

            view = pdfRowView;
        }
    }

    public void setLogo(Bitmap bitmap) {
        logo = bitmap;
        // Only the header at position 0 shows the logo, so only that item is rebound.
        notifyItemChanged(0);
    }
}
