// Stand-in for the IDE host's EventLogGroup: a group of usage events (the stand-in sends none).
package com.intellij.internal.statistic.eventLog;

import com.intellij.internal.statistic.eventLog.events.EventField;
import com.intellij.internal.statistic.eventLog.events.EventId;
import com.intellij.internal.statistic.eventLog.events.EventId1;

public class EventLogGroup {
  private final String myId;
  private final int myVersion;

  public EventLogGroup(String id, int version) {
    myId = id;
    myVersion = version;
  }

  public String getId() {
    return myId;
  }

  public EventId registerEvent(String eventId) {
    return new EventId(eventId);
  }

  public <T> EventId1<T> registerEvent(String eventId, EventField<T> field) {
    return new EventId1<>(eventId);
  }
}
