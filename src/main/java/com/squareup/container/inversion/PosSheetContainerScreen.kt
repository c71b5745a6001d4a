package com.squareup.container.inversion

import shadow.com.squareup.workflow.ui.backstack.BackStackScreen
import shadow.com.squareup.workflow.ui.modal.HasModals

/**
 * The rendering for [PosSheetContainer]: [modals] shown as sheets over [beneathModals].
 */
data class PosSheetContainerScreen<B : Any, T>(
  override val beneathModals: B,
  override val modals: List<BackStackScreen<T>> = emptyList()
) : HasModals<B, BackStackScreen<T>>
