/*
 * Defines the navigation key for configuring one item and the Dagger subcomponent that the screens
 * under it use. The item is either a working item or a cart item at a given index.
 * ComponentFactory builds the subcomponent from the parent's ParentComponent and passes it a
 * Module bound to this key, so the navigator it provides targets this scope. When the Mortar scope
 * is registered, the component's scope runner is registered in it so the runner receives the
 * scope's lifecycle callbacks. Only the parent key and the cart flag are written to a parcel.
 */
package com.squareup.configure.item

import android.os.Parcel
import android.os.Parcelable

import com.squareup.configure.item.resource.ConfigureItemResourcesScreen
import com.squareup.container.ContainerTreeKey
import com.squareup.container.RegistersInScope
import com.squareup.dagger.Components
import com.squareup.dagger.SingleIn
import com.squareup.orderentry.OrderEntryScreenState
import com.squareup.ui.WithComponent
import com.squareup.ui.main.RegisterTreeKey
import com.squareup.util.Device
import com.squareup.util.Parcels

import dagger.Provides
import dagger.Subcomponent

import shadow.flow.Flow
import shadow.mortar.MortarScope
import shadow.mortar.Scoped

@WithComponent.FromFactory(ConfigureItemScope.ComponentFactory::class)
class ConfigureItemScope : RegisterTreeKey, RegistersInScope {

  private val parentKey: RegisterTreeKey

  /** Set when configuring a working item rather than an item in the cart. */
  val workingItem: WorkingItem?

  /** If this card is configuring an item in the cart in order to edit it, its index; otherwise -1. */
  val indexToEdit: Int

  /**
   * True only for the index constructor and false for the working-item constructor;
   * ConfigureItemScopeRunner reads it to choose between order-item state and working-item state.
   */
  val usingCartItem: Boolean

  constructor(
    parentPath: RegisterTreeKey,
    workingItem: WorkingItem
  ) : super() {
    this.parentKey = parentPath
    this.workingItem = workingItem
    // -1 marks that no cart index applies when the key carries a working item.
    this.indexToEdit = -1
    this.usingCartItem = false
  }

  constructor(
    parentPath: RegisterTreeKey,
    indexToEdit: Int
  ) : super() {
    this.parentKey = parentPath
    this.workingItem = null
    this.indexToEdit = indexToEdit
    this.usingCartItem = true
  }

  override fun getParentKey(): Any = parentKey

  override fun register(scope: MortarScope) {
    // Gets the runner from this scope's component; the cast holds because ConfigureItemScopeRunner
    // implements Scoped.
    scope.register(Components.component(scope, Component::class.java).scopeRunner() as Scoped)
  }

  @dagger.Module
  inner class Module {
    @Provides
    fun provideConfigureItemNavigator(
      device: Device,
      flow: Flow
    ): ConfigureItemNavigator = ConfigureItemNavigator(
        device,
        flow,
        this@ConfigureItemScope
    )
  }

  @SingleIn(ConfigureItemScope::class)
  @Subcomponent(modules = [(Module::class)])
  interface Component {
    fun scopeRunner(): ConfigureItemScopeRunner
    fun navigator(): ConfigureItemNavigator
    fun configureItemDetail(): ConfigureItemDetailScreen.Component
    fun appointmentConfigureItemDetail(): AppointmentConfigureItemDetailScreen.Component
    fun invoiceConfigureItemDetail(): InvoiceConfigureItemDetailScreen.Component
    fun configureItemPrice(): ConfigureItemPriceScreen.Component
    fun configureItemComp(): ConfigureItemCompScreen.Component
    fun configureItemVoid(): ConfigureItemVoidScreen.Component
    fun configureItemResourcesScreen(): ConfigureItemResourcesScreen.Component
    fun orderEntryScreenState(): OrderEntryScreenState
    fun host(): ConfigureItemHost
  }

  interface ParentComponent {
    fun configureItem(module: Module): Component
  }

  class ComponentFactory : WithComponent.Factory {
    override fun create(
      parentScope: MortarScope,
      path: ContainerTreeKey
    ): Any {
      // The factory only accepts this key type; any other path throws ClassCastException here.
      val configureItemScope = path as ConfigureItemScope
      return Components.component(parentScope, ParentComponent::class.java)
          .configureItem(configureItemScope.Module())
    }
  }

  override fun doWriteToParcel(
    parcel: Parcel,
    flags: Int
  ) {
    parcel.writeParcelable(parentKey as Parcelable, flags)
    // Writes the parent key and then the cart flag as an int; the private parcel constructor reads
    // them back in this same order.
    Parcels.writeBooleanAsInt(parcel, usingCartItem)
  }

  /**
   * A restored key always has workingItem null and indexToEdit -1. In ConfigureItemScopeRunner a
   * restored cart-item key therefore yields an empty order item state, and a restored working-item
   * key yields an empty working item state.
   */
  private constructor(parcel: Parcel) : super() {
    // The double bang throws if the parcel holds a null parent key.
    parentKey = parcel.readParcelable<Parcelable>(RegisterTreeKey::class.java.classLoader)!! as RegisterTreeKey
    this.usingCartItem = Parcels.readBooleanFromInt(parcel)
    this.workingItem = null
    this.indexToEdit = -1
  }

  companion object {
    @JvmField val CREATOR: Parcelable.Creator<ConfigureItemScope> =
      ContainerTreeKey.PathCreator.fromParcel { parcel -> ConfigureItemScope(parcel) }
  }
}
