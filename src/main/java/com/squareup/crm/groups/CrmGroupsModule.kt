/*
 * Wires the CRM groups feature into Dagger by pulling in the checkable-group bindings and mapping
 * each groups interface to its Real implementation, so consumers inject only the interfaces.
 */
package com.squareup.crm.groups

import com.squareup.crm.groups.choose.ChooseGroupsWorkflow
import com.squareup.crm.groups.choose.RealChooseGroupsWorkflow
import com.squareup.crm.groups.edit.EditGroupWorkflow
import com.squareup.crm.groups.edit.RealEditGroupWorkflow
import com.squareup.noho.workflow.checkable.CheckableGroupModule
import dagger.Binds
import dagger.Module
import kotlin.PublishedApi

/**
 * Dagger module for CRM customer groups workflows.
 */
@Module(
    includes = [
        CheckableGroupModule::class
    ]
)
abstract class CrmGroupsModule {

    @Binds @PublishedApi internal abstract fun bindEditGroupWorkflow(
        realWorkflow: RealEditGroupWorkflow
    ): EditGroupWorkflow

    @Binds @PublishedApi internal abstract fun bindChooseGroupsWorkflow(
        realWorkflow: RealChooseGroupsWorkflow
    ): ChooseGroupsWorkflow

    @Binds @PublishedApi internal abstract fun bindGroupsViewFactory(
        realFactory: RealGroupsViewFactory
    ): GroupsViewFactory
}
