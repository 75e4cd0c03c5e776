// Stand-in for the IDE host's XmlAwareBraceMatcher: a brace matcher whose braces are tags, matched by tag name.
package com.intellij.codeInsight.highlighting;

import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.tree.IElementType;

/**
 * Unlike the host interface, it does not extend BraceMatcher; every brace method is declared here
 * directly.
 */
public interface XmlAwareBraceMatcher {
  int getBraceTokenGroupId(IElementType tokenType);

  boolean isLBraceToken(HighlighterIterator iterator, CharSequence fileText, FileType fileType);

  boolean isRBraceToken(HighlighterIterator iterator, CharSequence fileText, FileType fileType);

  boolean isPairBraces(IElementType tokenType1, IElementType tokenType2);

  boolean isStructuralBrace(HighlighterIterator iterator, CharSequence text, FileType fileType);

  IElementType getOppositeBraceTokenType(IElementType type);

  boolean isStrictTagMatching(FileType fileType, int braceGroupId);

  boolean areTagsCaseSensitive(FileType fileType, int braceGroupId);

  String getTagName(CharSequence fileText, HighlighterIterator iterator);
}
