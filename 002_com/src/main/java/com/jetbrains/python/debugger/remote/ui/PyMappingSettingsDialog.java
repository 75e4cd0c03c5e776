/*
 * Shows a PyRemoteMappingSettingsPanel in a dialog. The constructor fills the panel with the given
 * settings, and getMappingSettings builds fresh settings from the panel's current contents.
 */
package com.jetbrains.python.debugger.remote.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.util.PathMappingSettings;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class PyMappingSettingsDialog extends DialogWrapper
{
  private final PyRemoteMappingSettingsPanel mySettingsPanel;

  public PyMappingSettingsDialog(@NotNull final Project project, PathMappingSettings mappingSettings)
  {
    super(project, false);
    mySettingsPanel = new PyRemoteMappingSettingsPanel(project);
    mySettingsPanel.setMappingSettings(mappingSettings);
    setTitle("Edit Path Mappings");
    // init runs only once the panel exists and is filled, because createCenterPanel hands that
    // panel to the dialog.
    init();
  }

  @Override
  protected JComponent createCenterPanel() {
    return mySettingsPanel;
  }

  public PathMappingSettings getMappingSettings() {
    return mySettingsPanel.getMappingSettings();
  }
}
