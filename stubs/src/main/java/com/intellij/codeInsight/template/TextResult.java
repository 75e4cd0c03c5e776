// Stand-in for the IDE host's TextResult: only what this plug-in calls.
package com.intellij.codeInsight.template;

public class TextResult implements Result {
  private final String myText;

  public TextResult(String text) {
    myText = text;
  }

  public String getText() {
    return myText;
  }

  @Override
  public String toString() {
    return myText;
  }
}
