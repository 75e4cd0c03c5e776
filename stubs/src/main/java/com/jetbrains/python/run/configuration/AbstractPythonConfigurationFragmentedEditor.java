// Stand-in for the host Python plug-in's AbstractPythonConfigurationFragmentedEditor: a settings editor made of the
// fragments the subclass adds, laid out one under another; only what this plug-in calls.
package com.jetbrains.python.run.configuration;

import com.intellij.execution.ui.SettingsEditorFragment;
import com.intellij.openapi.options.SettingsEditor;
import com.jetbrains.python.run.AbstractPythonRunConfiguration;

import java.util.ArrayList;
import java.util.List;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class AbstractPythonConfigurationFragmentedEditor<T extends AbstractPythonRunConfiguration<?>> extends SettingsEditor<T> {
  private final T myRunConfiguration;
  private final List<SettingsEditorFragment<T, ?>> myFragments = new ArrayList<>();

  protected AbstractPythonConfigurationFragmentedEditor(T runConfiguration) {
    myRunConfiguration = runConfiguration;
  }

  protected T getRunConfiguration() { return myRunConfiguration; }

  protected void customizeFragments(List<SettingsEditorFragment<T, ?>> fragments) {
  }

  protected void addToFragmentsBeforeEditors(List<SettingsEditorFragment<T, ?>> fragments, SettingsEditorFragment<T, ?> fragment) {
    fragments.add(0, fragment);
  }

  protected void addSingleSelectionListeners(List<SettingsEditorFragment<T, ?>> fragments) {
  }

  /**
   * Lays every fragment out as a label over its component, all visible, with no options menu for
   * hiding or adding fragments as the platform's fragmented editors have.
   */
  @Override
  protected JComponent createEditor() {
    customizeFragments(myFragments);
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    for (SettingsEditorFragment<T, ?> fragment : myFragments) {
      panel.add(new JLabel(fragment.getName()));
      panel.add(fragment.component());
    }
    return panel;
  }

  @Override
  protected void resetEditorFrom(T settings) {
    for (SettingsEditorFragment<T, ?> fragment : myFragments) fragment.resetFrom(settings);
  }

  @Override
  protected void applyEditorTo(T settings) {
    for (SettingsEditorFragment<T, ?> fragment : myFragments) {
      if (fragment.isSelected()) fragment.applyTo(settings);
    }
  }
}
