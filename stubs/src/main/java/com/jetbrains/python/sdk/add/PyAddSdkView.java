// Stand-in for the host Python plug-in's PyAddSdkView: one page (or wizard) of the add-interpreter dialog.
package com.jetbrains.python.sdk.add;

import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.ValidationInfo;
import java.awt.Component;
import java.util.List;
import java.util.Map;
import javax.swing.Icon;

public interface PyAddSdkView {
  String getPanelName();

  Icon getIcon();

  Map<PyAddSdkDialogFlowAction, Boolean> getActions();

  Component getComponent();

  Sdk getOrCreateSdk();

  void onSelected();

  void previous();

  void next();

  void complete();

  List<ValidationInfo> validateAll();

  void addStateListener(PyAddSdkStateListener listener);
}
