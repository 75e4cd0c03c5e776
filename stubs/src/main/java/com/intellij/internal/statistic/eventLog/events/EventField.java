// Stand-in for the IDE host's EventField: a named value logged with an event.
package com.intellij.internal.statistic.eventLog.events;

public class EventField<T> {
  private final String myName;

  public EventField(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }
}
