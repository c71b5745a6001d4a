/*
 * Owns the configuration state of one item for a ConfigureItemScope and routes the price screen's
 * commit and cancel to the navigator. On entering the scope it builds or loads that state from the
 * scope key and registers it with the scope's bundle service. It also watches the container's next
 * screen to record whether any item detail screen has been shown. That flag decides whether
 * cancelling the price screen steps back one screen or leaves item configuration entirely. The tax
 * and discount properties recompute from the current state, host, settings and store on every
 * read.
 */
package com.squareup.configure.item

import com.squareup.BundleKey
import com.squareup.checkout.CartItem
import com.squareup.checkout.Discount
import com.squareup.checkout.Tax
import com.squareup.dagger.SingleIn
import com.squareup.orderentry.OrderEntryScreenState
import com.squareup.payment.AvailableDiscountsStore
import com.squareup.protos.common.CurrencyCode
import com.squareup.settings.server.AccountStatusSettings
import com.squareup.tickets.voidcomp.VoidCompSettings
import com.squareup.ui.main.PosContainer
import com.squareup.ui.main.RegisterTreeKey
import com.squareup.ui.main.nextScreen

import javax.inject.Inject

import shadow.com.squareup.mortar.disposeOnExit
import shadow.mortar.MortarScope
import shadow.mortar.Scoped
import shadow.mortar.bundler.BundleService
import shadow.mortar.bundler.Bundler

@SingleIn(ConfigureItemScope::class)
class ConfigureItemScopeRunner @Inject constructor(
  private val currency: CurrencyCode,
  private val orderItemBundleKey: BundleKey<CartItem>,
  private val settings: AccountStatusSettings,
  private val host: ConfigureItemHost,
  private val voidCompSettings: VoidCompSettings,
  private val workingItemBundleKey: BundleKey<WorkingItem>,
  private val navigator: ConfigureItemNavigator,
  private val posContainer: PosContainer,
  private val orderEntryScreenState: OrderEntryScreenState,
  private val availableDiscountsStore: AvailableDiscountsStore
) : Scoped {
  /**
   * Set once any of the three detail screens appears and never cleared, so it stays true for the
   * rest of the scope's life.
   */
  private var displayedConfigureItemDetailScreen = false

  /**
   * Assigned in onEnterScope; reading it, or isService and the other properties derived from it,
   * before then throws UninitializedPropertyAccessException.
   */
  lateinit var state: ConfigureItemState
    private set

  override fun onEnterScope(scope: MortarScope) {
    val pathKey = RegisterTreeKey.get(scope) as ConfigureItemScope

    // Create or load the current configuration state of the item.
    state = createOrLoadState(pathKey)

    // Register state being managed and saved for this scope, i.e. the ConfigureItemState, with
    // the corresponding bundleService for the scope
    val bundleService = BundleService.getBundleService(scope)
    // The cast throws if the chosen state type is not a Bundler, and registration has to follow
    // the assignment above because state is lateinit.
    bundleService.register(state as Bundler)

    posContainer.nextScreen().subscribe { nextScreen ->
      if (nextScreen is ConfigureItemDetailScreen || nextScreen is AppointmentConfigureItemDetailScreen ||
          nextScreen is InvoiceConfigureItemDetailScreen) {
          displayedConfigureItemDetailScreen = true
      }
    }.disposeOnExit(scope)
  }

  /** Confirm the price the user selected.  */
  fun onCommitConfigureItemPriceScreen() {
    navigator.goBack()
  }

  /** Leaves the price screen, exiting item configuration if no detail screen was shown.  */
  fun onCancelConfigureItemPriceScreen() {
    // If no detail screen has been shown, cancelling clears the fly-by animation data and exits
    // item configuration entirely; otherwise it goes back one screen.
    if (!displayedConfigureItemDetailScreen) {
      orderEntryScreenState.clearFlyByAnimationData()
      navigator.exit()
      return
    }
    navigator.goBack()
  }

  val isService: Boolean
    get() = state.isService

  val availableCartTaxes: Map<String, Tax>
    get() = ConfigureItemTaxUtils.getAvailableCartTaxes(
        state.appliedTaxes, host.availableTaxes, settings.shouldShowInclusiveTaxesInCart()
    )

  val toggleableDiscountsForItem: Map<String, Discount>
    get() = ConfigureItemDiscountUtils.toggleableDiscountsForItem(
        host.addedCouponsAndCartScopeDiscounts,
        availableDiscountsStore.fixedPercentageDiscounts,
        state.appliedDiscounts,
        voidCompSettings.isCompEnabled,
        availableDiscountsStore.isDiscountApplicationIdEnabled
    )

  private fun createOrLoadState(configureItemScope: ConfigureItemScope): ConfigureItemState {
    // There are four cases. A cart key with an index such as 2 loads that cart item, and a cart
    // key with index -1 gives an empty order item. A working-item key loads the working item it
    // carries, and one with a null working item gives an empty working item state.
    return if (configureItemScope.usingCartItem) {
      if (configureItemScope.indexToEdit != -1) {
        ConfigureOrderItemState.loadedOrderItemState(
            voidCompSettings,
            host,
            currency,
            configureItemScope.indexToEdit,
            orderItemBundleKey
        )
      } else {
        ConfigureOrderItemState.emptyOrderItemState(
            voidCompSettings, host, currency, orderItemBundleKey
        )
      }
    } else {
      val workingItem = configureItemScope.workingItem
      val loadedWorkingItemState =
        workingItem?.let{ ConfigureWorkingItemState.loadedWorkingItemState(
            host, currency, it, workingItemBundleKey
        ) }
      loadedWorkingItemState
          ?: ConfigureWorkingItemState.emptyWorkingItemState(
              host, currency, workingItemBundleKey
          )
    }
  }

  /**
   * Nothing needs releasing here because the next-screen subscription is disposed through
   * disposeOnExit.
   */
  override fun onExitScope() {
  }
}
