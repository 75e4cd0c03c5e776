// Stand-in for the host Python plug-in's AbstractPyCommonOptionsForm: the interpreter, its options and the working
// directory of a Python run configuration, as a form.
package com.jetbrains.python.run;

import javax.swing.JComponent;

public interface AbstractPyCommonOptionsForm {
  JComponent getMainPanel();

  void setAnchor(JComponent anchor);

  String getSdkHome();

  void setSdkHome(String sdkHome);

  String getInterpreterOptions();

  void setInterpreterOptions(String options);

  String getWorkingDirectory();

  void setWorkingDirectory(String directory);
}
