/*
 * Supplies ListPickerWorkflow through Dagger by calling the no-argument ListPickerModule method,
 * and fails with a NullPointerException if that method returns null.
 */
package com.squareup.listpicker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ListPickerModule_BindListPickerWorkflowFactory implements Factory<ListPickerWorkflow> {
  @Override
  public ListPickerWorkflow get() {
    return bindListPickerWorkflow();
  }

  public static ListPickerModule_BindListPickerWorkflowFactory create() {
    // The factory has no state, so one shared instance is returned; it is created when
    // InstanceHolder is first loaded.
    return InstanceHolder.INSTANCE;
  }

  public static ListPickerWorkflow bindListPickerWorkflow() {
    return Preconditions.checkNotNull(ListPickerModule.bindListPickerWorkflow(), "Cannot return null from a non-@Nullable @Provides method");
  }

  private static final class InstanceHolder {
    private static final ListPickerModule_BindListPickerWorkflowFactory INSTANCE = new ListPickerModule_BindListPickerWorkflowFactory();
  }
}
