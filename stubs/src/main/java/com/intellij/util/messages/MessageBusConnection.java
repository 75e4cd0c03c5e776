// Stand-in for the IDE host's MessageBusConnection: a subscriber's connection to a bus (its handlers are not called
// here; the bus calls the listeners the descriptors register).
package com.intellij.util.messages;

public class MessageBusConnection {
  public <L> void subscribe(Topic<L> topic, L handler) {
  }
}
