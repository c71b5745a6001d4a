/*
 * Android view for a bill's detail panel. A view animator switches it among a loading panel, the
 * receipt content, a message panel and an empty view, and a separate status area can be shown or
 * hidden on its own. Dependencies are injected in the constructor from the BillHistoryDetailScreen
 * component. Child views are looked up in onFinishInflate, so the display methods work only after
 * inflation. On attach and detach the view hands itself to one of two presenters, chosen by the
 * enhanced-transaction-search flag, and the same flag decides which presenter handles the
 * support-center button.
 */
package com.squareup.ui.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.squareup.dagger.Components;
import com.squareup.debounce.DebouncedOnClickListener;
import com.squareup.marin.widgets.ActionBarView;
import com.squareup.marin.widgets.MarinActionBar;
import com.squareup.marin.widgets.MarinGlyphMessage;
import com.squareup.sdk.reader.api.R;
import com.squareup.settings.server.Features;
import com.squareup.ui.activity.billhistory.BillHistoryView;
import com.squareup.ui.mosaic.core.Root;
import com.squareup.widgets.MessageView;
import com.squareup.widgets.SquareViewAnimator;

import javax.inject.Inject;

import static com.squareup.settings.server.Features.Feature.ENHANCED_TRANSACTION_SEARCH;
import static com.squareup.util.RegisterIntents.launchBrowser;
import static com.squareup.util.Strings.isBlank;
import static com.squareup.util.Views.findById;
import static com.squareup.util.Views.hideSoftKeyboard;
import static com.squareup.util.Views.setVisibleOrGone;

public class BillHistoryDetailView extends LinearLayout {

  /**
   * Re-read on every attach and detach rather than cached. The flag must give the same answer both
   * times, or dropView reaches a different presenter than the one that took the view.
   */
  @Inject Features features;
  @Inject TransactionHistoryDetailPresenter presenter;
  @Inject LegacyBillHistoryDetailPresenter legacyPresenter;

  private ActionBarView actionBar;
  private SquareViewAnimator viewAnimator;
  private BillHistoryView billHistoryView;
  private Root emptyView;
  private ViewGroup statusContainer;
  private TextView statusTitle;
  private MessageView statusMessage;
  private MarinGlyphMessage messageView;

  public BillHistoryDetailView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Injection runs here, before inflation and attach, so the features and presenter fields are
    // already set by the time onAttachedToWindow reads them.
    Components.component(context, BillHistoryDetailScreen.Component.class).inject(this);
  }

  @Override protected void onFinishInflate() {
    super.onFinishInflate();
    actionBar = (ActionBarView) findById(this, R.id.stable_action_bar);
    emptyView = (Root) findById(this, R.id.bill_history_detail_empty_view_container);
    messageView = (MarinGlyphMessage) findById(this, R.id.activity_applet_receipt_message_panel);
    statusContainer = (ViewGroup) findById(this, R.id.status_container);
    statusTitle = (TextView) findById(this, R.id.status_title);
    statusMessage = (MessageView) findById(this, R.id.status_message);
    viewAnimator = (SquareViewAnimator) findById(this, R.id.receipt_details_view_animator);
    billHistoryView = (BillHistoryView) findById(this, R.id.bill_history_view);
    // Clears the glyph so the message panel starts out as text only.
    messageView.clearGlyph();
  }

  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Dismisses any soft keyboard that is still open when this panel appears.
    hideSoftKeyboard(this);

    if (features.isEnabled(ENHANCED_TRANSACTION_SEARCH)) {
      presenter.takeView(this);
    } else {
      legacyPresenter.takeView(this);
    }

  }

  @Override protected void onDetachedFromWindow() {
    if (features.isEnabled(ENHANCED_TRANSACTION_SEARCH)) {
      presenter.dropView(this);
    } else {
      legacyPresenter.dropView(this);
    }
    // The presenter is released before the superclass detach, the reverse of the order used in
    // onAttachedToWindow.
    super.onDetachedFromWindow();
  }

  void showMessage(CharSequence title, @Nullable CharSequence message) {
    messageView.setTitle(title);

    // A null or blank message hides both the message text and the button. A caller that wants the
    // support button with no message must call setSupportCenterButton after this, because that
    // method calls showButton again.
    if (isBlank(message)) {
      messageView.hideMessage();
      messageView.hideButton();
    } else {
      messageView.setMessage(message);
    }
    viewAnimator.setDisplayedChildById(R.id.activity_applet_receipt_message_panel);
  }

  void showEmptyView(@StringRes int title) {
    BillHistoryDetailEmptyViewKt.updateEmptyView(emptyView, title);
    viewAnimator.setDisplayedChildById(R.id.bill_history_detail_empty_view_container);
  }

  /**
   * Changes only the empty container's visibility and leaves the animator's displayed child as it
   * is.
   */
  void setEmptyViewVisibleOrGone(boolean isVisible) {
    setVisibleOrGone(emptyView, isVisible);
  }

  void setSupportCenterButton() {
    messageView.setButtonText(R.string.support_center);

    // The enhanced presenter's handler takes no argument, while the legacy one needs this view's
    // Context. Both listeners are debounced.
    if (features.isEnabled(ENHANCED_TRANSACTION_SEARCH)) {
      messageView.setButtonOnClickListener(new DebouncedOnClickListener() {
        @Override public void doClick(View view) {
          presenter.onSupportCenterClicked();
        }
      });
    } else {
      messageView.setButtonOnClickListener(new DebouncedOnClickListener() {
        @Override public void doClick(View view) {
          legacyPresenter.onSupportCenterClicked(getContext());
        }
      });
    }

    messageView.showButton();
  }

  void showLoading() {
    viewAnimator.setDisplayedChildById(R.id.bill_details_loading_panel);
  }

  void showContent() {
    viewAnimator.setDisplayedChildById(R.id.activity_applet_receipt_content);
  }

  void showStatus(CharSequence title, CharSequence message, boolean isError) {
    statusContainer.setVisibility(VISIBLE);
    // The title turns red for errors and dark gray otherwise, while the message text keeps its own
    // colour.
    statusTitle.setTextColor(getResources().getColor(
        isError ? R.color.marin_red : R.color.marin_dark_gray));
    statusTitle.setText(title);
    statusMessage.setText(message);
  }

  void showStatus(@StringRes int title, @StringRes int message, boolean isError) {
    // Resolves both string resources and delegates to the CharSequence overload, so both overloads
    // style the title the same way.
    showStatus(getResources().getString(title), getResources().getString(message), isError);
  }

  void hideStatus() {
    statusContainer.setVisibility(GONE);
  }

  void linkStatusToSupportUrl(final @StringRes int linkTextResId) {
    // The string behind linkTextResId is read at click time and passed to launchBrowser as the
    // address to open, so that resource must hold a URL.
    statusMessage.setOnClickListener(new DebouncedOnClickListener() {
      @Override public void doClick(View view) {
        Context context = view.getContext();
        launchBrowser(context, context.getString(linkTextResId));
      }
    });
  }

  void clearStatusLink() {
    // A null listener removes the link, so tapping the status message then does nothing.
    statusMessage.setOnClickListener(null);
  }

  BillHistoryView billHistoryView() {
    // Exposes the inflated child, which is null before onFinishInflate.
    return billHistoryView;
  }

  void setActionBarConfig(MarinActionBar.Config config) {
    // Forwards the config to the action bar's own presenter rather than setting it on the view
    // directly.
    actionBar.getPresenter().setConfig(config);
  }
}
