/*
 * Settings tab that shows an AppEngineSettingsPanel for one facet configuration. isModified, apply
 * and reset all pass the configuration to the panel, which compares, writes or reloads its fields
 * against it. The panel is built once in the constructor and reused by every createComponent call.
 */
package com.jetbrains.appengine.facet;

import com.intellij.facet.ui.FacetEditorTab;
import com.intellij.util.ui.JBUI;
import com.jetbrains.appengine.ui.AppEngineBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class AppEngineFacetTab extends FacetEditorTab {
  private final AppEngineFacetConfiguration myConfig;
  private final AppEngineSettingsPanel myPanel;

  public AppEngineFacetTab(final AppEngineFacetConfiguration config) {
    myConfig = config;
    myPanel = new AppEngineSettingsPanel();
  }

  @Nls
  public String getDisplayName() {
    return AppEngineBundle.message("app-engine");
  }

  @NotNull
  public JComponent createComponent() {
    final JPanel panel = new JPanel(new BorderLayout());
    panel.add(myPanel, BorderLayout.CENTER);
    // Border of 5 at the top and 10 on the other three sides.
    panel.setBorder(JBUI.Borders.empty(5, 10, 10, 10));

    return panel;
  }

  public boolean isModified() {
    return myPanel.isModified(myConfig);
  }

  public void apply() {
    myPanel.apply(myConfig);
  }

  public void reset() {
    myPanel.reset(myConfig);
  }

  /**
   * Nothing to release; the panel lives as long as the tab.
   */
  public void disposeUIResources() {
  }

  @Override
  public String getHelpTopic() {
    return "reference.settings.google_app_engine";
  }
}
