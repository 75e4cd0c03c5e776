/*
 * A Swing form that edits a PyramidRunConfiguration. The constructor first builds the layout, then
 * embeds the shared Python options form and wires up the file chooser and the checkbox.
 * resetEditorFrom copies the configuration into the fields, and applyEditorTo copies them back.
 * The browser URL is shown as a checkbox plus a text field: when the box is unticked, the URL is
 * null.
 */
package com.jetbrains.pyramid.run;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.PanelWithAnchor;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBLabel;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jetbrains.python.run.AbstractPyCommonOptionsForm;
import com.jetbrains.python.run.AbstractPythonRunConfiguration;
import com.jetbrains.python.run.PyCommonOptionsFormFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyramidRunConfigurationEditor extends SettingsEditor<PyramidRunConfiguration>
    implements PanelWithAnchor {
  /**
   * This host and port are used only to prefill the URL field when no URL is saved.
   */
  private static final String DEFAULT_HOST = "0.0.0.0";
  private static final String DEFAULT_PORT = "6543";

  /**
   * These components are assigned in $$$setupUI$$$, which must run before any constructor code
   * uses them.
   */
  private JPanel myPanel;
  private JTextField myAdditionalOptionsTextField;
  private JPanel myCommonOptionsFormPlaceholder;
  private com.intellij.ui.components.JBLabel myAdditionalOptionsLabel;
  private TextFieldWithBrowseButton myTargetTextField;
  private com.intellij.ui.components.JBLabel myTargetLabel;
  private com.intellij.ui.components.JBCheckBox myRunBrowserCheckBox;
  private JTextField myBrowserUrlField;
  /**
   * The shared interpreter and environment options form, built from the configuration's common
   * options data.
   */
  private final AbstractPyCommonOptionsForm myCommonOptionsForm;
  private JComponent myAnchor;

  public PyramidRunConfigurationEditor(PyramidRunConfiguration configuration) {
    // This must come first, because the placeholder and text fields below are null until it runs.
    $$$setupUI$$$();
    myCommonOptionsForm = PyCommonOptionsFormFactory.getInstance().createForm(configuration.getCommonOptionsFormData());
    myCommonOptionsFormPlaceholder.add(myCommonOptionsForm.getMainPanel(), BorderLayout.CENTER);

    final String title = "Select Configuration File:";
    // The chooser accepts either a single file or a folder as the config target.
    final FileChooserDescriptor fileChooserDescriptor = FileChooserDescriptorFactory.createSingleFileOrFolderDescriptor();
    fileChooserDescriptor.setTitle(title);
    myTargetTextField.addBrowseFolderListener(title, null, configuration.getProject(), fileChooserDescriptor);
    myTargetLabel.setLabelFor(myTargetTextField);
    // This listener reacts only to user clicks, since setSelected fires no ActionEvent. For that
    // reason setBrowserUrl sets the field's enabled state itself.
    myRunBrowserCheckBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        final boolean isSelected = myRunBrowserCheckBox.isSelected();
        myBrowserUrlField.setEnabled(isSelected);
      }
    });
  }

  @Override
  protected void resetEditorFrom(@NotNull final PyramidRunConfiguration configuration) {
    // Here copyParams copies from the configuration into the form, the reverse of applyEditorTo.
    AbstractPythonRunConfiguration.copyParams(configuration, myCommonOptionsForm);
    myAdditionalOptionsTextField.setText(configuration.getAdditionalOptions());
    setBrowserUrl(configuration.getBrowserUrl());
    myTargetTextField.setText(configuration.getConfigFile());
  }

  @Override
  protected void applyEditorTo(@NotNull PyramidRunConfiguration configuration) throws ConfigurationException {
    AbstractPythonRunConfiguration.copyParams(myCommonOptionsForm, configuration);
    configuration.setAdditionalOptions(myAdditionalOptionsTextField.getText());
    configuration.setBrowserUrl(getBrowserUrl());
    // Whatever text is in the field is stored, even if it is blank. getState later rejects a blank
    // config file.
    configuration.setConfFile(myTargetTextField.getText());
  }

  @Nullable
  public String getBrowserUrl() {
    // When the box is unticked, this returns null even if the field has text. When it is ticked
    // with an empty field, it returns "", which also leads to no browser being opened.
    return myRunBrowserCheckBox.isSelected() ? myBrowserUrlField.getText() : null;
  }

  public void setBrowserUrl(final String url) {
    if (StringUtil.isEmpty(url)) {
      myRunBrowserCheckBox.setSelected(false);
      myBrowserUrlField.setEnabled(false);
      myBrowserUrlField.setText(getDefaultBrowserUrl());
    }
    else {
      myRunBrowserCheckBox.setSelected(true);
      myBrowserUrlField.setEnabled(true);
      myBrowserUrlField.setText(url);
    }
  }

  private static String getDefaultBrowserUrl() {
    return "http://" + DEFAULT_HOST +  ":" + DEFAULT_PORT;
  }

  @NotNull
  @Override
  protected JComponent createEditor() {
    return myPanel;
  }

  @Override
  public JComponent getAnchor() {
    return myAnchor;
  }

  @Override
  public void setAnchor(JComponent anchor) {
    // Sharing the anchor lines up the label column with the common options form.
    this.myAnchor = anchor;
    myCommonOptionsForm.setAnchor(anchor);
    myAdditionalOptionsLabel.setAnchor(anchor);
  }

  // Builds the form layout: config file, additional options, browser URL and the common options panel.
  private void $$$setupUI$$$() {
    final JPanel panel = new JPanel();
    myPanel = panel;
    // Five rows and two columns. The rows hold the config file, additional options, browser, a
    // spacer and the common options, in that order.
    panel.setLayout(new GridLayoutManager(5, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    // The spacer fills row 3, between the browser row and the common options.
    panel.add(new Spacer(), new GridConstraints(3, 0, 1, 1, 0, 2, 1, 6, null, null, null));
    final JBLabel additionalOptionsLabel = new JBLabel();
    myAdditionalOptionsLabel = additionalOptionsLabel;
    ((JLabel)additionalOptionsLabel).setText("Additional options:");
    panel.add(additionalOptionsLabel, new GridConstraints(1, 0, 1, 1, 8, 0, 0, 0, null, null, null));
    final JTextField additionalOptionsTextField = new JTextField();
    myAdditionalOptionsTextField = additionalOptionsTextField;
    panel.add(additionalOptionsTextField, new GridConstraints(1, 1, 1, 1, 8, 1, 6, 0, null, new Dimension(150, -1), null));
    final JPanel commonOptionsFormPlaceholder = new JPanel();
    myCommonOptionsFormPlaceholder = commonOptionsFormPlaceholder;
    commonOptionsFormPlaceholder.setLayout(new BorderLayout(0, 0));
    // The placeholder spans both columns of row 4, so the embedded form takes the full width.
    panel.add(commonOptionsFormPlaceholder, new GridConstraints(4, 0, 1, 2, 0, 3, 3, 3, null, null, null));
    final TextFieldWithBrowseButton targetTextField = new TextFieldWithBrowseButton();
    myTargetTextField = targetTextField;
    ((JComponent)targetTextField).setToolTipText("Path to a file or directory that contains the tests to be executed");
    panel.add(targetTextField, new GridConstraints(0, 1, 1, 1, 0, 1, 7, 1, null, new Dimension(341, 25), null));
    final JBLabel targetLabel = new JBLabel();
    myTargetLabel = targetLabel;
    ((JLabel)targetLabel).setText("Config file:");
    panel.add(targetLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
    final JBCheckBox runBrowserCheckBox = new JBCheckBox();
    myRunBrowserCheckBox = runBrowserCheckBox;
    ((AbstractButton)runBrowserCheckBox).setText("Run browser:");
    panel.add(runBrowserCheckBox, new GridConstraints(2, 0, 1, 1, 8, 0, 3, 0, null, null, null));
    final JTextField browserUrlField = new JTextField();
    myBrowserUrlField = browserUrlField;
    panel.add(browserUrlField, new GridConstraints(2, 1, 1, 1, 8, 1, 6, 0, null, new Dimension(150, -1), null));
    ((JLabel)additionalOptionsLabel).setLabelFor(additionalOptionsTextField);
  }

  /**
   * Returns the same panel that createEditor hands to the settings dialog.
   */
  public JComponent $$$getRootComponent$$$() {
    return myPanel;
  }
}
