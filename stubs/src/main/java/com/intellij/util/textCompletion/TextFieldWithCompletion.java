// Stand-in for the IDE host's TextFieldWithCompletion: a one-line text field whose completion the provider gives.
package com.intellij.util.textCompletion;

import com.intellij.openapi.project.Project;
import javax.swing.JTextField;

public class TextFieldWithCompletion extends JTextField {
  private final TextCompletionProvider myProvider;

  public TextFieldWithCompletion(Project project, TextCompletionProvider provider, String value, boolean oneLineMode,
                                 boolean autoPopup, boolean forceAutoPopup) {
    // Project and popup flags are ignored and no completion ever shows, unlike the host's field.
    super(value);
    myProvider = provider;
  }

  public TextCompletionProvider getProvider() {
    return myProvider;
  }
}
