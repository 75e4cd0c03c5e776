// Stand-in for the IDE host's EventLogGroup: only what this plug-in calls (a group of usage events; nothing is sent).
package com.intellij.internal.statistic.eventLog

import com.intellij.internal.statistic.eventLog.events.EventField
import com.intellij.internal.statistic.eventLog.events.EventId
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.eventLog.events.VarargEventId

class EventLogGroup(val id: String, val version: Int) {
  fun registerEvent(eventId: String): EventId = EventId(eventId)
  /**
   * The field is ignored here; IntelliJ keeps it with the event.
   */
  fun <T> registerEvent(eventId: String, field: EventField<T>): EventId1<T> = EventId1(eventId)

  fun registerVarargEvent(eventId: String, vararg fields: EventField<*>): VarargEventId = VarargEventId(eventId)
}
