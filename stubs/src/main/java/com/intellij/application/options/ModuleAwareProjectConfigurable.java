// Stand-in for the IDE host's ModuleAwareProjectConfigurable: a project settings page with one part per suitable
// module (the stand-in project has at most one module, so its part is the page).
package com.intellij.application.options;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.UnnamedConfigurable;
import com.intellij.openapi.project.Project;
import java.util.ArrayList;
import java.util.List;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class ModuleAwareProjectConfigurable<T extends UnnamedConfigurable> implements Configurable {
  private final Project myProject;
  private final String myDisplayName;
  private final String myHelpTopic;
  private final List<T> myConfigurables = new ArrayList<>();

  protected ModuleAwareProjectConfigurable(Project project, String displayName, String helpTopic) {
    myProject = project;
    myDisplayName = displayName;
    myHelpTopic = helpTopic;
  }

  protected boolean isSuitableForModule(Module module) {
    return true;
  }

  protected abstract T createModuleConfigurable(Module module);

  @Override public String getDisplayName() { return myDisplayName; }

  @Override public String getHelpTopic() { return myHelpTopic; }

  /**
   * Stacks the component of every suitable module in one column. The IDE shows a single module's
   * page alone, and several modules as a list beside the selected page.
   */
  @Override
  public JComponent createComponent() {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    myConfigurables.clear();
    for (Module module : ModuleManager.getInstance(myProject).getModules()) {
      if (!isSuitableForModule(module)) continue;
      T configurable = createModuleConfigurable(module);
      myConfigurables.add(configurable);
      panel.add(configurable.createComponent());
    }
    if (myConfigurables.isEmpty()) panel.add(new JLabel("No modules"));
    return panel;
  }

  @Override
  public boolean isModified() {
    return myConfigurables.stream().anyMatch(UnnamedConfigurable::isModified);
  }

  @Override
  public void reset() {
    for (T configurable : myConfigurables) configurable.reset();
  }

  @Override
  public void apply() throws ConfigurationException {
    for (T configurable : myConfigurables) configurable.apply();
  }
}
