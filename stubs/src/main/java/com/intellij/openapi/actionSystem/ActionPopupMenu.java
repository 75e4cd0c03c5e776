// Stand-in for the IDE host's ActionPopupMenu: a Swing popup of a group's actions.
package com.intellij.openapi.actionSystem;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class ActionPopupMenu {
  private final String myPlace;
  private final ActionGroup myGroup;

  public ActionPopupMenu(String place, ActionGroup group) {
    myPlace = place;
    myGroup = group;
  }

  public ActionGroup getActionGroup() {
    return myGroup;
  }

  /**
   * Takes the data context as an argument, which the IDE's getComponent does not, and updates each
   * child only once, here.
   */
  public JPopupMenu getComponent(DataContext context) {
    JPopupMenu menu = new JPopupMenu();
    for (AnAction action : myGroup.getChildren(null)) {
      AnActionEvent event = AnActionEvent.createFromDataContext(myPlace, action.getTemplatePresentation().clone(), context);
      action.update(event);
      if (!event.getPresentation().isVisible()) continue;
      JMenuItem item = new JMenuItem(event.getPresentation().getText());
      item.setEnabled(event.getPresentation().isEnabled());
      item.addActionListener(e -> action.actionPerformed(event));
      menu.add(item);
    }
    return menu;
  }
}
