/*
 * Counts how people use the Django structure tree: expanding and collapsing nodes, jumping from a
 * node to its sources, and changing how the tree is grouped. Each public method logs one event
 * from a single event log group, passing the project and, for the two events that carry a field,
 * the chosen enum value.
 */
package com.jetbrains.django.structure.statistics

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.project.Project
import com.jetbrains.django.structure.data.DjangoComponentType
import com.jetbrains.django.structure.model.DjangoStructureGroupType

object DjangoStructureUsageCollector : CounterUsagesCollector() {
  override fun getGroup(): EventLogGroup = GROUP

  /**
   * Version 2 of the group id. This property must stay above the event declarations, because
   * object properties initialize in order and each registerEvent call reads GROUP.
   */
  private val GROUP = EventLogGroup("django.structure.usage", 2)

  private val NODE_EXPANDED_EVENT = GROUP.registerEvent("tree.node.expanded")
  private val NODE_COLLAPSED_EVENT = GROUP.registerEvent("tree.node.collapsed")

  private val COMPONENT_TYPE = EventFields.Enum<DjangoComponentType>("component_type")
  /**
   * The component type field records which kind of Django component the user navigated to.
   */
  private val NODE_NAVIGATE_TO_SOURCES_EVENT = GROUP.registerEvent("tree.node.navigate.to.sources", COMPONENT_TYPE)

  private val GROUP_TYPE = EventFields.Enum<DjangoStructureGroupType>("group_type")
  /**
   * Logged with the grouping the user switched to, stored as the enum constant.
   */
  private val GROUP_TYPE_CHANGED_EVENT = GROUP.registerEvent("tree.group.by.changed", GROUP_TYPE)

  fun onAnyNodeExpanded(project: Project) {
    NODE_EXPANDED_EVENT.log(project)
  }

  fun onAnyNodeCollapsed(project: Project) {
    NODE_COLLAPSED_EVENT.log(project)
  }

  fun onNavigateToSources(project: Project, componentType: DjangoComponentType) {
    NODE_NAVIGATE_TO_SOURCES_EVENT.log(project, componentType)
  }

  internal fun onGroupTypeChanged(project: Project, groupType: DjangoStructureGroupType) {
    GROUP_TYPE_CHANGED_EVENT.log(project, groupType)
  }
}
