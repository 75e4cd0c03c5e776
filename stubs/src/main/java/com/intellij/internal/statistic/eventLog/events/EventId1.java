// Stand-in for the IDE host's EventId1: an event with one field (nothing is sent; the stand-in keeps what was logged
// in memory, "<event id> <value>" per event, for the host example and tests).
package com.intellij.internal.statistic.eventLog.events;

import com.intellij.openapi.project.Project;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventId1<T> {
  private static final List<String> ourLogged = new CopyOnWriteArrayList<>();

  private final String myId;

  public EventId1(String id) {
    myId = id;
  }

  public void log(Project project, T value) {
    ourLogged.add(myId + " " + value);
  }

  /** The events logged so far. */
  public static List<String> getLogged() {
    return ourLogged;
  }
}
