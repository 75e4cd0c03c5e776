// Stand-in for the IDE host's EventPair: only what this plug-in calls (a field and its value).
package com.intellij.internal.statistic.eventLog.events

class EventPair<T>(val field: EventField<T>, val data: T)
