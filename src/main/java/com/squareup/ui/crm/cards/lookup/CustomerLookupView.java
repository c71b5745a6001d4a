/*
 * Turns a search box into a stream of search terms and a stream of search-key presses for whoever
 * hosts this view. Each text edit is trimmed and handed to the shared presenter, which keeps the
 * latest term. The view attaches to the presenter while it is on screen and detaches when it
 * leaves. The view depends on the context to supply an injector for its fields.
 */
package com.squareup.ui.crm.cards.lookup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcelable;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxrelay2.PublishRelay;
import com.squareup.dagger.Components;
import com.squareup.debounce.DebouncedOnEditorActionListener;
import com.squareup.sdk.reader.api.R;
import com.squareup.text.EmptyTextWatcher;
import com.squareup.text.InsertingScrubber;
import com.squareup.ui.XableEditText;
import com.squareup.util.Res;
import com.squareup.util.Views;

import io.reactivex.Observable;

import javax.inject.Inject;
import javax.inject.Scope;

import kotlin.Unit;

public class CustomerLookupView extends LinearLayout {
  @Inject CustomerLookupPresenter presenter;
  @Inject @InsertingScrubber.PhoneNumber InsertingScrubber phoneNumberScrubber;
  @Inject Res res;

  private final PublishRelay<Unit> onSearchClicked = PublishRelay.create();

  private XableEditText searchBox;

  public CustomerLookupView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Injection runs before inflation so presenter, scrubber and res are set before any later
    // callback reads them.
    Components.component(context, Component.class).inject(this);
    inflate(context, R.layout.crm_customer_lookup_view, this);
    setOrientation(VERTICAL);
  }

  @Override protected void onFinishInflate() {
    super.onFinishInflate();
    bindViews();

    searchBox.addTextChangedListener(new EmptyTextWatcher() {
      @Override public void afterTextChanged(Editable s) {
        // Every edit is trimmed, so typing "ann " after "ann" yields the same term and the
        // presenter emits nothing new.
        presenter.setSearchTerm(s.toString().trim());
      }
    });

    searchBox.setOnEditorActionListener(new DebouncedOnEditorActionListener() {
      @Override public boolean doOnEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action fires the relay, but true is returned for every action, so other
        // actions such as done are consumed here too.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          onSearchClicked.accept(Unit.INSTANCE);
        }
        return true;
      }
    });
  }

  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // The presenter holds this view only between attach and detach; dropView runs before super so
    // the view is released while still attached.
    presenter.takeView(this);
  }

  @Override protected void onDetachedFromWindow() {
    presenter.dropView(this);
    super.onDetachedFromWindow();
  }

  @SuppressLint("MissingSuperCall")
  @Override protected Parcelable onSaveInstanceState() {
    // Any save of instance state reaches this and throws, so this view must have saving turned off
    // wherever it is used.
    throw new UnsupportedOperationException("Not implemented. Set saveEnabled to false.");
  }

  /**
   * Goes to the presenter directly without trimming and without changing the text shown in the
   * box.
   */
  public void setSearchTerm(String s) {
    presenter.setSearchTerm(s);
  }

  public Observable<String> searchTerm() {
    return presenter.searchTerm();
  }

  public Observable<Unit> onSearchClicked() {
    return onSearchClicked;
  }

  public void setHint(String hint) {
    // searchBox is null until onFinishInflate runs, so this must not be called earlier.
    searchBox.setHint(hint);
  }

  private void bindViews() {
    searchBox = (XableEditText) Views.findById(this, R.id.crm_search_box);
  }

  /**
   * The context must supply this component, or construction fails at injection.
   */
  public interface Component {
    void inject(CustomerLookupView lookupView);
  }

  /** Scope shared by the lookup view and its presenter. */
  @Scope public @interface SharedScope {
  }
}
