/*
 * Drives drag-to-reorder and swipe-to-delete for the builder workspace list. Long press starts
 * vertical dragging, and each drag step is passed to the adapter's onItemMove. Swiping, allowed
 * only when the adapter permits deletion, opens a confirmation prompt naming the section.
 * Confirming calls onItemDismiss, and cancelling rebinds the rows so the swiped row is drawn back.
 * Header and footer rows can be neither dragged nor swiped.
 */
package com.evribex.builder;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.evribex.R;
import com.evribex.helper.EvriBexDialogHelper;

public class BuilderWorkSpaceItemTouchHelperCallback extends ItemTouchHelper.Callback{
    private final BuilderWorkspaceAdapter mAdapter;

    public BuilderWorkSpaceItemTouchHelperCallback(BuilderWorkspaceAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // ItemTouchHelper asks this before each swipe, so swiping follows the adapter's current
        // delete permission.
        return mAdapter.isDeleteAllowed();
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final int dragFlags;
        final int swipeFlags;
        BuilderWorkspaceAdapter.BuilderWorkSpaceViewHolder holder = (BuilderWorkspaceAdapter.BuilderWorkSpaceViewHolder) viewHolder;

        // Header and footer rows get zero flags, so they cannot be dragged or swiped.
        if (holder.isHeaderFooter) {
            dragFlags = 0;
            swipeFlags = 0;
        } else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        }

        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Every move is accepted, so ItemTouchHelper keeps dragging step by step.
        mAdapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(final RecyclerView.ViewHolder finalViewHolder, int direction) {
        final DialogInterface.OnClickListener dialogOnDeleteListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The position is read when the button is pressed, not when the swipe
                        // happened.
                        mAdapter.onItemDismiss(finalViewHolder.getAdapterPosition());
                    }
                };
        final DialogInterface.OnClickListener dialogOnCancelListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Rebinds positions 1 to the last row; with 5 items that is rows 1 to 4.
                        // Row 0 is left as it is.
                        mAdapter.notifyItemRangeChanged(1, mAdapter.getItemCount() - 1);
                    }
                };
        // Adapter positions run one ahead of section indexes, so a row at position 3 names section
        // 2.
        String sectionName = mAdapter.builderActivity.getPresenter()
                .getForm()
                .getSections()
                .get(finalViewHolder.getAdapterPosition() - 1)
                .getSectionName();
        Dialog dialog = EvriBexDialogHelper.getPrompt(mAdapter.builderActivity, R.string.builder_delete_section_title,
                mAdapter.builderActivity.getResources().getString(R.string.builder_delete_section_message, sectionName),
                R.string._delete, dialogOnDeleteListener,
                R.string._cancel, dialogOnCancelListener);
        // The prompt cannot be dismissed without a choice, because dismissing it would run neither
        // listener and leave the swiped row unresolved.
        dialog.setCancelable(false);
        dialog.show();
    }
}
