package com.squareup.experiments

import android.app.Application
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import java.io.File
import shadow.okhttp3.Call

/**
 * ExperimentsConfig is the configuration for the experiments library.
 * [factories] is the list of factories for the supported experiments.
 * [customerTypeStatusNotifier] is the implementation for fetching the current customer type.
 */
data class ExperimentsConfig(
  val factories: List<ExperimentFactory<*>>,
  val customerTypeStatusNotifier: CustomerTypeStatusNotifier,
  val environment: Environment,
  val installationId: String,
  val deviceAttributes: DeviceAttributes,
  val appDirectory: File,
  val application: Application,
  val okhttpCallFactory: Call.Factory,

  val ioScheduler: Scheduler = Schedulers.io()
)
