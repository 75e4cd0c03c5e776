// Stand-in for the IDE host's StatusText: the text a component shows while it is empty.
package com.intellij.util.ui;

public class StatusText {
  private String myText = "";

  public String getText() { return myText; }

  public void setText(String text) {
    myText = text;
  }

  /** Text after what is shown (a click listener is kept by the host's component; not here). */
  public StatusText appendText(String text) {
    myText = myText + text;
    return this;
  }

  /**
   * The attributes are dropped too; the host draws each fragment with its own.
   */
  public StatusText appendText(String text, com.intellij.ui.SimpleTextAttributes attributes, java.awt.event.ActionListener listener) {
    return appendText(text);
  }

  /** A new line of text. */
  public StatusText appendLine(String text) {
    myText = myText.isEmpty() ? text : myText + "\n" + text;
    return this;
  }

  public StatusText appendLine(String text, com.intellij.ui.SimpleTextAttributes attributes, java.awt.event.ActionListener listener) {
    return appendLine(text);
  }
}
