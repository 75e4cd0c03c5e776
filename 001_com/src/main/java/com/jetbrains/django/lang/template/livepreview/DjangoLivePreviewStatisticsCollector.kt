/*
 * Records usage counter events for the Django template live preview in a single event log group.
 * Three render outcomes (rendered, route variables required, route not found) carry the update
 * source that triggered them and are logged only through the static helpers below. All other
 * events are public fields that callers log directly with no extra data.
 */
package com.jetbrains.django.lang.template.livepreview

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EnumEventField
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.VarargEventId
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.project.Project
import kotlin.jvm.JvmStatic

object DjangoLivePreviewStatisticsCollector : CounterUsagesCollector() {
  /**
   * The second argument is the group's version number.
   */
  private val GROUP = EventLogGroup("django.template.live.preview", 2)

  /**
   * Attached to the three outcome events under the name "source", so each logged outcome records
   * one DjangoLivePreviewUpdateSource value, such as REFRESH.
   */
  private val UPDATE_SOURCE = EnumEventField("source", DjangoLivePreviewUpdateSource::class.java, EventFields.defaultEnumTransform)

  private val rendered = GROUP.registerVarargEvent("rendered", UPDATE_SOURCE)
  private val routeVarsRequired = GROUP.registerVarargEvent("route.variables.required", UPDATE_SOURCE)
  private val routeNotFound = GROUP.registerVarargEvent("route.not.found", UPDATE_SOURCE)

  /**
   * Typed as a vararg event but registered with no fields, so it is logged with nothing beyond the
   * project.
   */
  val refreshRequired: VarargEventId = GROUP.registerVarargEvent("refresh.required")
  val shown = GROUP.registerEvent("shown")
  val hidden = GROUP.registerEvent("hidden")
  val back = GROUP.registerEvent("back")
  val forward = GROUP.registerEvent("forward")
  val devConsole = GROUP.registerEvent("dev.console")
  val refresh = GROUP.registerEvent("refresh")
  val startServerFromPreview = GROUP.registerEvent("start.server.from.preview")
  val configureServerFromPreview = GROUP.registerEvent("configure.server.from.preview")
  val refreshFromPreview = GROUP.registerEvent("refresh.from.preview")
  val routeSelectedFromUI = GROUP.registerEvent("route.selected.from.ui")

  override fun getGroup(): EventLogGroup = GROUP

  @JvmStatic
  fun logRendered(project: Project, source: DjangoLivePreviewUpdateSource) {
    rendered.log(project, UPDATE_SOURCE.with(source))
  }

  @JvmStatic
  fun logVarsRequired(project: Project, source: DjangoLivePreviewUpdateSource) {
    routeVarsRequired.log(project, UPDATE_SOURCE.with(source))
  }

  @JvmStatic
  fun logRouteNotFound(project: Project, source: DjangoLivePreviewUpdateSource) {
    routeNotFound.log(project, UPDATE_SOURCE.with(source))
  }
}
