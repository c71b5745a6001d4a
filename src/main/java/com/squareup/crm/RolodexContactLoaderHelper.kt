package com.squareup.crm

import com.squareup.crm.RolodexContactLoader.Input
import com.squareup.datafetch.AbstractLoader.LoaderState
import com.squareup.protos.client.rolodex.Contact
import com.squareup.util.Optional
import com.squareup.util.rx2.Observables
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlin.jvm.JvmStatic

object RolodexContactLoaderHelper {
  /**
   * The current visual state of the contact list.
   * This is useful for determining what to show.
   * It derives from the loading state the result of the last load as well as the input of that
   * last load, so we avoid displaying results for bogus inputs.
   *
   * UNKNOWN is a special case that can temporarily happen in between feeds of state or input,
   * which should be filtered out before observing this.
   */
  enum class VisualState {
    SHOWING_PROGRESS_SPINNER,
    SHOWING_FAILED_TO_LOAD,
    SHOWING_NO_CUSTOMERS_AT_ALL,
    SHOWING_NO_CUSTOMERS_FOUND,
    SHOWING_CUSTOMERS_ALL,
    SHOWING_CUSTOMERS_FOUND,
    UNKNOWN
  }

  /**
   * Marks a count that cannot be known, such as during a search or when the group has no
   * num_customers.
   */
  const val TOTAL_COUNT_UNDEFINED: Int = -1

  @JvmStatic
  fun visualStateOf(
    contactLoader: RolodexContactLoader,
    groupToken: String?
  ): Observable<VisualState> {
    // Only results whose input targets this group count. The leading empty value lets
    // combineLatest emit as soon as state() fires, instead of waiting for this group's first
    // results.
    val resultsForGroup: Observable<Optional<LoaderState.Results<Input, Contact>>> =
      contactLoader.results()
        .filter { groupToken == it.input.groupToken }
        .map { Optional.of<LoaderState.Results<Input, Contact>>(it) }
        .startWith(Optional.empty<LoaderState.Results<Input, Contact>>())

    // First-page progress and failure come before any earlier results, so those results are not
    // shown during a fresh load. Progress or failure on later pages falls through and keeps
    // showing the last results.
    return Observables.combineLatest(
      contactLoader.state(),
      resultsForGroup,
      { state, latestResultsForGroup ->
        if (state is LoaderState.Progress<*> && state.isFirstPage) {
          VisualState.SHOWING_PROGRESS_SPINNER
        } else if (state is LoaderState.Failure<*> && state.isFirstPage) {
          VisualState.SHOWING_FAILED_TO_LOAD
        } else if (latestResultsForGroup.isPresent) {
          val results = latestResultsForGroup.value
          // Using isBlank as we consider a string of only whitespaces to be non-existing search term
          val isEmptySearch =
            (results.input.searchTerm.isNullOrBlank()) &&
              (results.input.filterList.isNullOrEmpty())
          if (results.items.isEmpty()) {
            if (isEmptySearch) VisualState.SHOWING_NO_CUSTOMERS_AT_ALL else
              VisualState.SHOWING_NO_CUSTOMERS_FOUND
          } else {
            if (isEmptySearch) VisualState.SHOWING_CUSTOMERS_ALL else
              VisualState.SHOWING_CUSTOMERS_FOUND
          }
        } else {
          // Reached when no results for this group have arrived yet and no first-page load is in
          // progress or failed. It is filtered out below, and distinctUntilChanged drops repeats.
          VisualState.UNKNOWN
        }
      }).filter { it != VisualState.UNKNOWN }.distinctUntilChanged()
  }

  /**
   * Returns an Observable feeding the total found count for the latest load, as
   * determined by Group.num_customers and could be updated when new state is fed.
   *
   * It can only be determined when there's no search term or filter present and it is otherwise
   * set to [TOTAL_COUNT_UNDEFINED]. It will immediately fire once any contact results
   * are loaded, then continually re-fire on new latest data.
   */
  @JvmStatic
  fun getTotalCountFound(
    contactLoader: RolodexContactLoader,
    groupLoader: RolodexGroupLoader,
    groupToken: String?,
    connection: Consumer<Disposable>
  ): Observable<Int> {
    // switchMap drops the count stream of older results when newer ones arrive. replay(1) gives
    // late subscribers the last count. The upstream connects on the first subscriber, and its
    // Disposable goes to connection for disposal.
    return contactLoader.results()
      .filter { groupToken == it.input.groupToken }
      .switchMap { results: LoaderState.Results<Input, Contact> ->
        if (!canDetermineTotalContactCount(results.input)) {
          Observable.just<Int>(TOTAL_COUNT_UNDEFINED)
        } else if (groupToken == null) {
          groupLoader.allCustomersCount()
        } else {
          // A missing num_customers becomes TOTAL_COUNT_UNDEFINED instead of zero.
          groupLoader.success(groupToken)
            .map { it.num_customers?.toInt() ?: TOTAL_COUNT_UNDEFINED }
        }
      }
      .distinctUntilChanged()
      .replay(1)
      .autoConnect(1, connection)
  }

  /**
   * Returns true if you can get an accurate total count of contacts that the API has retrieved
   * given the currently requested input. for example, if the search term/filterlist is empty,
   * we can get the exact count. However if there IS some sort of search term or filterlist,
   * we cannot show a total count because it can only be determined on request.
   */
  @JvmStatic
  fun canDetermineTotalContactCount(input: Input): Boolean {
    // Uses the same blank and empty rule as isEmptySearch, so a search term of only whitespace
    // still allows a total count.
    return (input.searchTerm.isNullOrBlank() && input.filterList.isNullOrEmpty())
  }
}
