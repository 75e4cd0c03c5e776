/*
 * Edits a Django server run configuration through a Swing form: resetEditorFrom copies the
 * configuration's host, port, options, flags, browser URL and common Python options into the
 * widgets, and applyEditorTo writes them back, parsing the port text on the way. The form is built
 * in code before the constructor body runs. The constructor then embeds the common-options form
 * and a browser URL panel, and wires listeners so the test-server and custom-command choices
 * cannot both be switched on from the UI. Label alignment is shared through one anchor component
 * handed to every aligned part.
 */
package com.jetbrains.django.run;

import com.intellij.DynamicBundle;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.PanelWithAnchor;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBLabel;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jetbrains.django.ui.DjangoBundle;
import com.jetbrains.python.run.AbstractPyCommonOptionsForm;
import com.jetbrains.python.run.AbstractPythonRunConfiguration;
import com.jetbrains.python.run.PyCommonOptionsFormFactory;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;

public class DjangoServerRunConfigurationEditor extends SettingsEditor<DjangoServerRunConfiguration>
  implements PanelWithAnchor {
  private JPanel myPanel;
  private JTextField myPort;
  private JTextField myAdditionalOptionsTextField;
  private JTextField myHostTextField;
  private JCheckBox myRunTestServerCheckBox;
  private JCheckBox myRunNoReloadCheckBox;
  private JPanel myRunBrowserPanelHolder;
  private JPanel myCommonOptionsFormPlaceholder;
  private JBCheckBox myCustomRunCommandCheckBox;
  private JTextField myCustomRunCommandTextField;
  private JBLabel myAdditionalOptionsLabel;

  /**
   * Reads host and port straight from this form's text fields each time it asks for them.
   */
  private final BrowserUrlPanel myBrowserUrlPanel;
  private final AbstractPyCommonOptionsForm myCommonOptionsForm;
  /**
   * Component whose width the aligned labels match; the constructor sets it to the
   * custom-run-command checkbox.
   */
  private JComponent anchor;

  public DjangoServerRunConfigurationEditor(DjangoServerRunConfiguration runConfiguration) {
    myCommonOptionsForm = PyCommonOptionsFormFactory.getInstance().createForm(runConfiguration.getCommonOptionsFormData());
    // myCommonOptionsFormPlaceholder already exists here because the instance initializer below,
    // which builds the whole form, runs before this constructor body; without it this line would
    // throw a NullPointerException.
    myCommonOptionsFormPlaceholder.add(myCommonOptionsForm.getMainPanel(), BorderLayout.CENTER);

    myBrowserUrlPanel = new BrowserUrlPanel() {
      @Override
      protected String getHost() {
        return myHostTextField.getText();
      }

      @Override
      protected String getPort() {
        return myPort.getText();
      }
    };
    myRunBrowserPanelHolder.add(myBrowserUrlPanel, BorderLayout.CENTER);
    myBrowserUrlPanel.watch(myHostTextField, myPort);
    // Selecting testserver greys out the no-reload and custom-command checkboxes, and the next
    // listener greys out testserver while a custom command is checked.
    myRunTestServerCheckBox.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        boolean enabled = !myRunTestServerCheckBox.isSelected();
        myRunNoReloadCheckBox.setEnabled(enabled);
        myCustomRunCommandCheckBox.setEnabled(enabled);
      }
    });
    myCustomRunCommandCheckBox.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        boolean checked = myCustomRunCommandCheckBox.isSelected();
        myCustomRunCommandTextField.setEnabled(checked);
        myRunTestServerCheckBox.setEnabled(!checked);
      }
    });
    // The custom-command box starts unchecked, so its field starts disabled; when resetEditorFrom
    // later selects the box, the button model fires a change event and the listener above enables
    // the field.
    myCustomRunCommandTextField.setEnabled(false);
    setAnchor(myCustomRunCommandCheckBox);
  }

  @Override
  protected void resetEditorFrom(@NotNull final DjangoServerRunConfiguration configuration) {
    AbstractPythonRunConfiguration.copyParams(configuration, myCommonOptionsForm);
    Integer port = configuration.getPort();
    // A null port shows as an empty field, which applyEditorTo turns back into null.
    myPort.setText(port != null ? Integer.toString(port) : "");
    myHostTextField.setText(configuration.getHost());
    myAdditionalOptionsTextField.setText(configuration.getAdditionalOptions());
    myBrowserUrlPanel.setBrowserUrl(configuration.getBrowserUrl());
    myRunTestServerCheckBox.setSelected(configuration.isRunTestServer());
    myRunNoReloadCheckBox.setSelected(configuration.isRunNoReload());
    myCustomRunCommandCheckBox.setSelected(configuration.isUseCustomRunCommand());
    myCustomRunCommandTextField.setText(configuration.getCustomRunCommand());
    myBrowserUrlPanel.setLaunchJavascriptDebugger(configuration.isLaunchJavascriptDebugger());
  }

  @Override
  protected void applyEditorTo(@NotNull final DjangoServerRunConfiguration configuration) throws ConfigurationException {
    // Common options are copied before the port is checked, so they reach the configuration even
    // when a bad port makes this method throw.
    AbstractPythonRunConfiguration.copyParams(myCommonOptionsForm, configuration);
    Integer port = null;
    final String strPort = myPort.getText();
    // Empty text means no port; otherwise the whole text must parse as an int, e.g. '8000' gives
    // 8000, while '80a' or ' 8000' raises a ConfigurationException with the port-error message.
    if (!StringUtil.isEmpty(strPort)) {
      try {
        port = Integer.parseInt(strPort);
      }
      catch (NumberFormatException e) {
        throw new ConfigurationException(DjangoBundle.message("port-error"));
      }
    }
    configuration.setPort(port);
    configuration.setHost(myHostTextField.getText());
    configuration.setAdditionalOptions(myAdditionalOptionsTextField.getText());

    configuration.setBrowserUrl(myBrowserUrlPanel.getBrowserUrl());
    configuration.setRunTestServer(myRunTestServerCheckBox.isSelected());
    configuration.setRunNoReload(myRunNoReloadCheckBox.isSelected());
    configuration.setUseCustomRunCommand(myCustomRunCommandCheckBox.isSelected());
    configuration.setCustomRunCommand(myCustomRunCommandTextField.getText());
    configuration.setLaunchJavascriptDebugger(myBrowserUrlPanel.isLaunchJavascriptDebugger());
  }

  @NotNull
  @Override
  protected JComponent createEditor() {
    return myPanel;
  }

  public JComponent getAnchor() {
    return anchor;
  }

  /**
   * Hands the anchor to the common-options form, the additional-options label, the browser panel
   * and the checkbox, so their label columns line up.
   */
  public void setAnchor(JComponent anchor) {
    this.anchor = anchor;
    myCommonOptionsForm.setAnchor(anchor);
    myAdditionalOptionsLabel.setAnchor(anchor);
    myBrowserUrlPanel.setAnchor(anchor);
    myCustomRunCommandCheckBox.setAnchor(anchor);
  }

  {
    // Instance initializer: runs before the constructor body and creates every widget field the
    // constructor then uses.
    $$$setupUI$$$();
  }

  /** The form's layout: host and port, the options, the browser panel, then the common Python options. */
  private void $$$setupUI$$$() {
    myPanel = new JPanel();
    // Seven rows by two columns: rows 0 to 4 are label and field pairs, row 5 holds the browser
    // panel and row 6 the common options, both spanning both columns.
    myPanel.setLayout(new GridLayoutManager(7, 2, new Insets(0, 0, 0, 0), -1, -1));
    myHostTextField = new JTextField();
    addRow(0, new JLabel("Host:"), myHostTextField);
    myPort = new JTextField();
    addRow(1, new JLabel("Port:"), myPort);
    myAdditionalOptionsLabel = new JBLabel("Additional options:");
    myAdditionalOptionsTextField = new JTextField();
    addRow(2, myAdditionalOptionsLabel, myAdditionalOptionsTextField);
    myCustomRunCommandCheckBox = new JBCheckBox("Custom run command:");
    myCustomRunCommandTextField = new JTextField();
    addRow(3, myCustomRunCommandCheckBox, myCustomRunCommandTextField);
    myRunTestServerCheckBox = new JCheckBox("Run 'testserver' instead of 'runserver'");
    myRunNoReloadCheckBox = new JCheckBox("No reload");
    addRow(4, myRunTestServerCheckBox, myRunNoReloadCheckBox);
    myRunBrowserPanelHolder = new JPanel(new BorderLayout(0, 0));
    // Fixed height, so spare vertical space goes to the common-options row below, whose vertical
    // policy can grow.
    myPanel.add(myRunBrowserPanelHolder, new GridConstraints(5, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
      GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myCommonOptionsFormPlaceholder = new JPanel(new BorderLayout(0, 0));
    myPanel.add(myCommonOptionsFormPlaceholder, new GridConstraints(6, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
      GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
  }

  /**
   * Puts the label in column 0 at its fixed size and the field in column 1, stretched horizontally
   * to take the spare width.
   */
  private void addRow(int row, JComponent label, JComponent field) {
    myPanel.add(label, new GridConstraints(row, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
      GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myPanel.add(field, new GridConstraints(row, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL,
      GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
  }
}
