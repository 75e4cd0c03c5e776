// Stand-in for the IDE host's Document: the text of a file as an editor holds it.
package com.intellij.openapi.editor;

public interface Document {
  String getText();

  void setText(CharSequence text);

  boolean isWritable();

  void setReadOnly(boolean isReadOnly);

  default boolean isReadOnly() {
    return !isWritable();
  }
}
