/*
 * Defines a dialog screen key that carries a RefundPolicy and shows the policy's title and text in
 * a popup card. The key survives parceling: it writes the policy after the superclass state and
 * reads it back through CREATOR. The @DialogCardScreen annotation points at the nested Factory.
 * That Factory looks up the key from the Context, fills an inflated card view and wraps it in a
 * dialog that can be closed by back press, a tap outside or the x button.
 */
package com.squareup.ui.buyer.signature;

import android.app.Dialog;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.VisibleForTesting;

import com.squareup.container.ContainerTreeKey;
import com.squareup.container.layer.DialogCardScreen;
import com.squareup.debounce.DebouncedOnClickListener;
import com.squareup.sdk.reader.api.R;
import com.squareup.ui.DialogCardView;
import com.squareup.util.Views;
import com.squareup.widgets.dialog.ThemedAlertDialog;

import io.reactivex.Single;

import shadow.com.squareup.workflow.DialogFactory;
import shadow.flow.path.Path;

@DialogCardScreen(RefundPolicyDialogCard.Factory.class)
public class RefundPolicyDialogCard extends ContainerTreeKey implements Parcelable {
  public RefundPolicyDialogCard(RefundPolicy refundPolicy) {
    this.refundPolicy = refundPolicy;
  }

  /**
   * Factory.create reads this for the popup title and body text.
   */
  @VisibleForTesting
  final RefundPolicy refundPolicy;

  public static final Creator<RefundPolicyDialogCard> CREATOR =
      new PathCreator<RefundPolicyDialogCard>() {
        @Override protected RefundPolicyDialogCard doCreateFromParcel(Parcel source) {
          // The RefundPolicy class loader is needed to recreate the nested parcelable. This read
          // must stay in step with the single writeParcelable in doWriteToParcel.
          RefundPolicy refundPolicy = source.readParcelable(RefundPolicy.class.getClassLoader());
          return new RefundPolicyDialogCard(refundPolicy);
        }

        @Override public RefundPolicyDialogCard[] newArray(int size) {
          return new RefundPolicyDialogCard[size];
        }
      };

  /**
   * The superclass state is written first and the policy after it. Any field added here also needs
   * a matching read in CREATOR.
   */
  @Override protected void doWriteToParcel(Parcel dest, int flags) {
    super.doWriteToParcel(dest, flags);
    dest.writeParcelable(refundPolicy, flags);
  }

  public static class Factory implements DialogFactory {
    @Override
    public Single<Dialog> create(Context context) {
      // Path.get returns the key bound to this context, so the dialog shows the policy of the card
      // being displayed.
      RefundPolicyDialogCard card = Path.get(context);
      DialogCardView dialogCardView = createContentView(context);
      ((TextView) Views.findById(dialogCardView, R.id.refund_policy_popup_title)).setText(
          card.refundPolicy.title);
      ((TextView) Views.findById(dialogCardView, R.id.refund_policy)).setText(
          card.refundPolicy.policy);

      final Dialog dialog = new ThemedAlertDialog.Builder(context).setCancelable(true)
          .clearWindowBackground()
          .setView(dialogCardView)
          .create();

      // A debounced listener keeps rapid repeated taps from firing dismiss more than once in quick
      // succession.
      Views.findById(dialogCardView, R.id.refund_policy_x_button)
          .setOnClickListener(new DebouncedOnClickListener() {
            @Override public void doClick(View v) {
              dialog.dismiss();
            }
          });

      // The card asks the dialog to span the full screen width instead of the default dialog
      // width.
      dialogCardView.dialogUseFullScreenWidth(dialog);
      dialog.setCanceledOnTouchOutside(true);
      // The dialog is fully built synchronously, so the Single emits it at once.
      return Single.just(dialog);
    }

    private DialogCardView createContentView(Context context) {
      return (DialogCardView) View.inflate(context, R.layout.refund_policy_popup_view, null);
    }
  }
}
