/*
 * Defines the runner contract for detail searchable lists and the Mortar tree key that creates a
 * runner. When DetailSearchableListScope builds its scope, it gets a factory from the parent
 * scope's component and builds a runner for the configuration's data type. It then passes that
 * runner the configuration and has it register its services on the new scope builder. getRunner
 * later looks the runner up from a scope by NAME. The scope survives parceling by writing its
 * parent and only the data type name, and it rebuilds the configuration from that name on read.
 */
package com.squareup.ui.items

import android.os.Parcel
import android.os.Parcelable
import com.squareup.container.ContainerTreeKey
import com.squareup.container.PosWorkflowRunner
import com.squareup.container.getWorkflowRunner
import com.squareup.dagger.Components
import com.squareup.ui.main.RegisterTreeKey
import shadow.mortar.MortarScope

/**
 * Workflow runner API that can be overidden to start the right workflow based on the type of list.
 */
interface DetailSearchableListWorkflowRunner :
    PosWorkflowRunner<DetailSearchableListResult> {

  /**
   * Called when a [DetailSearchableListScope] builds its scope, with that scope's configuration.
   */
  fun updateConfiguration(configuration: DetailSearchableListConfiguration)

  /** Starts the workflow. */
  fun start()

  /** Creates detail searchable list workflow runners. */
  interface DetailSearchableListWorkflowRunnerFactory {
    fun build(dataType: DetailSearchableListDataType): DetailSearchableListWorkflowRunner
  }

  /**
   * A [RegisterTreeKey] subscope that holds onto the [configuration]
   * so we know what screens to load.
   */
  class DetailSearchableListScope(
    val parent: RegisterTreeKey?,
    val configuration: DetailSearchableListConfiguration
  ) : RegisterTreeKey() {

    override fun getParentKey(): Any {
      // Throws if the scope was built with a null parent; the parcel creator never passes null
      // because it also asserts non-null.
      return parent!!
    }

    override fun buildScope(parentScope: MortarScope): MortarScope.Builder {
      val parentComponent = Components.component(
          parentScope, ParentComponent::class.java
      )
      val factory = parentComponent.detailSearchableListWorkflowRunnerFactory()
      val runner = factory.build(configuration.dataType)
      runner.updateConfiguration(configuration)

      val scopeBuilder = super.buildScope(parentScope)
      runner.registerServices(scopeBuilder)
      return scopeBuilder
    }

    override fun doWriteToParcel(
      dest: Parcel,
      flags: Int
    ) {
      dest.writeParcelable(parent, flags)
      // Only the data type is saved, so on restore the configuration becomes whatever ofDataType
      // returns for it, not any other state the original held.
      dest.writeString(configuration.dataType.name)
    }

    override fun getName(): String {
      // Appending the data type gives scopes for different list types different names.
      return "${super.getName()}-${configuration.dataType}"
    }

    interface ParentComponent {
      fun detailSearchableListWorkflowRunnerFactory(): DetailSearchableListWorkflowRunnerFactory
    }

    companion object {
      @JvmField val CREATOR: Parcelable.Creator<DetailSearchableListScope> =
        ContainerTreeKey.PathCreator.fromParcel<DetailSearchableListScope> { parcel ->
          DetailSearchableListScope(
              parcel.readParcelable<RegisterTreeKey>(RegisterTreeKey::class.java.classLoader)!!,
              DetailSearchableListConfiguration.ofDataType(
                DetailSearchableListDataType.valueOf(parcel.readString()!!)
              )
          )
        } as Parcelable.Creator<DetailSearchableListScope>
    }
  }

  companion object {
    /**
     * Key that getRunner uses to look the runner up in a scope.
     */
    val NAME = DetailSearchableListWorkflowRunner::class.java.name
    @JvmStatic
    fun getRunner(scope: MortarScope) =
      scope.getWorkflowRunner<DetailSearchableListResult>(NAME) as DetailSearchableListWorkflowRunner
  }
}
