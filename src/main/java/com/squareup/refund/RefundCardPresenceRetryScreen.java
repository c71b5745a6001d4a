/*
 * Navigation key for a full-sheet screen that shows the contactless card-present refund layout in
 * the right stable action bar spot. It sits under a caller-supplied parent key. The view gets a
 * RefundCardPresenceCoordinator from the ParentComponent reachable from that view. Only the parent
 * key is saved when the key is parcelled, and CREATOR rebuilds the screen from it, so the write
 * and the read must stay in step.
 */
package com.squareup.refund;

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

@FullSheet
public class RefundCardPresenceRetryScreen extends RegisterTreeKey
    implements LayoutScreen, HasSpot, CoordinatorProvider, PaymentExempt, MaybePersistent {

  /**
   * The parent key is the screen's only state; it is both the write in doWriteToParcel and the
   * read in CREATOR.
   */
  protected final RegisterTreeKey parentKey;

  public RefundCardPresenceRetryScreen(RegisterTreeKey parentKey) {
    this.parentKey = parentKey;
  }

  @Override public RegisterTreeKey getParentKey() {
    return parentKey;
  }

  @NonNull @Override public Spot getSpot(Context context) {
    return Spots.RIGHT_STABLE_ACTION_BAR;
  }

  /**
   * The view must be able to reach a RefundCardPresenceCoordinator.ParentComponent, because the
   * coordinator is taken from that component and not built here.
   */
  @Nullable @Override public Coordinator provideCoordinator(@NonNull View view) {
    return Components.component(view, RefundCardPresenceCoordinator.ParentComponent.class)
        .refundCardPresenceCoordinator();
  }

  @Override public int screenLayout() {
    return R.layout.contactless_cp_refund_view;
  }

  /**
   * Only the parent key is written, so CREATOR must read exactly one parcelable back.
   */
  @Override protected void doWriteToParcel(Parcel dest, int flags) {
    dest.writeParcelable(parentKey, flags);
  }

  @SuppressWarnings("unused")
  public static final Parcelable.Creator<RefundCardPresenceRetryScreen>
      CREATOR = ContainerTreeKey.PathCreator.fromParcel(in -> {
    // This class's loader is passed so the parent key's concrete class can be found when it is
    // read back.
    RegisterTreeKey parentKey =
        in.readParcelable(RefundCardPresenceRetryScreen.class.getClassLoader());
    return new RefundCardPresenceRetryScreen(parentKey);
  });

  @Override public boolean isPersistent() {
    return false;
  }
}
