/*
 * Navigation key for the contactless card-present refund screen, shown as a full sheet in the
 * right stable action bar spot under a parent key. When shown, it inflates the contactless refund
 * layout. The view is driven by a RefundCardPresenceCoordinator drawn from the ParentComponent
 * that the view can reach. Parcelling keeps only the parent key, and the static CREATOR reads that
 * key back to rebuild an equal screen. isPersistent always returns false.
 */
package com.squareup.refund;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.container.ContainerTreeKey;
import com.squareup.container.LayoutScreen;
import com.squareup.container.MaybePersistent;
import com.squareup.container.layer.FullSheet;
import com.squareup.container.spot.HasSpot;
import com.squareup.container.spot.Spot;
import com.squareup.container.spot.Spots;
import com.squareup.dagger.Components;
import com.squareup.sdk.reader.api.R;
import com.squareup.ui.buyer.PaymentExempt;
import com.squareup.ui.main.RegisterTreeKey;

import shadow.com.squareup.coordinators.Coordinator;
import shadow.com.squareup.coordinators.CoordinatorProvider;

/**
 * Represents a screen that allows Contactless CP to process Refunds.
 * @see RefundCardPresenceCoordinator
 */
@SuppressLint("ParcelCreator")
@FullSheet
public class RefundCardPresenceScreen extends RegisterTreeKey
    implements LayoutScreen, HasSpot, CoordinatorProvider, PaymentExempt, MaybePersistent {

  @Override public RegisterTreeKey getParentKey() {
    return parentKey;
  }

  /**
   * The parent key is the only field, so it is all that survives a round trip through a Parcel.
   */
  protected final RegisterTreeKey parentKey;

  public RefundCardPresenceScreen(RegisterTreeKey parentKey) {
    this.parentKey = parentKey;
  }

  @NonNull @Override public Spot getSpot(Context context) {
    return Spots.RIGHT_STABLE_ACTION_BAR;
  }

  /**
   * The coordinator comes from RefundCardPresenceCoordinator.ParentComponent, so any scope that
   * shows this screen must provide that component to the view.
   */
  @Nullable @Override public Coordinator provideCoordinator(@NonNull View view) {
    return Components.component(view, RefundCardPresenceCoordinator.ParentComponent.class)
        .refundCardPresenceCoordinator();
  }

  @Override public int screenLayout() {
    return R.layout.contactless_cp_refund_view;
  }

  /**
   * The single write here must match the single readParcelable in CREATOR, in count and in order.
   */
  @Override protected void doWriteToParcel(Parcel dest, int flags) {
    dest.writeParcelable(parentKey, flags);
  }

  @Override public boolean isPersistent() {
    return false;
  }

  @SuppressWarnings("unused")
  public static final Parcelable.Creator<RefundCardPresenceScreen>
      CREATOR = ContainerTreeKey.PathCreator.fromParcel(in -> {
    // The class's own loader is used to read the parent key so its concrete class can be resolved.
    RegisterTreeKey parentKey = in.readParcelable(RefundCardPresenceScreen.class.getClassLoader());
    return new RefundCardPresenceScreen(parentKey);
  });
}
