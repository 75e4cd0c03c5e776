// Stand-in for the IDE host's TextFieldWithBrowseButton: a text field with a "..." button.
package com.intellij.openapi.ui;

import javax.swing.JTextField;

public class TextFieldWithBrowseButton extends ComponentWithBrowseButton<JTextField> {
  public TextFieldWithBrowseButton() {
    this(new JTextField(30));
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

  public JTextField getTextField() {
    return getChildComponent();
  }

  public void setEditable(boolean editable) {
    getChildComponent().setEditable(editable);
  }

  public boolean isEditable() {
    return getChildComponent().isEditable();
  }

  /** The "..." button opens a file chooser (none opens here). */
  public void addBrowseFolderListener(String title, String description, com.intellij.openapi.project.Project project,
                                      com.intellij.openapi.fileChooser.FileChooserDescriptor descriptor) {
  }
}
