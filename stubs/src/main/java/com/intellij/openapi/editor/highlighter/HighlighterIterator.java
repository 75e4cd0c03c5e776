// Stand-in for the IDE host's HighlighterIterator: walks an editor highlighter's tokens.
package com.intellij.openapi.editor.highlighter;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.psi.tree.IElementType;

public interface HighlighterIterator {
  IElementType getTokenType();

  int getStart();

  int getEnd();

  TextAttributesKey[] getTextAttributesKeys();

  void advance();

  boolean atEnd();

  void retreat();
}
