// Stand-in for the IDE host's SimpleColoredComponent: a label built from appended text fragments.
package com.intellij.ui;

import javax.swing.JLabel;

public class SimpleColoredComponent extends JLabel {
  private final StringBuilder myText = new StringBuilder();

  public void append(String fragment) {
    append(fragment, SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }

  public void append(String fragment, SimpleTextAttributes attributes) {
    myText.append(fragment);
    setText(myText.toString());
  }

  public void appendTextPadding(int padding, int alignment) {
  }

  public void clear() {
    myText.setLength(0);
    setText("");
  }

  /** The text appended since the last clear. */
  public String getCharSequence() {
    return myText.toString();
  }
}
