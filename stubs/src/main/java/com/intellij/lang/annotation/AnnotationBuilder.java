// Stand-in for the IDE host's AnnotationBuilder: builds one annotation and adds it to the holder.
package com.intellij.lang.annotation;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.util.TextRange;

public final class AnnotationBuilder {
  private final AnnotationHolder myHolder;
  private final HighlightSeverity mySeverity;
  private final String myMessage;
  private TextRange myRange;
  private TextAttributesKey myTextAttributes;

  AnnotationBuilder(AnnotationHolder holder, HighlightSeverity severity, String message, TextRange range) {
    myHolder = holder;
    mySeverity = severity;
    myMessage = message;
    myRange = range;
  }

  public AnnotationBuilder range(TextRange range) {
    myRange = range;
    return this;
  }

  public AnnotationBuilder textAttributes(TextAttributesKey key) {
    myTextAttributes = key;
    return this;
  }

  /** Adds the annotation to the holder. */
  public void create() {
    // Only the severity's name is kept here, so its weight is lost; IntelliJ keeps the severity
    // itself.
    Annotation annotation = myHolder.createAnnotation(myRange, mySeverity.getName(), myMessage);
    annotation.setTextAttributes(myTextAttributes);
  }
}
