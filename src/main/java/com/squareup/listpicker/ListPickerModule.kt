/*
 * Dagger module that supplies the RealListPickerWorkflow object as the workflow, and a view
 * factory built around the injected layout runner factory.
 */
package com.squareup.listpicker

import dagger.Module
import dagger.Provides
import kotlin.PublishedApi
import kotlin.jvm.JvmStatic

@Module
internal object ListPickerModule {
  @Provides @JvmStatic
  @PublishedApi
  internal fun bindListPickerWorkflow(): ListPickerWorkflow =
    RealListPickerWorkflow

  @Provides @JvmStatic
  @PublishedApi
  internal fun bindListPickerViewFactory(
    listPickerLayoutRunner: ListPickerLayoutRunner.Factory
  ): ListPickerViewFactory =
    RealListPickerViewFactory(listPickerLayoutRunner)
}
