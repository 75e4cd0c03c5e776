// Stand-in for the IDE host's SimpleColoredComponent: a label built from appended text fragments (a space
// between fragments of different attributes, where the host would draw them apart).
package com.intellij.ui;

import javax.swing.JLabel;

public class SimpleColoredComponent extends JLabel {
  private final StringBuilder myText = new StringBuilder();
  private SimpleTextAttributes myLastAttributes;

  public void append(String fragment) {
    append(fragment, SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }

  public void append(String fragment, SimpleTextAttributes attributes) {
    if (myLastAttributes != null && myLastAttributes != attributes) myText.append(' ');
    myLastAttributes = attributes;
    myText.append(fragment);
    setText(myText.toString());
  }

  /**
   * Does nothing here; the host's component pads the text to the given width.
   */
  public void appendTextPadding(int padding, int alignment) {
  }

  public void clear() {
    myText.setLength(0);
    myLastAttributes = null;
    setText("");
  }

  /** The text appended since the last clear. */
  public String getCharSequence() {
    return myText.toString();
  }
}
