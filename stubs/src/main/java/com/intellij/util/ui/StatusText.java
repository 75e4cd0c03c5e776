// Stand-in for the IDE host's StatusText: the text a component shows while it is empty.
package com.intellij.util.ui;

public class StatusText {
  private String myText = "";

  public String getText() { return myText; }

  public void setText(String text) {
    myText = text;
  }
}
