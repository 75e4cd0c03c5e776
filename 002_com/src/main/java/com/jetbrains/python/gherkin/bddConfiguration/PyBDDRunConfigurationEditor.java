/*
 * Edits a BDD run configuration. resetEditorFrom copies the configuration into the common Python
 * options form and the two text fields, and applyEditorTo copies them back, with both fields
 * trimmed. The scenario filter is not shown, and applyEditorTo leaves it untouched.
 */
package com.jetbrains.python.gherkin.bddConfiguration;

import com.intellij.openapi.options.SettingsEditor;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.ui.FormBuilder;
import com.jetbrains.python.gherkin.PyBDDBundle;
import com.jetbrains.python.run.AbstractPyCommonOptionsForm;
import com.jetbrains.python.run.AbstractPythonRunConfiguration;
import com.jetbrains.python.run.PyCommonOptionsFormFactory;

import javax.swing.JComponent;

/**
 * Edits a BDD run configuration: the feature file or folder, the framework's arguments and the common Python options
 * (interpreter, interpreter options, working directory).
 */
final class PyBDDRunConfigurationEditor<T extends PyBDDRunConfiguration<T>> extends SettingsEditor<T> {
  private final AbstractPyCommonOptionsForm myCommonOptions;
  private final JBTextField myTarget = new JBTextField();
  private final JBTextField myArguments = new JBTextField();

  PyBDDRunConfigurationEditor(PyBDDRunConfiguration<T> configuration) {
    // The common options form is built once, from the data of the configuration given at creation.
    myCommonOptions = PyCommonOptionsFormFactory.getInstance().createForm(configuration.getCommonOptionsFormData());
  }

  @Override
  protected void resetEditorFrom(T configuration) {
    AbstractPythonRunConfiguration.copyParams(configuration, myCommonOptions);
    myTarget.setText(configuration.getTarget());
    myArguments.setText(configuration.getAdditionalArguments());
  }

  @Override
  protected void applyEditorTo(T configuration) {
    AbstractPythonRunConfiguration.copyParams(myCommonOptions, configuration);
    // Trimming makes a whitespace-only target empty, which checkConfiguration then reports as
    // missing.
    configuration.setTarget(myTarget.getText().trim());
    configuration.setAdditionalArguments(myArguments.getText().trim());
  }

  @Override
  protected JComponent createEditor() {
    return FormBuilder.createFormBuilder()
      .addLabeledComponent(PyBDDBundle.message("bdd.configuration.target"), myTarget)
      .addLabeledComponent(PyBDDBundle.message("bdd.configuration.options"), myArguments)
      .addComponent(myCommonOptions.getMainPanel())
      .getPanel();
  }
}
