// Stand-in for the IDE host's ToolWindowManager: the project's tool windows, made on first use from the registered
// factories (com.intellij.toolWindow, attributes id and factoryClass).
package com.intellij.openapi.wm;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.extensions.impl.ExtensionComponentAdapter;
import com.intellij.openapi.project.Project;
import com.intellij.ui.content.ContentManager;

import java.util.HashMap;
import java.util.Map;
import javax.swing.JComponent;

public final class ToolWindowManager {
  private static final Map<Project, ToolWindowManager> INSTANCES = new HashMap<>();
  private final Project myProject;
  private final Map<String, ToolWindow> myToolWindows = new HashMap<>();

  private ToolWindowManager(Project project) {
    myProject = project;
  }

  public static synchronized ToolWindowManager getInstance(Project project) {
    return INSTANCES.computeIfAbsent(project, ToolWindowManager::new);
  }

  public void invokeLater(Runnable runnable) {
    javax.swing.SwingUtilities.invokeLater(runnable);
  }

  public synchronized ToolWindow getToolWindow(String id) {
    ToolWindow existing = myToolWindows.get(id);
    if (existing != null) return existing;
    for (ExtensionComponentAdapter<ToolWindowFactory> registration :
      new ExtensionPointName<ToolWindowFactory>("com.intellij.toolWindow").getRegistrations()) {
      if (!id.equals(registration.getAttribute("id"))) continue;
      ContentManager contents = new ContentManager();
      ToolWindow toolWindow = new ToolWindow() {
        @Override public String getId() { return id; }
        @Override public ContentManager getContentManager() { return contents; }
        @Override public JComponent getComponent() { return contents.getComponent(); }

        @Override public Project getProject() { return myProject; }
      };
      // The factory fills the window as soon as it is first looked up, while the IDE waits until
      // the window is first shown.
      ToolWindowFactory factory = registration.createInstance(myProject);
      factory.init(toolWindow);
      factory.createToolWindowContent(myProject, toolWindow);
      myToolWindows.put(id, toolWindow);
      return toolWindow;
    }
    return null;
  }
}
