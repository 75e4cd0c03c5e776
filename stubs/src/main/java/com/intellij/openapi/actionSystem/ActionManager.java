// Stand-in for the IDE host's ActionManager: the actions and groups of the descriptors' <actions>, toolbars and
// popup menus.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.actionSystem.impl.ActionToolbarImpl;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.extensions.impl.ExtensionComponentAdapter;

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

  /**
   * Actions are built lazily from the ACTIONS registrations and cached by id, and an entry with no
   * implementation class becomes a DefaultActionGroup of the entries that name it as their group,
   * whereas the IDE registers them all when plug-ins load.
   */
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
    return new ActionToolbarImpl(place, group, horizontal);
  }

  public ActionPopupMenu createActionPopupMenu(String place, ActionGroup group) {
    return new ActionPopupMenu(place, group);
  }
}
