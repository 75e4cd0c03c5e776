// Stand-in for the IDE host's SettingsEditor: a component that edits settings of type S (reset from, apply to).
package com.intellij.openapi.options;

import javax.swing.JComponent;

public abstract class SettingsEditor<S> {
  private JComponent myComponent;

  protected abstract void resetEditorFrom(S s);

  protected abstract void applyEditorTo(S s) throws ConfigurationException;

  protected abstract JComponent createEditor();

  public JComponent getComponent() {
    if (myComponent == null) myComponent = createEditor();
    return myComponent;
  }

  public void resetFrom(S s) {
    getComponent();
    resetEditorFrom(s);
  }

  public void applyTo(S s) throws ConfigurationException {
    applyEditorTo(s);
  }
}
