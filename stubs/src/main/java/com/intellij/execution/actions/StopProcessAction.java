// Stand-in for the IDE host's StopProcessAction: stops the process, enabled while it runs.
package com.intellij.execution.actions;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

public class StopProcessAction extends AnAction {
  private final ProcessHandler myProcessHandler;

  public StopProcessAction(String text, String description, ProcessHandler processHandler) {
    super(text, description, AllIcons.Actions.Suspend);
    myProcessHandler = processHandler;
  }

  @Override
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabled(!myProcessHandler.isProcessTerminated());
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    // This always destroys the process, while the host's stop detaches instead when the handler's
    // detachIsDefault is true.
    myProcessHandler.destroyProcess();
  }
}
