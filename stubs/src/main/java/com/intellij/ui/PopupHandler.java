// Stand-in for the IDE host's PopupHandler: a right click shows the action group as a popup, the component
// (when a DataProvider) giving the data.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataProvider;

import javax.swing.JComponent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public final class PopupHandler {
  public static MouseAdapter installPopupMenu(JComponent component, String groupId, String place) {
    MouseAdapter handler = new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        if (!e.isPopupTrigger()) return;
        ActionGroup group = (ActionGroup)ActionManager.getInstance().getAction(groupId);
        DataContext context = component instanceof DataProvider ? ((DataProvider)component)::getData : DataContext.EMPTY_CONTEXT;
        ActionManager.getInstance().createActionPopupMenu(place, group).getComponent(context).show(component, e.getX(), e.getY());
      }
    };
    component.addMouseListener(handler);
    return handler;
  }
}
