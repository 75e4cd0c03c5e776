// Stand-in for the IDE host's Annotation: a range with a severity, a message and text attributes.
package com.intellij.lang.annotation;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.util.TextRange;

public class Annotation {
  private final int myStart;
  private final int myEnd;
  /**
   * Severity is a plain string here, while the IDE's Annotation takes a HighlightSeverity.
   */
  private final String mySeverity;
  private final String myMessage;
  private TextAttributesKey myTextAttributes;

  public Annotation(int start, int end, String severity, String message) {
    myStart = start;
    myEnd = end;
    mySeverity = severity;
    myMessage = message;
  }

  public Annotation(TextRange range, String severity, String message) {
    this(range.getStartOffset(), range.getEndOffset(), severity, message);
  }

  public int getStartOffset() { return myStart; }

  public int getEndOffset() { return myEnd; }

  public String getSeverity() { return mySeverity; }

  public String getMessage() { return myMessage; }

  public TextAttributesKey getTextAttributes() { return myTextAttributes; }

  public void setTextAttributes(TextAttributesKey key) { myTextAttributes = key; }

  @Override
  public String toString() {
    return mySeverity + " " + myStart + "-" + myEnd + (myMessage != null ? " " + myMessage : "") +
           (myTextAttributes != null ? " [" + myTextAttributes.getExternalName() + "]" : "");
  }
}
