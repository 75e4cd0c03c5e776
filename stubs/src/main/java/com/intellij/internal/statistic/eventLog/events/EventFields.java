// Stand-in for the IDE host's EventFields: only what this plug-in calls.
package com.intellij.internal.statistic.eventLog.events;

public final class EventFields {
  private EventFields() {
  }

  public static <T extends java.lang.Enum<T>> EventField<T> Enum(String name) {
    return new EventField<>(name);
  }
}
