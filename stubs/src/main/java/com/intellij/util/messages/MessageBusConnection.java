// Stand-in for the IDE host's MessageBusConnection: a subscriber's connection to a bus; the bus's publishers call the
// handlers subscribed through it until it is disconnected.
package com.intellij.util.messages;

public class MessageBusConnection {
  private final MessageBus myBus;

  MessageBusConnection(MessageBus bus) {
    myBus = bus;
  }

  public <L> void subscribe(Topic<L> topic, L handler) {
    myBus.subscribe(this, topic, handler);
  }

  public void disconnect() {
    myBus.disconnect(this);
  }
}
