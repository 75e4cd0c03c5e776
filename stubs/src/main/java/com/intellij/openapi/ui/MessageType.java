// Stand-in for the IDE host's MessageType: the kind of a balloon message.
package com.intellij.openapi.ui;

public final class MessageType {
  public static final MessageType INFO = new MessageType();
  public static final MessageType WARNING = new MessageType();
  public static final MessageType ERROR = new MessageType();

  private MessageType() {
  }
}
