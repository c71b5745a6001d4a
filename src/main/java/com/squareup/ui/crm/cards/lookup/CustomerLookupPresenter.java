/*
 * Holds the lookup's search term in a relay that starts empty and replays its latest value to each
 * new subscriber.
 */
package com.squareup.ui.crm.cards.lookup;

import com.jakewharton.rxrelay2.BehaviorRelay;

import io.reactivex.Observable;

import javax.inject.Inject;

import shadow.mortar.ViewPresenter;

@CustomerLookupView.SharedScope class CustomerLookupPresenter extends ViewPresenter<CustomerLookupView> {
  private final BehaviorRelay<String> searchTerm = BehaviorRelay.createDefault("");

  @Inject CustomerLookupPresenter() {
  }

  void setSearchTerm(String s) {
    searchTerm.accept(s);
  }

  Observable<String> searchTerm() {
    // Repeated equal terms are dropped, so a subscriber sees each distinct term once.
    return searchTerm.distinctUntilChanged();
  }
}
