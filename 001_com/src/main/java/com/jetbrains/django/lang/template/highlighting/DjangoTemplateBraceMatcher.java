/*
 * Brace matching for Django templates treats the {% and %} tokens as one structural pair in group
 * 1. The tag name decides which side a token is on. A start token counts as a left brace when its
 * name lacks the end prefix, and an end token counts as a right brace when its name has it.
 * getTagName strips that prefix so opening and closing tags compare by one case-sensitive name,
 * without strict matching. Each helper that scans the highlighter iterator counts its steps and
 * moves back the same number, so callers find the iterator where it was.
 */
package com.jetbrains.django.lang.template.highlighting;

import com.google.common.collect.Maps;
import com.intellij.codeInsight.highlighting.XmlAwareBraceMatcher;
import com.intellij.lang.BracePair;
import com.intellij.lang.PairedBraceMatcher;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.django.util.DjangoPsiUtil;
import com.jetbrains.jinja2.model.TagLibrary;
import com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoTemplateBraceMatcher implements PairedBraceMatcher, DjangoTemplateTokenTypes, XmlAwareBraceMatcher {
  /**
   * The third constructor argument marks the pair as structural.
   */
  private static final BracePair[] PAIRS = new BracePair[]{
    new BracePair(DJANGO_TAG_START, DJANGO_TAG_END, true)
  };

  @NotNull
  @Override
  public BracePair[] getPairs() {
    return PAIRS;
  }

  @Override
  public boolean isStrictTagMatching(@NotNull FileType fileType, int braceGroupId) {
    return false;
  }

  @Override
  public boolean areTagsCaseSensitive(@NotNull FileType fileType, int braceGroupId) {
    return true;
  }

  /**
   * A full name with the end prefix is returned through TagLibrary.withoutEnd, which lets a
   * closing tag compare with its opener. Other names, and null, are returned unchanged.
   */
  @Override
  public String getTagName(@NotNull CharSequence fileText, @NotNull HighlighterIterator iterator) {
    final String fullName = getFullName(fileText, iterator);
    if(fullName != null && TagLibrary.startsWithEndPrefix(fullName)) {
      return TagLibrary.withoutEnd(fullName);
    } else {
      return fullName;
    }
  }

  /**
   * Maps each tag token to the other one. Any other type maps to null, so isPairBraces returns
   * false and getOppositeBraceTokenType returns null.
   */
  private static final Map<IElementType, IElementType> PAIRING_TOKENS = Maps.newHashMap();
  static {
    PAIRING_TOKENS.put(DJANGO_TAG_START, DJANGO_TAG_END);
    PAIRING_TOKENS.put(DJANGO_TAG_END, DJANGO_TAG_START);
  }

  @Nullable
  private static String getFullName(CharSequence fileText, HighlighterIterator iterator) {
    String result = null;
    final IElementType currentToken = iterator.getTokenType();
    if (currentToken == DJANGO_TAG_START) {
      iterator.advance();
      IElementType elementType = iterator.atEnd() ? null : iterator.getTokenType();
      boolean iteratorAdvanced = false;
      if (isWhitespace(elementType)) {
        iteratorAdvanced = true;
        iterator.advance();
        elementType = iterator.atEnd() ? null : iterator.getTokenType();
      }
      if (elementType == DJANGO_TAG_NAME) {
        result = fileText.subSequence(iterator.getStart(), iterator.getEnd()).toString();
      }
      // Retreating as often as the iterator advanced puts it back on the start token the caller
      // passed in.
      if (iteratorAdvanced) {
        iterator.retreat();
      }
      iterator.retreat();
    }
    else if (currentToken == DJANGO_TAG_END) {
      int stepCount = 0;
      int depth = 0;
      IElementType e = iterator.getTokenType();
      while (depth >= 0) {
        iterator.retreat();
        stepCount += 1;
        // At the start of the text the loop breaks with e holding the last type read, so the
        // result is null unless that type was a tag name. The unconditional advance loop after
        // this block then undoes every retreat.
        if (iterator.atEnd()) break;
        e = iterator.getTokenType();

        if (e == DJANGO_TAG_END) {
          depth += 1;
        }
        else if (e == DJANGO_TAG_NAME) {
          depth -= 1;
        }
      }
      if(e == DJANGO_TAG_NAME) {
        result = fileText.subSequence(iterator.getStart(), iterator.getEnd()).toString();
      }

      while (stepCount-- > 0) iterator.advance();
    }

    return result;
  }

  private static boolean isWhitespace(IElementType elementType) {
    return DjangoPsiUtil.isWhitespace(elementType);
  }

  @Override
  public int getBraceTokenGroupId(@NotNull IElementType tokenType) {
    // Both tag delimiters share group 1. Every other token is in group 0.
    if (tokenType == DJANGO_TAG_START || tokenType == DJANGO_TAG_END) return 1;
    return 0;
  }

  @Override
  public boolean isLBraceToken(@NotNull HighlighterIterator iterator, @NotNull CharSequence fileText, @NotNull FileType fileType) {
    final IElementType tokenType = iterator.getTokenType();
    // Only start tokens can open a brace, and an opening tag whose name carries the end prefix is
    // excluded.
    if(tokenType == DJANGO_TAG_START) {
      String name = getFullName(fileText, iterator);
      return !TagLibrary.startsWithEndPrefix(name);
    } else {
      return false;
    }
  }

  @Override
  public boolean isRBraceToken(@NotNull HighlighterIterator iterator, @NotNull CharSequence fileText, @NotNull FileType fileType) {
    final IElementType tokenType = iterator.getTokenType();
    // findEndTagStart runs first to confirm that a start token lies before this end token, and
    // only then is the name checked.
    if(tokenType == DJANGO_TAG_END && findEndTagStart(iterator)) {
      String name = getFullName(fileText, iterator);
      return TagLibrary.startsWithEndPrefix(name);
    } else {
      return false;
    }
  }

  @Override
  public boolean isPairBraces(@NotNull IElementType leftType, @NotNull IElementType rightType) {
    return rightType.equals(PAIRING_TOKENS.get(leftType));
  }

  @Override
  public boolean isStructuralBrace(@NotNull HighlighterIterator iterator, @NotNull CharSequence text, @NotNull FileType fileType) {
    return true;
  }

  @Override
  public IElementType getOppositeBraceTokenType(@NotNull IElementType type) {
    return PAIRING_TOKENS.get(type);
  }

  @Override
  public boolean isPairedBracesAllowedBeforeType(@NotNull IElementType lbraceType, @Nullable IElementType contextType) {
    return true;
  }

  /**
   * The code construct is taken to start at the opening brace itself.
   */
  @Override
  public int getCodeConstructStart(@NotNull PsiFile file, int openingBraceOffset) {
    return openingBraceOffset;
  }

  /**
   * Scans backwards with a depth counter: an end token adds one and a start token subtracts one,
   * stopping once depth is negative or the text start is reached. The result tests the last type
   * read, so it is true when the scan stops on a start token. The advance loop then returns the
   * iterator to its original position.
   */
  private static boolean findEndTagStart(HighlighterIterator iterator) {
    IElementType tokenType = iterator.getTokenType();
    int stepCount = 0;
    int depth = 0;
    while(depth >= 0) {
      iterator.retreat();
      stepCount += 1;
      if(iterator.atEnd()) break;
      tokenType = iterator.getTokenType();

      if(tokenType == DJANGO_TAG_END) {
        depth += 1;
      } else if(tokenType == DJANGO_TAG_START) {
        depth -= 1;
      }
    }

    while (stepCount-- > 0) iterator.advance();
    return tokenType == DJANGO_TAG_START;
  }
}
