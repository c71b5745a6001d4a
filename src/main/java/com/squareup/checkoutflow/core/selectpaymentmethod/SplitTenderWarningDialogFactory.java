/*
 * Builds the alert dialog that says split tender is unavailable, using the first screen from a
 * stream of workflow screens, and sends dismissal back to that screen's workflow. Cancelling the
 * dialog and tapping OK both send the same dismissed event, so the workflow sees one outcome
 * either way.
 */
package com.squareup.checkoutflow.core.selectpaymentmethod;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;

import com.squareup.sdk.reader.api.R;
import com.squareup.widgets.dialog.ThemedAlertDialog;

import io.reactivex.Observable;
import io.reactivex.Single;

import kotlin.Unit;

import shadow.com.squareup.workflow.DialogFactory;
import shadow.com.squareup.workflow.legacy.Screen;

class SplitTenderWarningDialogFactory implements DialogFactory {
  private final Observable<Screen<Unit, SplitTenderWarningDialog.SplitTenderWarningDismissed>>
      screens;

  SplitTenderWarningDialogFactory(
      Observable<Screen<Unit, SplitTenderWarningDialog.SplitTenderWarningDismissed>> screens) {
    this.screens = screens;
  }

  @Override
  @NonNull public Single<Dialog> create(@NonNull Context context) {
    // firstOrError uses only the first emitted screen and ignores later ones; if the stream
    // completes without a screen, the Single fails with NoSuchElementException and no dialog is
    // built.
    return screens.firstOrError()
        .map(screen ->
            new ThemedAlertDialog.Builder(context)
                .setTitle(R.string.split_tender_unavailable_title)
                .setMessage(R.string.split_tender_unavailable_message)
                .setOnCancelListener(
                    dialog -> screen.workflow.sendEvent(
                        SplitTenderWarningDialog.SplitTenderWarningDismissed.INSTANCE))
                .setPositiveButton(
                    R.string.ok,
                    (dialog, which) -> screen.workflow.sendEvent(
                        SplitTenderWarningDialog.SplitTenderWarningDismissed.INSTANCE))
                .create())
        ;
  }
}
