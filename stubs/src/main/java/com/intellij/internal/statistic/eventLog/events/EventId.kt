// Stand-in for the IDE host's EventId: only what this plug-in calls (a usage event without data; nothing is sent).
package com.intellij.internal.statistic.eventLog.events

import com.intellij.openapi.project.Project

class EventId(val eventId: String) {
  fun log(project: Project?) {}
}
