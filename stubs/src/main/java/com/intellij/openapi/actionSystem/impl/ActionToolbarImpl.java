// Stand-in for the IDE host's ActionToolbarImpl: a panel with a button per action of its group.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class ActionToolbarImpl extends JPanel implements ActionToolbar {
  private final ActionGroup myGroup;
  private JComponent myTarget;

  /**
   * Buttons are made once, from the children's template presentations, and update is never called,
   * so visibility and enabled state are not applied, unlike the IDE's toolbar, which updates its
   * actions.
   */
  public ActionToolbarImpl(String place, ActionGroup group, boolean horizontal) {
    myGroup = group;
    setLayout(new BoxLayout(this, horizontal ? BoxLayout.X_AXIS : BoxLayout.Y_AXIS));
    for (AnAction action : group.getChildren(null)) {
      if (action instanceof com.intellij.openapi.actionSystem.ex.CustomComponentAction custom) {
        add(custom.createCustomComponent(action.getTemplatePresentation(), place));
        continue;
      }
      JButton button = new JButton(action.getTemplatePresentation().getIcon());
      button.setToolTipText(action.getTemplateText());
      button.addActionListener(e -> action.actionPerformed(
        AnActionEvent.createFromDataContext(place, action.getTemplatePresentation().clone(),
                                                 myTarget == null ? DataContext.EMPTY_CONTEXT : com.intellij.ide.DataManager.getInstance().getDataContext(myTarget))));
      add(button);
    }
  }

  @Override public JComponent getComponent() { return this; }

  @Override public ActionGroup getActionGroup() { return myGroup; }

  /** Actions are performed with the target component's data (its and its parents' data providers). */
  @Override public void setTargetComponent(JComponent component) { myTarget = component; }

  @Override public JComponent getTargetComponent() { return myTarget; }
}
