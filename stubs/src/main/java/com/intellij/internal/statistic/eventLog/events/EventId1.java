// Stand-in for the IDE host's EventId1: an event with one field (logging does nothing in the stand-in).
package com.intellij.internal.statistic.eventLog.events;

import com.intellij.openapi.project.Project;

public class EventId1<T> {
  private final String myId;

  public EventId1(String id) {
    myId = id;
  }

  public void log(Project project, T value) {
  }
}
