// Stand-in for the IDE host's CommandProcessor: runs a command at once; when an outermost command ends, the
// CommandListener.TOPIC subscribers of the application and of the command's project are told its name (a command run
// inside another is part of it).
package com.intellij.openapi.command;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

public class CommandProcessor {
  private static final CommandProcessor INSTANCE = new CommandProcessor();
  private final ThreadLocal<Integer> myDepth = ThreadLocal.withInitial(() -> 0);

  public static CommandProcessor getInstance() {
    return INSTANCE;
  }

  public void executeCommand(Project project, Runnable command, String name, Object groupId) {
    myDepth.set(myDepth.get() + 1);
    try {
      command.run();
    }
    finally {
      myDepth.set(myDepth.get() - 1);
    }
    if (myDepth.get() > 0) return;
    CommandEvent event = new CommandEvent(name);
    ApplicationManager.getApplication().getMessageBus().syncPublisher(CommandListener.TOPIC).commandFinished(event);
    if (project != null && project.getMessageBus() != null) project.getMessageBus().syncPublisher(CommandListener.TOPIC).commandFinished(event);
  }
}
