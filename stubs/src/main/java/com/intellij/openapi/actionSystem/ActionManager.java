// Stand-in for the IDE host's ActionManager: the actions and groups of the descriptors' <actions>, and toolbars
// as plain panels of buttons.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.extensions.impl.ExtensionComponentAdapter;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import java.util.HashMap;
import java.util.Map;

public class ActionManager {
  /** Where the stand-in descriptor loader registers each &lt;action&gt; and &lt;group&gt; (attribute group: its parent). */
  public static final ExtensionPointName<AnAction> ACTIONS = ExtensionPointName.create("com.intellij.actions");
  private static final ActionManager INSTANCE = new ActionManager();
  private final Map<String, AnAction> myActions = new HashMap<>();

  public static ActionManager getInstance() {
    return INSTANCE;
  }

  public synchronized AnAction getAction(String id) {
    AnAction action = myActions.get(id);
    if (action != null) return action;
    for (ExtensionComponentAdapter<AnAction> adapter : ACTIONS.getRegistrations()) {
      if (!id.equals(adapter.getAttribute("id"))) continue;
      if (adapter.getImplementationClassName() != null) {
        action = adapter.getInstance();
        action.getTemplatePresentation().setText(adapter.getAttribute("text"));
      }
      else {
        DefaultActionGroup group = new DefaultActionGroup(adapter.getAttribute("text"));
        for (ExtensionComponentAdapter<AnAction> child : ACTIONS.getRegistrations()) {
          if (id.equals(child.getAttribute("group"))) group.add(getAction(child.getAttribute("id")));
        }
        action = group;
      }
      myActions.put(id, action);
    }
    return action;
  }

  public ActionToolbar createActionToolbar(String place, ActionGroup group, boolean horizontal) {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, horizontal ? BoxLayout.X_AXIS : BoxLayout.Y_AXIS));
    for (AnAction action : group.getChildren(null)) {
      JButton button = new JButton(action.getTemplatePresentation().getIcon());
      button.setToolTipText(action.getTemplateText());
      button.addActionListener(e -> action.actionPerformed(
        AnActionEvent.createFromDataContext(place, action.getTemplatePresentation().clone(), DataContext.EMPTY_CONTEXT)));
      panel.add(button);
    }
    return new ActionToolbar() {
      @Override public JComponent getComponent() { return panel; }

      @Override public ActionGroup getActionGroup() { return group; }

      @Override public void setTargetComponent(JComponent component) { }
    };
  }

  public ActionPopupMenu createActionPopupMenu(String place, ActionGroup group) {
    return new ActionPopupMenu(place, group);
  }
}
