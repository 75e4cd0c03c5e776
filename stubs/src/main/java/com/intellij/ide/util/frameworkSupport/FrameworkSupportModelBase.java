// Stand-in for the IDE host's FrameworkSupportModelBase: the selected frameworks of a wizard, telling the listeners
// when one is selected or unselected.
package com.intellij.ide.util.frameworkSupport;

import com.intellij.ide.util.projectWizard.ModuleBuilder;
import com.intellij.openapi.project.Project;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FrameworkSupportModelBase implements FrameworkSupportModel {
  private final Project myProject;
  private final ModuleBuilder myModuleBuilder;
  private final Set<String> mySelected = new HashSet<>();
  private final List<FrameworkSupportModelListener> myListeners = new ArrayList<>();

  public FrameworkSupportModelBase(Project project, ModuleBuilder builder) {
    myProject = project;
    myModuleBuilder = builder;
  }

  @Override public Project getProject() { return myProject; }

  @Override public ModuleBuilder getModuleBuilder() { return myModuleBuilder; }

  @Override
  public boolean isFrameworkSelected(String providerId) {
    return mySelected.contains(providerId);
  }

  @Override
  public void addFrameworkListener(FrameworkSupportModelListener listener) {
    myListeners.add(listener);
  }

  /** The framework's check box in the wizard. */
  public void setFrameworkComponentEnabled(FrameworkSupportProvider provider, boolean selected) {
    if (selected ? mySelected.add(provider.getId()) : mySelected.remove(provider.getId())) {
      for (FrameworkSupportModelListener listener : myListeners) {
        if (selected) listener.frameworkSelected(provider);
        else listener.frameworkUnselected(provider);
      }
    }
  }
}
