// Stand-in for the IDE host's run-tab CloseAction: removes the tab.
package com.intellij.execution.ui.actions;

import com.intellij.execution.Executor;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;

public class CloseAction extends AnAction {
  private final Executor myExecutor;
  private final RunContentDescriptor myDescriptor;
  private final Project myProject;

  public CloseAction(Executor executor, RunContentDescriptor descriptor, Project project) {
    super("Close", "Close the tab", AllIcons.Actions.Cancel);
    myExecutor = executor;
    myDescriptor = descriptor;
    myProject = project;
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    RunContentManager.getInstance(myProject).removeRunContent(myExecutor, myDescriptor);
  }
}
