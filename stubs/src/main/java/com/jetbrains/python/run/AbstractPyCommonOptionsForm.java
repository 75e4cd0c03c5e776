// Stand-in for the host Python plug-in's AbstractPyCommonOptionsForm: interpreter, interpreter options and working
// directory fields of a Python run configuration's editor.
package com.jetbrains.python.run;

import com.intellij.ui.components.JBTextField;
import com.intellij.util.ui.FormBuilder;
import javax.swing.JComponent;

public class AbstractPyCommonOptionsForm {
  private final JBTextField myInterpreter = new JBTextField();
  private final JBTextField myInterpreterOptions = new JBTextField();
  private final JBTextField myWorkingDirectory = new JBTextField();
  /**
   * This stub's form has only these three fields, while the plug-in's form also holds the
   * environment variables and the module and path options of the run.
   */
  private final JComponent myMainPanel = FormBuilder.createFormBuilder()
    .addLabeledComponent("Python interpreter:", myInterpreter)
    .addLabeledComponent("Interpreter options:", myInterpreterOptions)
    .addLabeledComponent("Working directory:", myWorkingDirectory)
    .getPanel();

  public JComponent getMainPanel() { return myMainPanel; }

  /**
   * The anchor is always null here and setAnchor ignores its argument, so no label alignment with
   * other forms takes place, unlike the plug-in's form.
   */
  public JComponent getAnchor() { return null; }

  public String getSdkHome() { return blankToNull(myInterpreter.getText()); }

  public void setSdkHome(String home) { myInterpreter.setText(home); }

  public String getInterpreterOptions() { return myInterpreterOptions.getText(); }

  public void setInterpreterOptions(String options) { myInterpreterOptions.setText(options); }

  public String getWorkingDirectory() { return blankToNull(myWorkingDirectory.getText()); }

  public void setWorkingDirectory(String directory) { myWorkingDirectory.setText(directory); }

  private static String blankToNull(String text) {
    return text == null || text.isBlank() ? null : text;
  }

  public void setAnchor(JComponent anchor) {
  }
}
