/*
 * Provides a Swing panel where the user chooses SSH authentication by password or by private key
 * file, and hands the chosen option and its secrets to a caller-supplied visitor. The constructor
 * builds the components in setupUI, wires listeners, then selects the password option.
 * Radio-button and key-path changes run a fixed sequence: recompute whether the key may need a
 * passphrase, enable fields to match the option, then revalidate. The myPassphraseMightBeRequired
 * flag is the state shared between those steps, and accept later reads the selection and the
 * passphrase field's enabled state.
 */
package com.jetbrains.python.remote.sdk.add.wizard.ui;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPasswordField;
import com.intellij.ui.components.JBRadioButton;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.KeyPair;
import com.jetbrains.plugins.webDeployment.ui.WebServerConfigForm;

import java.awt.Dimension;
import java.awt.Insets;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Validity comes from computeIsValid and is refreshed by calling updateIsValid after each edit
 * that could change it.
 */
public class SshAuthenticationForm extends ValidationAwareForm {
  private JPanel myMainPanel;
  private JBLabel myConnectingLabel;
  private JBRadioButton myPasswordRadioButton;
  private JBPasswordField myPasswordField;
  private JBCheckBox mySavePasswordCheckBox;
  private JBRadioButton myKeyPairRadioButton;
  private TextFieldWithBrowseButton myPrivateKeyFileTextField;
  private JBPasswordField myPassphraseField;
  private JBCheckBox mySavePassphraseCheckBox;
  // Whether the selected private key file may be encrypted; controls the passphrase components.
  private boolean myPassphraseMightBeRequired;

  public SshAuthenticationForm(@NotNull String user, @NotNull String host, int port) {
    setupUI();
    myConnectingLabel.setText(String.format("Authentication options for connecting to %s@%s:%d", user, host, port));
    myPasswordRadioButton.addActionListener(e -> onPasswordOptionSelected());
    myKeyPairRadioButton.addActionListener(e -> onKeyPairOptionSelected());
    myPrivateKeyFileTextField.addActionListener(WebServerConfigForm.createBrowseListenerForPrivateKey(myPrivateKeyFileTextField));
    // The flag must be recomputed before updateOptionsEnabled runs, because that method reads it
    // to enable the passphrase components.
    myPrivateKeyFileTextField.getTextField().getDocument().addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(DocumentEvent e) {
        updatePassphraseMightBeRequired();
        updateOptionsEnabled();
        updateIsValid();
      }
    });
    // Password and passphrase edits affect only validity, so one listener is shared between both
    // fields.
    DocumentListener listener = createUpdateIsValidDocumentListener();
    myPasswordField.getDocument().addDocumentListener(listener);
    myPassphraseField.getDocument().addDocumentListener(listener);

    // A programmatic setSelected does not fire the radio button's action listener, so the handler
    // is called directly to set the initial enabled state and validity.
    myPasswordRadioButton.setSelected(true);
    onPasswordOptionSelected();
  }

  /**
   * Replaces the header text with the error in red with an error icon; nothing here restores the
   * normal header.
   */
  public void setPreviousConnectionErrorMessage(@NotNull String message) {
    myConnectingLabel.setText(message);
    myConnectingLabel.setForeground(JBColor.RED);
    myConnectingLabel.setIcon(AllIcons.General.ErrorDialog);
  }

  private void onPasswordOptionSelected() {
    updateOptionsEnabled();
    updateIsValid();
  }

  /**
   * The flag must be refreshed here because updatePassphraseMightBeRequired leaves it untouched
   * while the password option is selected.
   */
  private void onKeyPairOptionSelected() {
    updatePassphraseMightBeRequired();
    updateOptionsEnabled();
    updateIsValid();
  }

  private void updateOptionsEnabled() {
    boolean passwordOptionEnabled = myPasswordRadioButton.isSelected();
    myPasswordField.setEnabled(passwordOptionEnabled);
    mySavePasswordCheckBox.setEnabled(passwordOptionEnabled);

    myPrivateKeyFileTextField.setEnabled(!passwordOptionEnabled);
    // The passphrase components are enabled only for the key option with the flag set; for
    // example, a readable unencrypted key leaves them disabled.
    myPassphraseField.setEnabled(!passwordOptionEnabled && myPassphraseMightBeRequired);
    mySavePassphraseCheckBox.setEnabled(!passwordOptionEnabled && myPassphraseMightBeRequired);
  }

  private void updatePassphraseMightBeRequired() {
    // While the password option is selected the flag keeps its last value until the key option is
    // chosen again.
    if (myKeyPairRadioButton.isSelected()) {
      myPassphraseMightBeRequired = computePassphraseMightBeRequired(myPrivateKeyFileTextField.getText());
    }
  }

  /**
   * Returns false for a blank path; otherwise true unless the file is a readable regular file
   * whose key loads and is not encrypted. A missing file, an unreadable file or a load failure all
   * count as possibly needing a passphrase.
   */
  private static boolean computePassphraseMightBeRequired(@NotNull String privateKeyPath) {
    if (StringUtil.isEmptyOrSpaces(privateKeyPath)) {
      return false;
    }
    boolean needsPassphrase = true;
    final File file = new File(privateKeyPath);
    if (file.isFile() && file.canRead()) {
      try {
        final JSch jsch = new JSch();
        // Runs on every edit of the key path field, so the file is read from disk on each
        // keystroke.
        final KeyPair keyPair = KeyPair.load(jsch, file.getAbsolutePath());
        needsPassphrase = (keyPair == null || keyPair.isEncrypted());
      }
      catch (JSchException ignored) {
      }
    }
    return needsPassphrase;
  }

  @Override
  protected boolean computeIsValid() {
    if (myPasswordRadioButton.isSelected()) {
      // Only emptiness is checked; a password of spaces counts as valid.
      return myPasswordField.getPassword().length > 0;
    }
    else if (myKeyPairRadioButton.isSelected()) {
      // The key path needs only non-blank text; the file's existence is not checked here.
      return !StringUtil.isEmptyOrSpaces(myPrivateKeyFileTextField.getText());
    }
    return false;
  }

  @NotNull
  public JPanel getMainPanel() {
    return myMainPanel;
  }

  @NotNull
  public <T> T accept(@NotNull OptionVisitor<T> visitor) {
    // Any state other than the password option is reported as the key-pair option.
    if (myPasswordRadioButton.isSelected()) {
      return visitor.onPasswordOption(myPasswordField.getPassword(),
                                      mySavePasswordCheckBox.isSelected());
    }
    else {
      // The passphrase is passed as null when its field is disabled or empty, so the visitor
      // receives either null or a non-empty array.
      return visitor.onKeyPairOption(myPrivateKeyFileTextField.getText(),
                                     nullize(myPassphraseField.isEnabled() ? myPassphraseField.getPassword() : null),
                                     mySavePassphraseCheckBox.isSelected());
    }
  }

  @Nullable
  private static char[] nullize(@Nullable char[] array) {
    // Maps an empty array to null; null and non-empty arrays pass through unchanged.
    if (array != null && array.length == 0) {
      array = null;
    }
    return array;
  }

  // Builds the form's components and grid layout.
  private void setupUI() {
    myMainPanel = new JPanel();
    // Six rows by three columns: header, password row, key option, key file, passphrase, and a
    // vertical spacer in the last row.
    myMainPanel.setLayout(new GridLayoutManager(6, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));

    myConnectingLabel = new JBLabel();
    myConnectingLabel.setText("Authentication options for connecting to username@host:port");
    myMainPanel.add(myConnectingLabel, new GridConstraints(0, 0, 1, 3, 8, 0, 0, 0, null, null, null));
    myMainPanel.add(new Spacer(), new GridConstraints(5, 0, 1, 2, 0, 2, 1, 6, null, null, null));

    myPasswordRadioButton = new JBRadioButton();
    myPasswordRadioButton.setText("Password:");
    myMainPanel.add(myPasswordRadioButton, new GridConstraints(1, 0, 1, 1, 8, 0, 0, 0, null, null, null));

    myPasswordField = new JBPasswordField();
    myPasswordField.setText("");
    myMainPanel.add(myPasswordField, new GridConstraints(1, 1, 1, 1, 8, 1, 2, 0, null, new Dimension(150, -1), null));

    mySavePasswordCheckBox = new JBCheckBox();
    mySavePasswordCheckBox.setSelected(true);
    mySavePasswordCheckBox.setText("Save password");
    myMainPanel.add(mySavePasswordCheckBox, new GridConstraints(1, 2, 1, 1, 8, 0, 3, 0, null, null, null));

    myKeyPairRadioButton = new JBRadioButton();
    myKeyPairRadioButton.setText("Key pair (OpenSSH or PuTTY):");
    myMainPanel.add(myKeyPairRadioButton, new GridConstraints(2, 0, 1, 3, 8, 0, 3, 0, null, null, null));

    JLabel privateKeyFileLabel = new JBLabel();
    privateKeyFileLabel.setText("Private key file:");
    myMainPanel.add(privateKeyFileLabel, new GridConstraints(3, 0, 1, 1, 8, 0, 0, 0, null, null, null, 3));

    myPrivateKeyFileTextField = new TextFieldWithBrowseButton();
    myMainPanel.add(myPrivateKeyFileTextField, new GridConstraints(3, 1, 1, 2, 0, 1, 6, 0, null, null, null));

    JLabel passphraseLabel = new JBLabel();
    passphraseLabel.setText("Passphrase:");
    myMainPanel.add(passphraseLabel, new GridConstraints(4, 0, 1, 1, 8, 0, 0, 0, null, null, null, 3));

    myPassphraseField = new JBPasswordField();
    myMainPanel.add(myPassphraseField, new GridConstraints(4, 1, 1, 1, 8, 1, 2, 0, null, new Dimension(150, -1), null));

    mySavePassphraseCheckBox = new JBCheckBox();
    mySavePassphraseCheckBox.setSelected(true);
    mySavePassphraseCheckBox.setText("Save passphrase");
    myMainPanel.add(mySavePassphraseCheckBox, new GridConstraints(4, 2, 1, 1, 8, 0, 0, 0, null, null, null));

    // The group makes the two radio buttons mutually exclusive, which updateOptionsEnabled relies
    // on when it treats "not password" as the key option.
    ButtonGroup group = new ButtonGroup();
    group.add(myPasswordRadioButton);
    group.add(myKeyPairRadioButton);
  }

  /**
   * Returns the same panel as getMainPanel.
   */
  public JComponent $$$getRootComponent$$$() {
    return myMainPanel;
  }

  /**
   * One callback per authentication option; accept invokes exactly one of them and returns its
   * result.
   */
  public interface OptionVisitor<T> {
    @NotNull
    T onPasswordOption(@NotNull char[] password, boolean savePassword);

    @NotNull
    T onKeyPairOption(@NotNull String privateKeyPath, @Nullable char[]  passphrase, boolean savePassphrase);
  }
}
