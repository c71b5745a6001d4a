/*
 * Feeds a RecyclerView with buyer cart rows, using each row's layout resource id as its view type
 * and its own id as a stable id. setDisplayItems diffs the new list against the current one before
 * replacing it, so the view gets precise insert, remove and move notifications. Binding records
 * the most recently bound cart header and footer views, which tweakFooterVisibility then compares
 * to hide the footer while that header is on screen. getItemDataPositionById maps a display item's
 * client id back to an adapter position.
 */
package com.squareup.ui.buyercart;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.comms.protos.seller.DisplayItem;
import com.squareup.sdk.reader.api.R;

import java.util.ArrayList;
import java.util.List;

public class BuyerCartAdapter extends RecyclerView.Adapter<BuyerCartViewHolder> {

  /**
   * Backing list for every position; it is refilled only in setDisplayItems, which copies the
   * caller's elements into it, so later edits to the caller's list don't reach the adapter.
   */
  private final List<BuyerCartAdapterItem> displayItems = new ArrayList<>();
  /**
   * Views from the latest bind of each kind; both stay null until one header and one footer have
   * been bound, and a recycled view may by then show another row.
   */
  private View lastHeader;
  private View lastFooter;
  /**
   * Reused buffer for getLocationOnScreen, where index 0 is x and index 1 is y, so each visibility
   * check avoids an allocation.
   */
  private int[] lastHeaderLoc = new int[2];

  public BuyerCartAdapter() {
    // With stable ids, getItemId must give each row a unique id that stays the same across
    // updates.
    setHasStableIds(true);
  }

  public void setDisplayItems(List<BuyerCartAdapterItem> itemList) {
    // The diff reads the old contents, so it must run before the list is cleared; dispatching only
    // after the replacement keeps getItemCount in step with the notifications.
    DiffUtil.DiffResult result = DiffUtil.calculateDiff(new BuyerCartDiff(displayItems, itemList));
    displayItems.clear();
    displayItems.addAll(itemList);
    result.dispatchUpdatesTo(this);
  }

  @Override
  public BuyerCartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    // viewType is itself a layout resource id, so it is inflated directly; attachToRoot is false
    // because RecyclerView attaches the view itself.
    View view = inflater.inflate(viewType, parent, false);

    if (viewType == R.layout.bran_cart_list_footer) {
      return new BuyerCartViewHolder.BranCartFooterViewHolder(view);
    } else if (viewType == R.layout.bran_cart_list_header) {
      return new BuyerCartViewHolder.BranCartHeaderViewHolder(view);
    } else if (viewType == R.layout.bran_cart_list_item) {
      return new CartItemViewHolder.BranCartItemViewHolder(view);
    } else if (viewType == R.layout.bran_cart_section_header) {
      return new BuyerCartViewHolder.BranSectionHeaderViewHolder(view);
    } else if (viewType == R.layout.buyer_cart_list_header) {
      return new BuyerCartViewHolder.BuyerCartHeaderViewHolder(view);
    } else if (viewType == R.layout.buyer_cart_list_item) {
      return new CartItemViewHolder.BuyerCartItemViewHolder(view);
    } else {
      // Reached when a row's getLayoutId returns a layout other than the six handled above.
      throw new IllegalArgumentException("wrong id");
    }
  }

  @Override public void onBindViewHolder(BuyerCartViewHolder holder, int position) {
    holder.bind(displayItems.get(position));
    // Only the bran header and footer holders are tracked; the other header kinds don't affect
    // footer visibility.
    if (holder instanceof BuyerCartViewHolder.BranCartHeaderViewHolder) {
      lastHeader = holder.itemView;
    } else if (holder instanceof BuyerCartViewHolder.BranCartFooterViewHolder) {
      lastFooter = holder.itemView;
      // Rechecked immediately so a newly bound footer starts with visibility that matches the
      // current header position.
      tweakFooterVisibility();
    }
  }

  @Override public long getItemId(int position) {
    return displayItems.get(position).getId();
  }

  @Override public int getItemViewType(int position) {
    return displayItems.get(position).getLayoutId();
  }

  @Override public int getItemCount() {
    return displayItems.size();
  }

  /*
   * Hides the footer while the last bound header is attached and on screen, and shows it
   * otherwise.
   */
  public void tweakFooterVisibility() {
    if (lastFooter != null && lastHeader != null) {
      lastHeader.getLocationOnScreen(lastHeaderLoc);

      // The attachment check skips a detached header's stale coordinates; a y of 0 or more means
      // the header's top edge is not above the screen top, while, for example, y = -40 after
      // scrolling past it makes the footer visible.
      boolean foundHeader = lastHeader.isAttachedToWindow() && lastHeaderLoc[1] >= 0;

      int vis = foundHeader ? View.GONE : View.VISIBLE;
      lastFooter.setVisibility(vis);
    }
  }

  /**
   * Linear scan returning the first AbstractBuyerCartItem row whose client id equals clientId, or
   * -1 if none matches; a null clientId never matches, because String.equals returns false for
   * null, and rows of other types are skipped.
   */
  public int getItemDataPositionById(@Nullable String clientId) {
    for (int i = 0; i < displayItems.size(); i++) {
      if (displayItems.get(i) instanceof BuyerCartAdapterItem.AbstractBuyerCartItem) {
        BuyerCartAdapterItem.AbstractBuyerCartItem item =
            (BuyerCartAdapterItem.AbstractBuyerCartItem) displayItems.get(i);
        DisplayItem displyItem = item.getDisplayItem();
        if (displyItem.client_id != null && displyItem.client_id.equals(clientId)) {
          return i;
        }
      }
    }
    return -1;
  }
}
