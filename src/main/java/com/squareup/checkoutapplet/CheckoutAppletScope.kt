/*
 * Defines the Mortar scope for the checkout applet together with its Dagger subcomponent. While
 * the scope is being built, the workflow runner from the parent component registers its services
 * on the new builder. When the scope registers, the scope runner and the six data stores from the
 * subcomponent are each registered as Scoped, so they get enter and exit callbacks. Because it is
 * an object, unparceling returns this same instance.
 */
package com.squareup.checkoutapplet

import android.os.Parcel
import android.os.Parcelable
import com.squareup.checkout.v2.data.cardreader.CardSwipeStore
import com.squareup.checkout.v2.data.cardreader.CardreaderPaymentReadiness
import com.squareup.checkout.v2.data.cart.CartDataStore
import com.squareup.checkout.v2.data.cart.diningoptions.DiningOptionsDataStore
import com.squareup.checkout.v2.data.customer.CustomerDataStore
import com.squareup.checkout.v2.data.loyalty.LoyaltyDataStore
import com.squareup.checkout.v2.launcher.CheckoutAppletWorkflowRunner
import com.squareup.container.ContainerTreeKey
import com.squareup.container.RegistersInScope
import com.squareup.dagger.Components
import com.squareup.dagger.SingleIn
import com.squareup.ui.WithComponent
import com.squareup.ui.main.InMainActivityScope
import dagger.Subcomponent
import kotlin.jvm.JvmField
import shadow.mortar.MortarScope
import shadow.mortar.Scoped

@WithComponent(CheckoutAppletScope.Component::class)
object CheckoutAppletScope : InMainActivityScope(), RegistersInScope {
  override fun register(scope: MortarScope) {
    // Gets the subcomponent tied to this scope; each cast below throws ClassCastException if its
    // store does not implement Scoped.
    val component: CheckoutAppletScope.Component = Components.component(
      scope,
      CheckoutAppletScope.Component::class.java
    )

    with(component) {
      scope.register(checkoutAppletScopeRunner() as Scoped)
      scope.register(checkoutData() as Scoped)
      scope.register(customerData() as Scoped)
      scope.register(diningOptionsData() as Scoped)
      scope.register(loyaltyData() as Scoped)
      scope.register(cardSwipeData() as Scoped)
      scope.register(cardreaderStatus() as Scoped)
    }
  }

  /**
   * Keeps the default builder and lets the parent-level workflow runner add its services to it
   * before the scope is created.
   */
  override fun buildScope(parentScope: MortarScope): MortarScope.Builder =
    super.buildScope(parentScope)
      .also {
        val appletRunner = Components.component<ParentComponent>(
          parentScope,
          ParentComponent::class.java
        ).checkoutAppletWorkflowRunner()
        appletRunner.registerServices(it)
      }

  /**
   * Restoring ignores the parcel contents and returns the singleton; the unchecked casts let the
   * untyped PathCreator pose as the typed creator.
   */
  @Suppress("UNCHECKED_CAST")
  @JvmField
  val CREATOR: Parcelable.Creator<CheckoutAppletScope> = object : ContainerTreeKey.PathCreator() {
    override fun doCreateFromParcel(source: Parcel): ContainerTreeKey {
      return CheckoutAppletScope
    }

    override fun newArray(size: Int): Array<ContainerTreeKey> {
      return arrayOfNulls<CheckoutAppletScope>(size) as Array<ContainerTreeKey>
    }
  } as Parcelable.Creator<CheckoutAppletScope>

  @SingleIn(CheckoutAppletScope::class)
  @Subcomponent
  interface Component {
    fun checkoutAppletScopeRunner(): CheckoutAppletScopeRunner
    fun checkoutData(): CartDataStore
    fun customerData(): CustomerDataStore
    fun diningOptionsData(): DiningOptionsDataStore
    fun loyaltyData(): LoyaltyDataStore
    fun cardSwipeData(): CardSwipeStore
    fun cardreaderStatus(): CardreaderPaymentReadiness
  }

  /**
   * Supplies this scope's subcomponent and the workflow runner that buildScope uses.
   */
  interface ParentComponent {
    fun checkoutAppletScope(): Component
    fun checkoutAppletWorkflowRunner(): CheckoutAppletWorkflowRunner
  }
}
