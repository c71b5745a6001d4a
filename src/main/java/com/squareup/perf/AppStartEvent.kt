/*
 * Turns one AppStartData snapshot into an AppEvent for the "pos_android_startup_time" catalog,
 * with one val for each reported value. Every val is set once, when the object is built, by
 * reading appStart. Nullable parts of the snapshot become null vals through safe calls: the first
 * app task, the first lifecycle and draw callbacks, the component that was created first, and the
 * update data. The companion adds extension getters that read entries from customFirstEvents. For
 * each entry, the pair's first element is read as an elapsed uptime in milliseconds and the second
 * as a name.
 */
package com.squareup.perf

import com.squareup.eventstream.v2.AppEvent
import com.squareup.perf.AppStart.AppStartData

/**
 * appStart is only read while the vals are initialised and is not kept as a property. isCrashing
 * defaults to false and is passed through unchanged to pos_android_startup_time_is_crashing.
 */
internal class AppStartEvent(
  appStart: AppStartData,
  isCrashing: Boolean = false
) : AppEvent(CATALOG_NAME) {
  val pos_android_startup_time_process_start_realtime_ms = appStart.processStartRealtimeMillis
  val pos_android_startup_time_process_start_uptime_ms = appStart.processStartUptimeMillis
  val pos_android_startup_time_bind_application = appStart.handleBindApplicationElapsedUptimeMillis
  val pos_android_startup_time_first_app_class_load_elapsed_uptime_ms =
    appStart.firstAppClassLoadElapsedUptimeMillis
  val pos_android_startup_time_importance = appStart.importance
  val pos_android_startup_time_importance_reason_code = appStart.importanceReasonCode
  val pos_android_startup_time_importance_reason_pid = appStart.importanceReasonPid
  /**
   * Only the first entry of appTasks is reported, and each of the four task vals reads it again
   * with firstOrNull. An empty list makes all four null rather than throwing.
   */
  val pos_android_startup_time_first_app_task_top_activity =
    appStart.appTasks.firstOrNull()?.topActivity
  val pos_android_startup_time_first_app_task_elapsed_ms =
    appStart.appTasks.firstOrNull()?.elapsedSinceLastActiveRealtimeMillis
  val pos_android_startup_time_first_app_task_num_activities =
    appStart.appTasks.firstOrNull()?.numActivities
  val pos_android_startup_time_first_app_task_base_intent =
    appStart.appTasks.firstOrNull()?.baseIntent
  val pos_android_startup_time_class_loader_instantiated_elapsed_ms =
    appStart.classLoaderInstantiatedElapsedUptimeMillis
  val pos_android_startup_time_app_instantiated_elapsed_ms =
    appStart.applicationInstantiatedElapsedUptimeMillis
  val pos_android_startup_time_first_idle_elapsed_ms = appStart.firstIdleElapsedUptimeMillis
  /**
   * The name and the elapsed time come from the same nullable object, so they are either both null
   * or both set. The same holds for each pair of activity name and elapsed time below.
   */
  val pos_android_startup_time_first_component_instantiated_name =
    appStart.firstComponentInstantiated?.componentName
  val pos_android_startup_time_first_component_instantiated_elapsed_ms =
    appStart.firstComponentInstantiated?.elapsedUptimeMillis
  val pos_android_startup_time_start_importance_reason_component =
    appStart.startImportanceReasonComponent
  val pos_android_startup_time_first_post_elapsed_ms = appStart.firstPostElapsedUptimeMillis
  val pos_android_startup_time_first_post_front_elapsed_ms =
    appStart.firstPostAtFrontElapsedUptimeMillis
  val pos_android_startup_time_first_activity_on_create_activity_name =
    appStart.firstActivityOnCreate?.activityName
  val pos_android_startup_time_first_activity_on_create_restored_state =
    appStart.firstActivityOnCreate?.restoredState
  val pos_android_startup_time_first_activity_on_create_elapsed_ms =
    appStart.firstActivityOnCreate?.elapsedUptimeMillis
  val pos_android_startup_time_first_activity_on_start_activity_name =
    appStart.firstActivityOnStart?.activityName
  val pos_android_startup_time_first_activity_on_start_elapsed_ms =
    appStart.firstActivityOnStart?.elapsedUptimeMillis
  val pos_android_startup_time_first_activity_on_resume_activity_name =
    appStart.firstActivityOnResume?.activityName
  val pos_android_startup_time_first_activity_on_resume_elapsed_ms =
    appStart.firstActivityOnResume?.elapsedUptimeMillis
  val pos_android_startup_time_first_global_layout_activity_name =
    appStart.firstGlobalLayout?.activityName
  val pos_android_startup_time_first_global_layout_elapsed_uptime_ms =
    appStart.firstGlobalLayout?.elapsedUptimeMillis
  val pos_android_startup_time_first_pre_draw_activity_name =
    appStart.firstPreDraw?.activityName
  val pos_android_startup_time_first_pre_draw_elapsed_uptime_ms =
    appStart.firstPreDraw?.elapsedUptimeMillis
  val pos_android_startup_time_first_draw_activity_name =
    appStart.firstDraw?.activityName
  val pos_android_startup_time_first_draw_elapsed_uptime_ms =
    appStart.firstDraw?.elapsedUptimeMillis
  val pos_android_startup_time_first_idle_after_first_draw_activity =
    appStart.firstIdleAfterFirstDraw?.activityName
  val pos_android_startup_time_first_idle_after_first_draw_elapsed_ms =
    appStart.firstIdleAfterFirstDraw?.elapsedUptimeMillis

  /**
   * These two values come from the companion getters keyed by EVENT_NAME, so both are null when no
   * "navigation" entry was recorded.
   */
  val pos_android_startup_time_first_traversal_top_name =
    appStart.firstTraversalTopName
  val pos_android_startup_time_first_traversal_top_elapsed_uptime_ms =
    appStart.firstTraversalTopElapsedUptimeMillis

  /**
   * The status is reported by its enum name, not by the enum value. Every update val here is null
   * when appUpdateData is null.
   */
  val pos_android_startup_time_update_status = appStart.appUpdateData?.status?.name
  val pos_android_startup_time_updated_os = appStart.appUpdateData?.updatedOsSinceLastStart
  val pos_android_startup_time_rebooted = appStart.appUpdateData?.rebootedSinceLastStart
  val pos_android_startup_time_crashed = appStart.appUpdateData?.crashedInLastProcess
  val pos_android_startup_time_crash_elapsed_ms = appStart.appUpdateData?.elapsedRealtimeSinceCrash
  val pos_android_startup_time_before_app_create_elapsed_ms =
    appStart.beforeApplicationOnCreateElapsedUptimeMillis
  val pos_android_startup_time_after_app_create_elapsed_ms =
    appStart.afterApplicationOnCreateElapsedUptimeMillis
  val pos_android_startup_time_is_crashing = isCrashing

  companion object {
    /**
     * Name of the event catalog.
     */
    private const val CATALOG_NAME = "pos_android_startup_time"

    /**
     * This key is shared by both navigation getters, so they always read the same
     * customFirstEvents entry.
     */
    private const val EVENT_NAME = "navigation"

    /**
     * A map miss gives null through the safe call. The second element is typed Any?, so the stored
     * name is reported without conversion. This getter is internal, unlike the two Application
     * getters below.
     */
    internal val AppStartData.firstTraversalTopName: Any?
      get() = customFirstEvents[EVENT_NAME]?.second

    internal val AppStartData.firstTraversalTopElapsedUptimeMillis: Long?
      get() = customFirstEvents[EVENT_NAME]?.first

    /**
     * The keys here are literal strings. They have to match exactly the keys under which these
     * custom events are put into customFirstEvents, or both values stay null.
     */
    private val AppStartData.beforeApplicationOnCreateElapsedUptimeMillis: Long?
      get() = customFirstEvents["before_Application_onCreate"]?.first

    private val AppStartData.afterApplicationOnCreateElapsedUptimeMillis: Long?
      get() = customFirstEvents["after_Application_onCreate"]?.first
  }
}
