// Stand-in for the IDE host's CredentialsEditor: the panel that edits one kind of remote credentials.
package com.intellij.remote.ext;

import com.intellij.openapi.ui.ValidationInfo;
import javax.swing.JPanel;

public interface CredentialsEditor<T> {
  String getName();

  JPanel getMainPanel();

  void onSelected();

  ValidationInfo validate();

  String validateFinal(java.util.function.Supplier<?> supplier, java.util.function.Consumer<String> helpersPathUpdateCallback);

  void saveCredentials(T credentials);

  void init(T credentials);
}
