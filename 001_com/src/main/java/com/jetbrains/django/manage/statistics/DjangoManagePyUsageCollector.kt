/*
 * Defines a counter-statistics group with one event, which records the type of each executed
 * manage.py command as an enum value.
 */
package com.jetbrains.django.manage.statistics

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.project.Project
import com.jetbrains.django.manage.DjangoManageCommandType

object DjangoManagePyUsageCollector : CounterUsagesCollector() {
  private val GROUP = EventLogGroup("django.manage.py.usage", 1)

  /**
   * The field only accepts enum constants, so the raw command name typed by the user is never
   * logged, only its mapped type.
   */
  private val COMMAND_TYPE = EventFields.Enum<DjangoManageCommandType>("command_type")
  private val COMMAND_EXECUTED_EVENT: EventId1<DjangoManageCommandType> = GROUP.registerEvent("command.executed", COMMAND_TYPE)

  override fun getGroup(): EventLogGroup = GROUP

  fun onCommandExecuted(project: Project, commandName: String) {
    // Unknown names map to OTHER.
    val commandType = DjangoManageCommandType.getCommandTypeByCommandNameOrOther(commandName)
    COMMAND_EXECUTED_EVENT.log(project, commandType)
  }
}
