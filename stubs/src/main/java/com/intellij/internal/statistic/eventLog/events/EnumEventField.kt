// Stand-in for the IDE host's EnumEventField: only what this plug-in calls (an enum datum of a usage event).
package com.intellij.internal.statistic.eventLog.events

class EnumEventField<T : Enum<*>>(name: String, val enumClass: Class<T>, val transform: (T) -> String) : EventField<T>(name)
