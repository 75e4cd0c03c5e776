/*
 * Edits an App Engine facet configuration as a two-column grid of labelled rows: SDK folder, its
 * version line, project root, e-mail and password. reset copies the configuration into the fields,
 * isModified compares the fields with it, and apply writes them back. A null value in the
 * configuration counts as an empty field, so reset followed by isModified gives false. Each edit
 * of the SDK folder text reads the SDK version again into the label below it.
 */
package com.jetbrains.appengine.facet;

import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.jetbrains.appengine.ui.AppEngineBundle;
import com.jetbrains.appengine.util.AppEngineUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Facet settings: the App Engine SDK folder (with the SDK version read from it), the project root and the
 * account used to deploy.
 */
public class AppEngineSettingsPanel extends JPanel {
  private final TextFieldWithBrowseButton mySdkFolderField = new TextFieldWithBrowseButton();
  /**
   * Only updateSdkVersion sets this label, so it stays empty until the folder text first changes.
   */
  private final JLabel mySdkVersionLabel = new JLabel();
  private final TextFieldWithBrowseButton myProjectRootField = new TextFieldWithBrowseButton();
  private final JTextField myEmailField = new JTextField(30);
  private final JPasswordField myPasswordField = new JPasswordField(30);

  public AppEngineSettingsPanel() {
    super(new GridBagLayout());
    mySdkFolderField.addBrowseFolderListener(AppEngineBundle.message("select-sdk-folder-title"),
                                             AppEngineBundle.message("select-sdk-folder-desc"), null, null);
    // Listening on the text field's document catches typed, pasted and browsed paths alike, and
    // also reset's setText.
    mySdkFolderField.getTextField().getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        updateSdkVersion();
      }

      public void removeUpdate(DocumentEvent e) {
        updateSdkVersion();
      }

      public void changedUpdate(DocumentEvent e) {
        updateSdkVersion();
      }
    });
    addRow(0, AppEngineBundle.message("app-engine-sdk") + ":", mySdkFolderField);
    // The empty label puts the version line in the field column, right under the folder.
    addRow(1, "", mySdkVersionLabel);
    addRow(2, "Project root:", myProjectRootField);
    addRow(3, "E-mail:", myEmailField);
    addRow(4, "Password:", myPasswordField);
  }

  /**
   * Column 0 holds the label at its natural size. Column 1 has weightx 1 and fills horizontally,
   * so only the fields grow when the panel widens. The insets add 2 pixels above and below and 5
   * on the right.
   */
  private void addRow(int row, String label, JComponent component) {
    final Insets insets = new Insets(2, 0, 2, 5);
    add(new JLabel(label), new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST,
                                                  GridBagConstraints.NONE, insets, 0, 0));
    add(component, new GridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.WEST,
                                          GridBagConstraints.HORIZONTAL, insets, 0, 0));
  }

  /** The version of the SDK in the chosen folder, or a note that the folder holds no SDK. */
  private void updateSdkVersion() {
    final String path = mySdkFolderField.getText();
    // For an empty or unrelated path, the label shows the note and the version lookup is skipped.
    // A real SDK folder with no readable version leaves the label blank.
    if (!AppEngineUtil.isAppEngineSdkFolder(path)) {
      mySdkVersionLabel.setText("Not an App Engine SDK folder");
      return;
    }
    final String version = AppEngineUtil.getAppEngineSdkVersion(path);
    mySdkVersionLabel.setText(version != null ? "Version " + version : "");
  }

  /**
   * The panel counts as modified if any one of the four editable fields differs. The version label
   * is never compared.
   */
  public boolean isModified(AppEngineFacetConfiguration config) {
    return !same(mySdkFolderField.getText(), config.getSdkFolder()) ||
           !same(myProjectRootField.getText(), config.getProjectRoot()) ||
           !same(myEmailField.getText(), config.getEmail()) ||
           !same(new String(myPasswordField.getPassword()), config.getPassword());
  }

  public void apply(AppEngineFacetConfiguration config) {
    config.setSdkFolder(mySdkFolderField.getText());
    config.setProjectRoot(myProjectRootField.getText());
    config.setEmail(myEmailField.getText());
    // The password field gives a char array, so a String is built from it before storing.
    config.setPassword(new String(myPasswordField.getPassword()));
  }

  public void reset(AppEngineFacetConfiguration config) {
    // Setting the folder text fires the document listener, so reset also refreshes the version
    // label.
    mySdkFolderField.setText(nullToEmpty(config.getSdkFolder()));
    myProjectRootField.setText(nullToEmpty(config.getProjectRoot()));
    myEmailField.setText(nullToEmpty(config.getEmail()));
    myPasswordField.setText(nullToEmpty(config.getPassword()));
  }

  /**
   * Field text is never null, so only the configured value needs null handling. For example, an
   * empty field and a null value count as the same.
   */
  private static boolean same(String text, String value) {
    return text.equals(nullToEmpty(value));
  }

  private static String nullToEmpty(String s) {
    return s == null ? "" : s;
  }
}
