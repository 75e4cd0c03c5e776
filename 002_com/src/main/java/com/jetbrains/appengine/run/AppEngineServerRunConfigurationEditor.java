/*
 * Swing settings editor for the App Engine server run configuration. The constructor first builds
 * the grid form, then embeds the shared Python options form and a browser URL panel. That panel
 * works out its URL from the host and port fields. resetEditorFrom copies configuration values
 * into the fields, and applyEditorTo parses them and copies them back. A single anchor component
 * keeps the labels of the three parts aligned.
 */
package com.jetbrains.appengine.run;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.PanelWithAnchor;
import com.intellij.ui.components.JBLabel;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jetbrains.appengine.ui.AppEngineBundle;
import com.jetbrains.django.run.BrowserUrlPanel;
import com.jetbrains.python.run.AbstractPyCommonOptionsForm;
import com.jetbrains.python.run.AbstractPythonRunConfiguration;
import com.jetbrains.python.run.PyCommonOptionsFormFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;

public class AppEngineServerRunConfigurationEditor extends SettingsEditor<AppEngineServerRunConfiguration>  implements PanelWithAnchor {
  /**
   * Root panel returned by createEditor and $$$getRootComponent$$$.
   */
  private JPanel myPanel;
  private JTextField myPort;
  private JPanel myBrowserUrlPanelHolder;
  private JPanel myCommonOptionsFormPlaceholder;
  private JTextField myAdditionalOptionsField;
  private JTextField myHostTextField;
  private JBLabel myAdditionalOptionsLabel;
  private final BrowserUrlPanel myBrowserUrlPanel;
  private final AbstractPyCommonOptionsForm myCommonOptionsForm;
  /**
   * Shared alignment anchor, passed on to the common options form, the options label and the
   * browser URL panel.
   */
  private JComponent anchor;

  public AppEngineServerRunConfigurationEditor(AppEngineServerRunConfiguration config) {
    // Must run first, because the fields and placeholders used below are created there.
    $$$setupUI$$$();

    myCommonOptionsForm = PyCommonOptionsFormFactory.getInstance().createForm(config.getCommonOptionsFormData());
    myCommonOptionsFormPlaceholder.add(myCommonOptionsForm.getMainPanel(), BorderLayout.CENTER);

    myBrowserUrlPanel = new BrowserUrlPanel() {
      @Override
      protected String getHost() {
        // Reads the live host text, not the saved configuration value.
        return AppEngineServerRunConfigurationEditor.this.myHostTextField.getText();
      }

      @Override
      protected String getPort() {
        String port = AppEngineServerRunConfigurationEditor.this.myPort.getText();
        // An empty or all-space port field gives "8080" for building the browser URL only; the
        // configuration's port stays null.
        return StringUtil.isEmptyOrSpaces(port)? "8080" : port;
      }
    };
    myBrowserUrlPanelHolder.add(myBrowserUrlPanel, BorderLayout.CENTER);
    // Passes the host and port fields to the panel, which receives the same two fields its getHost
    // and getPort read.
    myBrowserUrlPanel.watch(myHostTextField, myPort);

    // The anchor is taken from the common options form so the labels in this editor line up with
    // its labels.
    setAnchor(myCommonOptionsForm.getAnchor());
  }

  @Override
  protected void resetEditorFrom(@NotNull AppEngineServerRunConfiguration configuration) {
    AbstractPythonRunConfiguration.copyParams(configuration, myCommonOptionsForm);
    final Integer port = configuration.getPort();
    // A null port is shown as an empty field, which applyEditorTo turns back into null.
    myPort.setText(port != null? Integer.toString(port) : "");
    myHostTextField.setText(configuration.getHost());
    myBrowserUrlPanel.setBrowserUrl(configuration.getBrowserUrl());
    myAdditionalOptionsField.setText(configuration.getAdditionalOptions());
    myBrowserUrlPanel.setLaunchJavascriptDebugger(configuration.isLaunchJavascriptDebugger());
  }

  @Override
  protected void applyEditorTo(@NotNull AppEngineServerRunConfiguration configuration) throws ConfigurationException {
    AbstractPythonRunConfiguration.copyParams(myCommonOptionsForm, configuration);
    Integer port = null;
    String strPort = myPort.getText();
    // Only fully empty text means no port. A port of " " or "80a" fails parseInt and is reported
    // as a ConfigurationException, so nothing after it is applied.
    if (! StringUtil.isEmpty(strPort)) {
      try {
        port = Integer.parseInt(strPort);
      }
      catch (NumberFormatException e) {
        throw new ConfigurationException(AppEngineBundle.message("port-error"));
      }
    }
    configuration.setPort(port);
    // The host is stored as typed, so a blank host is saved and later left off the command line.
    configuration.setHost(myHostTextField.getText());
    configuration.setBrowserUrl(myBrowserUrlPanel.getBrowserUrl());
    configuration.setAdditionalOptions(myAdditionalOptionsField.getText());
    configuration.setLaunchJavascriptDebugger(myBrowserUrlPanel.isLaunchJavascriptDebugger());
  }

  @NotNull
  @Override
  protected JComponent createEditor() {
    return myPanel;
  }

  @Override
  public JComponent getAnchor() {
    return anchor;
  }

  @Override
  public void setAnchor(JComponent anchor) {
    // The anchor is stored and passed on, so later calls re-align all three parts.
    this.anchor = anchor;
    myCommonOptionsForm.setAnchor(anchor);
    myAdditionalOptionsLabel.setAnchor(anchor);
    myBrowserUrlPanel.setAnchor(anchor);
  }

  // Builds the form layout: host/port row, additional options row, browser URL panel and common options
  private void $$$setupUI$$$() {
    JPanel panel = new JPanel();
    myPanel = panel;
    // The grid has five rows and four columns. Row 0 holds host label, host field, port label and
    // port field. Row 1 holds the options label and a field spanning three columns. Row 2 holds
    // the browser panel, row 3 a spacer and row 4 the common options, each spanning the full
    // width.
    panel.setLayout(new GridLayoutManager(5, 4, new Insets(0, 0, 0, 0), -1, -1, false, false));
    JLabel portLabel = new JBLabel();
    portLabel.setText("Port:");
    panel.add(portLabel, new GridConstraints(0, 2, 1, 1, 8, 0, 0, 0, null, null, null));
    JTextField portField = new JTextField();
    myPort = portField;
    panel.add(portField, new GridConstraints(0, 3, 1, 1, 4, 0, 0, 0, null, new Dimension(75, -1), null));
    JPanel browserUrlPanelHolder = new JPanel();
    myBrowserUrlPanelHolder = browserUrlPanelHolder;
    browserUrlPanelHolder.setLayout(new BorderLayout(0, 0));
    panel.add(browserUrlPanelHolder, new GridConstraints(2, 0, 1, 4, 0, 3, 3, 3, null, null, null));
    JTextField hostField = new JTextField();
    myHostTextField = hostField;
    hostField.setColumns(20);
    panel.add(hostField, new GridConstraints(0, 1, 1, 1, 8, 1, 6, 0, null, new Dimension(150, -1), null));
    JTextField additionalOptionsField = new JTextField();
    myAdditionalOptionsField = additionalOptionsField;
    panel.add(additionalOptionsField, new GridConstraints(1, 1, 1, 3, 8, 1, 6, 0, null, new Dimension(150, -1), null));
    JPanel commonOptionsFormPlaceholder = new JPanel();
    myCommonOptionsFormPlaceholder = commonOptionsFormPlaceholder;
    commonOptionsFormPlaceholder.setLayout(new BorderLayout(0, 0));
    panel.add(commonOptionsFormPlaceholder, new GridConstraints(4, 0, 1, 4, 0, 3, 3, 3, null, null, null));
    panel.add(new Spacer(), new GridConstraints(3, 0, 1, 1, 0, 2, 1, 6, null, null, null));
    JBLabel additionalOptionsLabel = new JBLabel();
    myAdditionalOptionsLabel = additionalOptionsLabel;
    additionalOptionsLabel.setText("Additional options:");
    panel.add(additionalOptionsLabel, new GridConstraints(1, 0, 1, 1, 0, 0, 0, 0, null, null, null));
    JLabel hostLabel = new JBLabel();
    hostLabel.setText("Host:");
    panel.add(hostLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
  }

  /**
   * Returns the same panel that createEditor returns.
   */
  public JComponent $$$getRootComponent$$$() {
    return myPanel;
  }

}
