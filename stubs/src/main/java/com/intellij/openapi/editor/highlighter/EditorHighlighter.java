// Stand-in for the IDE host's EditorHighlighter: colours an editor's text.
package com.intellij.openapi.editor.highlighter;

public interface EditorHighlighter {
  void setText(CharSequence text);

  HighlighterIterator createIterator(int startOffset);
}
