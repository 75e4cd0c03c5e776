/*
 * Lets the settings page edit the project's coverage options through a settings editor. The editor
 * exists only while the panel is shown, so each method does nothing until the panel is created.
 */
package com.jetbrains.python.coverage;

import com.intellij.coverage.CoverageOptions;
import com.intellij.openapi.project.Project;

import javax.swing.JComponent;

/**
 * The Python part of the Coverage settings page: the settings editor against the project's coverage options.
 */
public class PyCoverageOptions extends CoverageOptions {
  private final PyCoverageOptionsProvider myProvider;
  private PyCoverageSettingsEditor myEditor;

  public PyCoverageOptions(Project project) {
    myProvider = PyCoverageOptionsProvider.getInstance(project);
  }

  @Override
  public JComponent createOptionsPanel() {
    // A fresh editor is made each time the panel is created.
    myEditor = new PyCoverageSettingsEditor();
    return myEditor.createEditor();
  }

  @Override
  public boolean isModified() {
    // Before the panel exists there is nothing edited, so the page reports no change.
    return myEditor != null && myEditor.isModified(myProvider);
  }

  @Override
  public void apply() {
    if (myEditor != null) myEditor.apply(myProvider);
  }

  @Override
  public void reset() {
    if (myEditor != null) myEditor.reset(myProvider);
  }

  @Override
  public void disposeUIResources() {
    if (myEditor != null) myEditor.disposeEditor();
    // Clearing the field makes later isModified, apply and reset calls do nothing.
    myEditor = null;
  }
}
