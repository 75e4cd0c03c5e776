// Stand-in for the host Python plug-in's PyCommonOptionsFormFactory: makes the common options form (plain fields for
// the interpreter, its options and the working directory).
package com.jetbrains.python.run;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PyCommonOptionsFormFactory {
  private static final PyCommonOptionsFormFactory INSTANCE = new PyCommonOptionsFormFactory();

  public static PyCommonOptionsFormFactory getInstance() {
    return INSTANCE;
  }

  public AbstractPyCommonOptionsForm createForm(AbstractPythonRunConfiguration<?> data) {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    JTextField sdkHome = new JTextField(data.getSdkHome());
    JTextField options = new JTextField(data.getInterpreterOptions());
    JTextField workingDirectory = new JTextField(data.getWorkingDirectory());
    panel.add(new JLabel("Python interpreter:"));
    panel.add(sdkHome);
    panel.add(new JLabel("Interpreter options:"));
    panel.add(options);
    panel.add(new JLabel("Working directory:"));
    panel.add(workingDirectory);
    return new AbstractPyCommonOptionsForm() {
      @Override public JComponent getMainPanel() { return panel; }

      // The anchor is ignored in this stub, while the plug-in's form lines its labels up with the
      // given anchor component.
      @Override public void setAnchor(JComponent anchor) { }

      @Override public String getSdkHome() { return sdkHome.getText(); }

      @Override public void setSdkHome(String value) { sdkHome.setText(value); }

      @Override public String getInterpreterOptions() { return options.getText(); }

      @Override public void setInterpreterOptions(String value) { options.setText(value); }

      @Override public String getWorkingDirectory() { return workingDirectory.getText(); }

      @Override public void setWorkingDirectory(String value) { workingDirectory.setText(value); }
    };
  }

  public AbstractPyCommonOptionsForm createForm(PyCommonOptionsFormData data) {
    return new AbstractPyCommonOptionsForm();
  }
}
