// Stand-in for the IDE host's EventFields: only what this plug-in calls.
package com.intellij.internal.statistic.eventLog.events

object EventFields {
  @JvmField
  val defaultEnumTransform: (Any) -> String = { it.toString() }

  /**
   * A plain field here, not IntelliJ's EnumEventField.
   */
  fun <T : kotlin.Enum<*>> Enum(name: String): EventField<T> = object : EventField<T>(name) {}
}
