// Stand-in for the IDE host's EventId: an event without fields (logging does nothing in the stand-in).
package com.intellij.internal.statistic.eventLog.events;

import com.intellij.openapi.project.Project;

public class EventId {
  private final String myId;

  public EventId(String id) {
    myId = id;
  }

  public void log(Project project) {
  }
}
