/*
 * Settings editor for the debug server configuration, delegating all UI to one form that itself
 * implements the parameter interface. Reset copies the configuration into the form and apply
 * copies the form back, both through copyParams, so both directions carry the same fields.
 */
package com.jetbrains.python.debugger.remote;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class PyRemoteDebugConfigurationEditor extends SettingsEditor<PyRemoteDebugConfiguration> {

  protected PyRemoteDebugConfigurationForm myForm;

  public PyRemoteDebugConfigurationEditor(final Project project, final PyRemoteDebugConfiguration remoteDebugConfiguration) {
    super();
    // The form is created once per editor and reused for every reset and apply.
    myForm = new PyRemoteDebugConfigurationForm(project, remoteDebugConfiguration);
  }

  @Override
  protected void resetEditorFrom(@NotNull final PyRemoteDebugConfiguration config) {
   PyRemoteDebugConfiguration.copyParams(config, myForm);
  }

  @Override
  protected void applyEditorTo(@NotNull final PyRemoteDebugConfiguration config) throws ConfigurationException {
    PyRemoteDebugConfiguration.copyParams( myForm, config);
  }

  @NotNull
  @Override
  protected JComponent createEditor() {
    // The same panel instance is returned, so the form's state persists across resets.
    return myForm.getPanel();

  }
}
