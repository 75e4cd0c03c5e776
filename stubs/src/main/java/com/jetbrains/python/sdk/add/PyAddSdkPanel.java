// Stand-in for the host Python plug-in's PyAddSdkPanel: a single-page add-interpreter view that is its own component.
package com.jetbrains.python.sdk.add;

import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.ValidationInfo;
import java.awt.Component;
import java.util.List;
import java.util.Map;
import javax.swing.Icon;
import javax.swing.JPanel;

public abstract class PyAddSdkPanel extends JPanel implements PyAddSdkView {
  @Override
  public Map<PyAddSdkDialogFlowAction, Boolean> getActions() {
    return Map.of(PyAddSdkDialogFlowAction.OK, true);
  }

  @Override
  public Component getComponent() {
    return this;
  }

  public Sdk getSdk() {
    return null;
  }

  @Override
  public Sdk getOrCreateSdk() {
    return getSdk();
  }

  @Override
  public Icon getIcon() {
    return null;
  }

  @Override
  public void onSelected() {
  }

  @Override
  public void previous() {
    throw new UnsupportedOperationException();
  }

  @Override
  public void next() {
    throw new UnsupportedOperationException();
  }

  @Override
  public void complete() {
  }

  @Override
  public List<ValidationInfo> validateAll() {
    return List.of();
  }

  @Override
  public void addStateListener(PyAddSdkStateListener listener) {
  }
}
