/*
 * Bootstrap container key that opens the pairing workflow: its parent Scope attaches the pairing
 * runner's services while building the Mortar scope, and doRegister fetches that runner from the
 * scope and starts it.
 */
package com.squareup.ui.settings.paymentdevices.pairing

import android.os.Parcel
import android.os.Parcelable
import com.squareup.container.BootstrapTreeKey
import com.squareup.container.ContainerTreeKey
import com.squareup.dagger.Components
import kotlin.jvm.JvmField
import shadow.mortar.MortarScope

object PairingBootstrapScreen : BootstrapTreeKey() {
  override fun getParentKey(): Scope = Scope

  object Scope : InPairingScope() {
    override fun buildScope(parentScope: MortarScope): MortarScope.Builder {
      val scope = super.buildScope(parentScope)
      Components.component(parentScope, PairingScope.Component::class.java)
          .pairingWorkflowRunner()
          .pairingWorkflowRunner()
          .registerServices(scope)
      return scope
    }

    /**
     * Scope is a singleton, so unparceling returns the same object rather than reading anything
     * from the parcel.
     */
    @JvmField val CREATOR: Parcelable.Creator<Scope> = object : ContainerTreeKey.PathCreator<Scope>() {
      override fun newArray(size: Int) = arrayOfNulls<Scope>(size)
      override fun doCreateFromParcel(source: Parcel) = Scope
    }
  }

  override fun doRegister(scope: MortarScope) = PairingWorkflowRunner.get(scope).start()
}
