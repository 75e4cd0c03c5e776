// Stand-in for the IDE host's ExtendableTextField: a text field with icon extensions (kept, not drawn).
package com.intellij.ui.components.fields;

import com.intellij.ui.components.JBTextField;

import java.util.ArrayList;
import java.util.List;

public class ExtendableTextField extends JBTextField implements ExtendableTextComponent {
  private final List<Extension> myExtensions = new ArrayList<>();

  public ExtendableTextField() {
  }

  @Override
  public void addExtension(Extension extension) {
    myExtensions.add(extension);
  }
}
