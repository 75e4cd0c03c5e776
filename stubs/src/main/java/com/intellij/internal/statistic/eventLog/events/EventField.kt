// Stand-in for the IDE host's EventField: only what this plug-in calls (a named datum of a usage event).
package com.intellij.internal.statistic.eventLog.events

abstract class EventField<T>(val name: String) {
  fun with(data: T): EventPair<T> = EventPair(this, data)
}
