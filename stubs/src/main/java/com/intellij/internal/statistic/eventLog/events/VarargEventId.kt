// Stand-in for the IDE host's VarargEventId: only what this plug-in calls (a usage event with data; nothing is sent).
package com.intellij.internal.statistic.eventLog.events

import com.intellij.openapi.project.Project

class VarargEventId(val eventId: String) {
  fun log(project: Project?, vararg pairs: EventPair<*>) {}
}
