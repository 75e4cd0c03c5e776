// Stand-in for the IDE host's ModDisplayMessage: only what this plug-in calls (a message shown instead of a change).
package com.intellij.modcommand;

public record ModDisplayMessage(String messageText, MessageKind kind) implements ModCommand {
  public enum MessageKind { INFORMATION, ERROR }
}
