// Stand-in for the IDE host's CommandListener: only what this plug-in calls or overrides.
package com.intellij.openapi.command;

import com.intellij.util.messages.Topic;

public interface CommandListener {
  Topic<CommandListener> TOPIC = new Topic<>("command events", CommandListener.class);

  default void commandFinished(CommandEvent event) {
  }
}
