// Stand-in for the IDE host's FacetEditorTab: one tab of a facet's settings.
package com.intellij.facet.ui;

import javax.swing.JComponent;

public abstract class FacetEditorTab {
  public abstract String getDisplayName();

  public abstract JComponent createComponent();

  public abstract boolean isModified();

  public void apply() throws com.intellij.openapi.options.ConfigurationException {
  }

  public void reset() {
  }

  public void disposeUIResources() {
  }

  public String getHelpTopic() {
    return null;
  }
}
