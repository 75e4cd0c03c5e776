// Stand-in for the IDE host's Document: the text of a file as an editor holds it.
package com.intellij.openapi.editor;

public interface Document {
  String getText();

  void setText(CharSequence text);

  default CharSequence getCharsSequence() {
    return getText();
  }

  default void insertString(int offset, CharSequence s) {
    String text = getText();
    setText(text.substring(0, offset) + s + text.substring(offset));
  }

  /** Listeners are not called by the stand-in document. */
  default void addDocumentListener(com.intellij.openapi.editor.event.DocumentListener listener,
                                   com.intellij.openapi.Disposable parentDisposable) {
  }

  boolean isWritable();

  /** Changes with each change of the text. */
  default long getModificationStamp() {
    // This default always gives 0, however the text changes, while the host's document stamp grows
    // with each edit.
    return 0;
  }

  void setReadOnly(boolean isReadOnly);

  default boolean isReadOnly() {
    return !isWritable();
  }

  default int getLineCount() {
    String text = getText();
    return (int)text.chars().filter(c -> c == '\n').count() + 1;
  }

  default int getLineStartOffset(int line) {
    String text = getText();
    int offset = 0;
    // Past the last line, indexOf gives -1, so the walk starts again at 0; the host's document
    // throws IndexOutOfBoundsException instead.
    for (int i = 0; i < line; i++) offset = text.indexOf('\n', offset) + 1;
    return offset;
  }

  default int getLineEndOffset(int line) {
    String text = getText();
    int end = text.indexOf('\n', getLineStartOffset(line));
    return end < 0 ? text.length() : end;
  }

  default int getTextLength() {
    return getText().length();
  }

  default String getText(com.intellij.openapi.util.TextRange range) {
    return range.substring(getText());
  }

  default void replaceString(int startOffset, int endOffset, CharSequence s) {
    String text = getText();
    setText(text.substring(0, startOffset) + s + text.substring(endOffset));
  }

  default void deleteString(int startOffset, int endOffset) {
    String text = getText();
    setText(text.substring(0, startOffset) + text.substring(endOffset));
  }

  default int getLineNumber(int offset) {
    String text = getText();
    int line = 0;
    for (int i = 0; i < offset && i < text.length(); i++) if (text.charAt(i) == '\n') line++;
    return line;
  }
}
