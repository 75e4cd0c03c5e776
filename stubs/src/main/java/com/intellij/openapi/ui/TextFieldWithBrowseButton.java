// Stand-in for the IDE host's TextFieldWithBrowseButton: a text field with a "..." button.
package com.intellij.openapi.ui;

import javax.swing.JTextField;

public class TextFieldWithBrowseButton extends ComponentWithBrowseButton<JTextField> {
  public TextFieldWithBrowseButton() {
    this(new JTextField(30));
  }

  public TextFieldWithBrowseButton(java.awt.event.ActionListener browseListener) {
    this();
    addBrowseFolderListener(browseListener);
  }

  public TextFieldWithBrowseButton(JTextField field) {
    super(field, null);
  }

  public String getText() {
    return getChildComponent().getText();
  }

  public void setText(String text) {
    getChildComponent().setText(text);
  }

  public void addBrowseFolderListener(java.awt.event.ActionListener listener) {
    addActionListener(listener);
  }

  /** The browse button would open a folder chooser; no chooser opens in the stand-in. */
  public void addBrowseFolderListener(String title, String description, com.intellij.openapi.project.Project project,
                                      com.intellij.openapi.fileChooser.FileChooserDescriptor descriptor) {
  }

  public void setTextFieldPreferredWidth(int charCount) {
    getChildComponent().setColumns(charCount);
  }

  public JTextField getTextField() {
    return getChildComponent();
  }

  public void setEditable(boolean editable) {
    getChildComponent().setEditable(editable);
  }

  public boolean isEditable() {
    return getChildComponent().isEditable();
  }
}
