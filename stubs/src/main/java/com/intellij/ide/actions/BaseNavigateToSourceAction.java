// Stand-in for the IDE host's BaseNavigateToSourceAction: navigates to the selected element.
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.pom.Navigatable;

public class BaseNavigateToSourceAction extends AnAction {
  private final boolean myFocusEditor;

  protected BaseNavigateToSourceAction(boolean focusEditor) {
    myFocusEditor = focusEditor;
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    Navigatable[] navigatables = e.getDataContext().getData(CommonDataKeys.NAVIGATABLE_ARRAY);
    if (navigatables != null) for (Navigatable navigatable : navigatables) navigatable.navigate(myFocusEditor);
  }
}
