// Stand-in for the IDE host's MessageBusConnection: listeners subscribed in code (the stand-in's publishers call only
// the listeners the descriptors register, so these are not called).
package com.intellij.util.messages;

public class MessageBusConnection {
  public <L> void subscribe(Topic<L> topic, L handler) {
  }

  public void disconnect() {
  }
}
