/*
 * Lists the overview and detail roles a screen can get through container hints. None is used when
 * no hint is supplied.
 */
package com.squareup.container.inversion

import shadow.com.squareup.workflow.ui.ContainerHintKey

enum class OverviewDetailConfig {
  None,
  Overview,
  Detail,
  Single;

  companion object : ContainerHintKey<OverviewDetailConfig>(OverviewDetailConfig::class) {
    override val default: OverviewDetailConfig
      get() = None
  }
}
