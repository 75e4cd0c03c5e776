/*
 * Shows a single "Django" tab in the facet settings. It wraps a DjangoSettingsPanel in padding and
 * passes isModified, apply and reset to it together with the configuration given at construction,
 * so the panel reads from and writes to that shared DjangoFacetConfiguration.
 */
package com.jetbrains.django.facet;

import com.intellij.facet.ui.FacetEditorContext;
import com.intellij.facet.ui.FacetEditorTab;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class DjangoFacetTab extends FacetEditorTab {

  private final DjangoSettingsPanel myPanel;
  private final DjangoFacetConfiguration myConfig;

  public DjangoFacetTab(DjangoFacetConfiguration config, FacetEditorContext facetEditorContext) {
    myConfig = config;

    myPanel = new DjangoSettingsPanel(facetEditorContext.getProject());
  }

  @Nls
  public String getDisplayName() {
    return "Django";
  }

  @NotNull
  public JComponent createComponent() {
    final JPanel panel = new JPanel(new BorderLayout());
    panel.add(myPanel, BorderLayout.CENTER);
    // Padding is 5 on top and 10 on the left, bottom and right, scaled by JBUI.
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

  public void disposeUIResources() {
  }

  public String getHelpTopic() {
    return "django_support";
  }
}
