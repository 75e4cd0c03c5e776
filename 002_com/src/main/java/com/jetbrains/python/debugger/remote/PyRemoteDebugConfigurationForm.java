/*
 * Builds the Swing editor for a remote debug server's settings and keeps a read-only preview of
 * the Python snippet (import pydevd plus a settrace call) in step with the fields. The constructor
 * lays out the widgets and attaches listeners that regenerate the preview on every edit of the
 * host or port and every check box click. Only then does it run copyParams, so values set through
 * this form's setters already refresh the preview. The path mappings live in a field rather than a
 * widget: the mappings dialog replaces them, and a label shows how many there are.
 */
package com.jetbrains.python.debugger.remote;

import com.intellij.openapi.project.Project;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.ui.FormBuilder;
import com.jetbrains.python.debugger.remote.ui.PyMappingSettingsDialog;
import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The editor form of a Python debug server: host and port the IDE listens on, path mappings, output redirection and
 * suspending after connect, with the {@code pydevd.settrace(...)} line to paste into the remote script.
 */
public class PyRemoteDebugConfigurationForm implements PyRemoteDebugConfigurationParams {
  private final Project myProject;
  private final JPanel myPanel = new JPanel(new BorderLayout());
  private final JTextField myHostField = new JTextField(20);
  private final JTextField myPortField = new JTextField(6);
  private final JCheckBox myRedirectOutputCheckBox = new JCheckBox("Redirect output to console");
  private final JCheckBox mySuspendCheckBox = new JCheckBox("Suspend after connect");
  private final JLabel myMappingsLabel = new JLabel();
  private final JTextArea mySettracePreview = new JTextArea(3, 60);
  /**
   * Replaced as a whole by setMappingSettings, including by the dialog's result, and may become
   * null after setMappingSettings(null); the getter returns this same reference.
   */
  private PathMappingSettings myMappingSettings = new PathMappingSettings();

  public PyRemoteDebugConfigurationForm(Project project, PyRemoteDebugConfiguration configuration) {
    myProject = project;
    JButton editMappings = new JButton("Edit...");
    editMappings.addActionListener(e -> {
      PyMappingSettingsDialog dialog = new PyMappingSettingsDialog(myProject, myMappingSettings);
      // The dialog starts from the current settings, and its result is taken only when showAndGet
      // reports the dialog was confirmed; cancelling leaves the mappings as they were.
      if (dialog.showAndGet()) setMappingSettings(dialog.getMappingSettings());
    });
    JPanel mappings = new JPanel(new BorderLayout());
    mappings.add(myMappingsLabel, BorderLayout.CENTER);
    mappings.add(editMappings, BorderLayout.EAST);
    // Shown only for copying; its text is always rewritten by updateSettracePreview, so user edits
    // would not survive anyway.
    mySettracePreview.setEditable(false);
    myPanel.add(FormBuilder.createFormBuilder()
                  .addLabeledComponent("IDE host name:", myHostField)
                  .addLabeledComponent("Port:", myPortField)
                  .addLabeledComponent("Path mappings:", mappings)
                  .addComponent(myRedirectOutputCheckBox)
                  .addComponent(mySuspendCheckBox)
                  .addComponent(new JLabel("Add the following code to the script you want to debug:"))
                  .addComponent(mySettracePreview)
                  .getPanel(), BorderLayout.NORTH);
    // All three document event kinds regenerate the preview, so typing and programmatic setText
    // calls (from setHost and setPort) both keep it current.
    DocumentListener textChanged = new DocumentListener() {
      @Override public void insertUpdate(DocumentEvent e) { updateSettracePreview(); }
      @Override public void removeUpdate(DocumentEvent e) { updateSettracePreview(); }
      @Override public void changedUpdate(DocumentEvent e) { updateSettracePreview(); }
    };
    myHostField.getDocument().addDocumentListener(textChanged);
    myPortField.getDocument().addDocumentListener(textChanged);
    ActionListener toggled = e -> updateSettracePreview();
    myRedirectOutputCheckBox.addActionListener(toggled);
    mySuspendCheckBox.addActionListener(toggled);
    // Runs after every listener is registered, so values pushed through this form's setters
    // already produce a preview.
    PyRemoteDebugConfiguration.copyParams(configuration, this);
  }

  public JComponent getPanel() {
    return myPanel;
  }

  /** The line to paste into the remote script, e.g. {@code pydevd.settrace('localhost', port=5678, ...)}. */
  public String getSettracePreview() {
    return mySettracePreview.getText();
  }

  /**
   * {@code pydevd.settrace('<host>', port=<port>, stdoutToServer=<redirect>, stderrToServer=<redirect>, suspend=<suspend>)}.
   */
  public static String getSettraceCallText(String host, int port, boolean redirectOutput, boolean suspend) {
    // The same flag feeds both stdoutToServer and stderrToServer, and the host is inserted
    // verbatim between single quotes; for example ("localhost", 5678, true, false) gives
    // pydevd.settrace('localhost', port=5678, stdoutToServer=True, stderrToServer=True,
    // suspend=False).
    String redirect = pythonBoolean(redirectOutput);
    return "pydevd.settrace('" + host + "', port=" + port + ", stdoutToServer=" + redirect + ", stderrToServer=" + redirect +
           ", suspend=" + pythonBoolean(suspend) + ")";
  }

  /**
   * Python's literals are capitalized, whereas Java's lowercase true and false would not be valid
   * Python.
   */
  private static String pythonBoolean(boolean value) {
    return value ? "True" : "False";
  }

  private void updateSettracePreview() {
    // Reads the values back through the getters, so the preview shows the trimmed host and the
    // port as textToPort interprets it, not the raw field text.
    mySettracePreview.setText("import pydevd\n" + getSettraceCallText(getHost(), getPort(), isRedirectOutput(), isSuspendAfterConnect()));
  }

  @Override
  public String getHost() {
    return myHostField.getText().trim();
  }

  @Override
  public void setHost(String host) {
    // A null host is shown as localhost.
    myHostField.setText(host == null ? "localhost" : host);
  }

  @Override
  public int getPort() {
    return PyRemoteDebugConfiguration.textToPort(myPortField.getText().trim());
  }

  @Override
  public void setPort(int port) {
    myPortField.setText(String.valueOf(port));
  }

  @Override
  public PathMappingSettings getMappingSettings() {
    return myMappingSettings;
  }

  @Override
  public void setMappingSettings(PathMappingSettings mappingSettings) {
    myMappingSettings = mappingSettings;
    // A null settings object counts as zero mappings; for example, three mappings display "3
    // mapping(s)", and none display "<no mappings>".
    int count = mappingSettings == null ? 0 : mappingSettings.getPathMappings().size();
    myMappingsLabel.setText(count == 0 ? "<no mappings>" : count + " mapping(s)");
  }

  @Override
  public boolean isRedirectOutput() {
    return myRedirectOutputCheckBox.isSelected();
  }

  @Override
  public void setRedirectOutput(boolean redirectOutput) {
    myRedirectOutputCheckBox.setSelected(redirectOutput);
    // setSelected does not fire action listeners, so the preview has to be refreshed explicitly
    // here and in setSuspendAfterConnect.
    updateSettracePreview();
  }

  @Override
  public boolean isSuspendAfterConnect() {
    return mySuspendCheckBox.isSelected();
  }

  @Override
  public void setSuspendAfterConnect(boolean suspendAfterConnect) {
    mySuspendCheckBox.setSelected(suspendAfterConnect);
    updateSettracePreview();
  }
}
