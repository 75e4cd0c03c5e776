// Stand-in for the IDE host's Annotation: a message on a text range, with its severity.
package com.intellij.lang.annotation;

import com.intellij.openapi.util.TextRange;

public final class Annotation {
  private final TextRange myRange;
  private final String mySeverity;
  private final String myMessage;

  public Annotation(TextRange range, String severity, String message) {
    myRange = range;
    mySeverity = severity;
    myMessage = message;
  }

  public int getStartOffset() { return myRange.getStartOffset(); }

  public int getEndOffset() { return myRange.getEndOffset(); }

  public String getSeverity() { return mySeverity; }

  public String getMessage() { return myMessage; }
}
